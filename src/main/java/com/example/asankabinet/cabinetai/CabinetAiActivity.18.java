package com.example.asankabinet.cabinetai;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.VolleyError;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CabinetAiActivity extends AppCompatActivity {

private interface Reply { void receive(JSONObject response); }

private interface Failed { void receive(VolleyError error); }

private final Handler main = new Handler(Looper.getMainLooper());

private final ExecutorService io = Executors.newSingleThreadExecutor();

private boolean destroyed;

private EditText prompt;

private CheckBox preserve;

private final LinkedHashMap<String, String> zoneMaterials = new LinkedHashMap<>();

private String proView = "same";

private String proLighting = "same";

private String proTask = "normal";

private boolean autoReview;

private String selectedId;

private String designMode = "revision";

private int[] editRegion;

private JSONArray lastJobs = new JSONArray();

/**
 * Sends the survey bytes by direct upload when possible; every failure before the advisor call
 * resends the original body through advisor.php instead.
 */
private void sendSurveyDirect(JSONObject body, byte[] data, Reply reply, Failed failed) {
	JSONObject ticketReq = new JSONObject();
	try {
		ticketReq.put("id", body.getString("id"));
		JSONObject sizes = new JSONObject();
		// One ticket is requested, under key "0", sized to the whole byte array.
		sizes.put("0", data.length);
		ticketReq.put("sizes", sizes);
	} catch (Exception e) {
		request(1, "advisor.php", body, reply, failed);
		return;
	}
	rawRequest(1, "upload_ticket.php", ticketReq,
		ticketOk -> io.execute(() -> {
			try {
				JSONObject up = ticketOk.getJSONObject("tickets")
					.getJSONObject("0");
				CabinetS3Transfer.upload(up.getString("url"), data);
				JSONObject direct = new JSONObject();
				direct.put("id", body.getString("id"));
				direct.put("kind", "survey");
				direct.put("direct_key", up.getString("key"));
				main.post(() -> {
					// The activity may have been destroyed while the upload ran, so nothing is
					// sent after that.
					if (destroyed) return;
					request(1, "advisor.php", direct, reply, err -> {
						boolean fallback = false;
						// Only a 409 whose JSON body has retry_proxy true resends the original
						// body; an unparsable body or any other error goes to failed.
						if(err.networkResponse!=null&&err.networkResponse.statusCode==409)try{fallback=new JSONObject(new String(err.networkResponse.data,StandardCharsets.UTF_8)).optBoolean("retry_proxy");}catch(Exception ignored){}if(fallback)request(1,"advisor.php",body,reply,failed);else failed.receive(err);
						
					});
				});
			} catch (Exception e) {
				main.post(() -> {
					if (!destroyed)
						request(1, "advisor.php", body, reply, failed);
				});
			}
		}), err -> request(1, "advisor.php", body, reply, failed));
}

private void showSavedEngineeringReport() {
	// Without a selection, or with no job carrying that id, no dialog is shown; only the first
	// match is used.
	if (selectedId == null) return;
	for (int i=0; i<lastJobs.length(); i++) {
		JSONObject job = lastJobs.optJSONObject(i);
		if (job != null && selectedId.equals(job.optString("id"))) {
			new CabinetUi.DialogBuilder(this)
					.setTitle("کنترل اولیه اندازه‌های ثبت‌شده")
					.setMessage(engineeringReport(job.optJSONObject("engineering_report")))
					.setPositiveButton("بستن", null).show();
			return;
		}
	}
}

private String viewLabel(String value) {
	switch(value) {
		case "front": return "نمای روبه‌رو"; case "side": return "نمای جانبی";
		// Any value not listed, including "same", gets the fixed-angle label.
		case "perspective": return "پرسپکتیو"; case "top": return "نمای بالا"; default: return "زاویه ثابت";
	}
}

private Spinner proSpinner(LinearLayout parent, String label, String[] values, String[] ids, String selected) {
	TextView tv = new TextView(this); tv.setText(label); parent.addView(tv);
	Spinner sp = new Spinner(this, Spinner.MODE_DROPDOWN);
	ArrayAdapter<String> ad = CabinetUi.spinnerAdapter(this, values);
	ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	sp.setAdapter(ad);
	// If no id matches, the spinner keeps position 0; values and ids must be parallel arrays.
	for (int i=0; i<ids.length; i++) if (ids[i].equals(selected)) sp.setSelection(i);
	parent.addView(sp, new LinearLayout.LayoutParams(-1, dp(48)));
	return sp;
}

private ScrollView scrollForm(View form) {
	ScrollView sv = new ScrollView(this); sv.addView(form); return sv;
}

private LinearLayout proForm() {
	LinearLayout form = new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL);
	form.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	form.setPadding(dp(18),dp(10),dp(18),dp(10));
	return form;
}

