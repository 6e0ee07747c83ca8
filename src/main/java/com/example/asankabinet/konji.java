/*
 * Shows, adds, edits and deletes the cabinets of type "6" that belong to the map whose id is
 * stored under "idmap" in the "MyPref" preferences, all kept in the server table "zmap" plus that
 * id. Getkonji fetches the table's rows, keeps those whose kabin is "6" and shows them in a
 * one-column grid through konjiAdapter. mapintoserver adds a row from the form, konjiedit updates
 * one row and konjideletfromserver deletes one, and each refreshes the grid on success. The static
 * instance lets konjiAdapter's row buttons call back into this activity. The kind spinner swaps
 * the preview picture between two drawables.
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

public class konji extends AppCompatActivity {

    RecyclerView recyclerView77;
    konjiAdapter adapter;
    List<konjiModel> konjiList = new ArrayList<>();
    /**
     * Set in onCreate and read by konjiAdapter's row buttons through getInstance; it stays null if
     * onCreate returns early.
     */
    public static konji instance;
    /**
     * Shared by konjiedit, mapintoserver and konjideletfromserver; each call replaces it with a
     * new dialog, so a callback dismisses whichever of these dialogs was created last.
     */
    ProgressDialog dialog;
    public SharedPreferences shPref;
    public SharedPreferences shPrefa;

    /**
     * Status read by konjiedit's caller: 30 at start, set to 10 by a successful edit response and
     * to 20 by a failed one.
     */
    int checkconnect = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When LegacyAssembly.redirect returns true, the method stops here, so no layout is set
        // and instance is not assigned.
        if (LegacyAssembly.redirect(this)) return;
        setContentView(R.layout.activity_konji);
        Spinner doorkind=findViewById(R.id.doorkind);
        Spinner kind=findViewById(R.id.kind);
        ImageView cabinimage=findViewById(R.id.cabinimage);

        recyclerView77 = findViewById(R.id.recyclerview77);
        recyclerView77.setLayoutManager(new GridLayoutManager(this, 1));
        // Both spinners start at position 1, which for kind goes with the konji1 picture chosen in
        // the listener below.
        kind.setSelection(1);
        doorkind.setSelection(1);

        // The list loads at once; Volley delivers the response later on the main thread.
        Getkonji();

        instance = this;

        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item id 1 shows konji1 and id 2 shows konji2; any other id leaves the current
                // picture as it is.
                if (kind.getSelectedItemId() == 1) {
                    cabinimage.setBackgroundResource(R.drawable.konji1);
                } else if (kind.getSelectedItemId() == 2) {
                    cabinimage.setBackgroundResource(R.drawable.konji2);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and asks the map screen to reload its data; map.getInstance() must
        // not be null here.
        finish();
        map.getInstance().GetDatamap();
    }

    public void backbuuttonbase(View view) {
        finish();
        map.getInstance().GetDatamap();
    }

    /**
     * Button handler that reloads the whole list from the server.
     */
    public void syncbaseconnectt(View view) {
        Getkonji();
    }

    public void learnbase(View view) {
        HelpActivity.open(this, "konji");
    }

    public static konji getInstance() {
        return instance;
    }

    /**
     * Sends an update for one row to androidapp37.php and returns checkconnect at once. The
     * request runs in the background, so the value returned is the one left by an earlier edit: 30
     * if none has finished yet, 10 if the last one succeeded, 20 if it failed. The number and
     * kabin arguments are not put into the request body; kind and doorkind are sent as given.
     */
    public int konjiedit(String number, String kabin, String kind, String id, String l1, String l2, String l3, String l4, String height, String num, String numshelf, String doorkind) {

        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp37.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Getkonji();
                checkconnect = 10;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(konji.this, error.toString(), Toast.LENGTH_SHORT).show();
                checkconnect = 20;
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The table name is built when Volley asks for the body, from the idmap stored at
                // that moment; with no idmap saved it is just "zmap".
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap"+shPref.getString("idmap", ""));
                params.put("id", id);
                params.put("kind", kind);
                params.put("l1", l1);
                params.put("l2", l2);
                params.put("l3", l3);
                params.put("l4", l4);
                params.put("height", height);
                params.put("num", num);
                params.put("numshelf", numshelf);
                params.put("doorkind", doorkind);
                return params;
            }
        };
        // ApiClient creates a new queue for each request.
        RequestQueue queue = ApiClient.newRequestQueue(konji.this);
        queue.add(request);
        return checkconnect;
    }

    /**
     * Fetches all rows of the current map's table from androidapp27.php, passing the table name in
     * the query string, and rebuilds konjiList from the rows whose kabin equals "6". Any exception
     * while building the request is caught and ignored.
     */
    public void Getkonji() {
        try {
            // This dialog is local, so the shared dialog field is untouched, and it is not marked
            // uncancellable.
            final ProgressDialog dialog = new ProgressDialog(this);

            dialog.setMessage("Loading...");
            dialog.show();
            RequestQueue queue = ApiClient.newRequestQueue(konji.this);

            shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String tablename = "zmap"+shPref.getString("idmap", "");
            String url = ApiConfig.legacy("androidapp27.php") + "?tablename=" + tablename;

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    dialog.dismiss();
                    // Clearing first makes each load replace the list instead of appending to it.
                    konjiList.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // Only type 6 is kept, and each kept row gets a running number from
                            // the list size: with rows whose kabin is 3, 6, 6, the two kept rows
                            // are numbered 1 and 2. The last constructor argument is always "1".
                            if(object.getString("kabin").equals("6")) {
                                    konjiModel model = new konjiModel(String.valueOf(konjiList.size()+1),object.getString("id"), object.getString("kabin"), object.getString("kind"), object.getString("extra1"), object.getString("extra2"), object.getString("extra3"), object.getString("extra4"), object.getString("height"), object.getString("num"), object.getString("numshelf"), object.getString("door1"),"1");
                                    konjiList.add(model);

                            }
                        } catch (JSONException e) {
                            // getString throws when a field is absent, so such a row is skipped
                            // and the loop goes on with the next one.
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                    // A new adapter is attached over the same konjiList each time, and the view
                    // then scrolls to the last row.
                    adapter = new konjiAdapter(getApplicationContext(),konjiList);
                    recyclerView77.setAdapter(adapter);
                    if (!konjiList.isEmpty()) {
                        recyclerView77.smoothScrollToPosition(konjiList.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(konji.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
                }
            });
            queue.add(request);
        } catch (Exception e) {

        }
    }

    /**
     * Adds a new type-6 row built from the form fields. Its id is the current time formatted as
     * year through milliseconds, which gives 17 digits.
     */
    public void mapintoserver() {

        // Locale.US keeps the formatted digits ASCII, whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String IDpart = sdf.format(new Date());

        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp36.php"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After a successful add, only l1 is cleared and focused, so the other fields keep
                // their values for the next entry; then the list is reloaded.
                EditText l1=findViewById(R.id.l1);
                l1.setText("");
                l1.requestFocus();
                dialog.dismiss();
                Getkonji();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(konji.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The fields are read when Volley builds the body, not at the moment mapintoserver
                // was called.
                EditText l1=findViewById(R.id.l1);
                EditText l2=findViewById(R.id.l2);
                EditText l3=findViewById(R.id.l3);
                EditText l4=findViewById(R.id.l4);
                EditText height=findViewById(R.id.height);
                EditText num=findViewById(R.id.num);
                EditText numbershelf=findViewById(R.id.numbershelf);
                Spinner doorkind=findViewById(R.id.doorkind);
                Spinner kind=findViewById(R.id.kind);

                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap"+shPref.getString("idmap", ""));

                params.put("id", IDpart);
                params.put("kabin", "6");
                // kind and doorkind are sent as spinner item ids; the adapter later feeds them
                // back to setSelection as positions.
                params.put("kind", String.valueOf(kind.getSelectedItemId()));
                params.put("l1", l1.getText().toString());
                params.put("l2", l2.getText().toString());
                params.put("l3", l3.getText().toString());
                params.put("l4", l4.getText().toString());
                params.put("height", height.getText().toString());
                params.put("num", num.getText().toString());
                params.put("numshelf", numbershelf.getText().toString());
                params.put("doorkind", String.valueOf(doorkind.getSelectedItemId()));
                return params;
            }
        };
        RequestQueue queue = ApiClient.newRequestQueue(konji.this);
        queue.add(request);

    }

    /**
     * Deletes the row at positionfordel on the server through androidapp28.php, then removes it
     * from konjiList locally instead of reloading the list.
     */
    public void konjideletfromserver(final int positionfordel) {
        try {
            dialog = new ProgressDialog(this);

            dialog.setMessage("لطفا منتظر بمانید.....");
            dialog.setCancelable(false);
            RequestQueue queue = ApiClient.newRequestQueue(konji.this);

            StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp28.php"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The local entry is removed only on success; a failure leaves konjiList
                    // unchanged.
                    konjiList.remove(positionfordel);
                    adapter = new konjiAdapter(getApplicationContext(), konjiList);
                    recyclerView77.setAdapter(adapter);
                    if (!konjiList.isEmpty()) {
                        recyclerView77.smoothScrollToPosition(konjiList.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    dialog.dismiss();
                    Toast.makeText(konji.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                    params.put("tabelname", "zmap"+shPref.getString("idmap", ""));
                    // The id is read while the body is built, before onResponse removes that
                    // entry, so it still names the row being deleted.
                    params.put("id", konjiList.get(positionfordel).getId());
                    return params;
                }
            };
            // The dialog is shown only after the request is fully built.
            dialog.show();
            queue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Save button: l1, l2, height, num and numbershelf must each be non-empty, and the same
     * message is shown for whichever is empty first. l3, l4 and the spinners are not checked. When
     * all the checks pass, it calls mapintoserver.
     */
    public void konjibtn(View view) {
        EditText l1=findViewById(R.id.l1);
        EditText l2=findViewById(R.id.l2);
        EditText l3=findViewById(R.id.l3);
        EditText l4=findViewById(R.id.l4);
        EditText height=findViewById(R.id.height);
        EditText num=findViewById(R.id.num);
        EditText numbershelf=findViewById(R.id.numbershelf);
        Spinner doorkind=findViewById(R.id.doorkind);

        if (l1.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else if (l2.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else if (height.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else if (num.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else if (num.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else if (numbershelf.getText().toString().isEmpty()) {
            Toast.makeText(konji.this, " اطلاعات کابینت راکامل وارد کنید ", Toast.LENGTH_LONG).show();
        } else {
            mapintoserver();
        }
    }

}
