/*
 * Collects cabinet dimensions, counts, a kind and door materials and heights from a form, stores
 * each entry as a row in a server table, and lists the stored rows. Gettall loads the table named
 * "zmap" plus the idmap preference, keeps only rows whose kabin field is "3", and shows them
 * through tallAdapter. basebtn validates the form and hands off to mapintoserver, which inserts a
 * row and then reloads the list; talledit and talldeletfromserver change or remove a row and
 * refresh the list. The activity's state is shared by all of these: tallList, adapter, the dialog
 * field and the idmap preference, plus the static instance.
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

/**
 * Activity holding the cabinet form and the list of saved rows; the kind spinner decides which
 * door inputs are visible and which door heights basebtn requires.
 */
public class tall extends AppCompatActivity {
    /**
     * Single-column list of the rows Gettall loads; its adapter is replaced after every load and
     * every delete.
     */
    RecyclerView recyclerView99;
    /**
     * shPref is reassigned from the "MyPref" file before every read, so its value depends on no
     * earlier call; shPrefa is never assigned here.
     */
    public SharedPreferences shPref, shPrefa;
    /**
     * Progress dialog shared by talldeletfromserver, talledit and mapintoserver. Each call
     * replaces it, and the response listeners dismiss whichever dialog the field holds when the
     * response arrives.
     */
    ProgressDialog dialog;
    tallAdapter adapter;
    /**
     * Backing list for the adapter. Gettall clears and refills it, and a successful delete removes
     * one entry from it.
     */
    List<tallModel> tallList = new ArrayList<>();
    /**
     * Set in onCreate once the layout is in place and returned by getInstance. It holds the most
     * recently created activity of this class and is not cleared when the activity finishes.
     */
    public static tall instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When LegacyAssembly.redirect returns true, onCreate stops here: no layout is set,
        // instance is not assigned and no data is loaded.
        super.onCreate(savedInstanceState);
        if (LegacyAssembly.redirect(this))
            return;
        setContentView(R.layout.activity_tall);
        recyclerView99 = (RecyclerView) findViewById(R.id.recyclerview99);
        // A GridLayoutManager with a span count of 1 lays the rows out as one vertical column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView99.setLayoutManager(layoutManager);
        // Assigned before Gettall so that getInstance already returns this activity while the
        // first load is in flight.
        instance = this;

        // The first load starts before the spinners are wired; the response fills recyclerView99,
        // which is already bound above.
        Gettall();

        // Spinner Drop down elements
        final Spinner door1s = (Spinner) findViewById(R.id.door1matreial);
        // Each door material spinner starts at position 1, and that item id is what mapintoserver
        // sends for the door if the user leaves it unchanged.
        door1s.setSelection(1);
        final Spinner door2s = (Spinner) findViewById(R.id.door2matreial);
        door2s.setSelection(1);
        final Spinner door3s = (Spinner) findViewById(R.id.door3matreial);
        door3s.setSelection(1);
        final Spinner doorbadaneoging = (Spinner) findViewById(R.id.doorbadanematreial);
        doorbadaneoging.setSelection(1);
        // Kind spinner positions 0 to 7 select the picture and door layout in the listener below.
        // Their item ids are also the kind value sent to the server and checked by basebtn.
        final Spinner kind = (Spinner) findViewById(R.id.kind);
        kind.setSelection(1);

        TextView doorbadanematreial = (TextView) findViewById(R.id.door1matreialt);
        TextView door2matreial = (TextView) findViewById(R.id.door2matreialt);
        TextView door3matreial = (TextView) findViewById(R.id.door3matreialt);
        TextView matreial = (TextView) findViewById(R.id.matreialt);
        final EditText numbershelfbase = (EditText) findViewById(R.id.numbershelfbase);
        final TextView numbershelfbaset = (TextView) findViewById(R.id.numbershelfbaset);
        final EditText door1height = (EditText) findViewById(R.id.door1height);
        TextView door1heightt = (TextView) findViewById(R.id.door1heightt);
        final EditText door2height = (EditText) findViewById(R.id.door2height);
        TextView door2heightt = (TextView) findViewById(R.id.door2heightt);
        final EditText door3height = (EditText) findViewById(R.id.door3height);
        TextView door3heightt = (TextView) findViewById(R.id.door3heightt);

