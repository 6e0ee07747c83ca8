/*
 * Builds its whole interface in code and walks a signed-in user through cabinet and material
 * orders held by a remote order service reached through OrderClient. After the login and
 * connection checks, show() picks one screen from the intent extras: order list, order detail,
 * received orders, inbox, offer comparison, material request form or cabinet request form. Each
 * load method sets screen, clears body and calls begin(), which raises busy; its callback calls
 * end() before rendering, while fail() swaps in the login panel once the connection is gone.
 * onResume reloads the screen named by screen, and onSaveInstanceState keeps business,
 * materialItem, detailId and the material nonce across recreation.
 */
package com.example.asankabinet.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.R;
import com.example.asankabinet.data.api.SessionStore;
import com.example.asankabinet.orders.OrderNotifications;
import com.example.asankabinet.ui.SafeScreen;
import com.example.asankabinet.update.ParvazPromoLinks;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below hold the navigation state that show(), onResume() and the header action read
 * and reset.
 */
public final class CabinetOrdersActivity extends AppCompatActivity {
    /**
     * Intent extra keys: JOB carries the design job id, which must be 32 lowercase hex characters
     * for cabinet requests and comparisons, and a positive BUSINESS selects one of the two request
     * forms.
     */
    public static final String JOB="cabinet_job", BUSINESS="cabinet_business";
    /**
     * Created in onCreate only after the layout exists and closed in onDestroy; onResume checks it
     * for null because onCreate can finish early without creating it.
     */
    private OrderClient order;
    /**
     * body is the only container that screens clear and refill; header and status stay in place,
     * and a watcher ties status visibility to whether it has text.
     */
    private LinearLayout root, body; private TextView title, action, status;
    /**
     * detailId 0 means no order is open, and list, inbox and received loads reset it so onResume
     * does not reopen an old detail; business with materialItem selects the material form,
     * business alone the cabinet form.
     */
    private String job=""; private long business=0,detailId=0,materialItem=0;
    /**
     * screen names the visible screen for onResume, first makes that first resume a no-op, and
     * materialNonce is made once per activity and survives recreation so every material submit
     * from this activity sends the same value.
     */
    private boolean received,ordinaryPush,compareDesign,inboxMode,batchQuote,busy,first=true; private String screen="list",materialNonce,orderKind="all";

