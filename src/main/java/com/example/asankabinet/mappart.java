/*
 * Lists the parts of one map and adds, edits and deletes them on a server over Volley, keeping a
 * local list in step with the server's replies. The server table comes from the idmap preference,
 * read afresh for each request as "zmap" plus that value. Getpart fills partmapList on start and
 * on sync, keeping only rows whose kabin is "10", the value that partintoserver sends. Each write
 * shows a non-cancelable progress dialog, and success handlers rebuild the adapter from
 * partmapList. A static instance lets other code reach the current activity until it is destroyed.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mappart extends AppCompatActivity {


    /**
     * Set in onCreate and cleared in onDestroy. It is null before the first onCreate, after
     * destroy, and whenever onCreate returns early on redirect.
     */
    public static mappart instance;

    RecyclerView recyclerView2;
    partmapAdapter adapter;


    public SharedPreferences shPref;

    /**
     * The local list of parts, shared by every request handler. The positions passed to
     * partdeletfromserver and partedit index into it, so they are valid only against its current
     * contents.
     */
    List<partmapModel> partmapList = new ArrayList<>();


    /**
     * Holds the most recent write dialog; each new write replaces it. The handlers dismiss
     * whatever dialog this field holds at the moment they run.
     */
    ProgressDialog dialog;

    /**
     * Outcome flag for partedit. It is 30 until an edit response arrives, then 10 after a success
     * or 20 after a failure.
     */
    int checkconnect = 30;
    int position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirect returns true, onCreate stops here, before the layout, the list load and
        // the instance assignment, so instance keeps its previous value.
        if (LegacyAssembly.redirect(this)) {
            return;
        }
        setContentView(R.layout.activity_mappart);

        final Spinner sl1 = (Spinner) findViewById(R.id.sl1);
        final Spinner sl2 = (Spinner) findViewById(R.id.sl2);
        final Spinner sw1 = (Spinner) findViewById(R.id.sw1);
        final Spinner sw2 = (Spinner) findViewById(R.id.sw2);

        final Spinner mat = (Spinner) findViewById(R.id.mat);
        // Starts the material spinner on its second entry, index 1.
        mat.setSelection(1);

        recyclerView2 = (RecyclerView) findViewById(R.id.recyclerview2);
        recyclerView2.setLayoutManager(new GridLayoutManager(this, 1));
        // The load starts before instance is set and before the listener is wired. Volley delivers
        // the response later, after onCreate has finished.
        Getpart();


        final EditText et = (EditText) findViewById(R.id.num);
        instance = this;

        //اجرای یک عملگر دکمه اینتر در صفحه کلید مجازی
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A soft keyboard action arrives with a null event and runs once. A hardware Enter
                // sends a down event and an up event. Only the down event submits; the up event is
                // still consumed so it triggers nothing else.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                recyclepartomain();
                return true;
            }
        });

    }


    public static mappart getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this activity, so destroying an older
        // instance does not wipe a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public void onBackPressed() {

        finish();
        // The activity finishes first and then calls GetDatamap on the map singleton. backbuutton
        // does the same for the on-screen button.
        map.getInstance().GetDatamap();

    }




    // Start tlaashii dlet
    public void partdeletfromserver( final int positionfordel) {
        // دستور تلاشی حذف اطلاعات پارت از سرور . در تابع ذیل طرح گردید
        dialog = new ProgressDialog(mappart.this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);


        final RequestQueue requestQueue = ApiClient.newRequestQueue(mappart.this);
        dialog.show();



        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.legacy("androidapp10.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // positionfordel must still point at the deleted part when the reply
                        // arrives. Removal happens only after the server answers, and any response
                        // body counts as success.
                        partmapList.remove(positionfordel);
                        // A fresh adapter is built over the same list and set on the view, which
                        // then scrolls to the last row. Math.max keeps the scroll target at 0 when
                        // the list is now empty.
                        adapter = new partmapAdapter(mappart.this.getApplicationContext(), partmapList);
                        recyclerView2.setAdapter(adapter);
                        recyclerView2.smoothScrollToPosition(Math.max(partmapList.size() - 1, 0));
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(mappart.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();

            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap" + shPref.getString("idmap",""));


                // getParams runs when Volley sends the request, so the id is read from partmapList
                // at positionfordel at that moment.
                params.put("id", partmapList.get(positionfordel).getIdpart());// id پارتی که قصد حذف آن از سرور را داریم
                return params;
            }

        };
        requestQueue.add(request);


    } // پایان دستور حذف اطلاعات پارت از سرور
    //end of tlashi dlet



    //start tlashi edit
    public int partedit(final String e1, final String e2, final String e3, final int c1, final int c2, final int c3, final int c4, final int c5, final int c6,final  int pos,final String m) {

        dialog = new ProgressDialog(mappart.this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        final RequestQueue requestQueue = ApiClient.newRequestQueue(this);
        // The server finds the part by the stored id at pos. kind is the caller's string m and is
        // not read from the spinner.
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp39.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // 10 marks a completed edit, and 20 below marks a failed one.
                        checkconnect = 10;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(mappart.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                checkconnect = 20;

            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
                params.put("id",partmapList.get(pos).getIdpart());
                params.put("num",e3);
                params.put("wid", e2);
                params.put("len", e1);
                params.put("kind",m);
                params.put("turn", String.valueOf(c1));
                params.put("gazor", String.valueOf(c2));
                params.put("sl1", String.valueOf(c3));
                params.put("sl2", String.valueOf(c4));
                params.put("sw1", String.valueOf(c5));
                params.put("sw2", String.valueOf(c6));
                return params;
            }

        };
        requestQueue.add(request);

        // Volley delivers replies later on the main thread, so this value is read before this
        // request's listeners run. It is 30 if no edit has finished yet, otherwise the result of
        // the last edit that did.
        return checkconnect;

    }