private void showProOptions() {
	// canEditPro is checked again on apply because state can change while the dialog is open.
	if(!canEditPro())return;
	LinearLayout form = proForm();
	String[] viewIds = {"same","front","side","perspective","top"};
	Spinner view = proSpinner(form,"زاویه تصویر",new String[]{"ثابت","روبه‌رو","جانبی","پرسپکتیو","بالا"},viewIds,proView);
	String[] lightIds = {"same","day","night"};
	Spinner light = proSpinner(form,"نورپردازی",new String[]{"طبق طرح","روز","شب"},lightIds,proLighting);
	// The material task is offered only when a design is selected. A saved "material" with no
	// selection matches no id, so the spinner shows the first entry.
	String[] taskIds = selectedId==null?new String[]{"normal","empty_room"}:new String[]{"normal","material"};
	Spinner task = proSpinner(form,"حالت طراحی",selectedId==null?new String[]{"عادی","طراحی فضای خام"}:new String[]{"عادی","فقط تغییر متریال"},taskIds,proTask);
	CheckBox autoRev = new CheckBox(this); autoRev.setText("بازبینی خودکار طرح پس از تولید (یک نوبت مشاوره)");
	autoRev.setVisibility(View.GONE);
	autoRev.setChecked(autoReview); form.addView(autoRev);
	ScrollView sv = new ScrollView(this); sv.addView(form);
	new CabinetUi.DialogBuilder(this).setTitle("تنظیمات حرفه‌ای تصویر").setView(sv).setNegativeButton("انصراف",null).setPositiveButton("اعمال",(d,w)->{
		// Any non-default view, lighting or task drops the edit region and returns to revision
		// mode. Material-only work forces preserve on, autoReview is always reset to false, and
		// the prompt is only filled when empty.
		if(!canEditPro())return;proView=viewIds[view.getSelectedItemPosition()];proLighting=lightIds[light.getSelectedItemPosition()];proTask=taskIds[task.getSelectedItemPosition()];autoReview=false;if(!"same".equals(proView)||!"same".equals(proLighting)||!"normal".equals(proTask)){editRegion=null;designMode="revision";}if("material".equals(proTask)){preserve.setChecked(true);}updateMode();updateProSummary();if(prompt.length()==0)prompt.setText(selectedId!=null?"همین طرح را با تنظیمات انتخاب‌شده بازآفرینی کن.":"کابینت را مطابق تنظیمات انتخاب‌شده طراحی کن.");
	}).show();
}

private void showMaterials() {
	if(!canEditPro())return;
	LinearLayout form = proForm();
	// zones and labels are parallel arrays, indexed together.
	String[] zones = {"upper","base","tall","island","counter","backsplash"};
	String[] labels = {"کابینت هوایی","کابینت زمینی","کابینت ایستاده","جزیره","صفحه کابینت","بین کابینتی"};
	EditText[] edits = new EditText[zones.length];
	for(int i=0;i<zones.length;i++){
		TextView tv=new TextView(this);tv.setText(labels[i]);tv.setTextColor(0xff142b50);tv.setTypeface(null,Typeface.BOLD);tv.setTextSize(13);form.addView(tv);
		// Entries are capped at 80 characters.
		LinearLayout line=new LinearLayout(this);line.setGravity(Gravity.CENTER_VERTICAL);EditText et=new EditText(this);et.setSingleLine(true);et.setHint("بدون تغییر / دلخواه");et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});String old=zoneMaterials.get(zones[i]);if(old!=null)et.setText(old);edits[i]=et;LinearLayout.LayoutParams etLp=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);etLp.setMarginEnd(dp(8));line.addView(et,etLp);
			final TextView zoneTv=tv;Button pick=new Button(this);pick.setText("◉");pick.setContentDescription("پالت رنگ "+tv.getText());line.addView(pick,new LinearLayout.LayoutParams(dp(48),dp(48)));LinearLayout.LayoutParams lineLp=new LinearLayout.LayoutParams(-1,-2);lineLp.bottomMargin=dp(6);form.addView(line,lineLp);
		pick.setOnClickListener(v->showColorPicker(zoneTv.getText().toString(),et));
	}
	ScrollView sv=new ScrollView(this);sv.addView(form);
	new CabinetUi.DialogBuilder(this).setTitle("رنگ و متریال").setView(sv).setNegativeButton("انصراف",null).setPositiveButton("اعمال",(d,w)->{
		// The map is cleared first, so blanked fields drop their zone. With a selection and at
		// least one material, the task switches to material-only at the same view and lighting.
		if(!canEditPro())return;zoneMaterials.clear();for(int i=0;i<zones.length;i++){String v=edits[i].getText().toString().trim();if(!v.isEmpty())zoneMaterials.put(zones[i],v);}if(!zoneMaterials.isEmpty()){if(selectedId!=null){proTask="material";proView="same";proLighting="same";editRegion=null;designMode="revision";preserve.setChecked(true);updateMode();}if(prompt.length()==0)prompt.setText("رنگ و متریال هر بخش را مطابق انتخاب من اعمال کن.");}updateProSummary();
	}).show();
}

}
