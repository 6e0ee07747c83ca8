/*
 * Holds a fixed questionnaire for cabinet design, with parallel TOPICS, QUESTIONS and OPTIONS
 * arrays where index i in each refers to the same step, plus helpers that turn answers into prompt
 * text. brief joins the non-blank answers with their topic labels, suffix wraps that summary for
 * appending to a prompt, and merge swaps an earlier added fragment for a new one.
 */
package com.example.asankabinet.cabinetai;

final class CabinetDesignGuide {
    static final int MAX_PROMPT=1800,MAX_ANSWER=90;
    static final String[] TOPICS={"سبک","جنس درب","رنگ‌بندی","صفحه کابینت","دستگیره","نورپردازی","تاج، پاخور و جزئیات","بودجه","خواسته تکمیلی"};
    static final String[] QUESTIONS={"چه سبکی برای کابینت مدنظر دارید؟","جنس و روکش درب‌ها چه باشد؟","چه ترکیب رنگی را ترجیح می‌دهید؟","صفحه کابینت از چه متریالی باشد؟","چه نوع دستگیره یا بازشویی می‌خواهید؟","نورپردازی کابینت چگونه باشد؟","تاج، پاخور، ویترین یا جزئیات دیگری مدنظر دارید؟","بودجه در چه سطحی است؟","چه کابینت‌ها یا تجهیزاتی می‌خواهید یا نمی‌خواهید؟"};
    static final String[][] OPTIONS={{"مدرن","کلاسیک","نئوکلاسیک","مینیمال","سفارشی"},
        {"MDF روکش‌دار","هایگلاس","ممبران","چوب طبیعی","رنگ پلی‌اوارتان"},
        {"سفید و چوب","کرم و گردویی","خاکستری و سفید","سبز زیتونی","تک‌رنگ"},
        {"کوارتز","کورین","سنگ طبیعی","لمینت","سرامیک"},
        {"مخفی","خطی","کلاسیک","مگنتی"},
        {"نور گرم زیر کابینت","نور طبیعی","نور داخل ویترین","بدون نور مخفی"},
        {"تا سقف","تاج و زیرچراغی","پاخور ساده","ویترین شیشه‌ای"},
        {"اقتصادی","متوسط","لوکس"},
        {"فضای ذخیره بیشتر","کشوهای بیشتر","ظاهر خلوت","بدون گاز","بدون سینک"}};
    static String brief(String[] a){StringBuilder s=new StringBuilder();for(int i=0;i<TOPICS.length&&i<a.length;i++)if(a[i]!=null&&!a[i].trim().isEmpty())s.append(TOPICS[i]).append(": ").append(a[i].trim()).append("؛ ");return s.toString().trim();}
    /**
     * Exact, case-sensitive match against the first step's options; null or an unlisted style
     * returns -1.
     */
    static int styleIndex(String style){for(int i=0;i<OPTIONS[0].length;i++)if(OPTIONS[0][i].equals(style))return i;return -1;}
    // Replaces the last occurrence of old with add, or appends add when old is absent.
    static String merge(String p,String old,String add){String base=p==null?"":p;if(old!=null&&!old.isEmpty()){int i=base.lastIndexOf(old);if(i>=0)return base.substring(0,i)+add+base.substring(i+old.length());}return base+add;}
    /**
     * Returns "" when there is nothing to summarise, so appending it to a prompt leaves the prompt
     * unchanged.
     */
    static String suffix(String[] answers){String b=brief(answers);return b.isEmpty()?"":"\nخلاصه خواسته‌های تأییدشده: "+b;}
    /**
     * Chooses between two fixed user messages depending only on whether the plan is approved.
     */
    static String planLock(boolean approved){return approved?"پلان تأیید شده است؛ درباره کابینت‌ها، سبک، متریال و تجهیزاتی که نمی‌خواهید گفتگو کنید. تغییر ابعاد و محل تجهیزات فقط با بازگشت به ویرایشگر و تأیید دوباره مجاز است.":"فقط اطلاعاتی که خودتان تأیید می‌کنید وارد خلاصه می‌شود؛ اندازه‌ای از عکس حدس زده نمی‌شود.";}
}
