/*
 * Builds a screen entirely in code that shows which verification checks a person or a business has
 * passed. A caller starts it through open, which packs a display name, a JSON badge object as
 * text, a business flag and an optional focus key into the intent. onCreate reads these back and
 * turns the flags into three Check records. It counts the approved ones and lays out a summary
 * card, grouped check cards and two fixed notice panels inside a scroll view. Shared helpers
 * handle dp conversion, rounded backgrounds and right-to-left text.
 */
package com.example.asankabinet.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.asankabinet.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationDetailsActivity extends Activity {
    /**
     * Shared palette as ARGB ints, reused by the summary, check cards and headings.
     */
    private static final int BLUE=0xFF2563EB, RED=0xFFCB3036, GREY=0xFF778596;
    private static final int INK=0xFF182D43, MUTED=0xFF556779, OUTLINE=0xFFE3E9F0;
    /**
     * Immutable description of one check: key matches the focus extra, icon is a drawable id
     * tinted by color, and approved is the raw flag before the known state is applied.
     */
    private static final class Check {
        final String key, title, description; final int icon, color; final boolean approved;
        Check(String key,String title,String description,int icon,int color,boolean approved){ this.key=key; this.title=title; this.description=description; this.icon=icon; this.color=color; this.approved=approved; }
    }

    /**
     * A null badges object is sent as "{}". A null focus highlights no card, because
     * key.equals(null) is false.
     */
    public static void open(Context c,String name,JSONObject badges,boolean business,String focus){ Intent i=new Intent(c,VerificationDetailsActivity.class); i.putExtra("name",name); i.putExtra("badges",badges==null?"{}":badges.toString()); i.putExtra("business",business); i.putExtra("focus",focus); c.startActivity(i); }
    /**
     * Adds 0.5 before the int cast to round. For example, 10dp at density 2.625 gives 26.25 + 0.5
     * = 26.75, which becomes 26px.
     */
    private int dp(float v){ return (int)(v*getResources().getDisplayMetrics().density+.5f); }
    /**
     * A stroke colour of 0 means no border, which is how chip gets a borderless pill.
     */
    private GradientDrawable bg(int c,int r,int s){ GradientDrawable d=new GradientDrawable(); d.setColor(c); d.setCornerRadius(dp(r)); if(s!=0)d.setStroke(dp(1),s); return d; }
    /**
     * Null text becomes empty. Size is in sp, and text is right-aligned and laid out
     * right-to-left.
     */
    private TextView label(String t,int sp,int c,boolean b){ TextView v=new TextView(this); v.setText(t==null?"":t); v.setTextSize(sp); v.setTextColor(c); v.setTextDirection(View.TEXT_DIRECTION_RTL); v.setGravity(Gravity.RIGHT); if(b)v.setTypeface(null,Typeface.BOLD); return v; }
    /**
     * Vertical spacer of h dp, one pixel wide.
     */
    private void gap(LinearLayout p,int h){ p.addView(new View(this),new LinearLayout.LayoutParams(1,dp(h))); }
    private TextView chip(String t,int fg,int bgc){ TextView v=label(t,12,fg,true); v.setGravity(Gravity.CENTER); v.setPadding(dp(10),dp(5),dp(10),dp(5)); v.setBackground(bg(bgc,30,0)); return v; }
    private LinearLayout column(){ LinearLayout l=new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); l.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); return l; }
    /**
     * A negative count skips the muted count line and adds a 9dp gap instead, so spacing under the
     * heading stays similar.
     */
    private void heading(LinearLayout p,String t,int count){ p.addView(label(t,16,INK,true)); if(count>=0){ TextView c=label(count+" مورد",12,MUTED,false); c.setPadding(0,dp(3),0,dp(9)); p.addView(c);} else gap(p,9); }
    /**
     * Receives the already combined approved value, so the logo only replaces the icon when the
     * state is known and the "enamad" check is approved.
     */
    private boolean businessLogoAvailable(Check c,boolean approved){ return approved&&"enamad".equals(c.key); }
    /**
     * Adds one bordered card with icon, title, status chip and text. known=false overrides the
     * check's own flag everywhere in the card.
     */
    private void addCheck(LinearLayout p,Check c,boolean known,boolean focused){
        boolean approved=known&&c.approved;
        // Tint is RED when the state is unknown, the check's own colour when approved, and GREY
        // when known but not approved.
        int icon=!known?RED:approved?c.color:GREY;
        // A focused card gets a BLUE border and its own fill so the check the caller asked for
        // stands out.
        LinearLayout h=new LinearLayout(this); h.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); h.setOrientation(LinearLayout.HORIZONTAL); h.setGravity(Gravity.TOP); h.setPadding(dp(13),dp(14),dp(13),dp(14)); h.setBackground(bg(focused?0xFFEFF6FF:0xFFF7F9FC,16,focused?BLUE:OUTLINE));
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.bottomMargin=dp(10); p.addView(h,lp);
        // The business logo is shown 64dp and untinted. Every other case uses a 28dp tinted icon,
        // with the unknown drawable replacing the check's icon when not known.
        ImageView logo=new ImageView(this); boolean businessLogo=businessLogoAvailable(c,approved); logo.setImageResource(businessLogo?R.drawable.enamad_logo:!known?R.drawable.ic_people_verify_none:c.icon); if(!businessLogo)logo.setColorFilter(icon); logo.setScaleType(ImageView.ScaleType.FIT_CENTER); logo.setContentDescription(c.title); LinearLayout.LayoutParams il=new LinearLayout.LayoutParams(dp(businessLogo?64:28),dp(businessLogo?64:28)); il.leftMargin=dp(11); h.addView(logo,il);
        LinearLayout col=column(); h.addView(col,new LinearLayout.LayoutParams(0,-2,1)); col.addView(label(c.title,15,INK,true)); gap(col,7);
        // Status text follows the same three cases as the tint: unknown, approved, or known but
        // not approved.
        String status=!known?"وضعیت قابل استعلام نیست":approved?"تأییدیه فعال":"تأییدیه فعال ثبت نشده";
        // Chip text and fill colours follow the same three cases, with RED text when unknown.
        TextView chipView=chip(status,known?(approved?0xFF126345:0xFF637284):RED,!known?0xFFFEE9EA:approved?0xFFE1F5EC:0xFFE9EEF3); LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(-2,-2); cp.gravity=Gravity.RIGHT; col.addView(chipView,cp); gap(col,8);
        // Only an approved check shows its own description. The other two cases use fixed
        // sentences.
        String description=!known?"وضعیت این مدرک از اطلاعات دریافتی قابل استعلام نیست. این پیام به معنای رد مدرک نیست.":approved?c.description:"برای این مورد تأییدیه فعال در اطلاعات پرواز ثبت نشده است.";
        // The card's content description joins title, status and description so a screen reader
        // announces the card as one item.
        col.addView(label(description,13,MUTED,false)); h.setContentDescription(c.title+"، "+status+". "+description);
    }

    /**
     * Fixed notice box: bold title, 7dp gap, muted body, with a caller-chosen fill and border.
     */
    private void infoPanel(LinearLayout p,String title,String body,int fill,int stroke){
        LinearLayout panel=column(); panel.setPadding(dp(15),dp(14),dp(15),dp(14)); panel.setBackground(bg(fill,17,stroke));
        p.addView(panel,new LinearLayout.LayoutParams(-1,-2)); panel.addView(label(title,15,INK,true)); gap(panel,7); panel.addView(label(body,13,MUTED,false));
    }

    /**
     * Builds the whole view tree from intent extras and sets it as content only at the end.
     */
    @Override public void onCreate(Bundle b){
        super.onCreate(b);
        boolean business=getIntent().getBooleanExtra("business",false);
        String focus=getIntent().getStringExtra("focus"); JSONObject st;
        // Text that cannot be parsed falls back to an empty object, which leaves every flag false
        // and the identity state unknown for both kinds.
        try{st=new JSONObject(getIntent().getStringExtra("badges"));}catch(Exception ignored){st=new JSONObject();}
        // A business needs "known" equal to 1. A person only needs an "identity" key, so
        // {"identity":0} counts as known but not approved.
        boolean identityKnown=business?st.optInt("known",0)==1:st.has("identity");
        // Flags count as approved only when the value reads as 1. The second check reads "license"
        // for a business and "business_owner" for a person.
        boolean identity=st.optInt("identity",0)==1,businessOrLicense=business?st.optInt("license",0)==1:st.optInt("business_owner",0)==1;
        boolean enamadOrProfessional=business?st.optInt("enamad",0)==1:st.optInt("professional",0)==1;
        // Specialties are read only for people.
        JSONArray specs=business?null:st.optJSONArray("verified_specialties");
        // Only the first specialty is used, trimmed. A missing or empty array leaves it empty,
        // which selects the generic professional description.
        String specialty=specs!=null&&specs.length()>0?specs.optString(0,"").trim():"";
        List<Check> checks=new ArrayList<>();
        checks.add(new Check("identity","احراز هویت",business?"هویت مالک یا مسئول مجاز بررسی شده است. این مورد به معنی تأیید مجوز فعالیت نیست.":"هویت این شخص در سامانه پرواز بررسی شده است.",R.drawable.ic_people_verify_identity,BLUE,identity));
        checks.add(new Check("business",business?"مجوز فعالیت":"ارتباط با کسب‌وکار",business?"فقط اعتبار مجوز در محدوده فعالیت و اطلاعات بررسی‌شده کسب‌وکار مطرح است.":"ارتباط مالک با کسب‌وکار مرتبط بر اساس اطلاعات تأییدشده بررسی شده است.",R.drawable.ic_people_verify_business,0xFF087F68,businessOrLicense));
        if(business) checks.add(new Check("enamad","اینماد","تأیید اینماد جایگزین مجوز فعالیت صنفی یا تضمین کیفیت خدمات نیست.",R.drawable.ic_verify_enamad,0xFF0891B2,enamadOrProfessional));
        else checks.add(new Check("professional","مدارک تخصصی",specialty.isEmpty()?"فقط مدارک و رشته‌ای که به طور مشخص بررسی شده باشد معتبر تلقی می‌شود.":"رشته بررسی‌شده: "+specialty+". این تأیید به سایر حرفه‌ها قابل تعمیم نیست.",R.drawable.ic_people_verify_professional,0xFF8751C7,enamadOrProfessional));
        // Approvals are counted only when the state is known. A business with
        // {"identity":1,"license":1} but no "known" therefore counts 0.
        int approved=0; for(Check c:checks)if(identityKnown&&c.approved)approved++;
        ScrollView sv=new ScrollView(this); sv.setFillViewport(true); sv.setBackgroundColor(0xFFFFFFFF);
        LinearLayout root=column(); root.setPadding(dp(18),dp(20),dp(18),dp(30)); sv.addView(root);
        // The back label closes the activity, and its 48dp minimum height keeps a usable touch
        // target.
        TextView back=label("‹  بازگشت",15,BLUE,true); back.setPadding(0,dp(5),0,dp(12)); back.setMinHeight(dp(48)); back.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); back.setOnClickListener(v->finish()); back.setContentDescription("بازگشت به صفحه قبلی"); root.addView(back);
        // A null or blank name falls back to a generic label that differs for businesses and
        // people.
        root.addView(label("اعتبارسنجی پرواز",23,INK,true)); String who=getIntent().getStringExtra("name"); TextView sub=label(who==null||who.trim().isEmpty()?(business?"کسب‌وکار":"کاربر پرواز"):who,15,MUTED,false); sub.setPadding(0,dp(5),0,dp(15)); root.addView(sub);
        // One fill and stroke pair is used when the state is known with at least one approval,
        // another otherwise.
        LinearLayout sum=column(); sum.setPadding(dp(16),dp(15),dp(16),dp(15)); sum.setBackground(bg(identityKnown&&approved>0?0xFFE9F5F0:0xFFFDEEEE,19,identityKnown&&approved>0?0xFFC9E8DB:0xFFF6CFD1)); root.addView(sum);
        String summary=!identityKnown?"وضعیت تأییدیه‌ها قابل استعلام نیست":approved==0?"هیچ تأییدیه فعالی ثبت نشده":approved+" تأییدیه فعال در پرواز";
        // With approvals the summary is plain text. Otherwise it is a row with the "none" icon
        // before the text.
        if(identityKnown&&approved!=0){ sum.addView(label(summary,18,INK,true)); }else{ LinearLayout r=new LinearLayout(this); r.setOrientation(LinearLayout.HORIZONTAL); r.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); r.setGravity(Gravity.CENTER_VERTICAL); ImageView ic=new ImageView(this); ic.setImageResource(R.drawable.ic_people_verify_none); LinearLayout.LayoutParams sp=new LinearLayout.LayoutParams(dp(26),dp(26)); sp.leftMargin=dp(9); r.addView(ic,sp); r.addView(label(summary,17,INK,true)); sum.addView(r);}
        // The explanatory line uses the same three cases as the summary: unknown, zero approved,
        // or some approved.
        gap(sum,6); sum.addView(label(!identityKnown?"امکان بررسی وضعیت مدارک از پاسخ فعلی سرور وجود ندارد. این هشدار به معنی رد شدن مدارک نیست.":approved==0?"این وضعیت فقط به معنی نبود تأییدیه فعال در اطلاعات پرواز است؛ نشانه تخلف یا غیرقانونی بودن نیست.":"فقط مواردی که پایین صفحه در بخش تأییدیه‌های فعال آمده‌اند بررسی و تأیید شده‌اند.",13,MUTED,false));
        gap(root,18);
        // Approved cards come first under a heading with their count. Approved here means the raw
        // flag, which is safe because this block only runs when the state is known.
        if(identityKnown&&approved>0){ heading(root,"تأییدیه‌های فعال",approved); for(Check c:checks)if(c.approved)addCheck(root,c,true,c.key.equals(focus)); }
        // When unknown, all three cards are drawn as unknown under a heading without a count. When
        // known, unapproved cards are grouped only if some remain; for example, 1 of 3 approved
        // shows 2 under the second heading.
        if(!identityKnown){ heading(root,"وضعیت هر مورد",-1); for(Check c:checks)addCheck(root,c,false,c.key.equals(focus)); }
        else if(approved<checks.size()){ heading(root,"موارد بدون تأییدیه فعال",checks.size()-approved); for(Check c:checks)if(!c.approved)addCheck(root,c,true,c.key.equals(focus)); }
        // Both notice panels and the footnote appear in every state.
        gap(root,7);
        infoPanel(root,"هشدار پیش از معامله","تأیید مدارک و نشان‌های اعتبارسنجی پرواز، ضمانت اعتبار مالی، کیفیت کالا، حسن انجام کار یا اجرای تعهدات نیست. پیش از معامله، مشخصات طرف مقابل و مجوزهای لازم را شخصاً بررسی کنید.",0xFFFFF7EA,0xFFF2DFC0);
        gap(root,12);
        infoPanel(root,"نقش پرواز و حدود مسئولیت","پرواز صرفاً بستری برای معرفی کسب‌وکارها، متخصصان و ارتباط میان کاربران است و هیچ ضمانتی نسبت به معاملات مستقل آنان ارائه نمی‌دهد. مسئولیت پرداخت‌ها، قراردادها، کیفیت و اصالت کالا، حسن انجام خدمات، تحویل، بازپرداخت وجه، خسارات و اختلافات مالی و حقوقی بر عهده خریدار، فروشنده یا ارائه‌دهنده خدمات مربوط است. کاربران مسئول بررسی و تصمیمات معاملاتی خود هستند.",0xFFF5F7FA,OUTLINE);
        gap(root,9); root.addView(label("این صفحه آخرین وضعیت دریافت‌شده را نشان می‌دهد و استعلام لحظه‌ای جدید انجام نمی‌دهد.",12,MUTED,false));
        // Set last so the scroll view holds the finished tree when it becomes the content.
        setContentView(sv);
    }
}