    /**
     * Order matters: reject missing login, validate any push id, read extras, restore saved state,
     * build views, then create the client and route.
     */
    @Override protected void onCreate(Bundle saved) { super.onCreate(saved);
        // Nothing is built before this check, so finishing here leaves no half-made screen.
        if (!SessionStore.hasLogin(this) || SessionStore.needsProfileCompletion(this)) { finish(); return; }
        // A push id must be 1 to 18 digits with no leading zero, so parseLong cannot overflow, and
        // the push must target the signed-in account; for example "42" opens order 42, while "042"
        // or a different account finishes the activity.
        String push=getIntent().getStringExtra("cabinet_request_id"); if (push != null) { if (!push.matches("[1-9][0-9]{0,17}") || !OrderNotifications.mobile(this).equals(getIntent().getStringExtra("account_mobile"))) { finish(); return; } detailId=Long.parseLong(push); }
        // A seller role or kind "received" both switch to received orders; kind "inbox" opens the
        // inbox, and only "design" or "material" replace the default "all" list filter.
        received="seller".equals(getIntent().getStringExtra("cabinet_role")) || "received".equals(getIntent().getStringExtra("order_kind")); ordinaryPush=getIntent().getBooleanExtra("cabinet_ordinary", false); compareDesign=getIntent().getBooleanExtra("compare_design", false); batchQuote=getIntent().getBooleanExtra("batch_quote", false); String kind=getIntent().getStringExtra("order_kind"); inboxMode="inbox".equals(kind); if ("design".equals(kind) || "material".equals(kind)) orderKind=kind; job=getIntent().getStringExtra(JOB);
        // A null job becomes empty so later matches() calls cannot throw; a fresh nonce is made
        // only when no saved state holds one.
        if (job==null) job=""; business=getIntent().getLongExtra(BUSINESS,0); materialItem=getIntent().getLongExtra("material_item",0); materialNonce=saved==null?UUID.randomUUID().toString():saved.getString("material_nonce",UUID.randomUUID().toString());
        // Saved values win over intent values, so after rotation the order last opened through
        // loadDetail stays open, not the push id that started the activity.
        if (saved!=null) { business=saved.getLong(BUSINESS,business); materialItem=saved.getLong("material_item",materialItem); detailId=saved.getLong("detail_id",detailId); }
        // A cabinet request (business without material item) needs a valid 32-hex job; a material
        // request needs no job.
        if (business>0 && materialItem<=0 && !job.matches("[a-f0-9]{32}")) { finish(); return; }
        // Root is right-to-left so header, status and body follow Persian reading order.
        root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); root.setBackgroundColor(0xfff4f5f8);
        // Header row holds back button, stretching title and action, in that order.
        LinearLayout top=new LinearLayout(this); top.setOrientation(LinearLayout.HORIZONTAL); top.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); top.setGravity(Gravity.CENTER_VERTICAL); top.setPadding(dp(6),dp(6),dp(6),dp(6)); top.setMinimumHeight(dp(56));
        top.setBackgroundResource(R.drawable.appearance_navy_header);
        // Back leaves the activity without touching any other state.
        ImageButton back=new ImageButton(this); back.setBackgroundResource(R.drawable.appearance_back_button); back.setBackgroundTintList(null); back.setStateListAnimator(null); back.setPadding(0,0,0,0); back.setContentDescription("بازگشت"); back.setOnClickListener(v->finish()); top.addView(back,new LinearLayout.LayoutParams(dp(44),dp(44)));
        // Weight 1 with zero width lets the title take all space left between the two fixed 44dp
        // controls.
        title=out("اتصال به پرواز",17,Color.WHITE,true); title.setGravity(Gravity.CENTER); top.addView(title,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        // The header action returns to the plain order list: it clears business, detailId and the
        // mode flags so show() falls through to loadList(0), and it does nothing while a request
        // is pending.
        action=out("سفارش‌ها",12,0xfff5cf61,true); action.setGravity(Gravity.CENTER); action.setBackgroundResource(R.drawable.appearance_header_action); action.setPadding(dp(8),0,dp(8),0); action.setOnClickListener(v->{ if (!busy) { business=0; detailId=0; compareDesign=false; received=false; ordinaryPush=false; inboxMode=false; show(); } }); top.addView(action,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dp(44)));
        // Status starts hidden and stays out of the layout until something writes text into it.
        root.addView(top); status=out("",14,0xff20344d,false); status.setPadding(dp(12),dp(8),dp(12),dp(8)); status.setVisibility(View.GONE); root.addView(status); status.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            // Empty text hides the line and any text shows it, so end(), which writes "", also
            // hides it.
            public void onTextChanged(CharSequence s,int start,int before,int count){ status.setVisibility(s.length()==0?View.GONE:View.VISIBLE); }
            public void afterTextChanged(Editable s){}});
        // The scroll view gets height 0 and weight 1 so it fills what remains below header and
        // status; -1 is MATCH_PARENT.
        ScrollView scroll=new ScrollView(this); body=new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); body.setPadding(dp(12),dp(12),dp(12),dp(12)); scroll.addView(body); root.addView(scroll,new LinearLayout.LayoutParams(-1,0,1)); setContentView(root);
        SafeScreen.apply(this, root);
        // The client is created before show() because every load path calls it.
        order=new OrderClient(this); show();
    }

    /**
     * The first resume is skipped since onCreate already called show(). Later resumes, when idle
     * and connected, reload the screen named by screen, for example the open detail after
     * returning from the payment browser. Form screens (options, material, terms) are not
     * reloaded, so typed input stays. On the login screen a resume retries the connection without
     * prompting.
     */
    @Override protected void onResume() { super.onResume(); if (first) { first=false; return; } if (order != null && !busy && OrderClient.connected(this)) { if ("list".equals(screen)) loadList(0); else if ("detail".equals(screen) && detailId>0) loadDetail(detailId); else if ("compare".equals(screen)) loadCompare(); else if ("inbox".equals(screen)) loadInbox(); else if ("received".equals(screen)) loadReceived(0); else if ("received_detail".equals(screen) && detailId>0) loadReceivedDetail(detailId); } else if (order != null && !busy && "login".equals(screen)) attemptConnection(false); }
    /**
     * Closing the client here ends its use before the activity goes away.
     */
    @Override protected void onDestroy() { if (order != null) order.close(); super.onDestroy(); }

    /**
     * dp() rounds to whole pixels; at density 2.0, dp(12) gives 24 and dp(6) gives 12. out()
     * delegates header and status labels to MarketUi.text.
     */
    private int dp(int value){return Math.round(value*getResources().getDisplayMetrics().density);} private TextView out(String text,int sizeSp,int color,boolean bold){return MarketUi.text(this,text,sizeSp,color,bold);}
    /**
     * Builds body text with the shared dark text color and 6dp vertical padding, unlike out().
     */
    private TextView text(String value,int sizeSp){TextView t=new TextView(this); t.setTextColor(0xff20344d); t.setText(value); t.setTextSize(sizeSp); t.setPadding(0,dp(6),0,dp(6)); return t;}
    private void add(String text,int sizeSp){body.addView(text(text,sizeSp));} 
    /**
     * Buttons fill the width, are at least 48dp tall and keep 4dp vertical margins; tint is
     * removed so the rounded background shows.
     */
    private Button button(String text,View.OnClickListener click){Button b=new Button(this); b.setText(text); b.setAllCaps(false); b.setTextColor(0xff20344d); b.setBackgroundTintList(null); b.setBackground(MarketUi.bg(this,0xffe6edf5,12)); b.setMinHeight(dp(48)); b.setPadding(dp(12),dp(8),dp(12),dp(8)); b.setOnClickListener(click); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,dp(4),0,dp(4)); b.setLayoutParams(lp); return b;}
    /**
     * Each field is appended to body as soon as it is made, so call order sets on-screen order;
     * LengthFilter caps typed and pasted text at max characters.
     */
    private EditText field(String hint,int max,boolean multi){EditText e=new EditText(this); e.setHint(hint); e.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)}); e.setSingleLine(!multi); if(multi)e.setMinLines(2); body.addView(e); return e;}
    /**
     * fail() ends the pending state, shows the message and, if the connection dropped, replaces
     * body with the login panel and writes the message again so it stays visible on that panel.
     */
    private void begin(String text){busy=true;status.setTextColor(0xff20344d);status.setText(text);} private void end(){busy=false;status.setText("");} private void fail(String message,String code){end();status.setText(message);if(!OrderClient.connected(this)){login();status.setText(message);}}

    /**
     * show() checks in a fixed order: connection, storefront-only extras that finish at once, a
     * buyer push for an ordinary order, inbox, received, compare, material form, cabinet form,
     * detail, then list. So a business id outranks detailId, and an intent with received and
     * detail 42 opens received detail 42.
     */
    private void show(){if(!OrderClient.connected(this)){login();attemptConnection(getIntent().getBooleanExtra("storefront_connect_only",false));return;} title.setText("سفارش‌های من"); action.setVisibility(View.VISIBLE); if(getIntent().getBooleanExtra("storefront_open_orders",false)){ParvazStorefront.orders(this);finish();return;} if(getIntent().getBooleanExtra("storefront_connect_only",false)){setResult(RESULT_OK);finish();return;} if(ordinaryPush && !received && detailId>0){ParvazStorefront.order(this,detailId);finish();return;} if(inboxMode){loadInbox(); return;} if(received){if(detailId>0)loadReceivedDetail(detailId); else loadReceived(0); return;} if(compareDesign){loadCompare(); return;} if(business>0 && materialItem>0){loadMaterial(); return;} if(business>0){loadOptions(); return;} if(detailId>0){loadDetail(detailId); return;} loadList(0);} 
    /**
     * Marks the screen as login so onResume retries, and hides the header action so the list
     * cannot be requested while disconnected.
     */
    private void login(){screen="login";title.setText("اتصال به پرواز");action.setVisibility(View.INVISIBLE);body.removeAllViews(); MarketUi.connectionPanel(this, body, () -> attemptConnection(true), () -> openParvaz());}
    /**
     * Skipped while busy; success calls show() to route again, and failure leaves the login panel
     * with the message in a distinct color.
     */
    private void attemptConnection(boolean allowPrompt){if(busy)return;begin("در حال بررسی حساب پرواز…");AutoConnection.attempt(this,order,allowPrompt,r->{end();show();},(m,c)->{end();status.setTextColor(0xffa45a29);status.setText(m);});}
    /**
     * The user must tick the checkbox before accepting; acceptance sends the version received with
     * the text, and a terms_version_changed error reloads the terms so the current version is
     * shown and accepted; success returns to show().
     */
    private void showTerms(){screen="terms";body.removeAllViews();begin("در حال دریافت توافق‌نامه پرواز…");order.orders(OrderClient.params("action","terms"),r->{end();add(r.optString("title"),20);add(r.optString("text"),15);CheckBox c=new CheckBox(this);c.setText("توافق‌نامه پرواز را مطالعه کرده‌ام و می‌پذیرم.");body.addView(c);body.addView(button("تأیید و ادامه",v->{if(busy)return;if(!c.isChecked()){status.setText("ابتدا توافق‌نامه را تأیید کنید.");return;}begin("در حال ثبت توافق‌نامه…");order.acceptTerms(r.optInt("version"),ok->{end();show();},(m,code)->{end();status.setText(m);if("terms_version_changed".equals(code))showTerms();});}));},(m,c)->{fail(m,c);body.addView(button("تلاش مجدد",v->{if(!busy)showTerms();}));});}
    private void openParvaz() {
        // getLaunchIntentForPackage returns null when the app is not installed.
        Intent app=getPackageManager().getLaunchIntentForPackage("ir.shayannovin.parvaz");
        // If the app is missing or starting it throws, the promo links helper opens instead.
        if(app!=null){try{startActivity(app);return;}catch(RuntimeException ignored){}} ParvazPromoLinks.open(this);
    }

    /**
     * After the trust badges, verified specialties join into one line, for example ["a","b"] gives
     * the prefix followed by "a، b"; a null info or empty array adds no line.
     */
    private void badges(String maker, JSONObject info){MarketTrustBadges.bind(body,maker,info);JSONArray specialties=info==null?null:info.optJSONArray("specialties");if(specialties!=null&&specialties.length()>0){StringBuilder b=new StringBuilder("تخصص‌های تأییدشده: ");for(int i=0;i<specialties.length();i++){if(i>0)b.append("، ");b.append(specialties.optString(i));}add(b.toString(),14);}}
    /**
     * The nonce is saved so a form rebuilt after recreation submits the same value as before.
     */
    @Override protected void onSaveInstanceState(Bundle out){super.onSaveInstanceState(out);out.putString("material_nonce",materialNonce);out.putLong(BUSINESS,business);out.putLong("material_item",materialItem);out.putLong("detail_id",detailId);}
    /**
     * A terms_required error opens the terms screen instead of an error; retry calls show(), which
     * routes back here while business and materialItem stay set.
     */
    private void loadMaterial(){screen="material";body.removeAllViews();begin("در حال بررسی کالا…");order.orders(OrderClient.params("action","material_options","business_id",String.valueOf(business),"item_id",String.valueOf(materialItem)),r->{end();renderMaterial(r);},(m,c)->{if("terms_required".equals(c)){end();showTerms();return;}fail(m,c);body.addView(button("تلاش مجدد",v->show()));});}
    /**
     * Quantity starts at sheet_count clamped to 1..999 (1500 shows 999 plus a split warning, 0
     * shows 1). The secure box is checked and locked when mode is required, shown only when
     * secure_available is 1, and required-but-unavailable stops before any submit button. Submit
     * needs quantity 1..999, within stock when stock is given, a name and the agreement; the
     * dialog shows quantity times price, e.g. 3 × 250000 = 750000. A price, notice, payment or
     * terms change reloads via show() for fresh codes; success clears business and materialItem so
     * show() no longer returns to this form.
     */
    private void renderMaterial(JSONObject r){body.removeAllViews();add("سفارش متریال از پرواز",22);add(r.optString("item_name")+" — "+r.optString("maker_name"),18);badges(r.optString("maker_name"),r.optJSONObject("verification"));add(r.optString("warning"),14);add(r.isNull("price")?"قیمت توافقی":"قیمت واحد: "+money(r.optDouble("price")),15);if(!r.isNull("stock"))add("موجودی: "+r.optInt("stock"),14);EditText qty=field("تعداد در واحد فروش کالا",4,false);qty.setInputType(InputType.TYPE_CLASS_NUMBER);int sheet=getIntent().getIntExtra("sheet_count",1);qty.setText(String.valueOf(Math.max(1,Math.min(999,sheet))));if(sheet>999)add("تعداد محاسبه‌شده بیش از سقف ۹۹۹ واحد در هر سفارش پرواز است؛ سفارش را به چند بخش تقسیم کنید.",14);EditText name=field("نام شما",150,false);EditText address=field("آدرس تحویل",500,true);EditText note=field("توضیحات و مشخصات متریال",1000,true);if(getIntent().getIntExtra("sheet_width",0)>0)note.setText("ورق موردنیاز: "+getIntent().getStringExtra("sheet_material")+"، "+getIntent().getIntExtra("sheet_width",0)+"×"+getIntent().getIntExtra("sheet_height",0)+" میلی‌متر، ضخامت "+getIntent().getStringExtra("sheet_thickness"));String mode=r.optString("payment_mode","disabled");boolean secure=r.optInt("secure_available")==1;CheckBox securePayment=new CheckBox(this);securePayment.setText("پرداخت امن پرواز پس از تأیید سفارش");securePayment.setChecked("required".equals(mode));securePayment.setEnabled(secure&&!"required".equals(mode));if(secure)body.addView(securePayment);if("required".equals(mode)&&!secure){add("پرداخت امن فعلاً در دسترس نیست.",15);return;}add(r.optString("notice"),14);CheckBox agreed=new CheckBox(this);agreed.setText("پیام آگاهی را خواندم و نوع کالا، ابعاد، تعداد و واحد فروش را تطبیق داده‌ام.");body.addView(agreed);body.addView(button("ثبت درخواست کالا",v->{if(busy)return;int q=0;try{q=Integer.parseInt(qty.getText().toString());}catch(Exception ignored){}if(q<1||q>999||(!r.isNull("stock")&&q>r.optInt("stock"))||name.getText().toString().trim().isEmpty()||!agreed.isChecked()){status.setText("نام، تعداد معتبر، موجودی و تأیید آگاهی را بررسی کنید.");return;}String payment=securePayment.isChecked()?"secure":"direct";int count=q;new AlertDialog.Builder(this).setTitle("تأیید سفارش متریال").setMessage(r.optString("item_name")+" • تعداد "+q+"\n"+(r.isNull("price")?"قیمت توافقی":"مبلغ اولیه: "+money(q*r.optDouble("price")))+"\nدر این مرحله وجهی دریافت نمی‌شود.").setNegativeButton("انصراف",null).setPositiveButton("ثبت",(d,x)->{if(busy)return;begin("در حال ثبت در پرواز…");order.submitMaterial(business,materialItem,count,materialNonce,name.getText().toString().trim(),address.getText().toString().trim(),note.getText().toString().trim(),r.optString("notice_code"),mode,payment,r.optString("price_code"),done->{end();long id=done.optLong("request_id");if(id>0){business=0;materialItem=0;loadDetail(id);}else status.setText("شناسه سفارش دریافت نشد؛ سفارش‌های من را بررسی کنید.");},(m,c)->{if("price_changed".equals(c)||"notice_changed".equals(c)||"payment_changed".equals(c)||"terms_required".equals(c)){end();show();}else fail(m,c);});}).show();}));}
    /**
     * Same pattern as loadMaterial, except the retry button is ignored while busy.
     */
    private void loadOptions(){screen="options";body.removeAllViews();begin("در حال بررسی کابینت‌ساز…");order.orders(OrderClient.params("action","options","business_id",String.valueOf(business)),r->{end();renderOptions(r);},(m,c)->{if("terms_required".equals(c)){end();showTerms();return;}fail(m,c);body.addView(button("تلاش مجدد",v->{if(!busy)show();}));});}
    /**
     * Services fill a spinner by name; with direct_quote and a single choice the spinner is hidden
     * and that choice is used. Missing services stop rendering. The agreed-payment radio appears
     * only when secure payment is not required and is then preselected; the secure radio appears
     * when secure_available is 1 and is preselected when required, so one option is always checked
     * when the submit button exists. Name is always required, address only when the chosen service
     * sets requires_customer_address to 1.
     */
    private void renderOptions(JSONObject r){body.removeAllViews();add("درخواست قیمت و ساخت کابینت",22);add(r.optString("maker_name"),18);badges(r.optString("maker_name"),r.optJSONObject("verification"));String warning=r.optString("warning");if(!warning.isEmpty())add(warning,15);JSONArray choices=r.optJSONArray("services");if(choices==null||choices.length()==0){add("دریافت گزینه استعلام ممکن نشد؛ نسخه API را بررسی کنید.",15);return;}add(r.optInt("direct_quote")==1?"استعلام مستقیم ساخت؛ بدون نیاز به خدمت ثبت‌شده":"خدمت موردنظر را انتخاب کنید",15);Spinner spinner=new Spinner(this);String[] values=new String[choices.length()];for(int i=0;i<values.length;i++)values[i]=choices.optJSONObject(i).optString("name");ArrayAdapter<String> adapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,values);adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);spinner.setAdapter(adapter);body.addView(spinner);if(r.optInt("direct_quote")==1&&choices.length()==1)spinner.setVisibility(View.GONE);EditText name=field("نام شما",150,false);EditText address=field("آدرس محل اجرا (در صورت نیاز)",500,true);EditText note=field("توضیحات ساخت و متریال",1000,true);CheckBox measured=new CheckBox(this);measured.setText("ابعاد و جانمایی مهندسی ثبت‌شده هم ارسال شود");measured.setChecked(false);body.addView(measured);String mode=r.optString("payment_mode","disabled");RadioGroup payment=new RadioGroup(this);payment.setOrientation(RadioGroup.VERTICAL);RadioButton cod=new RadioButton(this);cod.setId(View.generateViewId());cod.setText("پرداخت توافقی پس از صدور پیش‌فاکتور");RadioButton secure=new RadioButton(this);secure.setId(View.generateViewId());secure.setText("پرداخت امن پرواز پس از تأیید سفارش");boolean secureOnline=r.optInt("secure_available")==1;if(!"required".equals(mode)){payment.addView(cod);payment.check(cod.getId());}if(secureOnline){payment.addView(secure);if("required".equals(mode))payment.check(secure.getId());}body.addView(payment);if("required".equals(mode)&&!secureOnline){add("پرداخت امن الزامی است اما این فروشنده در حال حاضر واجد شرایط نیست.",15);return;}add(r.optString("notice"),14);CheckBox agreed=new CheckBox(this);agreed.setText("پیام آگاهی خرید را خواندم و اجازه می‌دهم تصویر طرح نهایی و اطلاعات انتخاب‌شده به این کابینت‌ساز در پرواز ارسال شود.");body.addView(agreed);body.addView(button("ارسال خصوصی طرح و ثبت درخواست",v->{if(busy)return;JSONObject service=choices.optJSONObject(spinner.getSelectedItemPosition());if(service==null)return;String customerName=name.getText().toString().trim(), customerAddress=address.getText().toString().trim(), customerNote=note.getText().toString().trim();if(customerName.isEmpty()){name.setError("نام لازم است");return;}if(service.optInt("requires_customer_address")==1&&customerAddress.isEmpty()){address.setError("آدرس لازم است");
// Inputs are read before the dialog so the submit uses the values confirmed. With batchQuote the
// new request id goes back as submitted_request with RESULT_OK and the activity finishes;
// otherwise business is cleared and the new order's detail opens. Notice, payment or terms changes
// re-route through show() to rebuild the form.
return;}if(!agreed.isChecked()){status.setText("ابتدا اجازه ارسال و پیام آگاهی را تأیید کنید.");return;}boolean includeMeasurement=measured.isChecked();String paymentMethod=payment.getCheckedRadioButtonId()==secure.getId()?"secure":"direct";long serviceId=service.optLong("id");new AlertDialog.Builder(this).setTitle("تأیید نهایی ارسال طرح").setMessage("طرح فقط به "+r.optString("maker_name")+" برای استعلام قیمت ارسال می‌شود. "+(includeMeasurement?"ابعاد و جانمایی نیز ارسال می‌شوند.":"ابعاد و جانمایی ارسال نمی‌شوند.")+"\nدر این مرحله وجهی دریافت نمی‌شود.").setNegativeButton("انصراف",null).setPositiveButton("ثبت درخواست",(d,x)->{if(busy)return;begin("در حال ثبت سفارش در پرواز…");order.submit(job,business,serviceId,customerName,customerAddress,customerNote,includeMeasurement,r.optString("notice_code"),mode,paymentMethod,done->{end();long id=done.optLong("request_id");if(id<=0){status.setText("شناسه سفارش دریافت نشد؛ از سفارش‌های من بررسی کنید.");return;}if(batchQuote){setResult(RESULT_OK,new Intent().putExtra("submitted_request",id));finish();return;}business=0;loadDetail(id);},(m,c)->{if("notice_changed".equals(c)||"payment_changed".equals(c)||"terms_required".equals(c)){end();show();}else fail(m,c);});}).show();}));}
    /**
     * Each row is labelled by recipient role with a new marker when seen is 0; tapping a seller
     * row opens the received detail, a buyer row with specialized 1 opens loadDetail here, and any
     * other goes to the storefront order screen. Retry is added only while connected, since fail()
     * may already have shown the login panel.
     */
    private void loadInbox(){if(busy)return;screen="inbox";detailId=0;title.setText("اعلان‌های سفارش");body.removeAllViews();begin("در حال دریافت اعلان‌ها…");order.orders(OrderClient.params("action","inbox"),r->{end();add("آخرین وضعیت سفارش‌های شما",20);add("خوانده‌نشده‌ها در اولویت هستند. این بخش آخرین وضعیت هر سفارش را نشان می‌دهد.",13);body.addView(button("به‌روزرسانی اعلان‌ها",v->loadInbox()));JSONArray items=r.optJSONArray("orders");if(items==null||items.length()==0){add("هنوز سفارشی برای نمایش وجود ندارد.",15);return;}for(int i=0;i<items.length();i++){JSONObject row=items.optJSONObject(i);if(row==null)continue;boolean selling="seller".equals(row.optString("recipient_role"));long id=row.optLong("id");String label=(selling?"دریافتی":"خرید شما")+(row.optInt("seen")==0?" • جدید":"")+"\n"+row.optString("maker_name")+" — "+row.optString("item_name")+"\n"+row.optString("status_title");body.addView(button(label,v->{if(selling)loadReceivedDetail(id);else if(row.optInt("specialized")==1)loadDetail(id);else ParvazStorefront.order(this,id);}));}},(m,c)->{fail(m,c); if(OrderClient.connected(this)) body.addView(button("تلاش مجدد",v->loadInbox()));});}
    /**
     * Each offer becomes a white card; optional fields are skipped when empty or the literal
     * "null" that optString yields for JSON null, and only valid_until gets a label prefix.
     */
    private void loadCompare(){if(busy)return;if(!job.matches("[a-f0-9]{32}")){status.setText("طرح معتبر نیست.");return;}screen="compare";title.setText("مقایسه پیشنهادهای ساخت");body.removeAllViews();begin("در حال دریافت پیشنهادها…");order.orders(OrderClient.params("action","compare","job",job),r->{end();add("پیشنهادهای قیمت همین طرح",20);add("مبلغ، اعتبار پیش‌فاکتور و شرایط اجرا را بررسی کنید؛ ثبت استعلام به معنی خرید یا پرداخت نیست.",13);body.addView(button("به‌روزرسانی پیشنهادها",v->loadCompare()));JSONArray items=r.optJSONArray("orders");if(items==null||items.length()==0){add("هنوز برای این طرح درخواستی ثبت نشده است.",15);return;}for(int i=0;i<items.length();i++){JSONObject o=items.optJSONObject(i);if(o==null)continue;LinearLayout card=MarketUi.column(this);card.setBackground(MarketUi.bg(this,Color.WHITE,14));card.setPadding(dp(12),dp(8),dp(12),dp(8));card.addView(text(o.optString("maker_name"),18));card.addView(text(o.optString("status_title")+(o.optInt("customer_is_read")==0?" • جدید":""),14));card.addView(text(o.isNull("grand_total")?"در انتظار پیش‌فاکتور":money(o.optDouble("grand_total")),19));for(String key:new String[]{"valid_until","delivery_method_title","payment_method_title","seller_note"}){String value=o.optString(key,"");if(!value.isEmpty()&&!"null".equals(value))card.addView(text((key.equals("valid_until")?"اعتبار تا: ":"")+value,13));}long id=o.optLong("id");card.addView(button("جزئیات و پیش‌فاکتور",v->loadDetail(id)));body.addView(card);MarketUi.space(body,8);}},(m,c)->{fail(m,c); if(OrderClient.connected(this)) body.addView(button("تلاش مجدد",v->loadCompare()));});}
    /**
     * before is a paging cursor: 0 clears body and adds the heading and buttons, while a later
     * page appends below. last ends as the id of the final non-null row, for example 120, which
     * becomes the next cursor.
     */
    private void loadReceived(long before){if(busy)return;screen="received";detailId=0;title.setText("سفارش‌های دریافتی");if(before==0)body.removeAllViews();begin("در حال دریافت سفارش‌های کسب‌وکار…");order.orders(OrderClient.params("action","received","before",String.valueOf(before)),r->{end();if(before==0){add("سفارش‌های دریافتی در پرواز",20);add("برای پاسخ، صدور پیش‌فاکتور و تغییر وضعیت از برنامه پرواز استفاده کنید.",14);body.addView(button("مدیریت سفارش‌ها در پرواز",v->openParvaz()));body.addView(button("به‌روزرسانی",v->loadReceived(0)));}JSONArray items=r.optJSONArray("orders");if(items==null||items.length()==0){if(before==0)add("هنوز سفارشی دریافت نشده است.",15);return;}long last=0;for(int i=0;i<items.length();i++){JSONObject o=items.optJSONObject(i);if(o==null)continue;last=o.optLong("id");String label="سفارش شماره "+last+" • "+o.optString("maker_name")+"\n"+o.optString("item_name")+"\n"+o.optString("status_title")+(o.optInt("is_read")==0?" • خوانده‌نشده":"")+(o.isNull("grand_total")?"":"\n"+money(o.optDouble("grand_total")));long id=last;body.addView(button(label,v->loadReceivedDetail(id)));}
// The more button appears only with has_more and a real cursor, and hides itself before loading so
// it cannot fire twice and new rows land below.
if(r.optBoolean("has_more")&&last>0){long cursor=last;body.addView(button("موارد بیشتر",v->{if(!busy){v.setVisibility(View.GONE);loadReceived(cursor);}}));}},(m,c)->{fail(m,c); if(OrderClient.connected(this)) body.addView(button("تلاش مجدد",v->loadReceived(0)));});}
    /**
     * The back button returns to the inbox when inboxMode is set and otherwise to received orders;
     * the design button appears only when has_design is 1.
     */
    private void loadReceivedDetail(long id){if(busy)return;screen="received_detail";detailId=id;title.setText("سفارش دریافتی");body.removeAllViews();begin("در حال دریافت جزئیات…");order.orders(OrderClient.params("action","received_detail","request_id",String.valueOf(id)),r->{end();JSONObject o=r.optJSONObject("order");if(o==null){status.setText("اطلاعات سفارش ناقص است.");return;}body.addView(button(inboxMode?"بازگشت به اعلان‌ها":"بازگشت به سفارش‌های دریافتی",v->{if(inboxMode)loadInbox();else loadReceived(0);}));add("سفارش شماره "+id,20);add(o.optString("maker_name"),18);add(o.optString("item_name"),16);add(o.optString("status_title"),16);add("تعداد: "+o.optInt("quantity"),14);String note=o.optString("customer_note","");if(!note.isEmpty()&&!"null".equals(note))add(note,14);if(!o.isNull("grand_total"))add(money(o.optDouble("grand_total")),18);if(o.optInt("has_design")==1)body.addView(button("مشاهده طرح خصوصی مشتری",v->showAttachment(id)));body.addView(button("پاسخ و مدیریت سفارش در پرواز",v->openParvaz()));add("وضعیت خوانده‌شدن سفارش دریافتی در پرواز مدیریت می‌شود.",12);},(m,c)->{fail(m,c); if(OrderClient.connected(this)) body.addView(button("بازگشت به سفارش‌های دریافتی",v->loadReceived(0)));});}
    /**
     * Groups digits with the Persian (Iran) number format and appends the currency word.
     */
    private String money(double v){return NumberFormat.getNumberInstance(new Locale("fa","IR")).format(v)+" تومان";}
    /**
     * Uses the same cursor paging as loadReceived and also sends orderKind, which picks the
     * heading; retry always restarts from the first page.
     */
    private void loadList(long before){if(busy)return;screen="list";detailId=0;if(before==0)body.removeAllViews();begin("در حال دریافت سفارش‌ها…");order.orders(OrderClient.params("action","list","before",String.valueOf(before),"kind",orderKind),r->{end();if(before==0){add("design".equals(orderKind)?"سفارش‌های ساخت کابینت":"material".equals(orderKind)?"سفارش‌های کالا و متریال":"سفارش‌های ساخت و متریال من",22);body.addView(button("به‌روزرسانی",v->loadList(0)));}JSONArray items=r.optJSONArray("orders");if(items==null||items.length()==0){if(before==0)add("هنوز سفارشی ثبت نشده است.",15);return;}long last=0;for(int i=0;i<items.length();i++){JSONObject o=items.optJSONObject(i);if(o==null)continue;last=o.optLong("id");String label=o.optString("maker_name")+" — "+o.optString("item_name")+"\n"+o.optString("status_title")+(o.optInt("customer_is_read")==0?" • جدید":"")+(o.isNull("grand_total")?"":"\n"+money(o.optDouble("grand_total")));long id=last;body.addView(button(label,v->loadDetail(id)));}if(r.optBoolean("has_more")&&last>0){long cursor=last;Button more=button("موارد بیشتر",v->{if(!busy){v.setVisibility(View.GONE);loadList(cursor);}});body.addView(more);}},(m,c)->{fail(m,c);body.addView(button("تلاش مجدد",v->loadList(0)));});}
    /**
     * The local business JSON shadows the long field, which this method leaves unchanged. Back
     * buttons appear only for the compare and inbox entry modes, and material orders show a
     * quantity in place of the design-attachment button.
     */
    private void loadDetail(long id){if(busy)return;screen="detail";detailId=id;title.setText("جزئیات سفارش");body.removeAllViews();begin("در حال دریافت جزئیات سفارش…");order.orders(OrderClient.params("action","detail","request_id",String.valueOf(id)),r->{end();JSONObject detail=r.optJSONObject("request"),business=r.optJSONObject("business"),document=r.optJSONObject("document");if(detail==null){status.setText("جزئیات ناقص است.");return;}if(compareDesign)body.addView(button("بازگشت به مقایسه پیشنهادها",v->loadCompare()));if(inboxMode)body.addView(button("بازگشت به اعلان‌ها",v->loadInbox()));add("سفارش شماره "+id,22);add(business==null?"کابینت‌ساز":business.optString("name"),18);badges(business==null?"کابینت‌ساز":business.optString("name"),r.optJSONObject("verification"));add(detail.optString("status_title"),17);add(detail.optString("item_name"),15);add(detail.optString("customer_note"),14);if(!"asan_material_order".equals(detail.optString("request_action")))body.addView(button("مشاهده طرح ارسال‌شده",v->showAttachment(id)));else add("تعداد: "+detail.optInt("quantity"),15);
// The seller document heading appears only when a document exists; the line below still reports
// when none was issued.
if(document!=null)add("پیش‌فاکتور / سند فروشنده",19);
// document.optDouble with a missing grand_total gives NaN, which money() formats as given.
add(document==null?"هنوز پیش‌فاکتوری صادر نشده است.":"شماره: "+document.optString("document_number")+"\nمبلغ نهایی: "+money(document.optDouble("grand_total"))+"\nروش پرداخت: "+document.optString("payment_method_title")+"\nاعتبار تا: "+document.optString("valid_until")+"\nتوضیحات: "+document.optString("seller_note"),15);
// Fulfillment terms and payment state appear only when secure payment is enabled; the state title
// falls back to status_title, then to a fixed text. The pay button needs can_pay 1,
// customer_action modes each map to one button, and the three footer buttons are always added.
JSONObject payment=r.optJSONObject("secure_payment");if(payment!=null&&payment.optInt("enabled")==1){renderFulfillment(id,payment);add("وضعیت پرداخت: "+payment.optString("state_title",payment.optString("status_title","مشاهده در پرواز")),14);if(payment.optInt("can_pay")==1)body.addView(button("پرداخت امن سفارش",v->chooseGateway(id,payment)));}JSONObject action=r.optJSONObject("customer_action");if(action!=null){add(action.optString("message"),14);if(action.optBoolean("allowed")){String mode=action.optString("mode");if("direct_cancel".equals(mode))body.addView(button("لغو درخواست",v->confirmAction(id,"cancel","لغو درخواست","درخواست ساخت پیش از تأیید فروشنده لغو شود؟")));if("request_cancel".equals(mode))body.addView(button("درخواست کنسلی",v->requestCancellation(id)));if("confirm_complete".equals(mode))body.addView(button("تأیید اتمام کار",v->confirmAction(id,"complete","تأیید اتمام کار","فقط در صورت تحویل کامل و رضایت از انجام کار تأیید کنید. در پرداخت امن ممکن است وجه برای فروشنده آزاد شود.")));}}JSONObject cancel=r.optJSONObject("cancellation");if(cancel!=null)add("وضعیت کنسلی: "+cancel.optString("status_title")+"\n"+cancel.optString("decision_note"),14);JSONArray history=r.optJSONArray("history");if(history!=null){add("سوابق سفارش",18);for(int i=0;i<history.length();i++){JSONObject row=history.optJSONObject(i);if(row!=null)add(row.optString("status_title")+" • "+row.optString("created_at"),14);}}body.addView(button("به‌روزرسانی وضعیت",v->loadDetail(id)));body.addView(button("بازگشت به سفارش‌ها",v->loadList(0)));body.addView(button("اختلاف، بازپرداخت و سایر امکانات در پرواز",v->openParvaz()));},(m,c)->{fail(m,c);body.addView(button("تلاش مجدد",v->loadDetail(id)));});}

    /**
     * Returns "label: value" lines in a fixed key order, skipping empty or "null" values;
     * {method:"x", note:null} yields the method label with x, and an object with none of the keys
     * yields "".
     */
    private String fulfillmentText(JSONObject fulfillment){
        // A null fulfillment object means the seller has not set terms yet.
        if(fulfillment==null)return "در انتظار ثبت شرایط توسط فروشنده";
        StringBuilder text=new StringBuilder();
        for(String[] pair:new String[][]{{"method","روش"},{"location","محل اجرا"},{"start_at","شروع"},{"end_at","پایان"},{"deadline_at","مهلت"},{"note","توضیحات"}}){
            String value=fulfillment.optString(pair[0],"");
            if(!value.isEmpty()&&!"null".equals(value))text.append(pair[1]).append(": ").append(value).append("\n");
        }
        return text.toString();
    }
    /**
     * Shows the current terms, then any pending change with approve and reject buttons only when
     * can_decide_fulfillment_change is 1.
     */
    private void renderFulfillment(long id,JSONObject payment){
        add("شرایط انجام / تحویل",18);
        add(fulfillmentText(payment.optJSONObject("fulfillment")),14);
        JSONObject pending=payment.optJSONObject("fulfillment_change");
        if(pending!=null&&payment.optInt("can_decide_fulfillment_change")==1){
            add("پیشنهاد تغییر شرایط: "+pending.optString("reason")+"\n"+fulfillmentText(pending.optJSONObject("proposed_terms")),14);
            // The change id is read once so both buttons send the same id.
            long change=pending.optLong("id");
            // One loop builds both buttons; decision is the exact value sent to the service.
            for(String decision:new String[]{"approve","reject"}){
                String answer=decision.equals("approve")?"پذیرش شرایط جدید":"رد تغییر شرایط";
                // A confirmation dialog comes before runAction, which sends change_id and decision
                // and then reloads the detail.
                body.addView(button(answer,v->new AlertDialog.Builder(this).setTitle(answer).setMessage("تصمیم شما در سفارش پرواز ثبت می‌شود.").setNegativeButton("انصراف",null).setPositiveButton("تأیید",(dialog,which)->runAction(id,"fulfillment_decide","change_id",String.valueOf(change),"decision",decision)).show()));
            }
        }
    }
    /**
     * The extra pairs are merged after the base params, so a pair reusing a key overrides it;
     * success reloads the detail so the new state shows, and failure goes through fail().
     */
    private void runAction(long id,String action,String... pairs){if(busy)return;Map<String,String> values=OrderClient.params("action",action,"request_id",String.valueOf(id));values.putAll(OrderClient.params(pairs));begin("در حال ثبت در پرواز…");order.orders(values,done->{end();loadDetail(id);},this::fail);}    private void confirmAction(long id,String action,String title,String message){new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton("انصراف",null).setPositiveButton("تأیید",(d,w)->runAction(id,action)).show();}
    /**
     * The positive listener is set in onShow so an empty reason keeps the dialog open with an
     * error; a default button listener would dismiss it first. The reason code is always "other".
     */
    private void requestCancellation(long id){EditText reason=new EditText(this);reason.setHint("دلیل درخواست کنسلی");reason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});AlertDialog dialog=new AlertDialog.Builder(this).setTitle("درخواست کنسلی").setView(reason).setNegativeButton("انصراف",null).setPositiveButton("ثبت",null).create();dialog.setOnShowListener(shown->dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v->{String text=reason.getText().toString().trim();if(text.isEmpty()){reason.setError("دلیل را وارد کنید");return;}dialog.dismiss();runAction(id,"request_cancel","reason_code","other","reason_text",text);}));dialog.show();}
    // Only the official https payment page (no user info, no explicit port) is opened in the browser.
    private void chooseGateway(long id, JSONObject payment){JSONArray gateways=payment.optJSONArray("gateways");if(gateways==null||gateways.length()==0){status.setText("درگاه فعال در دسترس نیست.");return;}String[] labels=new String[gateways.length()];for(int i=0;i<labels.length;i++){JSONObject gateway=gateways.optJSONObject(i);labels[i]=gateway==null?"":gateway.optString("title",gateway.optString("code"));}new AlertDialog.Builder(this).setTitle("انتخاب درگاه پرداخت امن").setItems(labels,(d,which)->{JSONObject gateway=gateways.optJSONObject(which);if(gateway==null||busy)return;new AlertDialog.Builder(this).setTitle("تأیید پرداخت امن").setMessage("مبلغ و شرایط پیش‌فاکتور را بررسی کرده‌اید؟ درگاه رسمی پرواز در مرورگر باز می‌شود.").setNegativeButton("انصراف",null).setPositiveButton("ورود به درگاه",(x,y)->{if(busy)return;begin("آماده‌سازی درگاه…");order.orders(OrderClient.params("action","pay","request_id",String.valueOf(id),"gateway_code",gateway.optString("code")),done->{end();try{Uri uri=Uri.parse(done.optString("payment_url"));if(!"https".equals(uri.getScheme())||(!"www.market.example".equals(uri.getHost())&&!"market.example".equals(uri.getHost()))||!"/api/v1/business/secure_payment/pay.php".equals(uri.getPath())||uri.getUserInfo()!=null||uri.getPort()!=-1)throw new IllegalArgumentException();startActivity(new Intent(Intent.ACTION_VIEW,uri));}catch(RuntimeException e){status.setText("لینک پرداخت قابل بازکردن نیست؛ وضعیت سفارش را بررسی کنید.");}},this::fail);}).show();}).show();}
    /**
     * The image is Base64-decoded, rejected above the byte limit or when BitmapFactory returns
     * null, and shown with plan_text in a scrolling dialog; any exception only writes a status
     * message.
     */
    private void showAttachment(long id){if(busy)return;begin("در حال دریافت پیوست خصوصی…");order.attachment(id,r->{end();try{byte[] data=Base64.decode(r.optString("image"),Base64.DEFAULT);if(data.length>1572864)throw new IllegalArgumentException();Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length);if(bitmap==null)throw new IllegalArgumentException();LinearLayout box=new LinearLayout(this);box.setOrientation(LinearLayout.VERTICAL);ImageView image=new ImageView(this);image.setAdjustViewBounds(true);image.setImageBitmap(bitmap);box.addView(image,new LinearLayout.LayoutParams(-1,-2));box.addView(text(r.optString("plan_text",""),14));ScrollView scroll=new ScrollView(this);scroll.addView(box);AlertDialog dialog=new AlertDialog.Builder(this).setTitle("تصویر و اطلاعات ارسال‌شده").setView(scroll).setPositiveButton("بستن",null).create();
// On dismiss the image is cleared before recycle so the view never draws a recycled bitmap.
dialog.setOnDismissListener(x->{image.setImageDrawable(null);bitmap.recycle();});dialog.show();}catch(Exception e){status.setText("پیوست قابل نمایش نیست.");}},this::fail);}
}