        // The picture is set as the view's background, not its image source, so each branch below
        // replaces it by calling setBackgroundResource.
        final ImageView cabinimage = (ImageView) findViewById(R.id.cabinimage);
        // Show the picture and the door inputs that fit the selected cabinet kind
        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each selection runs exactly one branch, because the ids tested are all different.
            // Kinds 3 and 4 show all three door material and height inputs. Kinds 1, 2 and 5 show
            // doors 1 and 2 only. Kind 6 shows two material spinners and no heights. Kind 7 shows
            // only the first material spinner, and kind 0 hides every door input.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kind 0 is tested in its own if, and the chain of 1 to 3 follows it. A selection
                // of 0 therefore runs only this block, since none of the later ids match.
                if (kind.getSelectedItemId() == 0) {
                    cabinimage.setBackgroundResource(R.drawable.base0);
                    door1s.setVisibility(View.INVISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.INVISIBLE);
                    door2matreial.setVisibility(View.INVISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.INVISIBLE);
                    door1heightt.setVisibility(View.INVISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                    door2heightt.setVisibility(View.INVISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                }
                if (kind.getSelectedItemId() == 1) {
                    cabinimage.setBackgroundResource(R.drawable.tall1);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door1heightt.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                    door2heightt.setVisibility(View.VISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                } else if (kind.getSelectedItemId() == 2) {
                    cabinimage.setBackgroundResource(R.drawable.tall2);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door1heightt.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                    door2heightt.setVisibility(View.VISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                } else if (kind.getSelectedItemId() == 3) {
                    cabinimage.setBackgroundResource(R.drawable.tall3);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.VISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door1heightt.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                    door2heightt.setVisibility(View.VISIBLE);
                    door3height.setVisibility(View.VISIBLE);
                    door3heightt.setVisibility(View.VISIBLE);
                }
                // A second chain starts here for ids 4 to 7. Its own if keeps it separate from the
                // chain for 1 to 3, and a selection of 1 to 3 matches nothing in it.
                if (kind.getSelectedItemId() == 4) {
                    cabinimage.setBackgroundResource(R.drawable.tall4);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.VISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.VISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door1heightt.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                    door2heightt.setVisibility(View.VISIBLE);
                    door3height.setVisibility(View.VISIBLE);
                    door3heightt.setVisibility(View.VISIBLE);
                } else if (kind.getSelectedItemId() == 5) {
                    cabinimage.setBackgroundResource(R.drawable.tall5);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.VISIBLE);
                    door1heightt.setVisibility(View.VISIBLE);
                    door2height.setVisibility(View.VISIBLE);
                    door2heightt.setVisibility(View.VISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                } else if (kind.getSelectedItemId() == 6) {
                    cabinimage.setBackgroundResource(R.drawable.tall6);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.VISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.INVISIBLE);
                    door1heightt.setVisibility(View.INVISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                    door2heightt.setVisibility(View.INVISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                } else if (kind.getSelectedItemId() == 7) {
                    cabinimage.setBackgroundResource(R.drawable.tall7);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    doorbadanematreial.setVisibility(View.VISIBLE);
                    door2matreial.setVisibility(View.INVISIBLE);
                    door3matreial.setVisibility(View.INVISIBLE);
                    door1height.setVisibility(View.INVISIBLE);
                    door1heightt.setVisibility(View.INVISIBLE);
                    door2height.setVisibility(View.INVISIBLE);
                    door2heightt.setVisibility(View.INVISIBLE);
                    door3height.setVisibility(View.INVISIBLE);
                    door3heightt.setVisibility(View.INVISIBLE);
                }
            }

            // When nothing is selected the current picture and visibility stay as they were.
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first and then asks map.getInstance() to run GetDatamap, so that
        // screen reloads its data when this one closes. The same two steps run in backbuuttonbase.
        finish();
        map.getInstance().GetDatamap();
    }

    public void backbuuttonbase(View v) {
        finish();
        map.getInstance().GetDatamap();
    }

    /**
     * Click handler that reruns the full list load. The current rows stay until the new response
     * replaces them.
     */
    public void syncbaseconnectt(View v) {
        Gettall();
    }

    /**
     * Opens the help screen for this activity, passing the key "tall".
     */
    public void learnbase(View v) {
        HelpActivity.open(this, "tall");
    }

    /**
     * Returns the static instance; it is null until onCreate has passed the redirect check.
     */
    public static tall getInstance() {
        return instance;
    }

    /**
     * Fetches every row of the current map table and rebuilds the list from the rows whose kabin
     * value is "3". Any exception thrown while building or queueing the request is swallowed, and
     * the list then stays as it was.
     */
    private void Gettall() {
        try {


            // The dialog is local, so each load dismisses only its own dialog. A second load
            // started during the first shows a second dialog.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            RequestQueue request = ApiClient.newRequestQueue(this);
            shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
            // The table name is "zmap" followed by the stored idmap. With no idmap stored it falls
            // back to the bare "zmap".
            String tableName = "zmap" + shPref.getString("idmap", "");
            // The table name goes in the query string under "tablename" and the POST has no body.
            // The other three calls send it as a form field named "tabelname".
            String requestUrl = ApiConfig.legacy("androidapp27.php") + "?tablename=" + tableName;
            JsonArrayRequest jsonArrayRequest1 = new JsonArrayRequest(Request.Method.POST, requestUrl, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The dialog is dismissed before parsing, so a slow parse runs with no
                    // progress shown.
                    progressDialog.dismiss();
                    // Clearing first makes each load a full replace rather than an append.
                    tallList.clear();
                    // A JSONException on one element skips only that element, and the loop carries
                    // on with the next.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            // Rows stored by mapintoserver carry kabin "3", so this filter keeps
                            // those rows and drops every other kind in the shared table.
                            if ((object.getString("kabin")).equals("3")) {
                                // The first argument is a 1-based row number counted over the kept
                                // rows only. For kabin values 1, 3, 3 in the response, the two
                                // kept rows get "1" and "2". The two literal "1" arguments are
                                // fixed for every row, and door4 to door6 are read back as the
                                // three door heights that talledit writes.
                                tallList.add(new tallModel(String.valueOf(tallList.size() + 1), "1", object.getString("id")
                                        , object.getString("len"), object.getString("omg")
                                        , object.getString("height"),
                                        object.getString("num"), object.getString("numshelf"),
                                        object.getString("kind"), object.getString("aplication"), object.getString("badane")
                                        , object.getString("door1"), object.getString("door2"),
                                        object.getString("door3"), "1", object.getString("door4"), object.getString("door5"), object.getString("door6")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This dismiss can run several times in one response, once per bad
                            // element; the dialog was already dismissed above.
                            progressDialog.dismiss();
                        }
                    }
                    // A new adapter is built on each load instead of updating the old one, so any
                    // state held in the previous adapter is dropped.
                    adapter = new tallAdapter(getApplicationContext(), tallList);
                    recyclerView99.setAdapter(adapter);
                    // Scrolls to the last row. Math.max keeps the target at 0 when no row matched,
                    // since size minus 1 would be -1.
                    recyclerView99.smoothScrollToPosition(Math.max(tallList.size() - 1, 0));
                    adapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the dialog closes and a long toast is shown.
                    // tallList and the adapter keep whatever they held before.
                    progressDialog.dismiss();
                    Toast.makeText(tall.this, "مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید", Toast.LENGTH_LONG).show();
                }
            });
            // The request runs on a queue that ApiClient creates for this call, and its callbacks
            // arrive later on the main thread.
            request.add(jsonArrayRequest1);

        } catch (Exception s) {

        }
    }

    /**
     * positionfordel is an index into tallList. It is resolved to the row's id when the call is
     * made, because a reload finishing before the response arrives rebuilds the list.
     */
    public void talldeletfromserver(final int positionfordel) {
        try {
            // An index outside tallList throws here, before any dialog is shown. The outer catch
            // swallows it and no request is sent.
            final String idfordel = tallList.get(positionfordel).getId();
            // Not cancelable, so the user cannot leave the dialog until a response or an error
            // dismisses it.
            dialog = new ProgressDialog(this);
            dialog.setMessage("لطفا منتظر بمانید.....");
            dialog.setCancelable(false);
            RequestQueue request = ApiClient.newRequestQueue(this);
            dialog.show();
            // The response body is ignored; any successful HTTP response counts as a delete.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp28.php"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Removes only the first row whose id matches. If a reload has already
                            // dropped that id, the list is left unchanged.
                            for (int i = 0; i < tallList.size(); i++) {
                                if (tallList.get(i).getId().equals(idfordel)) {
                                    tallList.remove(i);
                                    break;
                                }
                            }
                            // Rebuilt the same way as in Gettall, with a fresh adapter and a
                            // scroll to the last row, clamped to 0 when the list is empty.
                            adapter = new tallAdapter(getApplicationContext(), tallList);
                            recyclerView99.setAdapter(adapter);
                            recyclerView99.smoothScrollToPosition(Math.max(tallList.size() - 1, 0));
                            adapter.notifyDataSetChanged();
                            // The dialog is dismissed only after the list is redrawn, and it reads
                            // the shared dialog field as it stands now.
                            dialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the row stays in tallList and a short toast is shown.
                            dialog.dismiss();
                            Toast.makeText(tall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                // Volley calls this when it builds the request body, so the idmap preference is
                // read at send time, not when the delete is requested.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();


                    shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                    // The table key is spelled "tabelname" here, and the value is built the same
                    // way as in Gettall.
                    params.put("tabelname", "zmap"+shPref.getString("idmap",""));
                    // The id was read when the call was made, so it belongs to the row being
                    // deleted.
                    params.put("id", idfordel);


                    // The body holds only the table name and the row id.
                    return params;
                }
            };

            // Any exception from building the request is swallowed by the empty catch, and nothing
            // is sent.
            request.add(stringRequest);

        } catch (Exception e) {
        }
    }
    /**
     * Outcome code written by talledit's listeners: 30 until a call completes, then 10 after a
     * success and 20 after a failure.
     */
    int checkconnect=30;
    /**
     * Sends an update for the row with the given id. Volley delivers the outcome later on the main
     * thread, so the returned value is the checkconnect code an earlier completed call left, not
     * this call's result. number, namecmap, application and door4matreialr are accepted but not
     * sent.
     */
    public int talledit(final String number, final String namecmap, final String id, final String lenbaser, final String omgbaser, final String hieghtbaser,
                        final String numberbaser, final String numbershelfbaser, final String kindr, final String application
            , final String doorbadanematreialr, final String door1matreialr, final String door2matreialr, final String door3matreialr, final String door4matreialr, final String door1height
            , final String door2height, final String door3height) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();
        RequestQueue request = ApiClient.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp31.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the dialog closes and the list is reloaded from the server,
                        // so the edited row shows the stored values rather than local ones.
                        dialog.dismiss();
                        Gettall();
                        // Set after Gettall is queued. The reload itself does not affect the code.
                        checkconnect = 10;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(tall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                        // A failed update leaves the list as it was and records 20.
                        checkconnect = 20;
                    }
                }
        ) {
            // Reads the table name from preferences when the request is sent. Every other value
            // comes from the method's final arguments, which the anonymous class captures.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap"+shPref.getString("idmap",""));
                // id picks the row to update; every field below overwrites the stored value with
                // the string given.
                params.put("id", id);
                params.put("kind", kindr);
                params.put("len", lenbaser);
                params.put("omg", omgbaser);
                params.put("height", hieghtbaser);
                params.put("num", numberbaser);
                params.put("numshelf", numbershelfbaser);


                // The body material argument is stored under "badane", the key Gettall reads back
                // as the body material.
                params.put("badane", doorbadanematreialr);

                params.put("door1", door1matreialr);
                params.put("door2", door2matreialr);
                params.put("door3", door3matreialr);
                // The three door heights are stored under door4, door5 and door6, the keys Gettall
                // reads back into the model.
                params.put("door4", door1height);
                params.put("door5", door2height);
                params.put("door6", door3height);


                return params;
            }
        };

        // Each call creates its own queue through ApiClient before adding the request.
        request.add(stringRequest);

        // Runs right after the request is queued, before any response for it.
        return checkconnect;
    }

    /**
     * Inserts a new row built from the form's current values. On success it clears the door
     * heights and the length and reloads the list; on failure it leaves the form untouched.
     */
    public void mapintoserver() {

        // Locale.US keeps the formatted digits ASCII on any device locale. The pattern gives 17
        // digits, year through milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);

        // The new record's id is the current timestamp
        String currentDateandTime = sdf.format(new Date());

        // Shown before the request is built and stays until a response or an error, because it
        // cannot be canceled.
        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();
        // These three are captured by the success listener so it can clear them. getParams looks
        // the same views up again when it runs.
        final EditText door1height = (EditText) findViewById(R.id.door1height);
        final EditText door2height = (EditText) findViewById(R.id.door2height);
        final EditText door3height = (EditText) findViewById(R.id.door3height);
        RequestQueue request = ApiClient.newRequestQueue(this);
        // The response body is not inspected; any successful response counts as an insert.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp30.php"),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the door heights and the length are cleared. Depth, height, counts
                        // and the spinner choices keep their values for the next entry.
                        door1height.setText("");
                        door2height.setText("");
                        door3height.setText("");

                        // Focus moves to the length field, the first field basebtn checks.
                        EditText lenbase=(EditText)findViewById(R.id.lenbase);
                        lenbase.setText("");
                        lenbase.requestFocus();
                        dialog.dismiss();
                        // The reload brings back the new row, because it was saved with kabin "3".
                        Gettall();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the form keeps everything entered, so pressing the add button
                        // again sends the same values under a new timestamp id.
                        dialog.dismiss();
                        Toast.makeText(tall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley runs this when it builds the body, so it reads the views as they are then,
            // not as they were when mapintoserver was called.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                Spinner kind = (Spinner) findViewById(R.id.kind);
                Spinner maddah = (Spinner) findViewById(R.id.application);
                EditText lenbase = (EditText) findViewById(R.id.lenbase);
                EditText omgbase = (EditText) findViewById(R.id.omgbase);
                EditText hieghtbase = (EditText) findViewById(R.id.hieghtbase);
                EditText numberbase = (EditText) findViewById(R.id.numberbase);
                EditText numbershelfbase = (EditText) findViewById(R.id.numbershelfbase);
                Spinner doorbadanematreial = (Spinner) findViewById(R.id.doorbadanematreial);

                Spinner door1matreial = (Spinner) findViewById(R.id.door1matreial);
                Spinner door2matreial = (Spinner) findViewById(R.id.door2matreial);
                Spinner door3matreial = (Spinner) findViewById(R.id.door3matreial);

                EditText door1height = (EditText) findViewById(R.id.door1height);
                EditText door2height = (EditText) findViewById(R.id.door2height);
                EditText door3height = (EditText) findViewById(R.id.door3height);

                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);

                params.put("tabelname","zmap"+shPref.getString("idmap",""));
                // The timestamp was captured when mapintoserver was called. Two inserts in the
                // same millisecond would get the same id.
                params.put("id", currentDateandTime);
                // Marks the row with kabin "3", the value Gettall filters on, so the new row
                // appears in this activity's list.
                params.put("kabin", "3");
                // Spinner selections are sent as item ids, which are the same numbers basebtn and
                // the kind listener test.
                params.put("kind", String.valueOf(kind.getSelectedItemId()));
                // aplication is always "0"; the application spinner looked up above is not read.
                params.put("aplication", "0");
                // Text fields are sent as typed, with no trimming or numeric parsing; basebtn has
                // only checked that they are not empty.
                params.put("len", lenbase.getText().toString());
                params.put("omg", omgbase.getText().toString());
                params.put("height", hieghtbase.getText().toString());

                params.put("num", numberbase.getText().toString());
                params.put("numshelf", numbershelfbase.getText().toString());

                params.put("badane", String.valueOf(doorbadanematreial.getSelectedItemId()));


                // The door heights are sent under door1height, door2height and door3height.
                // Gettall reads door heights back from door4, door5 and door6.
                params.put("door1height", door1height.getText().toString());
                params.put("door2height", door2height.getText().toString());
                params.put("door3height", door3height.getText().toString());

                // Door materials are sent whatever the kind, including for doors whose spinners
                // the kind listener hid.
                params.put("door1", String.valueOf(door1matreial.getSelectedItemId()));
                params.put("door2", String.valueOf(door2matreial.getSelectedItemId()));
                params.put("door3", String.valueOf(door3matreial.getSelectedItemId()));

                return params;
            }
        };

        // The request is queued and the method returns at once; the dialog stays until a callback
        // fires.
        request.add(stringRequest);

    }


    /**
     * Click handler for adding a row. It checks the required fields in a fixed order and shows a
     * long toast for the first empty one; mapintoserver runs only when every check for the
     * selected kind passes.
     */
    public void basebtn(View btnbase) {
        EditText lenbase = (EditText) findViewById(R.id.lenbase);
        EditText omgbase = (EditText) findViewById(R.id.omgbase);
        EditText hieghtbase = (EditText) findViewById(R.id.hieghtbase);
        EditText numberbase = (EditText) findViewById(R.id.numberbase);
        EditText numbershelfbase = (EditText) findViewById(R.id.numbershelfbase);
        EditText door1height = (EditText) findViewById(R.id.door1height);
        // door1heightfirst and door1height refer to the same view. The checks below read
        // door1heightfirst.
        final EditText door1heightfirst = (EditText) findViewById(R.id.door1height);
        EditText door2height = (EditText) findViewById(R.id.door2height);
        EditText door3height = (EditText) findViewById(R.id.door3height);
        Spinner kind = (Spinner) findViewById(R.id.kind);

        // The order of these tests sets which toast appears: length, then depth, height, count and
        // shelf count. With length and depth both empty, only the length toast is shown.
        if (lenbase.getText().toString().isEmpty()) {
            Toast.makeText(this, "طول کابینت را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (omgbase.getText().toString().isEmpty()) {
            Toast.makeText(this, "عمق کابینت را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (hieghtbase.getText().toString().isEmpty()) {
            Toast.makeText(this, "ارتفاع کابینت را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (numberbase.getText().toString().isEmpty()) {
            Toast.makeText(this, "تعداد کابینت را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (numbershelfbase.getText().toString().isEmpty()) {
            Toast.makeText(this, "تعداد  طبقات کابینت را وارد کنید", Toast.LENGTH_LONG).show();
        } else if (kind.getSelectedItemId() == 1 || kind.getSelectedItemId() == 2 || kind.getSelectedItemId() == 5) {
            // Kinds 1, 2 and 5 need the first two door heights, the same two fields the kind
            // listener makes visible for them.
            if (door1heightfirst.getText().toString().isEmpty() || door2height.getText().toString().isEmpty()) {
                Toast.makeText(this, "ارتفاع درب را وارد کنید", Toast.LENGTH_LONG).show();
            } else {
                mapintoserver();
            }
        } else if (kind.getSelectedItemId() == 3 || kind.getSelectedItemId() == 4) {
            // Kinds 3 and 4 show all three door height fields and require all three.
            if (door1heightfirst.getText().toString().isEmpty() || door2height.getText().toString().isEmpty() || door3height.getText().toString().isEmpty()) {
                Toast.makeText(this, "ارتفاع درب را وارد کنید", Toast.LENGTH_LONG).show();
            } else {
                mapintoserver();
            }
        } else if (kind.getSelectedItemId() == 7 || kind.getSelectedItemId() == 6) {
            // For kinds 6 and 7 both branches call mapintoserver, so these kinds are sent whatever
            // door 1 height holds. The kind listener hides the height fields for them.
            if (door1heightfirst.getText().toString().isEmpty()) {
                mapintoserver();
            } else {
                mapintoserver();
            }
        }
    }


}
