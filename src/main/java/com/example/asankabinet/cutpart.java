/*
 * Keeps the list of cut parts for one cut form in step with a server table named "zpart" plus the
 * "idcut" string saved in the "MyPref" preferences. On creation the activity loads that table
 * through Getpart into partList and shows it in a one-column RecyclerView through partAdapter. New
 * parts go from the input fields through recyclepartomain to partintoserver. partedit changes a
 * part and partdeletfromserver removes one, and each of these changes partList only after the
 * server replies "1", so the local list follows confirmed server state. The static instance gives
 * other classes a way to reach the activity, and both exit paths refresh the previous screen
 * through cut.getInstance().GetData().
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.example.asankabinet.cutmaster.engine.CutInputRules;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.ApiErrors;
import com.example.asankabinet.ui.SafeScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cutpart extends AppCompatActivity {

    /**
     * Positions in this list are the indexes that partedit and partdeletfromserver receive; every
     * rebuild of the adapter wraps this same list object.
     */
    List<partModel> partList = new ArrayList<>();
    RecyclerView recyclerView2;
    partAdapter adapter;
    ProgressDialog dialog;
    /**
     * Assigned in onCreate, so getInstance returns null until the first activity has been created,
     * and after that it returns the most recently created one.
     */
    public static cutpart instance;
    int position;
    public SharedPreferences shPref;

    int checkconnect=30;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutpart);
        SafeScreen.apply(this, findViewById(R.id.appearance_part_root));
        findViewById(R.id.appearance_add_part).setOnClickListener(v -> recyclepartomain());

        Spinner sp1 = (Spinner)findViewById(R.id.sl1);
        Spinner sp2 = (Spinner)findViewById(R.id.sl2);
        Spinner sp3 = (Spinner)findViewById(R.id.sw1);
        Spinner sp4 = (Spinner)findViewById(R.id.sw2);
        // All four band spinners get the same entries, and the selected index of each is what is
        // later sent to the server as sl1, sl2, sw1 and sw2.
        for (Spinner spinner : new Spinner[] { sp1, sp2, sp3, sp4 }) {
            styleBand(spinner);
        }
        recyclerView2 = findViewById(R.id.recyclerview2);
        recyclerView2.setLayoutManager(new GridLayoutManager(this, 1));
        // Starts an asynchronous load, so partList stays empty until the server response arrives.
        Getpart();
        EditText editText = (EditText)findViewById(R.id.num);
        instance=this;
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key sends both ACTION_DOWN and ACTION_UP, and only the down
                // event submits, so one press adds one part. A null event, as from a soft-keyboard
                // action, submits directly, and returning true consumes every case.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                recyclepartomain();
                return true;
            }
        });
    }

    /**
     * Binds the array_name entries with a custom layout for the closed spinner and the platform
     * layout for the drop-down list.
     */
    static void styleBand(Spinner spinner) {
        android.widget.ArrayAdapter<CharSequence> adapter =
                android.widget.ArrayAdapter.createFromResource(
                        spinner.getContext(),
                        R.array.array_name,
                        R.layout.appearance_part_band_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static cutpart getInstance() {
        return instance;
    }
    public void backbuutton(View view) {
        // این خط اکتیویتی فعلی (cutpart) را می‌بندد و کاربر را به اکتیویتی قبلی برمی‌گرداند
        finish();
        // Runs after finish and depends on cut.getInstance() being non-null, meaning the previous
        // screen must still have registered its instance.
        cut.getInstance().GetData();

    }
    public void onBackPressed() {
        finish();
        cut.getInstance().GetData();

    }


    /**
     * Takes an index into partList. The part id is read inside getParams, which runs when Volley
     * builds the request body, so the list must not shift between the call and the send.
     */
    public void partdeletfromserver(int positionfordel){
        dialog=new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        RequestQueue requestQueue = ApiClient.newRequestQueue(this);

        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp10.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply is trimmed first, so "1" followed by a newline still counts as
                // success. Any other text leaves partList untouched.
                if (!"1".equals(s.trim())) {
                    dialog.dismiss();
                    Toast.makeText(cutpart.this, "حذف قطعه انجام نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Because the argument is an int, this is List.remove by index rather than by
                // object.
                partList.remove(positionfordel);
                adapter = new partAdapter(cutpart.this,partList);
                recyclerView2.setAdapter(adapter);
                // Scrolls to the last row. The max guard turns the -1 from an empty list into 0.
                recyclerView2.smoothScrollToPosition(Math.max(partList.size() - 1, 0));
                adapter.notifyDataSetChanged();
                dialog.dismiss();

            }},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(cutpart.this, ApiErrors.message(volleyError), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The table name is rebuilt from preferences on each request. If "idcut" is
                // missing, the table name is just "zpart".
                shPref = getSharedPreferences("MyPref",MODE_PRIVATE);
                String idcutform = shPref.getString("idcut","");

                params.put("tabelname", "zpart" + idcutform);
                params.put("id", partList.get(positionfordel).getIdpart());

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }
    public void partzz(View view){
    }
    /**
     * Reports through the callback instead of a return value: false for an out-of-range position,
     * a failed count check, a non-"1" reply or a network error, and true only after the server
     * accepts the change and the model is updated.
     */
    public void partedit(String strlen, String strwid, String numberstr, int numberint,
                         int numberinttrun, int numberint1, int numberint2, int numberint3,
                         int numberint4, int position, Consumer<Boolean> callback) {
        if (position < 0 || position >= partList.size()) {
            callback.accept(false);
            return;
        }

        // Captured once, so the response handler and getParams both work on this model even if the
        // list changes while the request is pending.
        final partModel item = partList.get(position);
        // The count must come out of CutInputRules.integer with a value above zero. The check runs
        // before any dialog or network work starts.
        if (CutInputRules.integer(numberstr, 0) <= 0) {
            Toast.makeText(this, "تعداد باید عدد صحیح مثبت باشد.", Toast.LENGTH_LONG).show();
            callback.accept(false);
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        RequestQueue requestQueue = ApiClient.newRequestQueue(this);

        StringRequest stringRequest =new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp12.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The dialog is dismissed before the branch, so both outcomes close it.
                dialog.dismiss();
                if (!"1".equals(s.trim())) {
                    callback.accept(false);
                    return;
                }
                item.setLen(strlen);
                item.setWid(strwid);
                item.setNum(numberstr);
                // Only the value 1 sets each flag. For example, 0 clears it and 1 sets it.
                item.setChekturn(numberint == 1);
                item.setChekgazor(numberinttrun == 1);
                item.setSl1(numberint1);
                item.setSl2(numberint2);
                item.setSw1(numberint3);
                item.setSw2(numberint4);
                callback.accept(true);

            }},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(cutpart.this, ApiErrors.message(volleyError), Toast.LENGTH_SHORT).show();
                callback.accept(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                shPref = getSharedPreferences("MyPref",MODE_PRIVATE);
                String idcutform = shPref.getString("idcut","");

                params.put("tabelname", "zpart" + idcutform);
                params.put("id", item.getIdpart());
                params.put("num",numberstr);
                params.put("wid",strwid);
                params.put("len",strlen);
                // Marks the sent lengths as centimetres. Getpart passes the stored unit back to
                // CutInputRules.editCentimeters when it reads them.
                params.put("dimension_unit", "cm");
                params.put("turn", String.valueOf(numberint));
                params.put("gazor", String.valueOf(numberinttrun));
                params.put("sl1", String.valueOf(numberint1));
                params.put("sl2", String.valueOf(numberint2));
                params.put("sw1", String.valueOf(numberint3));
                params.put("sw2", String.valueOf(numberint4));
                return params;
            }
        };

        requestQueue.add(stringRequest);




    }

///////////////////////////// متد های سرور

    public void partintoserver(String strlen, String strwid, String numberstr, int numberint,
                               int numberinttrun, int numberint1, int numberint2, int numberint3,
                               int numberint4){



        // The new part id is a 17-digit timestamp: four digits of year, two each for month, day,
        // hour, minute and second, and three of milliseconds. Locale.US keeps the digits ASCII.
        // The same id is used both in the request and in the local model.
        String idpart = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS",
                Locale.US
        ).format(new Date());

        dialog=new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();


        RequestQueue requestQueue = ApiClient.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp9.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!"1".equals(s.trim())) {
                    dialog.dismiss();
                    Toast.makeText(cutpart.this, "ثبت قطعه انجام نشد", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any non-zero value counts as checked. recyclepartomain only ever passes 0 or 1.
                boolean checkturn =numberint  == 1 || numberint != 0;
                boolean checkgazor =numberinttrun  == 1 || numberinttrun != 0;
                // The display order is one-based and follows the position in the list. For
                // example, with two parts already listed, the new one gets 3.
                int idpartorder=partList.size()+1;
                partModel partModel = new partModel(idpartorder, strlen, strwid, numberstr, checkturn, checkgazor, numberint1, numberint2, numberint3, numberint4, idpart);
                partList.add(partModel);

                adapter = new partAdapter(cutpart.this,partList);
                recyclerView2.setAdapter(adapter);

                recyclerView2.smoothScrollToPosition(Math.max(partList.size() - 1, 0));
                adapter.notifyDataSetChanged();
                //ارسال فوکوس


                EditText len =(EditText)findViewById(R.id.len);
                EditText num =(EditText)findViewById(R.id.num);
                EditText wid =(EditText)findViewById(R.id.wid);
                // The fields are cleared only after the server accepts the part, so a failed
                // submit keeps what the user typed. Focus then returns to the length field for the
                // next part.
                num.setText("");
                wid.setText("");
                len.setText("");
                len.requestFocus();

                dialog.dismiss();

            }},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(cutpart.this, ApiErrors.message(volleyError), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                shPref = getSharedPreferences("MyPref",MODE_PRIVATE);
                String idcutform = shPref.getString("idcut","");

                params.put("tabelname", "zpart" + idcutform);

                params.put("id",idpart);
                params.put("num",numberstr);
                params.put("wid",strwid);
                params.put("len",strlen);
                params.put("dimension_unit", "cm");
                params.put("turn", String.valueOf(numberint));
                params.put("gazor", String.valueOf(numberinttrun));
                params.put("sl1", String.valueOf(numberint1));
                params.put("sl2", String.valueOf(numberint2));
                params.put("sw1", String.valueOf(numberint3));
                params.put("sw2", String.valueOf(numberint4));
                return params;
            }
        };

        requestQueue.add(stringRequest);


    }

    /**
     * Checks length, width and count in that order, and the first empty one shows its toast and
     * stops. Only emptiness is checked here. The checkboxes become 0 or 1, and the spinner
     * positions are passed as they are.
     */
    public void recyclepartomain(){
        int changnumber = 0,changnumber1=0;
        EditText etLen =(EditText)findViewById(R.id.len);
        EditText etNum =(EditText)findViewById(R.id.num);
        EditText etWid =(EditText)findViewById(R.id.wid);
        CheckBox checkBoxturn =(CheckBox)findViewById(R.id.checkturn);
        CheckBox checkBoxgaz =(CheckBox)findViewById(R.id.checkgaz);
        Spinner sp1 = (Spinner)findViewById(R.id.sl1);
        Spinner sp2 = (Spinner)findViewById(R.id.sl2);
        Spinner sp3 = (Spinner)findViewById(R.id.sw1);
        Spinner sp4 = (Spinner)findViewById(R.id.sw2);

        if(etLen.getText().toString().isEmpty()){
            Toast.makeText(this, "طول قطعه را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }else if(etWid.getText().toString().isEmpty()){
            Toast.makeText(this, "عرض قطعه را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        } else if (etNum.getText().toString().isEmpty()) {
            Toast.makeText(this, "تعداد را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        } else {
            if (checkBoxturn.isChecked()) {
                changnumber = 1;
            } else {
                changnumber = 0;
            }
            if (checkBoxgaz.isChecked()) {
                changnumber1 = 1;
            } else {
                changnumber1 = 0;
            }
        }

        // Every value here is read at the moment of the call. Later edits to the fields do not
        // affect a request that has already been started.
        partintoserver(etLen.getText().toString(), etWid.getText().toString(), etNum.getText().toString(),changnumber,changnumber1,sp1.getSelectedItemPosition(),sp2.getSelectedItemPosition(),sp3.getSelectedItemPosition(),sp4.getSelectedItemPosition());

    }


    /**
     * Sends the table name in the query string with an empty JSON body and expects a JSON array
     * with one object per part.
     */
    private void Getpart() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        RequestQueue requestQueue = ApiClient.newRequestQueue(this);

        shPref = getSharedPreferences("MyPref",MODE_PRIVATE);
        String idcutform2 = shPref.getString("idcut","");

        String tablename="zpart" + idcutform2;
        String URL= ApiConfig.legacy("androidapp11.php") + "?tablename="  +tablename;

        JsonArrayRequest jsonObjectRequest1 = new JsonArrayRequest(
                Request.Method.POST, URL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // The list is cleared before rebuilding, so a reload replaces the rows
                        // instead of appending duplicates.
                        partList.clear();

                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                // The server field is named "trun", unlike the "turn" parameter
                                // used when sending. Any non-zero value counts as checked. For
                                // example, "0" gives false and "1" gives true.
                                boolean checkturn = (Integer.valueOf(jsonObject.getString("trun")) == 1 || Integer.valueOf(jsonObject.getString("trun")) != 0);
                                boolean checkgazor = (Integer.valueOf(jsonObject.getString("gazor")) == 1 || Integer.valueOf(jsonObject.getString("gazor")) != 0);

                                // Order numbers are recomputed from the list position on every
                                // load, so they always run 1, 2, 3 with no gaps.
                                int idpartorder=partList.size()+1;
                                // When a row has no dimension_unit, "legacy" is passed instead,
                                // and CutInputRules.editCentimeters converts both dimensions using
                                // that unit.
                                partModel partModel = new partModel(idpartorder,
                                        CutInputRules.editCentimeters(jsonObject.getString("len"),
                                                jsonObject.optString("dimension_unit", "legacy")),
                                        CutInputRules.editCentimeters(jsonObject.getString("wid"),
                                                jsonObject.optString("dimension_unit", "legacy")),
                                        jsonObject.getString("num"),
                                        checkturn,
                                        checkgazor,
                                        Integer.valueOf(jsonObject.getString("sl1")),
                                        Integer.valueOf(jsonObject.getString("sl2")),
                                        Integer.valueOf(jsonObject.getString("sw1")),
                                        Integer.valueOf(jsonObject.getString("sw2")),
                                        jsonObject.getString("id"));
                                partList.add(partModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                        // The adapter is rebuilt once after the loop, so rows are shown in server
                        // order.
                        adapter = new partAdapter(cutpart.this,partList);
                        recyclerView2.setAdapter(adapter);

                        recyclerView2.smoothScrollToPosition(Math.max(partList.size() - 1, 0));
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // Any Volley error shows the same fixed message here, unlike the other requests,
                // which show ApiErrors.message.
                Toast.makeText(cutpart.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
            }
        }
        );

        requestQueue.add(jsonObjectRequest1);

    }

    public void syncpartconnectt(View view) {
        // A manual reload that replaces the local list with the server's current rows.
        Getpart();
    }

    public void learnnpp(View view) {
        // Opens the help page under the key "cut_parts".
        HelpActivity.open(this, "cut_parts");
    }
}
