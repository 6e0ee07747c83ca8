/*
 * Builds the app's Persian-language help pages as plain objects. Each page has a title, an intro
 * and an ordered list of headed sections. article(key) picks one private factory by topic key, and
 * each call builds new objects, so nothing is cached or shared between calls. The six cabinet-unit
 * topics go through unitArticle, which places three fixed middle sections between per-topic type
 * text and note text. The other topics list their sections inline, and the full guide gathers
 * thirteen sections in a list before wrapping them.
 */
package com.example.asankabinet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HelpContent {
    /**
     * Topic keys that callers pass to article(); the string values are what gets matched. ALL has
     * no branch of its own and reaches the full guide only through article's fallback.
     */
    public static final String SEND = "send";
    public static final String RECEIVE = "receive";
    public static final String CUT_PARTS = "cut_parts";
    public static final String MAP_PARTS = "map_parts";
    public static final String BASE = "base";
    public static final String DBASE = "dbase";
    public static final String WALL = "wall";
    public static final String TALL = "tall";
    public static final String DTALL = "dtall";
    public static final String KONJI = "konji";
    public static final String ALL = "all";

    /**
     * The private constructor leaves only the static members usable, so the class is never
     * instantiated.
     */
    private HelpContent() {
    }

    /**
     * One help page. The fields are public and final, so callers read them directly, and their
     * references can't be reassigned after construction.
     */
    public static final class Article {
        public final String title;
        public final String intro;
        public final List<Section> sections;

        /**
         * Package-private, so only code in this package builds pages. Sections keep the order they
         * were passed in.
         */
        Article(String title, String intro, Section... sections) {
            this.title = title;
            this.intro = intro;
            // Arrays.asList wraps the varargs array as a fixed-size list: set works, but add and
            // remove throw UnsupportedOperationException. Passing zero sections gives an empty
            // list.
            this.sections = Arrays.asList(sections);
        }
    }

    /**
     * One headed paragraph of a page. Any step number is part of the title text itself, so list
     * order and the numbers in titles must be kept in step by hand.
     */
    public static final class Section {
        public final String title;
        public final String body;

        Section(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    /**
     * Shorthand that keeps the long factory argument lists readable.
     */
    private static Section section(String title, String body) {
        return new Section(title, body);
    }

    /**
     * The constant is on the left of equals, so a null key never throws and falls through like any
     * other miss. Checks run top to bottom and the first match wins. Example: "dtall" fails nine
     * checks, matches at the tenth and returns dtall(), a five-section page.
     */
    public static Article article(String key) {
        if (SEND.equals(key)) return send();
        if (RECEIVE.equals(key)) return receive();
        if (CUT_PARTS.equals(key)) return cutParts();
        if (MAP_PARTS.equals(key)) return mapParts();
        if (BASE.equals(key)) return base();
        if (DBASE.equals(key)) return dbase();
        if (WALL.equals(key)) return wall();
        if (TALL.equals(key)) return tall();
        if (DTALL.equals(key)) return dtall();
        if (KONJI.equals(key)) return konji();
        // Fallback for null, ALL, unknown keys and case variants such as "Send", since equals is
        // case-sensitive; all of them get the full guide.
        return fullApp();
    }

    /**
     * Sending guide: four numbered steps plus an unnumbered closing tip, five sections in all.
     */
    private static Article send() {
        return new Article(
                "آموزش ارسال سفارش",
                "در این بخش سفارش برش را برای کارگاه انتخاب‌شده ارسال و وضعیت آن را پیگیری می‌کنید. سوابق قبلی نیز باقی می‌مانند.",
                section("۱. انتخاب کارگاه", "از صفحه اصلی وارد «کارگاه‌یاب» شوید، کارگاه مناسب را انتخاب کنید و آن را به‌عنوان کارگاه پیش‌فرض قرار دهید. نام و شماره کارگاه پیش‌فرض در بالای صفحه اصلی نمایش داده می‌شود."),
                section("۲. آماده‌سازی سفارش", "برای سفارش برش ابتدا مشخصات ورق، نوار، ضخامت‌ها و قطعات را کامل کنید. قبل از ارسال، نام سفارش را واضح وارد کنید تا کارگاه همان نام را ببیند."),
                section("۳. ارسال", "در کارت سفارش روی دکمه ارسال بزنید. برنامه سفارش را فقط یک بار برای کارگاه پیش‌فرض ثبت می‌کند. بعد از موفقیت، سفارش در بخش «ارسالی‌ها» قابل مشاهده است."),
                section("۴. پیگیری", "در «ارسالی‌ها» نام کارگاه، نام سفارش، زمان ارسال و آخرین وضعیت را می‌بینید. وقتی کارگاه وضعیت را تغییر دهد، اعلان برای شما ارسال می‌شود."),
                section("نکته", "اگر کارگاه اشتباه انتخاب شده، قبل از ارسال از کارگاه‌یاب کارگاه پیش‌فرض را تغییر دهید. حذف یک رکورد از لیست ارسالی، پروژه اصلی شما را حذف نمی‌کند.")
        );
    }

    /**
     * Workshop-side receiving guide: five numbered sections.
     */
    private static Article receive() {
        return new Article(
                "آموزش دریافت سفارش کارگاه",
                "این صفحه مخصوص کارگاه خدماتی است و سفارش‌های برش و سوابق سفارش‌های قبلی را نمایش می‌دهد.",
                section("۱. سفارش جدید", "با رسیدن سفارش جدید، اعلان دریافت می‌کنید. صفحه «دریافتی‌ها» را باز کنید و نام فرستنده، نام پروژه، نوع سفارش و زمان ارسال را بررسی کنید."),
                section("۲. سفارش برش", "برای سفارش برش روی «ورود به کات مستر» بزنید. سفارش دریافتی به پروژه کاری کارگاه تبدیل می‌شود و قطعات آن مستقیم در کات مستر باز می‌شوند؛ نیازی به ورود دوباره قطعات نیست."),
                section("۳. خروجی کات مستر", "در کات مستر می‌توانید روش چیدمان را انتخاب کنید، ضخامت تیغ و تنظیمات کارگاه را بررسی کنید، PDF نقشه برش، لیبل قطعات، ترتیب برش و خروجی دستگاه پانل‌بر را بگیرید."),
                section("۴. سفارش‌های قدیمی", "سفارش‌های مونتاژ ثبت‌شده در نسخه‌های قبلی همچنان قابل پیگیری هستند؛ برای پردازش آن‌ها از نسخه دسکتاپ استفاده کنید."),
                section("۵. تغییر وضعیت", "پس از بررسی سفارش، وضعیت را متناسب با روند کار تغییر دهید؛ مانند دریافت سفارش، در حال انجام و آماده تحویل. با هر تغییر واقعی، برای فرستنده سفارش اعلان ارسال می‌شود.")
        );
    }

    /**
     * Cut-parts guide: five sections with unnumbered headings.
     */
    private static Article cutParts() {
        return new Article(
                "آموزش وارد کردن قطعات برش",
                "قطعات دقیق پروژه، ورودی اصلی نقشه برش و کات مستر هستند.",
                section("ابعاد قطعه", "طول و عرض هر قطعه را مطابق واحد مورد استفاده برنامه وارد کنید. ابعاد واقعی قطعه را وارد کنید و مقدار تیغ یا پرت را دستی به ابعاد اضافه نکنید؛ کات مستر آن را جداگانه محاسبه می‌کند."),
                section("تعداد", "تعداد واقعی همان قطعه را وارد کنید. عددی که روی کارت سفارش دیده می‌شود مجموع تعداد قطعات پروژه است."),
                section("نوار لبه", "سمت‌های نوار را برای طول اول، طول دوم، عرض اول و عرض دوم مشخص کنید. این اطلاعات در لیبل و خروجی کات مستر استفاده می‌شود."),
                section("چرخش و جهت", "اگر قطعه اجازه چرخش دارد آن را فعال کنید. برای قطعات رگه‌دار، جهت رگه را در مشخصات حرفه‌ای قطعه کنترل کنید تا چیدمان خلاف جهت انجام نشود."),
                section("کنترل نهایی", "بعد از ثبت یا ویرایش قطعات، تعداد قطعات روی کارت پروژه را بررسی کنید و سپس وارد کات مستر شوید. اگر قطعه‌ای بیش از ابعاد ورق باشد، کات مستر آن را به‌عنوان قطعه جا‌نشده اعلام می‌کند.")
        );
    }

    /**
     * Extra-parts guide: four sections with unnumbered headings.
     */
    private static Article mapParts() {
        return new Article(
                "آموزش قطعات اضافه مونتاژ",
                "این بخش برای افزودن قطعاتی است که از یونیت‌های استاندارد محاسبه نمی‌شوند.",
                section("چه زمانی استفاده شود؟", "برای قطعات دکور، فیلر، پاخور، تاج، قطعات سفارشی یا هر قطعه‌ای که در یونیت‌های معمول وجود ندارد از «قطعات اضافه» استفاده کنید."),
                section("ثبت قطعه", "نام یا کاربرد قطعه، طول، عرض، تعداد و اطلاعات لبه را دقیق وارد کنید. قطعه اضافه همراه سایر قطعات پروژه محاسبه و در خروجی‌ها لحاظ می‌شود."),
                section("ویرایش", "اگر اندازه یا تعداد تغییر کرد همان قطعه را ویرایش کنید و از ثبت دوباره قطعه مشابه خودداری کنید تا تعداد نهایی اشتباه نشود."),
                section("کنترل پروژه", "پس از پایان کار، تعداد قطعات و یونیت‌ها را در پروژه بررسی کنید. قطعات اضافه باید فقط برای موارد واقعاً خارج از یونیت‌های استاندارد باشند.")
        );
    }

    /**
     * Only the title, the intro, the first section's body and the note body are specific to this
     * topic; the rest comes from unitArticle.
     */
    private static Article base() {
        return unitArticle(
                "آموزش کابینت زمینی",
                "کابینت زمینی استاندارد را از این بخش وارد کنید.",
                "نوع یونیت و تعداد درب را انتخاب کنید، طول و ارتفاع مورد نیاز را وارد کنید و جنس بدنه/درب را مطابق پروژه تنظیم کنید.",
                "برای یونیت سینک، فر، لباسشویی یا حالت‌های ویژه از گزینه دقیق همان کاربرد استفاده کنید تا قطعات اشتباه تولید نشوند.");
    }

    /**
     * Same shape as base(): four topic strings passed to unitArticle.
     */
    private static Article dbase() {
        return unitArticle(
                "آموزش کابینت زمینی کشودار",
                "برای یونیت‌های زمینی دارای کشو از این صفحه استفاده کنید.",
                "تعداد کشو، ترکیب کشو و درب، نوع ریل و ابعاد یونیت را قبل از ثبت کنترل کنید.",
                "اگر یونیت شامل فر یا ترکیب خاص است، گزینه دقیق همان ترکیب را انتخاب کنید تا تقسیم‌بندی نما و قطعات درست محاسبه شود.");
    }

    /**
     * Same shape as base(); only the four topic strings differ.
     */
    private static Article wall() {
        return unitArticle(
                "آموزش کابینت هوایی",
                "یونیت‌های دیواری و هوایی در این بخش ثبت می‌شوند.",
                "نوع درب، تعداد درب، طول، ارتفاع و جنس را انتخاب کنید. برای آبچکان، کاور هود یا پکیج از نوع مخصوص همان یونیت استفاده کنید.",
                "قبل از ثبت، ارتفاع و کاربرد یونیت را کنترل کنید؛ انتخاب نوع اشتباه می‌تواند تعداد طبقات یا تقسیم درب را تغییر دهد.");
    }

    /**
     * Same shape as base(); only the four topic strings differ.
     */
    private static Article tall() {
        return unitArticle(
                "آموزش کابینت قدی",
                "برای کمدها و یونیت‌های قدی استاندارد از این بخش استفاده کنید.",
                "تعداد و ترکیب درب‌ها، محل ماکروویو/فر در صورت وجود، ابعاد یونیت و جنس را مشخص کنید.",
                "برای ترکیب‌های کشودار از صفحه کابینت قدی کشودار استفاده کنید تا تقسیمات به‌درستی محاسبه شود.");
    }

    /**
     * Same shape as base(); only the four topic strings differ.
     */
    private static Article dtall() {
        return unitArticle(
                "آموزش کابینت قدی کشودار",
                "این صفحه مخصوص یونیت‌های قدی دارای کشو و ترکیب فر یا ماکروویو است.",
                "ترکیب دقیق کشو، درب، فر و ماکروویو را انتخاب کنید و سپس ابعاد کلی یونیت را وارد کنید.",
                "ترتیب انتخاب‌شده مبنای تقسیم نما و قطعات است؛ اگر ترکیب واقعی پروژه متفاوت است از نزدیک‌ترین نوع استاندارد یا قطعات اضافه استفاده کنید.");
    }

    /**
     * Same shape as base(); only the four topic strings differ.
     */
    private static Article konji() {
        return unitArticle(
                "آموزش کابینت کنجی",
                "یونیت‌های کنجی پخی و L شکل در این قسمت محاسبه می‌شوند.",
                "نوع کنج، ابعاد دو ضلع، وضعیت درب و جنس درب را دقیق انتخاب کنید. جهت بازشو و محل قرارگیری یونیت را با نقشه پروژه تطبیق دهید.",
                "در کنج‌ها چند میلی‌متر اختلاف می‌تواند روی مونتاژ اثر زیادی داشته باشد؛ ابعاد نهایی را قبل از ثبت دوباره کنترل کنید.");
    }

    /**
     * Produces exactly five sections in fixed order: typeBody under the first heading, three
     * literal sections, then noteBody last. Editing the three literal bodies changes all six unit
     * pages at once. Example: wall() yields five sections whose second to fourth are identical to
     * those of konji().
     */
    private static Article unitArticle(String title, String intro, String typeBody, String noteBody) {
        return new Article(
                title,
                intro,
                section("۱. انتخاب نوع", typeBody),
                section("۲. ابعاد", "طول، ارتفاع و سایر اندازه‌های لازم را از روی نقشه نهایی وارد کنید. قبل از ثبت، اعداد را یک بار با اندازه واقعی پروژه تطبیق دهید."),
                section("۳. جنس و اجزا", "جنس بدنه، درب، طبقات و سایر گزینه‌های موجود را مطابق پروژه انتخاب کنید. تعداد یونیت را نیز درست وارد کنید."),
                section("۴. ثبت و ویرایش", "بعد از ثبت، یونیت به پروژه اضافه می‌شود. برای تغییر اندازه یا نوع، همان یونیت را ویرایش کنید؛ ثبت دوباره باعث دو برابر شدن تعداد می‌شود."),
                section("نکته مهم", noteBody)
        );
    }

    /**
     * Collects sections in a list, then converts them for the varargs constructor. Titles are
     * numbered one to thirteen in the order of the add calls, so inserting a section means
     * renumbering the titles after it.
     */
    private static Article fullApp() {
        // An ArrayList keeps insertion order, and that order becomes the display order.
        List<Section> sections = new ArrayList<>();
        sections.add(section("۱. ورود و حساب کاربری", "ثبت‌نام جدید با Google انجام می‌شود و برای ثبت‌نام OTP لازم نیست. بعد از ورود Google، اطلاعات حساب شامل شماره تماس، نام کاربری، رمز عبور، نام و اطلاعات کارگاه تکمیل می‌شود. ورودهای بعدی با نام کاربری و رمز یا Google ممکن است. OTP فقط برای بازیابی رمز استفاده می‌شود."));
        sections.add(section("۲. صفحه اصلی", "بالای صفحه کارگاه‌یاب، ارسالی‌ها و دریافتی‌ها قرار دارند. کارگاه پیش‌فرض مقصد ارسال سفارش است. دو بخش اصلی «کات مستر» برای پروژه‌های برش و «طراحی» برای طراحی کابینت با هوش مصنوعی در دسترس‌اند."));
        sections.add(section("۳. ساخت پروژه برش", "مشخصات ورق، ضخامت ورق، مشخصات و ضخامت نوار، پیش‌فرز، توضیحات و نام سفارش را وارد کنید. سپس قطعات را با ابعاد، تعداد و سمت‌های نوار ثبت کنید. عدد روی کارت پروژه، تعداد کل قطعات است."));
        sections.add(section("۴. کات مستر", "با لمس پروژه برش وارد کات مستر می‌شوید. روش‌های چیدمان را مقایسه کنید، ضخامت تیغ و تنظیمات کارگاه را بررسی کنید و قبل از خروجی، هشدارهای کنترل نهایی را ببینید. PDF نقشه، لیبل، ترتیب برش و خروجی دستگاه پانل‌بر از همین بخش تهیه می‌شود."));
        sections.add(section("۵. طراحی کابینت", "از صفحه اصلی روی «طراحی» بزنید. در صورت فعال بودن سرویس، وارد بخش طراحی کابینت با هوش مصنوعی می‌شوید. امکانات و سهمیه طبق تنظیمات سرویس در دسترس است."));
        sections.add(section("۶. کارگاه‌یاب", "برای ارسال سفارش، ابتدا کارگاه خدماتی را پیدا کنید و به‌عنوان کارگاه پیش‌فرض انتخاب کنید. قبل از ارسال، نام و شماره کارگاه پیش‌فرض را در صفحه اصلی کنترل کنید."));
        sections.add(section("۷. ارسال سفارش", "در کارت پروژه روی ارسال بزنید. سفارش به کارگاه پیش‌فرض می‌رود و در «ارسالی‌ها» نمایش داده می‌شود. تغییر وضعیت کارگاه برای فرستنده اعلان ایجاد می‌کند."));
        sections.add(section("۸. دریافت سفارش در کارگاه", "کارگاه‌دار با رسیدن سفارش جدید اعلان می‌گیرد. سفارش برش با دکمه «ورود به کات مستر» مستقیم قابل پردازش است. برای پیگیری سفارش‌های مونتاژ قبلی، سوابق حفظ شده و نسخه دسکتاپ قابل استفاده است."));
        sections.add(section("۹. وضعیت سفارش", "کارگاه‌دار وضعیت سفارش را متناسب با روند واقعی کار تغییر می‌دهد. فرستنده آخرین وضعیت را در لیست ارسالی‌ها می‌بیند و برای تغییرات وضعیت اعلان دریافت می‌کند."));
        sections.add(section("۱۰. اطلاعات کاربری", "از منوی برنامه وارد اطلاعات کاربری شوید. نام، نام کارگاه، استان، آدرس، شماره تماس، نوع فعالیت، نام کاربری و رمز عبور را می‌توانید ویرایش کنید. این اطلاعات را به‌روز نگه دارید تا سفارش‌ها و کارگاه‌یاب درست کار کنند."));
        sections.add(section("۱۱. بازیابی رمز", "در صفحه ورود «بازیابی رمز عبور» را بزنید، نام کاربری یا شماره موبایل را وارد کنید، کد ۶ رقمی قاصدک را وارد و سپس رمز جدید تعیین کنید. برای ورود عادی پیامکی ارسال نمی‌شود."));
        sections.add(section("۱۲. نسخه دسکتاپ", "سفارش‌های مونتاژ و امکانات تخصصی دسکتاپ از نسخه آسان کابینت ویندوز استفاده می‌کنند. گزینه دانلود نسخه دسکتاپ در منوی برنامه موجود است."));
        sections.add(section("۱۳. نکات قبل از خروجی", "قبل از چاپ یا خروجی دستگاه، تعداد قطعات، ابعاد ورق، ضخامت تیغ، جهت رگه، نوار لبه و شیارها را کنترل کنید. اگر تنظیمات کات مستر تغییر داده شد، نقشه را دوباره محاسبه و سپس خروجی بگیرید."));
        // toArray(new Section[0]) returns a new Section[] of the list's size, typed to match the
        // varargs parameter. The Article then wraps that array, not this ArrayList.
        return new Article(
                "آموزش کامل آسان کابینت",
                "راهنمای کامل کار با برنامه از ورود تا ساخت پروژه، ارسال سفارش و خروجی کات مستر.",
                sections.toArray(new Section[0]));
    }
}
