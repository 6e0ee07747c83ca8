/*
 * An Android screen for entering and managing one kind of cabinet row. Every row it shows or
 * creates has cabin type "5". On creation it fetches all rows of the user's map table with Volley,
 * keeps the type "5" rows, and binds them to a one-column RecyclerView through dtallAdapter. A
 * kind spinner switches the preview image and which drawer and door inputs are visible. basebtn
 * validates the form and calls mapintoserver to insert a row. dtalledit and the two delete methods
 * post changes, then reload the list or drop the entry locally. The table name is always "zmap"
 * plus the "idmap" value stored in the "MyPref" preferences.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Activity that holds the list and the entry form. Its static instance lets outside code reach the
 * live screen to call the delete and edit methods.
 */
public class dtall extends AppCompatActivity {
    /**
     * Set in onCreate only after the redirect check passes, so getInstance returns the last
     * created screen that actually loaded its layout, or null if none did.
     */
    public static dtall instance;
    RecyclerView recyclerView77;
    dtallAdapter adapter;
    /**
     * Rows shown in the RecyclerView. Getdtall clears and refills it, the delete methods remove
     * one entry, and each change rebuilds the adapter around this same list.
     */
    List<dtallModel> dtallList = new ArrayList<>();
    /**
     * Shared by the delete, edit and insert methods. Each call puts a new non-cancelable dialog
     * here, and that request's listeners dismiss whatever the field holds when they run.
     */
    ProgressDialog dialog;
    /**
     * Starts at 30. dtalledit's listeners set it to 10 when a response arrives and to 20 on an
     * error, and dtalledit returns it.
     */
    int checkconnect=30;
    /**
     * Reopened from "MyPref" before each request so the current "idmap" value goes into the table
     * name.
     */
    public SharedPreferences shPref;
public SharedPreferences shPrefa;
    /**
     * Builds the screen and starts the first load before the form's spinners get their defaults.
     * The load is asynchronous, so its callback runs after this method has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirect returns true, onCreate returns before the layout is set. That leaves no
        // views, no kind listener, no load and no instance assignment for this activity.
        if (LegacyAssembly.redirect(dtall.this)) return;
        setContentView(R.layout.activity_dtall);

        instance = this;


        recyclerView77 = (RecyclerView) findViewById(R.id.recyclerview77);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        recyclerView77.setLayoutManager(new GridLayoutManager(this, 1));
        // Starts the network fetch. The progress dialog appears now and is dismissed in the
        // response or error callback.
        Getdtall();

        Spinner kind=(Spinner)findViewById(R.id.kind);
        // Every spinner on the form starts at position 1. The insert success path in mapintoserver
        // resets the material spinners to the same position.
        kind.setSelection(1);
        Spinner application=(Spinner)findViewById(R.id.application);
        application.setSelection(1);
        Spinner rail=(Spinner)findViewById(R.id.rail);
        rail.setSelection(1);
        Spinner badanematreial=(Spinner)findViewById(R.id.badanematreial);
        badanematreial.setSelection(1);
        Spinner kesho1mat=(Spinner)findViewById(R.id.kesho1mat);
        kesho1mat.setSelection(1);
        Spinner kesho2mat=(Spinner)findViewById(R.id.kesho2mat);
        kesho2mat.setSelection(1);
        Spinner kesho3mat=(Spinner)findViewById(R.id.kesho3mat);
        kesho3mat.setSelection(1);
        Spinner kesho4mat=(Spinner)findViewById(R.id.kesho4mat);
        kesho4mat.setSelection(1);
        EditText door1height=(EditText) findViewById(R.id.door1height);
        EditText door2height=(EditText) findViewById(R.id.door2height);
        ImageView cabinimage=(ImageView)findViewById(R.id.cabinimage);
        // The four drawer groups are shown or hidden together per kind. The spinners and text
        // fields inside each group are read by mapintoserver whether or not they are visible.
        RelativeLayout rl1=(RelativeLayout) findViewById(R.id.kesho1);
        RelativeLayout rl2=(RelativeLayout) findViewById(R.id.kesho2);
        RelativeLayout rl3=(RelativeLayout) findViewById(R.id.kesho3);
        RelativeLayout rl4=(RelativeLayout) findViewById(R.id.kesho4);
        EditText numbershelf=(EditText)findViewById(R.id.numbershelf);
        TextView numbershelft=(TextView)findViewById(R.id.numbershelft);
        Spinner door1s=(Spinner)findViewById(R.id.door1matreial);
        door1s.setSelection(1);
        Spinner door2s=(Spinner)findViewById(R.id.door2matreial);
        door2s.setSelection(1);





        // Shows the drawer and door fields that belong to the selected cabinet kind
        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps each kind to a drawing and a set of visible fields. Kinds 1 and 4 show drawer 1
            // and both doors. Kinds 2 and 7 show drawers 1 and 2 with door 1 only. Kind 3 shows
            // drawers 1 to 3 with door 1 only. Kind 5 shows drawers 1 and 2 with both doors. Kind
            // 6 shows drawers 1 to 3 with both doors. Drawer group 4 stays invisible in every
            // branch.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each branch compares the selected item id rather than pos. An id outside 0 to 7
                // matches no branch and leaves the previous visibility and image in place.
                if(kind.getSelectedItemId()==0) {
                    cabinimage.setBackgroundResource(R.drawable.base0);
                    // INVISIBLE keeps the hidden views' space in the layout, so the form does not
                    // shift when the kind changes. For kind 0 everything except the image is
                    // hidden.
                    rl1.setVisibility(View.INVISIBLE);
                    rl2.setVisibility(View.INVISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.INVISIBLE);
                    numbershelft.setVisibility(View.INVISIBLE);
                    door1s.setVisibility(View.INVISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.INVISIBLE);
                    door2height.setVisibility(View.INVISIBLE);

                }
                if(kind.getSelectedItemId()==1) {
                    cabinimage.setBackgroundResource(R.drawable.dtall1);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.INVISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                }
                if(kind.getSelectedItemId()==2) {
                    cabinimage.setBackgroundResource(R.drawable.dtall2);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.VISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                }
                if(kind.getSelectedItemId()==3) {
                    cabinimage.setBackgroundResource(R.drawable.dtall3);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.VISIBLE);
                    rl3.setVisibility(View.VISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                }
                // Kind 4 sets the same visibility as kind 1 and differs only in the drawing.
                if(kind.getSelectedItemId()==4) {
                    cabinimage.setBackgroundResource(R.drawable.dtall4);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.INVISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                }
                if(kind.getSelectedItemId()==5) {
                    cabinimage.setBackgroundResource(R.drawable.dtall5);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.VISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                }
                if(kind.getSelectedItemId()==6) {
                    cabinimage.setBackgroundResource(R.drawable.dtall6);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.VISIBLE);
                    rl3.setVisibility(View.VISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                }
                // Kind 7 sets the same visibility as kind 2 and differs only in the drawing.
                if(kind.getSelectedItemId()==7) {
                    cabinimage.setBackgroundResource(R.drawable.dtall7);
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.VISIBLE);
                    rl3.setVisibility(View.INVISIBLE);
                    rl4.setVisibility(View.INVISIBLE);
                    numbershelf.setVisibility(View.VISIBLE);
                    numbershelft.setVisibility(View.VISIBLE);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                }

            }

            // Leaves the current image and visibility unchanged.
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });


    }//oncreate
    /**
     * Loads every row of the map table, keeps those whose "kabin" is "5", and replaces the list
     * shown. Called on creation, on the sync button, and after a successful edit or insert.
     */
    private void Getdtall() {
        try {

            // Local to this call, so repeated loads each dismiss their own dialog rather than the
            // shared dialog field.
            final ProgressDialog progressDialog = new ProgressDialog(dtall.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            RequestQueue requestQueue = ApiClient.newRequestQueue(dtall.this);
            shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
            // A missing "idmap" preference gives the bare table name "zmap".
            String tablename = "zmap" + shPref.getString("idmap", "");
            // The table name travels in the query string. The POST has a null JSON body, so the
            // server reads it from the URL.
            String URLa = ApiConfig.legacy("androidapp27.php") + "?tablename=" + tablename;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, URLa, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {

                    progressDialog.dismiss();
                    // Clearing before the loop makes each load replace the list instead of
                    // appending duplicates of rows already shown.
                    dtallList.clear();
                    for (int uj = 0; uj < response.length(); uj++) {
                        try {
                            JSONObject json = response.getJSONObject(uj);
                            // only rows of cabinet type 5 belong to this screen
                            if (json.getString("kabin").equals("5")) {
                                // The display number is the count of kept rows plus one, so rows
                                // are numbered in response order with no gaps. For example, rows
                                // with kabin "3", "5", "5" produce entries numbered "1" and "2". A
                                // row missing any of the read keys throws before add, so it is
                                // skipped and later rows are still processed.
                                dtallList.add(new dtallModel(
                                        String.valueOf(dtallList.size() + 1),
                                        json.getString("id"),
                                        json.getString("kabin"),
                                        json.getString("len"),
                                        json.getString("omg"),
                                        json.getString("height"),
                                        json.getString("num"),
                                        json.getString("numshelf"),
                                        json.getString("badane"),
                                        json.getString("door1"),
                                        json.getString("door2"),
                                        json.getString("kind"),
                                        json.getString("aplication"),

                                        json.getString("shelf1h"),
                                        json.getString("shelf2h"),
                                        json.getString("shelf3h"),
                                        json.getString("shelf4h"),
                                        json.getString("shelf1hb"),
                                        json.getString("shelf2hb"),
                                        json.getString("shelf3hb"),
                                        json.getString("shelf4hb"),

                                        json.getString("shelf1o"),
                                        json.getString("shelf2o"),
                                        json.getString("shelf3o"),
                                        json.getString("shelf4o"),
                                        json.getString("shelf1m"),
                                        json.getString("shelf2m"),
                                        json.getString("shelf3m"),
                                        json.getString("shelf4m"),
                                        json.getString("rail"),

                                        json.getString("extra1"),
                                        json.getString("extra2")
                                ));
                            }



                        } catch (JSONException e) {
                            // Only the failing row is skipped because the catch sits inside the
                            // loop. The dialog was already dismissed at the start of onResponse.
                            e.printStackTrace();
                            progressDialog.dismiss();

                        }
                    }

                    // A fresh adapter is built around the same list each time instead of only
                    // notifying the existing one.
                    adapter = new dtallAdapter(getApplicationContext(), dtallList);
                    recyclerView77.setAdapter(adapter);
                    // Scrolls to the last row. Math.max turns the -1 of an empty list into
                    // position 0.
                    recyclerView77.smoothScrollToPosition(Math.max(0, dtallList.size() - 1));
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // On a network or parse failure the dialog closes and the previously shown
                    // list stays unchanged.
                    Toast.makeText(dtall.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
                }
            });
            // The request is sent on Volley's queue. The listeners run on the main thread, which
            // lets them touch the views directly.
            requestQueue.add(jsonArrayRequest);
        } catch (Exception exc){}

    }
    /**
     * Deletes the row at the given list position on the server, then removes it from the local
     * list and rebuilds the adapter. It does exactly what dtalldeletfromserver does.
     */
    public void basedeletfromserver(final int positionfordel)    {
        // Showing pDialog
        try {
            dialog = new ProgressDialog(dtall.this);
            dialog.setMessage("لطفا منتظر بمانید.....");

            // Non-cancelable, so the dialog stays until one of the listeners dismisses it.
            dialog.setCancelable(false);

            RequestQueue requestQueue = ApiClient.newRequestQueue(dtall.this);

            dialog.show();
            StringRequest stringRequest= new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp28.php"), new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    // Runs only on a server response. The local entry is removed then and not
                    // before, so on an error the row stays visible.
                    dtallList.remove(positionfordel);
                    // Rebuilding the adapter after the removal renumbers nothing. The remaining
                    // rows keep the numbers Getdtall gave them until the next load.
                    adapter = new dtallAdapter(getApplicationContext(), dtallList);
                    recyclerView77.setAdapter(adapter);
                    recyclerView77.smoothScrollToPosition(Math.max(0, dtallList.size() - 1));
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(dtall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                }
            }
            )
            {
                @Override

                protected Map<String, String> getParams() {

                    // Creating Map String Params.
                    Map<String, String> params = new HashMap<String, String>();

                    // Adding All values to Params.
                    shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                    params.put("tabelname","zmap"+shPref.getString("idmap",""));
                    // getParams runs when Volley sends the request, which is before onResponse
                    // removes the entry, so the id read here belongs to the row being deleted. The
                    // position must still be valid in dtallList at that moment.
                    params.put("id",dtallList.get(positionfordel).getId());


                    return params;
                }
            };
            // The key "tabelname" is spelled differently from the query parameter "tablename" used
            // by Getdtall.
            requestQueue.add(stringRequest);


        }
        catch (Exception exc){}

    }
    /**
     * Closes this screen and then has the map instance run GetDatamap. finish does not stop
     * execution, so the second call still runs in this method.
     */
    @Override
    public void onBackPressed() {


        finish();
        // Same two steps as backbuuttonbase, so the back key and the on-screen back button end the
        // screen the same way.
        map.getInstance().GetDatamap();
    }
    /**
     * Button handler that closes this screen and calls GetDatamap on the map instance.
     */
    public void backbuuttonbase(View view)  {
        finish();
        map.getInstance().GetDatamap();

    }
    /**
     * Button handler that reruns the full load, replacing the list with the server's current type
     * "5" rows.
     */
    public void syncbaseconnectt(View view)  {

       Getdtall();
    }
    /**
     * Button handler that opens the help screen with the key "dtall".
     */
    public void learnbase(View view)  {
        HelpActivity.open(this, "dtall");
    }
    /**
     * Gives other classes the activity last stored by onCreate, or null if no instance has passed
     * the redirect check.
     */
    public static dtall getInstance() {
        return instance;
    }
    /**
     * Same behaviour and endpoint as basedeletfromserver: deletes the row at the given position on
     * the server, then removes it locally.
     */
    public void dtalldeletfromserver(final int positionfordel)    {
        // Showing pDialog
        try {
            dialog = new ProgressDialog(dtall.this);
            dialog.setMessage("لطفا منتظر بمانید.....");

            dialog.setCancelable(false);

            RequestQueue requestQueue = ApiClient.newRequestQueue(dtall.this);

            dialog.show();
            StringRequest stringRequest= new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp28.php"), new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    // The local list changes only after the server replies. On an error the row
                    // stays and a toast is shown.
                    dtallList.remove(positionfordel);
                    adapter = new dtallAdapter(getApplicationContext(), dtallList);
                    recyclerView77.setAdapter(adapter);
                    recyclerView77.smoothScrollToPosition(Math.max(0, dtallList.size() - 1));
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(dtall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                }
            }
            )
            {
                @Override

                protected Map<String, String> getParams() {

                    // Creating Map String Params.
                    Map<String, String> params = new HashMap<String, String>();

                    // Adding All values to Params.
                    shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                    params.put("tabelname","zmap"+shPref.getString("idmap",""));
                    // The id comes from the model at the given position when the request is sent,
                    // before onResponse removes that entry.
                    params.put("id",dtallList.get(positionfordel).getId());


                    return params;
                }
            };
            requestQueue.add(stringRequest);


        }
        catch (Exception exc){}

    }
    /**
     * Posts new values for an existing row, identified by wids, and reloads the list on success.
     * The number and idpayeen arguments are not sent. The returned int is checkconnect as it
     * stands when this method returns, which is before this request's listeners have run.
     */
    public int dtalledit(String number
            ,String idpayeen,String wids,String len,String omg,String height,String num,String numshelf, String kind,
                              String application,String badane,String door1,String door2,String door3,
                              String lenkesho1, String lenkesho2, String lenkesho3,String lenkesho4,
                              String hkesho1,String hkesho2,String hkesho3,String hkesho4,
                              String omgkesho1,String omgkesho2,String omgkesho3,String omgkesho4,String kesho1mat,String kesho2mat,String kesho3mat,String kesho4mat,
                              String rail,String door1height,String door2height
    )    {
        // Showing pDialog
        dialog = new ProgressDialog(dtall.this);
        dialog.setMessage("لطفا منتظر بمانید.....");

        dialog.setCancelable(false);

        RequestQueue requestQueue = ApiClient.newRequestQueue(dtall.this);

        dialog.show();
        // This update goes to a different endpoint from the insert in mapintoserver, and it sends
        // no "kabin" key.
        StringRequest stringRequest= new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp35.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                dialog.dismiss();
                // Reloading from the server shows the edited row with its stored values instead of
                // patching the list in place.
                Getdtall();
                // The value 10 is set only after a response arrives, so only later calls to
                // dtalledit can return it.
                checkconnect=10;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(dtall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                // The value 20 is set after an error. Like 10, it is seen only by later calls to
                // dtalledit.
                checkconnect=20;
            }
        }
        )
        {
            @Override

            protected Map<String, String> getParams() {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();

                // Adding All values to Params.
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                // The table name is rebuilt from the current preference value when the request is
                // sent.
                params.put("tabelname","zmap"+shPref.getString("idmap",""));
                // wids is the server id of the row being changed, used as the "id" key.
                params.put("id",wids);

                params.put("kind",kind);
                params.put("aplication",application);
                params.put("len",len);
                params.put("omg",omg);
                params.put("height",height);
                params.put("num",num);
                params.put("numshelf",numshelf);
                params.put("door1height",door1height);
                params.put("door2height",door2height);
                params.put("badane",badane);
                params.put("door1",door1);
                params.put("door2",door2);
                params.put("door3",door3);
                params.put("kesho1mat",String.valueOf(kesho1mat));
                params.put("kesho2mat",String.valueOf(kesho2mat));
                params.put("kesho3mat",String.valueOf(kesho3mat));
                params.put("kesho4mat",String.valueOf(kesho4mat));
                params.put("rail",rail);
                params.put("lenkesho1",lenkesho1);
                params.put("lenkesho2",lenkesho2);
                params.put("lenkesho3",lenkesho3);
                params.put("lenkesho4",lenkesho4);
                params.put("hkesho1",hkesho1);
                params.put("hkesho2",hkesho2);
                params.put("hkesho3",hkesho3);
                params.put("hkesho4",hkesho4);
                params.put("omgkesho1",omgkesho1);
                params.put("omgkesho2",omgkesho2);
                params.put("omgkesho3",omgkesho3);
                params.put("omgkesho4",omgkesho4);















                return params;
            }
        };
        requestQueue.add(stringRequest);

        // Reads the field without waiting. The first call returns 30, and later calls return 10 or
        // 20 according to the last earlier edit that finished.
        return checkconnect;
    }

    // insert into server without click
    public void mapintoserver(){

        // These views are looked up once here so the success listener can reset them after the
        // insert. getParams looks them up again separately.
        EditText lenkesho1=(EditText) findViewById(R.id.lenkesho1);
        EditText lenkesho2=(EditText) findViewById(R.id.lenkesho2);
        EditText lenkesho3=(EditText) findViewById(R.id.lenkesho3);
        EditText lenkesho4=(EditText) findViewById(R.id.lenkesho4);
        EditText hkesho1=(EditText) findViewById(R.id.hkesho1);
        EditText hkesho2=(EditText) findViewById(R.id.hkesho2);
        EditText hkesho3=(EditText) findViewById(R.id.hkesho3);
        EditText hkesho4=(EditText) findViewById(R.id.hkesho4);
        EditText omgkesho1=(EditText) findViewById(R.id.omgkesho1);
        EditText omgkesho2=(EditText) findViewById(R.id.omgkesho2);
        EditText omgkesho3=(EditText) findViewById(R.id.omgkesho3);
        EditText omgkesho4=(EditText) findViewById(R.id.omgkesho4);
        EditText door1height=(EditText) findViewById(R.id.door1height);
        EditText door2height=(EditText) findViewById(R.id.door2height);
        Spinner kesho1mat=(Spinner)findViewById(R.id.kesho1mat);
        Spinner kesho2mat=(Spinner)findViewById(R.id.kesho2mat);
        Spinner kesho3mat=(Spinner)findViewById(R.id.kesho3mat);
        Spinner kesho4mat=(Spinner)findViewById(R.id.kesho4mat);
        Spinner kind=(Spinner)findViewById(R.id.kind);
        Spinner application=(Spinner)findViewById(R.id.application);
        EditText len=(EditText)findViewById(R.id.lendbase);
        EditText omg=(EditText)findViewById(R.id.omgdbase);
        EditText height=(EditText)findViewById(R.id.hieghtdbase);
        EditText num=(EditText)findViewById(R.id.numberdbase);
        EditText numbershelf=(EditText)findViewById(R.id.numbershelf);
        Spinner badane=(Spinner)findViewById(R.id.badanematreial);
        Spinner door1s=(Spinner)findViewById(R.id.door1matreial);
        Spinner door2s=(Spinner)findViewById(R.id.door2matreial);
        // the row id is the current timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // The new row's id is the current time formatted to the millisecond, which gives 17
        // digits. It is computed once here, before the request is built, so every send of this
        // request uses the same id.
        String currentDateandTimeEN = sdf.format(new Date());
        // Showing pDialog
        dialog = new ProgressDialog(dtall.this);
        dialog.setMessage("لطفا منتظر بمانید.....");

        // Non-cancelable, so the form stays blocked until the server answers or the request fails.
        dialog.setCancelable(false);

        RequestQueue requestQueue = ApiClient.newRequestQueue(dtall.this);

        dialog.show();
        // The insert goes to a different endpoint from dtalledit's update.
        StringRequest stringRequest= new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp34.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // The length field is cleared and focused for the next entry. Depth and height are
                // not cleared, so they carry over to the next row.
                EditText editTextfocus = (EditText)findViewById(R.id.lendbase) ;
                editTextfocus.setText("");
                editTextfocus.requestFocus();

                dialog.dismiss();
                lenkesho1.setText("");
                lenkesho2.setText("");
                lenkesho3.setText("");
                lenkesho4.setText("");
                hkesho1.setText("");
                hkesho2.setText("");
                hkesho3.setText("");
                hkesho4.setText("");
                omgkesho1.setText("");
                omgkesho2.setText("");
                omgkesho3.setText("");
                omgkesho4.setText("");

                door1height.setText("");
                door2height.setText("");
                // The material, door and body spinners go back to position 1, the same default
                // onCreate sets. Kind, application and rail keep their current selection.
                kesho1mat.setSelection(1);
                kesho2mat.setSelection(1);
                kesho3mat.setSelection(1);
                kesho4mat.setSelection(1);
                door1s.setSelection(1);
                door2s.setSelection(1);
                badane.setSelection(1);

                numbershelf.setText("");
                // The count field is reset to "1" rather than emptied, so basebtn's empty-count
                // check passes for the next row by default.
                num.setText("1");
                // Reloads the list so the new row, sent with "kabin" "5", appears through
                // Getdtall's filter.
                Getdtall();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(dtall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();
            }
        }
        )
        {
            @Override

            protected Map<String, String> getParams() {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();

                // Adding All values to Params.
                EditText lenkesho1=(EditText) findViewById(R.id.lenkesho1);
                // Views are looked up again inside getParams, so values are read when Volley sends
                // the request, not when the button was pressed.
                EditText lenkesho2=(EditText) findViewById(R.id.lenkesho2);
                EditText lenkesho3=(EditText) findViewById(R.id.lenkesho3);
                EditText lenkesho4=(EditText) findViewById(R.id.lenkesho4);
                EditText hkesho1=(EditText) findViewById(R.id.hkesho1);
                EditText hkesho2=(EditText) findViewById(R.id.hkesho2);
                EditText hkesho3=(EditText) findViewById(R.id.hkesho3);
                EditText hkesho4=(EditText) findViewById(R.id.hkesho4);
                EditText omgkesho1=(EditText) findViewById(R.id.omgkesho1);
                EditText omgkesho2=(EditText) findViewById(R.id.omgkesho2);
                EditText omgkesho3=(EditText) findViewById(R.id.omgkesho3);
                EditText omgkesho4=(EditText) findViewById(R.id.omgkesho4);

                Spinner kesho1mat=(Spinner)findViewById(R.id.kesho1mat);
                Spinner kesho2mat=(Spinner)findViewById(R.id.kesho2mat);
                Spinner kesho3mat=(Spinner)findViewById(R.id.kesho3mat);
                Spinner kesho4mat=(Spinner)findViewById(R.id.kesho4mat);
                Spinner kind=(Spinner)findViewById(R.id.kind);
                Spinner application=(Spinner)findViewById(R.id.application);
                EditText len=(EditText)findViewById(R.id.lendbase);
                EditText omg=(EditText)findViewById(R.id.omgdbase);
                EditText height=(EditText)findViewById(R.id.hieghtdbase);
                EditText num=(EditText)findViewById(R.id.numberdbase);
                EditText numbershelf=(EditText)findViewById(R.id.numbershelf);
                Spinner badane=(Spinner)findViewById(R.id.badanematreial);
                Spinner door1s=(Spinner)findViewById(R.id.door1matreial);
                Spinner door2s=(Spinner)findViewById(R.id.door2matreial);


                EditText door1height=(EditText) findViewById(R.id.door1height);
                EditText door2height=(EditText) findViewById(R.id.door2height);
                Spinner rail=(Spinner)findViewById(R.id.rail);




                // Spinner values are sent as selected item ids and text fields as raw text. Empty
                // fields are sent as empty strings, not left out.
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                params.put("tabelname","zmap"+shPref.getString("idmap",""));
                // The timestamp computed before the request was queued becomes the server id that
                // the delete and edit methods later send back.
                params.put("id",currentDateandTimeEN);
                // Fixed at "5", the same value Getdtall keeps, so every row inserted here shows up
                // in this screen's list.
                params.put("kabin","5");
                // Sends the selected kind as its item id, the same number the kind listener tests
                // to choose the visible fields.
                params.put("kind",String.valueOf(kind.getSelectedItemId()));
                params.put("aplication",String.valueOf(application.getSelectedItemId()));





                params.put("len",len.getText().toString());
                params.put("omg",omg.getText().toString());
                params.put("height",height.getText().toString());
                params.put("num",num.getText().toString());
                params.put("numshelf",numbershelf.getText().toString());
                params.put("badane",String.valueOf(badane.getSelectedItemId()));
                params.put("door1",String.valueOf(door1s.getSelectedItemId()));
                params.put("door2",String.valueOf(door2s.getSelectedItemId()));
                // The third door is always sent empty from this form.
                params.put("door3","");
                params.put("door1height",door1height.getText().toString());
                params.put("door2height",door2height.getText().toString());
                params.put("kesho1mat",String.valueOf(kesho1mat.getSelectedItemId()));
                params.put("kesho2mat",String.valueOf(kesho2mat.getSelectedItemId()));
                params.put("kesho3mat",String.valueOf(kesho3mat.getSelectedItemId()));
                params.put("kesho4mat",String.valueOf(kesho4mat.getSelectedItemId()));
                params.put("rail",String.valueOf(rail.getSelectedItemId()));
                params.put("lenkesho1",lenkesho1.getText().toString());
                params.put("lenkesho2",lenkesho2.getText().toString());
                params.put("lenkesho3",lenkesho3.getText().toString());
                params.put("lenkesho4",lenkesho4.getText().toString());
                params.put("hkesho1",hkesho1.getText().toString());
                params.put("hkesho2",hkesho2.getText().toString());
                params.put("hkesho3",hkesho3.getText().toString());
                params.put("hkesho4",hkesho4.getText().toString());
                params.put("omgkesho1",omgkesho1.getText().toString());
                params.put("omgkesho2",omgkesho2.getText().toString());
                params.put("omgkesho3",omgkesho3.getText().toString());
                params.put("omgkesho4",omgkesho4.getText().toString());

                return params;
            }
        };
        // Queued without waiting. The dialog blocks the screen until one of the listeners
        // dismisses it.
        requestQueue.add(stringRequest);
    }

    // insert into server
    public void basebtn(View view)  {

         // Checks length, depth, height and count in that order and stops at the first empty one
         // with a toast. Only the kind then decides whether the shelf count is also required.
         EditText len=(EditText)findViewById(R.id.lendbase);
        EditText omg=(EditText)findViewById(R.id.omgdbase);
        EditText height=(EditText)findViewById(R.id.hieghtdbase);
        EditText num=(EditText)findViewById(R.id.numberdbase);
        EditText numbershelf=(EditText)findViewById(R.id.numbershelf);
        Spinner kind=(Spinner)findViewById(R.id.kind);
        // Only emptiness is checked. Any non-empty text, including non-numeric text, passes and is
        // sent unchanged by mapintoserver.
        if(len.getText().toString().isEmpty())       {
            Toast.makeText(this,"طول کابینت را وارد کنید",Toast.LENGTH_LONG).show();
        }
        else    {
            if(omg.getText().toString().isEmpty())  {
                Toast.makeText(this,"عمق کابینت را وارد کنید",Toast.LENGTH_LONG).show();
            }

            else {
                if(height.getText().toString().isEmpty()){
                    Toast.makeText(this,"ارتفاع کابینت را وارد کنید",Toast.LENGTH_LONG).show();
                }
                else {
                    if(num.getText().toString().isEmpty()){
                        Toast.makeText(this,"تعداد کابینت را وارد کنید",Toast.LENGTH_LONG).show();

                    }
                    else {
                        // Only kinds 5 and 6 require a shelf count. For example, kind 5 with an
                        // empty count gives a toast and sends nothing, while kind 1 with an empty
                        // count is sent with an empty "numshelf".
                        if(kind.getSelectedItemId()==5 || kind.getSelectedItemId()==6){
                            if(numbershelf.getText().toString().isEmpty()){
                                Toast.makeText(this,
                                        "تعداد  طبقات کابینت را وارد کنید",Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(this,
                                        "فراموش نکنید که بایداطلاعات کامل کشو و ارتفاع درب را وارد کنید، در غیر اینصورت کارگاه به صورت پیش فرز کشو رامی سازد", Toast.LENGTH_LONG).show();
                                // The reminder toast and the insert happen together, so the toast
                                // does not wait for any further input before the row is sent.
                                mapintoserver();

                            }
                        }else {
                            Toast.makeText(this,
                                    "فراموش نکنید که بایداطلاعات کامل کشو و ارتفاع درب را وارد کنید، در غیر اینصورت کارگاه به صورت پیش فرز کشو رامی سازد", Toast.LENGTH_LONG).show();

                            // For every other kind the row is sent without checking the shelf
                            // count, after the same reminder toast.
                            mapintoserver();
                        }




                    }

                }
            }
        }



    }

}
