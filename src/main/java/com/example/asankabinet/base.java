/*
 * An Android activity where the user enters base-cabinet rows for one map table on a server, then
 * lists, edits and deletes them. onCreate sets default spinner choices, wires the kind spinner to
 * show or hide door controls, and calls Getbase, which fetches the table and fills baseList and
 * the RecyclerView. basebtn checks the form and hands off to mapintoserver, which inserts a row.
 * baseedit updates a row and basedeletfromserver deletes one. Every request names its table as
 * "zmap" plus the idmap value stored in the "MyPref" preferences. The static instance, set in
 * onCreate and returned by getInstance, gives code outside the activity a handle on the running
 * screen.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

public class base extends AppCompatActivity {
    RecyclerView recyclerView77;
    public SharedPreferences shPref;
    public SharedPreferences shPrefa;
    /**
     * Rows currently shown, in server order, keeping only rows whose kabin is "1". Getbase clears
     * and refills it, and basedeletfromserver treats its index as the position to delete.
     */
    List<baseModel> baseList = new ArrayList<>();
    baseAdapter adapter;
    /**
     * Progress dialog shared by delete, edit and insert. Each of those methods creates a new one
     * and stores it here before showing it, and its callbacks dismiss whatever this field holds.
     */
    ProgressDialog dialog;
    /**
     * Starts at 30. A successful baseedit response sets it to 10 and a failed one sets it to 20.
     * baseedit returns it before its own response arrives, so the value reflects an earlier edit.
     */
    int checkconnect = 30;

    /**
     * Assigned in onCreate only after the layout is set and the first Getbase is queued. If
     * LegacyAssembly.redirect stops onCreate early, this stays unchanged.
     */
    public static base instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirect returns true, onCreate returns before setContentView. No views, listeners
        // or requests are set up for this instance.
        if (LegacyAssembly.redirect(this)) return;
        setContentView(R.layout.activity_base);
        final Spinner mat = findViewById(R.id.matreialsabtdoor);
        // Preselects the second entry, as is done below for the application, door, body-material
        // and kind spinners.
        mat.setSelection(1);


        recyclerView77=findViewById(R.id.recyclerview77);
        // A one-column grid, so the rows stack as a simple vertical list.
        recyclerView77.setLayoutManager( new GridLayoutManager(this,1));
        // Queued only after recyclerView77 is found, because the response callback sets its
        // adapter and scrolls it.
        Getbase();
        instance=this;

        final Spinner application = findViewById(R.id.application);
        application.setSelection(1);
        final Spinner door1s = findViewById(R.id.door1matreial);
        door1s.setSelection(1);
        final Spinner door2s = findViewById(R.id.door2matreial);
        door2s.setSelection(1);
        final Spinner door3s = findViewById(R.id.door3matreial);
        door3s.setSelection(1);
        final Spinner badanematreial = findViewById(R.id.doorbadanematreial);
        badanematreial.setSelection(1);

        final Spinner kind = findViewById(R.id.kind);
        kind.setSelection(1);
        final TextView door1t = findViewById(R.id.door1matreialt);
        final TextView door2t = findViewById(R.id.door2matreialt);
        final TextView door3t = findViewById(R.id.door3matreialt);
        final EditText lensabtbase = findViewById(R.id.lensabtbase);
        final TextView lensabtbaset = findViewById(R.id.lensabtbaset);
        final TextView matt = findViewById(R.id.matreialt);
        final ImageView cabinimage = findViewById(R.id.cabinimage);
        // Each kind id picks a preview image and which door controls are visible. Door spinners
        // shown per kind: 0 and 7 show none, 1, 4 and 6 show one, 2, 5 and 8 show two, 3 shows
        // three. Any other id leaves the views as they were. INVISIBLE keeps each hidden view's
        // space in the layout.
        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Kind 0 shows only the base0 image and hides every door and fixed-door control.
                if (kind.getSelectedItemId() == 0) {
                    cabinimage.setBackgroundResource(R.drawable.base0);
                    door1s.setVisibility(View.INVISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.INVISIBLE);
                    door2t.setVisibility(View.INVISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 1) {

                    cabinimage.setBackgroundResource(R.drawable.base1);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.INVISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 2) {

                    cabinimage.setBackgroundResource(R.drawable.base2);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.VISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 3) {

                    cabinimage.setBackgroundResource(R.drawable.base3);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.VISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.VISIBLE);
                    door3t.setVisibility(View.VISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 4) {

                    cabinimage.setBackgroundResource(R.drawable.base4);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.INVISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    // Kinds 4 and 5 are the only ones that reveal the fixed-door material spinner
                    // and length field with their labels. basebtn requires that length for exactly
                    // these kinds.
                    mat.setVisibility(View.VISIBLE);
                    lensabtbase.setVisibility(View.VISIBLE);
                    lensabtbaset.setVisibility(View.VISIBLE);
                    matt.setVisibility(View.VISIBLE);
                }

                if (kind.getSelectedItemId() == 5) {

                    cabinimage.setBackgroundResource(R.drawable.base5);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.VISIBLE);
                    door3t.setVisibility(View.INVISIBLE);

                    mat.setVisibility(View.VISIBLE);
                    lensabtbase.setVisibility(View.VISIBLE);
                    lensabtbaset.setVisibility(View.VISIBLE);
                    matt.setVisibility(View.VISIBLE);
                }
                if (kind.getSelectedItemId() == 6) {

                    cabinimage.setBackgroundResource(R.drawable.base6);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.INVISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 7) {

                    cabinimage.setBackgroundResource(R.drawable.base7);
                    door1s.setVisibility(View.INVISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.INVISIBLE);
                    door2t.setVisibility(View.INVISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 8) {

                    cabinimage.setBackgroundResource(R.drawable.base8);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t.setVisibility(View.VISIBLE);
                    door2t.setVisibility(View.VISIBLE);
                    door3t.setVisibility(View.INVISIBLE);
                    mat.setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE) ;
                    matt.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Closing this screen also calls GetDatamap on the object returned by map.getInstance().
        finish();
        map.getInstance().GetDatamap();
    }
    /**
     * Layout click handler that behaves like the back button: finish, then GetDatamap.
     */
    public void backbuuttonbase(View view) {

        finish();
        map.getInstance().GetDatamap();

    }
    /**
     * Layout click handler that re-runs the same fetch onCreate starts.
     */
    public void syncbaseconnectt(View view) {

        Getbase();
    }

    public static base getInstance() {
        return instance;
    }
    /**
     * Opens the help screen with the key "base".
     */
    public void learnbase(View view) {
        HelpActivity.open(this, "base");
    }
    /**
     * Loads every row of the map table and rebuilds the list from scratch. The POST has a null
     * body, so the table name travels only in the query string.
     */
    private void Getbase() {
        try {
            // A local dialog rather than the dialog field, so a fetch started by baseedit or
            // mapintoserver does not replace the dialog those methods dismiss.
            final ProgressDialog progressDialogg=new ProgressDialog(this);
            progressDialogg.setMessage("Loading...");
            progressDialogg.show();

            RequestQueue requestQueue = ApiClient.newRequestQueue(this);
            shPref=getSharedPreferences("MyPref", android.content.Context.MODE_PRIVATE);
            // With a stored idmap of 12 this gives "zmap12". With none stored it is just "zmap".
            String Idmap = "zmap"+ shPref.getString("idmap", "");
            // The key here is tablename. The POST bodies below use tabelname, so keep each
            // spelling when changing either side.
            String basegetDataURL = ApiConfig.legacy("androidapp27.php")+ "?tablename=" + Idmap;
            requestQueue.add(new JsonArrayRequest(
                    Request.Method.POST,
                    basegetDataURL,
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            progressDialogg.dismiss();
                            // Clearing first keeps repeated fetches, such as the ones after each
                            // edit or insert, from piling up duplicate rows.
                            baseList.clear();
                            int i=0;
                            for (i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);

                                    // Only kabin "1" rows are kept. The first argument numbers
                                    // kept rows from 1, so a response with kabin values 1, 2, 1
                                    // yields row numbers "1" and "2".
                                    if ((object.getString("kabin")).equals("1")) {
                                        baseList.add(new baseModel( String.valueOf(baseList.size()+1), "1", object.getString("id"), object.getString("len"), object.getString("omg"), object.getString("height"), object.getString("num"), object.getString("numshelf"), object.getString("doorsabt"), object.getString("kind"), object.getString("aplication"), object.getString("badane"), object.getString("doorsabtmat"), object.getString("door1"), object.getString("door2"), object.getString("door3"),  "1"));

                                    }
                                } catch (JSONException e) {
                                    // An object missing any of the read keys is logged and
                                    // skipped, and the loop goes on with the next one.
                                    e.printStackTrace();
                                    progressDialogg.dismiss();
                                }
                            }
                            // A new adapter is built on every load instead of updating the old
                            // one.
                            adapter = new baseAdapter(getApplicationContext(), baseList);
                            recyclerView77.setAdapter(adapter);
                            // Scrolls to the last row. Math.max keeps the target at 0 when the
                            // list is empty instead of -1.
                            recyclerView77.smoothScrollToPosition(Math.max(baseList.size() - 1, 0));
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error the list is left as it was, and only a
                            // toast is shown.
                            progressDialogg.dismiss();

                            Toast.makeText(base.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
                        }
                    }
            ));
        } catch (Exception e) {


        }
    }
    /**
     * positionfordel must be a valid index into baseList. The row's id is read from the list when
     * the request builds its parameters, and the row is removed only after the server answers.
     */
    public void basedeletfromserver(final int positionfordel){
        try{
            dialog= new ProgressDialog(this);
            dialog.setMessage("لطفا منتظر بمانید.....");
            dialog.setCancelable(false);
            RequestQueue queue = ApiClient.newRequestQueue(this);
            dialog.show();
            StringRequest postRequest = new StringRequest(Request.Method.POST,  ApiConfig.legacy("androidapp28.php"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful response string counts as a deletion. The row is
                            // dropped locally without re-fetching the table.
                            baseList.remove(positionfordel);
                            adapter = new baseAdapter(getApplicationContext(),baseList);
                            recyclerView77.setAdapter(adapter);
                            recyclerView77.smoothScrollToPosition(Math.max(baseList.size() - 1, 0));
                            adapter.notifyDataSetChanged();
                            // The dialog is dismissed last, after the new adapter is in place.
                            dialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            Toast.makeText(base.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();

                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    shPref=getSharedPreferences("MyPref", android.content.Context.MODE_PRIVATE);
                    params.put("tabelname","zmap"+ shPref.getString("idmap",""));
                    // Read when Volley asks for the parameters, which happens before onResponse
                    // removes the row, so the id still belongs to the row being deleted.
                    params.put("id", baseList.get(positionfordel).getId());
                    return params;
                }
            };
            queue.add(postRequest);
        }
        catch (final Exception e){

        }


    } public int baseedit(final String number, final String kabin, final String id, final String lenbaser,
                          final String omgbaser,
                          final String hieghtbaser,
                          final String numberbaser,
                          final String numbershelfbaser,
                          final String lensabtbaser,
                          final String kindr,
                          final String applicationr,
                          final String doorbadanematreialr,
                          final String matreialsabtdoorr,
                          final String door1matreialr,
                          final String door2matreialr,
                          final String door3matreialr,
                          final String valueS) {


        // Non-cancelable, so the user cannot dismiss it before the edit request finishes or fails.
        dialog= new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        RequestQueue queue = ApiClient.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,  ApiConfig.legacy("androidapp29.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // After an update the whole table is fetched again instead of patching
                        // baseList, so row numbers and order come from the server.
                        Getbase();
                        checkconnect = 10;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(base.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                        // Records the failure for the next call to baseedit, since this one has
                        // already returned.
                        checkconnect = 20;


                    }
                }
        )
        {
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                shPref=getSharedPreferences("MyPref", android.content.Context.MODE_PRIVATE);
                params.put("tabelname","zmap"+ shPref.getString("idmap",""));

                // The row is matched by id. The other keys are the same names Getbase reads from
                // each JSON object, so an edited value comes back in the same field.
                params.put("id", id);
                params.put("kind",kindr);
                params.put("aplication",applicationr);
                params.put("len",lenbaser);
                params.put("omg",omgbaser);
                params.put("height",hieghtbaser);
                params.put("num",numberbaser);
                params.put("numshelf",numbershelfbaser);
                params.put("doorsabt",lensabtbaser);
                params.put("badane",doorbadanematreialr);
                params.put("doorsabtmat",matreialsabtdoorr);
                params.put("door1",door1matreialr);
                params.put("door2",door2matreialr);
                params.put("door3",door3matreialr);

                return params;
            }
        };
        queue.add(postRequest);
        // Returns the value as it is when the request is queued. A first call returns 30, and a
        // call made after a successful edit returns 10.
        return checkconnect;
    }

    /**
     * Inserts a new row built from the current form. Its id is the current time as a 17-digit
     * string of year through milliseconds. Locale.US keeps those digits Western whatever the
     * device locale.
     */
    public void mapintoserver()
    { final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // Computed once per call, outside getParams, so the id stays fixed for this request.
        final String millisInString = sdf.format(new Date());

        dialog=new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        RequestQueue queue = ApiClient.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp26.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After a successful insert the length field is cleared and focused for
                        // the next entry. The other fields keep their values.
                        final EditText lenbase = findViewById(R.id.lenbase);
                        lenbase.setText("");
                        lenbase.requestFocus();

                        dialog.dismiss();
                        Getbase();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(base.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // The form is read when the request asks for its parameters, not when
                // mapintoserver is called, so these values are taken after the call.
                Spinner kind =  findViewById(R.id.kind);
                Spinner application =  findViewById(R.id.application);
                final EditText lenbase =  findViewById(R.id.lenbase);
                final EditText omgbase =  findViewById(R.id.omgbase);
                final EditText hieghtbase =  findViewById(R.id.hieghtbase);
                final EditText numberbase =  findViewById(R.id.numberbase);
                final EditText numbershelfbase =  findViewById(R.id.numbershelfbase);
                final EditText lensabtbase =  findViewById(R.id.lensabtbase);
                final Spinner badanematreial =  findViewById(R.id.doorbadanematreial);
                final Spinner matreialsabtdoor =  findViewById(R.id.matreialsabtdoor);
                final Spinner door1matreial =  findViewById(R.id.door1matreial);
                final Spinner door2matreial =  findViewById(R.id.door2matreial);
                final Spinner door3matreial =  findViewById(R.id.door3matreial);
                shPref=getSharedPreferences("MyPref", android.content.Context.MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("tabelname","zmap"+ shPref.getString("idmap",""));
                params.put("id", millisInString);
                // Sent as "1" so the new row passes the kabin filter in Getbase and appears in
                // this list.
                params.put("kabin","1");
                // Spinner choices are sent as their selected item ids in text, so a kind id of 4
                // becomes "4".
                params.put("kind", String.valueOf(kind.getSelectedItemId()));
                params.put("aplication", String.valueOf(application.getSelectedItemId()));
                params.put("len", lenbase.getText().toString());
                params.put("omg", omgbase.getText().toString());
                params.put("height", hieghtbase.getText().toString());
                params.put("num", numberbase.getText().toString());
                params.put("numshelf", numbershelfbase.getText().toString());
                // Sent for every kind. For kinds other than 4 and 5 the field is hidden and may be
                // empty.
                params.put("doorsabt", lensabtbase.getText().toString());
                params.put("badane", String.valueOf(badanematreial.getSelectedItemId()));
                params.put("doorsabtmat", String.valueOf(matreialsabtdoor.getSelectedItemId()));
                params.put("door1", String.valueOf(door1matreial.getSelectedItemId()));
                params.put("door2", String.valueOf(door2matreial.getSelectedItemId()));
                params.put("door3", String.valueOf(door3matreial.getSelectedItemId()));

                return params;

            }
        };
        queue.add(postRequest);
    }
    /**
     * Checks the text fields in order and stops at the first empty one with a toast. Only
     * emptiness is checked, not whether the text is a number.
     */
    public void basebtn(View view) {
        final EditText len = findViewById(R.id.lenbase);
        final EditText omg = findViewById(R.id.omgbase);
        final EditText height = findViewById(R.id.hieghtbase);
        final EditText num = findViewById(R.id.numberbase);
        final EditText numshelf = findViewById(R.id.numbershelfbase);
        final EditText doorepayeh = findViewById(R.id.lensabtbase);
        final Spinner kind = findViewById(R.id.kind);
        if (len.getText().toString().isEmpty()) {
            Toast.makeText(base.this, "طول کابینت را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (omg.getText().toString().isEmpty()) {
            Toast.makeText(base.this, "عمق کابینت را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (height.getText().toString().isEmpty()) {
            Toast.makeText(base.this, "ارتفاع کابینت را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (num.getText().toString().isEmpty()) {
            Toast.makeText(base.this, "تعداد کابینت را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (numshelf.getText().toString().isEmpty()) {
            Toast.makeText(base.this, "تعداد  طبقات کابینت را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        // kinds 4 and 5 have a fixed door whose length is required
        if (kind.getSelectedItemId() == 4 || kind.getSelectedItemId() == 5) {
            // For kinds 4 and 5 the fixed-door length must be filled before inserting. Every other
            // kind inserts without checking it.
            if (doorepayeh.getText().toString().isEmpty()) {
                Toast.makeText(base.this, "طول درب ثابت را وارد کنید", Toast.LENGTH_LONG).show();
                return;
            } else {
                mapintoserver();
            }
        } else
            mapintoserver();
    }


}