//end tlashi edit


    //POST int part data to server
    public void partintoserver( final String e1, final String e2, final String e3, final int c1, final int c2, final int c3, final int c4, final int c5, final int c6,final String mm) {

        // A 17-digit timestamp: four-digit year, then month, day, hour, minute and second, then
        // three digits of milliseconds. It serves as the new part's id both on the server and in
        // the local row. Locale.US keeps the digits ASCII.
        final String sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());

        dialog = new ProgressDialog(mappart.this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        final RequestQueue requestQueue = ApiClient.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp38.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //اگر در عملیات ارسال اطلاعات پارت به سرور موفق باشد عملیات ذیل انجام میشود

                        boolean cc1 = false, cc2 = false;

                        // Any nonzero turn or gazor value counts as checked, so 1 and 2 both give
                        // true and only 0 gives false.
                        if (c1 == 1 || c1 != 0) {

                            cc1 = true;

                        }
                        if (c2 == 1 || c2 != 0) {

                            cc2 = true;

                        }
                      // The row number is the list size plus one, so after three rows the new row
                      // gets 4. The timestamp sdf is stored as the part's id and mm as its kind.
                      partmapList.add(new partmapModel(partmapList.size() + 1, e1, e2, e3, cc1, cc2,c3,c4,c5,c6,sdf,mm));

                        adapter = new partmapAdapter(getApplicationContext(), partmapList);
                        recyclerView2.setAdapter(adapter);
                        recyclerView2.smoothScrollToPosition(Math.max(partmapList.size() - 1, 0));

                        adapter.notifyDataSetChanged();

                        EditText eE1 = (EditText) findViewById(R.id.len);
                        EditText eE3 = (EditText) findViewById(R.id.num);
                        EditText eE2 = (EditText) findViewById(R.id.wid);

                        // The fields are cleared only after a success, so a failed send leaves the
                        // entered sizes in place for another try. Focus returns to the length
                        // field.
                        eE3.setText("");
                        eE2.setText("");
                        eE1.setText("");
                        eE1.requestFocus();
                        dialog.dismiss();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(mappart.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();

            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The spinner is read when the request is built, and kind is sent as its selected
                // item id. The local row instead keeps mm, the position captured when the user
                // submitted.
                final Spinner mat = (Spinner) findViewById(R.id.mat);
                 shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap" + shPref.getString("idmap", ""));

                params.put("id", sdf);  // شناسه پارت بر اساس زمان ثبت
                params.put("num", e3);
                params.put("wid", e2);
                params.put("len", e1);
                // The fixed value "10" is the marker that Getpart filters on; rows without it are
                // not shown here.
                params.put("kabin", "10");
                params.put("kind", String.valueOf(mat.getSelectedItemId()));  //// معرفی متغیر پارت مربوط به نوع
                params.put("turn", String.valueOf(c1));
                params.put("gazor", String.valueOf(c2));
                params.put("sl1", String.valueOf(c3));
                params.put("sl2", String.valueOf(c4));
                params.put("sw1", String.valueOf(c5));
                params.put("sw2", String.valueOf(c6));

                return params;
            }

        };
        //بات اجرای متد فوق در صف Volly
        requestQueue.add(request);

    }//*********************پایان پست اطلاعات پارت در سرور*************************


    /**
     * Checks length, width and count in that order and stops at the first empty one with a toast.
     * Only emptiness is checked, so any non-empty text is sent exactly as typed.
     */
    public void recyclepartomain() {

        //جمع آوری مقادیر داده شده توسط کاربر (اندازه ها و...)
        EditText etE1 = (EditText) findViewById(R.id.len);
        EditText etE3 = (EditText) findViewById(R.id.num);
        EditText etE2 = (EditText) findViewById(R.id.wid);
        CheckBox ck1 = (CheckBox) findViewById(R.id.checkturn);
        CheckBox ck2 = (CheckBox) findViewById(R.id.checkgaz);
        Spinner s1 = (Spinner) findViewById(R.id.sl1);
        Spinner s2 = (Spinner) findViewById(R.id.sl2);
        Spinner s3 = (Spinner) findViewById(R.id.sw1);
        Spinner s4 = (Spinner) findViewById(R.id.sw2);
        Spinner m = (Spinner) findViewById(R.id.mat);

        // بررسی اطلاعات ارائه شده توسط کاربر صحت وارد کردن مقادیر اندازه گیری

        //شروط و اعلام خطا ها
        if (etE1.getText().toString().isEmpty()) {
            Toast.makeText(this, "طول قطعه را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (etE2.getText().toString().isEmpty()) {
            Toast.makeText(this, "عرض قطعه را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (etE3.getText().toString().isEmpty()) {
            Toast.makeText(this, "تعداد را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }


        int turn, gazor;
        String len, wid, num;

        // جمع آوری مقادیر و متکی ساختن آنها به متغیرهای مناسب (اندازه گیری ها)

        if (ck1.isChecked() == true) {
            turn = 1;
        } else {
            turn = 0;
        }

        if (ck2.isChecked() == true) {
            gazor = 1;
        } else {
            gazor = 0;
        }


        len = etE1.getText().toString();
        wid = etE2.getText().toString();
        num = etE3.getText().toString();

        //فراخوانی متد ثبت اطلاعات پارت در سرور
        partintoserver(len, wid, num, turn, gazor, s1.getSelectedItemPosition(),
                s2.getSelectedItemPosition(),
                s3.getSelectedItemPosition(),
                s4.getSelectedItemPosition(),
                String.valueOf(m.getSelectedItemPosition()));

    }

    public void backbuutton(View view) {
        finish();
        map.getInstance().GetDatamap();
    }


    //METHOD GET PART DATA FROM SERVER
    private void Getpart() {


        //"Please Wait" Dialog
        final ProgressDialog dialoog = new ProgressDialog(mappart.this);
        dialoog.setMessage("Loading...");
        dialoog.show();


        // هربار که کاربر امکان تغییرات را دارا میباشد نیاز است اطلاعات نهایی از سرور کشیده میشود برای در دسترس کاربر گذاشتن.

        final RequestQueue requestQueue = ApiClient.newRequestQueue(this);

        // Here the table name goes in the query string. The writes send it instead as a POST field
        // named tabelname. This request carries no body.
        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String tableName = "zmap" + shPref.getString("idmap", "");
        String url = ApiConfig.legacy("androidapp11.php") + "?tablename=" + tableName;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        dialoog.dismiss();

                        // The list is cleared only on a successful reply, so a failed sync keeps
                        // the list already shown.
                        partmapList.clear();
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                JSONObject partmapss = response.getJSONObject(i);

                                // Rows whose kabin is not "10" are skipped, so they neither appear
                                // nor take a row number.
                                if (partmapss.getString("kabin").equals("10")) {

                                    //برای در دید آمدن پارت های ثبت شده و نمایش خروجی آنان در صفحه اولیه ثبت پارت ها از خط ذیل استفاده شده
                                    boolean c1 = false, c2 = false;
                                    // The server field read here is spelled trun. As with writes,
                                    // any nonzero value is taken as true.
                                    if (Integer.valueOf(partmapss.getString("trun")) == 1
                                            || Integer.valueOf(partmapss.getString("trun")) != 0) {
                                        c1 = true;
                                    }

                                    if (Integer.valueOf(partmapss.getString("gazor")) == 1 ||
                                            Integer.valueOf(partmapss.getString("gazor")) != 0) {
                                        c2 = true;
                                    }


                                   // Row numbers count only the kept rows. For example, if rows 1
                                   // and 3 of the reply have kabin "10", they get numbers 1 and 2.
                                   partmapList.add(new partmapModel(partmapList.size() + 1,
                                            partmapss.getString("len"),
                                            partmapss.getString("wid"),
                                            partmapss.getString("num"),
                                            c1,
                                            c2,
                                            Integer.valueOf(partmapss.getString("sl1")),
                                            Integer.valueOf(partmapss.getString("sl2")),
                                            Integer.valueOf(partmapss.getString("sw1")),
                                            Integer.valueOf(partmapss.getString("sw2")),
                                            partmapss.getString("id"),partmapss.getString("kind")));

                                }


                            } catch (JSONException e) {
                                // A row that fails to parse is logged and skipped, and the loop
                                // continues with the next row. This dismiss repeats the one made
                                // at the top of onResponse.
                                e.printStackTrace();
                                dialoog.dismiss();

                            }

                        } //End of FOR loop


                        adapter = new partmapAdapter(getApplicationContext(), partmapList);
                        recyclerView2.setAdapter(adapter);
                        recyclerView2.smoothScrollToPosition(Math.max(partmapList.size() - 1, 0));
                        adapter.notifyDataSetChanged();


                    } // End of onResponse
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialoog.dismiss();
                Toast.makeText(mappart.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
            }
        });


        //! بات اجرای درخواست دریافت اطلاعات پارت ها در صف Volley

        requestQueue.add(request);

    } // END تابع  دریافت اطلاعات پارت ها از سرور




    /**
     * Button handler that reloads the parts from the server, replacing the local list on success.
     */
    public void syncpartconnectt(View view) {
        Getpart();
    }

    public void learnpartmap(View view) {
        HelpActivity.open(this, "map_parts");
    }


    public void partzz(View view) {


    }
}
