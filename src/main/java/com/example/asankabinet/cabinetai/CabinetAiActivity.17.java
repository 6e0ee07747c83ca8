package com.example.asankabinet.cabinetai;

import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {
    private static final int MAX_USER_CHARS = 1800;

    private EditText prompt;
    private CheckBox preserve;
    private String designMode = "revision";
    private String proTask = "normal";
    private int[] editRegion;
    private String selectedId;
    private byte[] inputJpeg;
    private boolean active;
    private JSONObject engineeringDraft;
    private JSONObject placementDraft;
    private CabinetEngineeringForm draftForm;
    private int[] draftFormStage;
    private JSONObject unfinishedPlan;
    private boolean graphicalConfirmed = false;
    private boolean engineeringChecking;
    private boolean draftActive = false;
    private boolean advisorEnabled;
    private boolean advisorBusy;
    private int advisorRemaining;

    private String engineeringReport(JSONObject data) { if (data == null) return "گزارش در دسترس نیست."; StringBuilder out=new StringBuilder(); JSONArray warnings=data.optJSONArray("warnings"), missing=data.optJSONArray("missing"); out.append(warnings!=null&&warnings.length()>0?"موارد نیازمند بررسی:\n":"در قواعد اولیه، تعارض آشکار پیدا نشد.\n"); if(warnings!=null)for(int i=0;i<warnings.length();i++)out.append("• ").append(warnings.optString(i)).append("\n"); if(missing!=null&&missing.length()>0){out.append("\nاطلاعات تکمیل‌نشده:\n"); for(int i=0;i<missing.length();i++)out.append("• ").append(missing.optString(i)).append("\n");} out.append("\nاین گزارش جایگزین اندازه‌گیری، کنترل بازشو و نقشه اجرایی نیست."); return out.toString(); }
    /**
     * With no warnings, a short "plan recorded" line is shown before the fixed note.
     */
    private String simpleEngineeringReport(JSONObject data) { JSONArray warnings=data==null?null:data.optJSONArray("warnings"); StringBuilder out=new StringBuilder(); if(warnings!=null)for(int i=0;i<warnings.length();i++)out.append("• ").append(warnings.optString(i).replace("۹۰۰ میلی‌متر","۹۰ سانتی‌متر")).append("\n"); if(out.length()==0)out.append("پلان ثبت شد. "); out.append("\nتجهیزات و جزئیات ثبت‌نشده اختیاری‌اند؛ در گفتگو مشخص کنید چه مواردی را نمی‌خواهید. این پلان نقشه اجرایی نیست."); return out.toString(); }

    /**
     * An unsaved placement draft takes priority over the placement stored on the selected job.
     */
    private JSONObject effectivePlacement() { if(placementDraft!=null)return placementDraft; String id=selectedId; if(id!=null){JSONObject j=jobById(id); if(j!=null)return j.optJSONObject("placement");} return null; }

    private void showEngineering() { showEngineering(false); }
    private void showEngineering(boolean afterSubmit) {
        if(!canEditPro() || engineeringChecking)return;
        JSONObject unfinished = draftActive ? unfinishedPlan : null;
        CabinetEngineeringForm form=new CabinetEngineeringForm(this, unfinished==null?effectiveEngineering():unfinished.optJSONObject("fields"), true, unfinished==null?effectivePlacement():unfinished.optJSONObject("detail"));
        ScrollView scroll=new ScrollView(this);
        scroll.addView(form);
        // Records which job was selected when the dialog opened. Replies that arrive after the
        // selection has changed are ignored.
        String confirmOwner=selectedId;
        AlertDialog.Builder builder=new CabinetUi.DialogBuilder(this).setTitle("اندازه‌گیری و کنترل چیدمان").setView(scroll).setNegativeButton("انصراف",null).setPositiveButton("بررسی اندازه‌ها",null);
        builder.setNeutralButton("مرحله قبل",null);
        // A saved stage is clamped to 0..3, so a stored 7 reopens at the review step and a
        // negative value reopens at the first step.
        final int[] stage={unfinished==null?0:Math.max(0,Math.min(3,unfinished.optInt("stage",0)))};
        form.showStage(stage[0]);
        AlertDialog dialog=builder.create();
        dialog.show();
        // The listener saves an unfinished plan only while this form is still the current draft
        // form. Confirming clears draftForm before dismissing, so a confirmed plan is not saved
        // back as unfinished.
        if(draftActive){draftForm=form;draftFormStage=stage;dialog.setOnDismissListener(d->{if(draftForm==form){captureUnfinishedPlan();draftForm=null;draftFormStage=null;saveLocalDraft(true);}});}
        String[] titles={"۱. نوع پلان","۲. ابعاد دیوارها","۳. جانمایی تجهیزات","۴. مرور و تأیید"};
        Runnable show=()->{form.showStage(stage[0]);dialog.setTitle(titles[stage[0]]);dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(stage[0]==3?"تأیید پلان و ادامه":"ادامه");dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(stage[0]>0?View.VISIBLE:View.GONE);CabinetUi.arrangeActions(dialog);CabinetUi.sizeDialog(dialog,stage[0]==2);scroll.post(()->scroll.scrollTo(0,0));};
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v->{if(!engineeringChecking&&stage[0]>0){stage[0]--;show.run();}});
        show.run();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v->{
            // Steps 0 to 2 only validate their own entries and move forward. The full collect,
            // validation and server check run only on step 3.
            if(stage[0]<3){try{form.checkEntryStage(stage[0]);stage[0]++;show.run();}catch(IllegalArgumentException e){toast(e.getMessage());}return;}
            if(engineeringChecking||!canEditPro())return;
            JSONObject fields,placement,payload;
            try{
                fields=form.collect();
                form.checkEntryStage(3);
                validatePlan(fields);
                placement=form.placementDetail();
                payload=new JSONObject();
                payload.put("engineering",fields);
                if(placement!=null)payload.put("placement",placement);
            }catch(Exception e){toast(e instanceof IllegalArgumentException ? e.getMessage() : "اطلاعات معتبر نیست.");return;}
            engineeringChecking=true;dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            request(1,"engineering_check.php",payload,data->{
                engineeringChecking=false;
                // engineeringChecking is cleared before this early return, so a stale reply cannot
                // block a later check.
                if(!dialog.isShowing()||!active||!Objects.equals(confirmOwner,selectedId))return;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                new CabinetUi.DialogBuilder(this).setTitle("گزارش کنترل اولیه")
                    .setMessage(simpleEngineeringReport(data.optJSONObject("report")))
                    .setNegativeButton("اصلاح اندازه‌ها",null)
                    .setPositiveButton("تأیید اطلاعات",(d,w)->{
                        if(!dialog.isShowing()||!canEditPro()||!Objects.equals(confirmOwner,selectedId))return;
                        engineeringDraft=fields; placementDraft=placement; graphicalConfirmed=true;
                        unfinishedPlan=null; draftForm=null; draftFormStage=null; preserve.setChecked(true);
                        // Confirming a plan for an existing job drops any edit region and returns
                        // to plain revision mode.
                        if(selectedId!=null){editRegion=null;proTask="normal";designMode="revision";}
                        if(prompt.length()==0)prompt.setText("طرح کابینت را طبق اندازه‌ها و جزئیات تأییدشده آماده کن.");
                        // When opened from submit, the flow continues only if the whole entry now
                        // validates.
                        updateMode();updateProSummary(); dialog.dismiss(); saveLocalDraft(true); if(afterSubmit&&validateEntry(false))afterEntry();
                    }).show();
            },error->{engineeringChecking=false;if(dialog.isShowing())dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);toast(message(error));});
        });
    }

    private void validatePlan(JSONObject f) {
        String layout=f.optString("layout");
        if("unknown".equals(layout))throw new IllegalArgumentException("نوع پلان را مشخص کنید.");
        JSONObject walls=f.optJSONObject("walls"), fixtures=f.optJSONObject("fixtures");
        // Needed walls by layout: linear 1, l and parallel 2, u 3, custom 4. Any other name needs
        // only wall A.
        int count="linear".equals(layout)?1:"l".equals(layout)||"parallel".equals(layout)?2:"u".equals(layout)?3:"custom".equals(layout)?4:1;
        // Walls are keyed "A", "B", "C", "D". A missing or zero length fails.
        for(int i=0;i<count;i++)if(walls==null||walls.optInt(String.valueOf((char)('A'+i)))<=0)throw new IllegalArgumentException("طول دیوار "+(char)('A'+i)+" را وارد کنید.");
        // start + width is summed as a long so large values cannot overflow past the check. A
        // missing start defaults to -1 and is rejected. A fixture on an unlisted wall is also
        // rejected.
        if(fixtures!=null)for(Iterator<String> it=fixtures.keys();it.hasNext();){JSONObject fx=fixtures.optJSONObject(it.next());if(fx==null)throw new IllegalArgumentException("موقعیت تجهیزات معتبر نیست.");String wall=fx.optString("wall");if(walls==null||walls.optInt(wall)<=0||fx.optInt("start",-1)<0||fx.optInt("width",0)<=0||(long)fx.optInt("start")+fx.optInt("width")>walls.optInt(wall))throw new IllegalArgumentException("موقعیت تجهیزات را با طول دیوار بررسی کنید.");}
    }

    private void surveyRoom() {
        if(!canEditPro()||advisorBusy)return;
        if(!advisorEnabled||advisorRemaining<=0){toast("سهمیه مشاوره فعال یا کافی نیست.");return;}
        if(selectedId!=null||inputJpeg==null){toast("در طراحی جدید ابتدا عکس اصلی یا نقشه را اضافه کنید.");return;}
        byte[] image=inputJpeg;
        new CabinetUi.DialogBuilder(this).setTitle("شناخت اولیه فضای آشپزخانه")
            .setMessage("یک نوبت مشاوره مصرف می‌شود. عکس برای تحلیل به سرور و موتور هوش مصنوعی ارسال می‌شود. اندازه واقعی از عکس حدس زده نمی‌شود؛ موارد پیشنهادی را خودتان تأیید کنید.")
            .setNegativeButton("انصراف",null).setPositiveButton("تحلیل عکس",(d,w)->{
                // Checked again on confirm: the same image object must still be loaded and no job
                // may be selected.
                if(advisorBusy||!canEditPro()||inputJpeg!=image||selectedId!=null)return;
                final JSONObject data;
                // The request id is a UUID without hyphens, which is 32 hex characters. NO_WRAP
                // keeps line breaks out of the Base64 image.
                try{data=new JSONObject();data.put("id",UUID.randomUUID().toString().replace("-",""));data.put("kind","survey");data.put("image",Base64.encodeToString(image,Base64.NO_WRAP));}catch(Exception e){return;}
                advisorBusy=true;toast("در حال شناخت فضای آشپزخانه…");
                // The quota counter drops by one only on success, and before the staleness check,
                // so a stale reply still counts. If old is 1700 chars and brief is 150, the merged
                // text is 1851 chars, which exceeds 1800 and is refused.
                sendSurveyDirect(data,image,r->{advisorBusy=false;updateAdvisorRemaining(advisorRemaining-1);refresh();if(!active||inputJpeg!=image||selectedId!=null)return;String brief=r.optString("brief");new CabinetUi.DialogBuilder(this).setTitle("پیشنهاد شناخت فضا (نیازمند تأیید)")
                    .setMessage(r.optString("answer")+(brief.isEmpty()?"":"\n\nشرح پیشنهادی: "+brief))
                    .setNegativeButton("بستن",null).setNeutralButton("ثبت ابعاد واقعی",(x,y)->showEngineering())
                    .setPositiveButton("تأیید و افزودن شرح",(x,y)->{if(inputJpeg!=image||selectedId!=null)return;String old=prompt.getText().toString();String merged=old+(old.isEmpty()?"":"\n")+brief;if(merged.length()>MAX_USER_CHARS){toast("ابتدا توضیحات قبلی را کوتاه کنید.");return;}prompt.setText(merged);showEngineering();}).show();},e->{advisorBusy=false;refresh();toast(message(e));});
            }).show();
    }
}
