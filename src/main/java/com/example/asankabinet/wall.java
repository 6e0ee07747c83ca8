/*
 * Lets the user record wall cabinets for the map whose id is stored under "idmap" in the "MyPref"
 * preferences, and shows the ones already saved. Getbase loads the map's rows from the server,
 * keeps only those with kabin "2" in baseList, and shows them through wallAdapter in the
 * RecyclerView. The kind spinner's listener changes the picture and shows or hides the form fields
 * to suit the chosen layout. basebtn checks the form and calls mapintoserver to add a row;
 * baseedit and basedeletfromserver change or remove rows. After each change the list is reloaded
 * or patched, and leaving the screen calls GetDatamap on map's instance.
 */
package com.example.asankabinet;

import android.annotation.SuppressLint;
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
 * The static instance field lets other classes reach the live screen through getInstance. All
 * server work goes through Volley, which runs its listener callbacks on the main thread, so they
 * can touch views and baseList directly.
 */
public class wall extends AppCompatActivity {
    /**
     * Reassigned from the "MyPref" preferences each time a request is built, and read only for the
     * "idmap" key that names the server table.
     */
    public SharedPreferences shPref;

    /**
     * Replaced with a new wallAdapter after every load and every delete, always wrapping the same
     * baseList object.
     */
    wallAdapter adapter;
    RecyclerView recyclerView88;
   public SharedPreferences shPrefa;
    /**
     * Shared by delete, edit and insert. Each call overwrites it, so a callback dismisses
     * whichever dialog the field holds when that callback runs.
     */
    ProgressDialog dialog ;
    /**
     * Assigned in onCreate only after the redirect check passes. Until then getInstance returns
     * null, or the last screen created.
     */
    public static  wall instance ;
    /**
     * Holds only the server rows whose kabin field is "2", in server order. A row's index here is
     * its adapter position, which basedeletfromserver uses as its argument.
     */
    List<baseModel> baseList =   new ArrayList<>();
    /**
     * Starts at 30. An edit's success callback sets it to 10 and its error callback sets it to 20.
     * baseedit returns it.
     */
    int checkconnect=30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirect returns true, onCreate stops before any layout is set. No views, listeners
        // or instance are set up, and no load starts.
        if (LegacyAssembly.redirect(this)) return;
        setContentView(R.layout.activity_wall);

        // Each spinner starts at position 1 rather than 0. This includes the kind spinner, so the
        // form opens in the kind 1 layout, not the kind 0 layout.
        Spinner ms      =            findViewById(R.id.matreialsabtdoor);
        ms.setSelection(1);

        recyclerView88 = findViewById(R.id.recyclerview88);
        // A grid with one span gives a single-column list of saved cabinets.
        recyclerView88.setLayoutManager(new GridLayoutManager(this,1));
        // Starts the asynchronous load before the form listeners are wired. The rows arrive later
        // in Getbase's response callback.
        Getbase();
        instance =  this;
        Spinner application     =            findViewById(R.id.application);
        application.setSelection(1);

        Spinner door1s          =            findViewById(R.id.door1matreial);
        door1s.setSelection(1);
        Spinner door2s          =            findViewById(R.id.door2matreial);
        door2s.setSelection(1);
        Spinner door3s          =            findViewById(R.id.door3matreial);
        door3s.setSelection(1);
        Spinner badanes            =            findViewById(R.id.doorbadanematreial);
        badanes.setSelection(1);
        TextView badanest       =            findViewById( R.id.doorbadanematreialt);
        Spinner kind            =            findViewById(R.id.kind);
        kind.setSelection(1);

        TextView door1t             =(TextView)findViewById(R.id.door1matreialt);
        TextView door2t             =(TextView)findViewById(R.id.door2matreialt);
        TextView door3t             =(TextView)findViewById(R.id.door3matreialt);
        EditText   lensabtbase      =            findViewById(R.id.lensabtbase);
        TextView  lensabtbaset      =            findViewById(R.id.lensabtbaset);
        TextView matt               =(TextView)findViewById(R.id.matreialt);
        EditText   numbershelfbase  =            findViewById(R.id.numbershelfbase);
        TextView  numbershelfbaset  =            findViewById(R.id.numbershelfbaset);
        ImageView cabinimage        =            findViewById(R.id.cabinimage);
        // The layout depends only on the selected item id, compared with 0 to 13. An id outside
        // that range leaves every field and the picture as they were. INVISIBLE keeps a view's
        // space in the layout, so the form does not shift. Hidden fields keep their values and are
        // still sent by mapintoserver.
        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This test stands alone. The checks for 1 to 3, 4 to 9 and 10 to 13 form three
                // separate else-if chains, and the ids are distinct, so at most one branch runs.
                // The kind 0 branch does not touch badanes or badanest, so they keep the
                // visibility the previous kind gave them.
                if (  kind.getSelectedItemId()==0 )
                {
                    // Kind 0 hides every door spinner, door label, fixed-door field and shelf
                    // field, leaving only the picture and the basic size inputs.
                    cabinimage.setBackgroundResource(R.drawable.base0);
                    door1s .setVisibility(View.INVISIBLE);
                    door2s .setVisibility(View.INVISIBLE);
                    door3s .setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.INVISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                }
                if (  kind.getSelectedItemId()==1 )
                {
                    // Kinds 1 and 4 show one door spinner with its label, plus the body material
                    // and the shelf count.
                    cabinimage.setBackgroundResource(R.drawable.wall1);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==2 )
                {
                    // Kinds 2, 5 and 8 to 11 show two door spinners. Kinds 3 and 9 show all three.
                    cabinimage.setBackgroundResource(R.drawable.wall2);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==3 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall3);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.VISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.VISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                if (  kind.getSelectedItemId()==4 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall4);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==5 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall5);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==6 )
                {
                    // Only kinds 6 and 7 show the fixed-door material spinner and the fixed-door
                    // length. This matches basebtn, which requires that length only for these two
                    // kinds.
                    cabinimage.setBackgroundResource(R.drawable.wall6);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.VISIBLE);
                    lensabtbase.setVisibility(View.VISIBLE);
                    lensabtbaset.setVisibility(View.VISIBLE);
                    matt .setVisibility(View.VISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==7 ){
                    cabinimage.setBackgroundResource(R.drawable.wall7);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.VISIBLE);
                    lensabtbase.setVisibility(View.VISIBLE);
                    lensabtbaset.setVisibility(View.VISIBLE);
                    matt .setVisibility(View.VISIBLE);
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==8 )
                {
                    // Kinds 8 to 11 hide the shelf count and write "0" into it. basebtn rejects an
                    // empty shelf field, so without this a hidden, empty field would block saving.
                    // "0" is what gets sent.
                    cabinimage.setBackgroundResource(R.drawable.wall8);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                    numbershelfbase.setText("0");
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==9 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall9);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.VISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.VISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                    numbershelfbase.setText("0");
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                }

                if (  kind.getSelectedItemId()==10 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall10);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                    numbershelfbase.setText("0");
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                } else
                if (  kind.getSelectedItemId()==11 )
                {
                    cabinimage.setBackgroundResource(R.drawable.wall11);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.VISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.VISIBLE);
                    door2t .setVisibility(View.VISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                    numbershelfbase.setText("0");
                    badanes.setVisibility(View.VISIBLE);
                    badanest       .setVisibility(View.VISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==12 )
                {
                    // Kind 12 shows the first door spinner without its label and hides the body
                    // material. The shelf field is hidden but not reset, so it keeps whatever text
                    // the previous kind left. For example, after kind 13 it keeps "3".
                    cabinimage.setBackgroundResource(R.drawable.hod);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.INVISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.INVISIBLE);
                    numbershelfbaset.setVisibility(View.INVISIBLE);
                    badanes.setVisibility(View.INVISIBLE);
                    badanest       .setVisibility(View.INVISIBLE);
                }
                else
                if (  kind.getSelectedItemId()==13 )
                {
                    // Kind 13 shows the shelf count and prefills "3", overwriting anything the
                    // user typed. Any door choice comes only from the first door spinner, whose
                    // label stays hidden.
                    cabinimage.setBackgroundResource(R.drawable.box);
                    door1s.setVisibility(View.VISIBLE);
                    door2s.setVisibility(View.INVISIBLE);
                    door3s.setVisibility(View.INVISIBLE);
                    door1t .setVisibility(View.INVISIBLE);
                    door2t .setVisibility(View.INVISIBLE);
                    door3t .setVisibility(View.INVISIBLE);
                    ms .setVisibility(View.INVISIBLE);
                    lensabtbase.setVisibility(View.INVISIBLE);
                    lensabtbaset.setVisibility(View.INVISIBLE);
                    matt .setVisibility(View.INVISIBLE);
                    numbershelfbase.setVisibility(View.VISIBLE);
                    numbershelfbaset.setVisibility(View.VISIBLE);
                    numbershelfbase.setText("3");
                    badanes.setVisibility(View.INVISIBLE);
                    badanest       .setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Closes this screen without calling the superclass, then calls GetDatamap on map's static
     * instance. The call comes after finish, but finish only schedules the close, so it still
     * runs.
     */
    public void onBackPressed() {

        finish();

        map.getInstance().GetDatamap();

    }
    /**
     * Referenced by a layout button through its View parameter. It does the same as the back key.
     */
    public void backbuuttonbase(View view){
        finish();

        map.getInstance().GetDatamap();
    }
    /**
     * Layout button handler that reloads the list from the server, for example after a connection
     * error toast.
     */
    public void syncbaseconnectt(View view){
        Getbase();
    }
    /**
     * Opens the help screen under the key "wall".
     */
    public void learnbase(View view){
        HelpActivity.open(this, "wall");
    }
    /**
     * Returns the most recently created screen. This can be one that has already finished.
     */
    public static wall getInstance() {
        return instance ;
    }


    /**
     * Fetches every row of the map's table with a bodiless POST, filters them, renders them and
     * scrolls to the end. For example, if the server returns five objects and only the second and
     * fourth have kabin "2", baseList becomes two entries numbered "1" and "2", and the list
     * scrolls to position 1.
     */
    private void Getbase(){


        try {

            //دريافت اطلاعات مپ از سرور

            final ProgressDialog   progressDialog = new ProgressDialog(this);
            progressDialog. setMessage("Loading...");
            progressDialog.show();

            RequestQueue queue               =        ApiClient.newRequestQueue(this);
            shPref =  getSharedPreferences("MyPref", MODE_PRIVATE);
            // The table is named "zmap" followed by the stored map id. The delete, edit and insert
            // requests use this same rule.
            final String   tbname1                     =   "zmap" + shPref.getString("idmap", "");
            String htt;
               // The table name travels in the query string here. The other requests put it in the
               // POST body under the key "tabelname".
               htt=            ApiConfig.legacy("androidapp27.php")+ "?tablename="+tbname1;
                 JsonArrayRequest jsArrayRequest    = new JsonArrayRequest( Request.Method.POST ,htt, null, new  Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progressDialog.dismiss();
                        // Cleared before refilling, so repeated loads replace the list instead of
                        // appending duplicates.
                        baseList.clear();
                            for (int i = 0; i < response.length(); i++) {
                        // The try sits inside the loop. An object lacking any of the read keys
                        // throws JSONException and skips only that row. Rows after it are still
                        // read, and the dialog is already dismissed by then.
                        try {

                       JSONObject jsonObject=response.getJSONObject(i);
                        // Only rows with kabin "2" belong to this screen. mapintoserver writes
                        // that value when it adds a row.
                        if (jsonObject.getString("kabin").equals("2")) {
                          // The first field is a 1-based running number among the kept rows. It is
                          // taken from the size before the add, so numbers stay consecutive even
                          // when rows are skipped. The fields after it are copied as strings in
                          // the order the trailing index comments show.
                          baseList.add(new baseModel(
                                  String.valueOf(baseList.size()+1),  //0
                                  "1",                  //1
                                  jsonObject.getString("id"),                  //2
                                  jsonObject.getString("len"),     //3
                                  jsonObject.getString("omg"),    //4
                                  jsonObject.getString("height"),  //5
                                  jsonObject.getString("num"),      //6
                                  jsonObject.getString("numshelf"),       //7
                                  jsonObject.getString("doorsabt"),    //8
                                  jsonObject.getString("kind"),    //9
                                  jsonObject.getString("aplication"),//10
                                  jsonObject.getString("badane"),//11
                                  jsonObject.getString("doorsabtmat"),//12
                                  jsonObject.getString("door1"),//13
                                  jsonObject.getString("door2"),//14
                                  jsonObject.getString("door3"),//15
                                  "1"//16
                           ));
                        }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                            }

                        // A fresh adapter on the application context, wrapping the rebuilt list.
                        adapter = new wallAdapter( getApplicationContext(),      baseList);



                        recyclerView88.setAdapter(adapter);//no need setlayoutmanager
                        // With an empty list, size minus 1 is -1. max clamps it to 0 so the scroll
                        // call gets no negative position.
                        recyclerView88.smoothScrollToPosition(Math.max(baseList.size() - 1, 0));
                        adapter.notifyDataSetChanged();
                    }

                }, new  Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(wall.this,"مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید"  , Toast.LENGTH_LONG).show();

                    }
                });
                // Only enqueues the request. Getbase returns at once, and baseList changes only
                // when the response arrives.
                queue.add(jsArrayRequest);

        }


        catch (Exception e)
        {

        }
    }

    /**
     * Deletes the row at the given list position on the server, then removes it locally instead of
     * reloading. Any exception while building or queuing the request is caught and ignored.
     */
    public void basedeletfromserver(final int positionfordel)
     {


         try {
             dialog = new ProgressDialog(this);
             dialog.setMessage("لطفا منتظر بمانید.....");
             dialog.setCancelable(false);

             // The dialog is not cancelable, so the user cannot dismiss it while the delete is in
             // flight. Only the two callbacks close it.
             RequestQueue queue = ApiClient.newRequestQueue(this);
             dialog.show();

             // Any successful HTTP response counts as deleted. The response body is not inspected.
             StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp28.php"), new Response.Listener<String>() {
                 public void onResponse(String response) {


                     // Removing by index shifts later rows down by one. For example, with three
                     // rows, deleting position 0 leaves the former rows 1 and 2 at positions 0 and
                     // 1. Their stored running numbers are not recomputed until the next Getbase.
                     baseList.remove(positionfordel);

                     adapter = new wallAdapter( getApplicationContext(), baseList);

                     recyclerView88.setAdapter(adapter);
                     recyclerView88.smoothScrollToPosition(Math.max(baseList.size() - 1, 0));
                     adapter.notifyDataSetChanged();

                     dialog.dismiss();
                 }

             }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     dialog.dismiss();
                     Toast.makeText(wall.this,"مشکل ارتباط با سرور،اینترنت را چک کنید"  , Toast.LENGTH_SHORT).show();

                 }
             }) {
                 @Override
                 protected Map<String, String> getParams() {
                     Map<String, String> params = new HashMap<String, String>();
                     shPref =  getSharedPreferences("MyPref", MODE_PRIVATE);
                     params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
                     params.put("id", baseList.get(positionfordel).getId());

                     return params;
                 }
             };
             queue.add(request);


         }catch (Exception e)
         {



         }



     }

    /**
     * Sends the edited fields of the row with the given id to the update endpoint. On success it
     * reloads the whole list with Getbase, so the shown row reflects the server's stored values.
     */
    public int baseedit(final String maingroup, final String subgroup, final String id, final String lenbaser, final String omgbaser, final String hieghtbaser, final String numberbaser, final String numbershelfbaser, final String lensabtbaser, final String kindr, final String aplicationbaser, final String doorbadanematreialr, final String matreialsabtdoorr, final String door1matreialr, final String door2matreialr, final String door3matreialr, final String imagr) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();
        RequestQueue queue = ApiClient.newRequestQueue(this);

        // Unlike delete, success does not patch baseList locally. Getbase rebuilds it, and the
        // list numbering is recomputed.
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp29.php"), new Response.Listener<String>() {
            public void onResponse(String response) {

                dialog.dismiss();
                Getbase();
                checkconnect =10;
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(wall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                checkconnect =20;
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when the body is built, so the table name follows the map id stored at send
                // time, not at call time.
                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);  ;
                params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
                params.put("id",        id );
                params.put("kind",         kindr );
                // Sent as the fixed value "0", as mapintoserver also does. The aplicationbaser
                // argument is not used here.
                params.put("aplication",         "0" );
                params.put("len",         lenbaser );
                params.put("omg",         omgbaser );
                params.put("height",         hieghtbaser );
                params.put("num",         numberbaser );
                params.put("numshelf",         numbershelfbaser );
                params.put("doorsabt",         lensabtbaser );
                params.put("badane",         doorbadanematreialr );
                params.put("doorsabtmat",       matreialsabtdoorr   );
                params.put("door1",         door1matreialr );
                params.put("door2",         door2matreialr );
                params.put("door3",       door3matreialr   );

                return params;

            }
        };
        queue.add(request);
        // The request is asynchronous, so this returns before its own callbacks run. The value
        // reflects the latest earlier edit that finished: 10 after a success, 20 after an error.
        // It is still 30 if none has finished yet. For example, a first edit returns 30 even when
        // it later succeeds.
        return checkconnect;
    }

    /**
     * Adds a new row built from the form to the map's table, then reloads the list.
     */
    public void mapintoserver() {

        // The new row's id is the local time with millisecond precision: 4+2+2+2+2+2+3 = 17
        // characters. Locale.US keeps the digits unaffected by the device locale. Two inserts
        // within the same millisecond on this device get the same id.
        @SuppressLint("SimpleDateFormat") final String idst = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());



        dialog = new ProgressDialog(this);
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        dialog.show();
        RequestQueue queue = ApiClient.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp26.php"), new Response.Listener<String>() {
            // Success clears the length field and gives it focus, ready for the next cabinet. The
            // other fields keep their values for entering similar units. The list is then
            // reloaded.
            public void onResponse(String response) {

                final EditText lenbase = (EditText) findViewById(R.id.lenbase);
                lenbase.setText("");
                lenbase.requestFocus();
                dialog.dismiss();
                Getbase();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(wall.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                final Spinner kind       = (Spinner) findViewById(R.id.kind);
                final Spinner application       = (Spinner) findViewById(R.id.application);
                final EditText len       = (EditText) findViewById(R.id.lenbase);
                final EditText omg       = (EditText) findViewById(R.id.omgbase);
                final EditText height     = (EditText) findViewById(R.id.hieghtbase);
                final EditText num       = (EditText) findViewById(R.id.numberbase);
                final EditText numshelf   = (EditText) findViewById(R.id.numbershelfbase);
                final EditText doorsabt     = (EditText) findViewById(R.id.lensabtbase);
                final Spinner doorbadane       = (Spinner) findViewById(R.id.doorbadanematreial);
                final Spinner doorsabtmat       = (Spinner) findViewById(R.id.matreialsabtdoor);
                final Spinner door1       = (Spinner) findViewById(R.id.door1matreial);
                final Spinner door2       = (Spinner) findViewById(R.id.door2matreial);
                final Spinner door3       = (Spinner) findViewById(R.id.door3matreial);

                shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
                params.put("id", idst);
                // Marks the row as a wall cabinet so that Getbase's kabin filter picks it up on
                // reload.
                params.put("kabin", "2");

                // Spinner choices are sent as selected item ids in decimal, for example "6" for
                // the seventh kind. Text fields are sent exactly as typed.
                params.put("kind", String.valueOf(kind.getSelectedItemId()));
                params.put("aplication", "0");
                params.put("len", len.getText().toString());
                params.put("omg", omg.getText().toString());
                params.put("height", height.getText().toString());
                params.put("num", num.getText().toString());
                params.put("numshelf", numshelf.getText().toString());
                params.put("doorsabt", doorsabt.getText().toString());
                params.put("badane", String.valueOf(doorbadane.getSelectedItemId()));
                params.put("doorsabtmat", String.valueOf(doorsabtmat.getSelectedItemId()));
                params.put("door1", String.valueOf(door1.getSelectedItemId()));
                params.put("door2", String.valueOf(door2.getSelectedItemId()));
                params.put("door3", String.valueOf(door3.getSelectedItemId()));

                return params;
            }
        };
        queue.add(request);
     }
    /**
     * Layout button handler that checks the required fields in order: length, depth, height,
     * count, shelf count. The first empty one shows its toast and stops, so only one message
     * appears per press. Only emptiness is checked, not whether the text is numeric.
     */
    public void basebtn(View view) {

        final EditText lenbase      =(EditText)findViewById(R.id.lenbase);
        final EditText omgbase      =(EditText)findViewById(R.id.omgbase);
        final EditText hieghtbase   =(EditText)findViewById(R.id.hieghtbase);
        final EditText numberbase   =(EditText)findViewById(R.id.numberbase);
        final EditText numbershelfbase    =(EditText)findViewById(R.id.numbershelfbase);
        final EditText lensabtbase  =(EditText)findViewById(R.id.lensabtbase);
        final Spinner kind       = (Spinner) findViewById(R.id.kind);


        if (lenbase.getText().toString().isEmpty()){

            Toast.makeText(this,"طول کابینت را وارد کنید",  Toast.LENGTH_LONG).show();
            return;}

        if (omgbase.getText().toString().isEmpty()){

            Toast.makeText(this,"عمق کابینت را وارد کنید",  Toast.LENGTH_LONG).show();
            return;}

        if (hieghtbase.getText().toString().isEmpty()){

            Toast.makeText(this,"ارتفاع کابینت را وارد کنید",  Toast.LENGTH_LONG).show();
            return;}

        if (numberbase.getText().toString().isEmpty()){

            Toast.makeText(this,"تعداد کابینت را وارد کنید",  Toast.LENGTH_LONG).show();
            return;}

        if (numbershelfbase.getText().toString().isEmpty()){

            Toast.makeText(this,"تعداد  طبقات کابینت را وارد کنید",  Toast.LENGTH_LONG).show();
            return;}


        // Only kinds 6 and 7 show the fixed-door length, so only they require it. For other kinds
        // the field may be empty, hidden, and still sent as typed. Both branches end in the same
        // mapintoserver call.
        if (kind.getSelectedItemId() == 6||kind.getSelectedItemId() == 7 ){
            if (lensabtbase.getText().toString().isEmpty()){

                Toast.makeText(this,"طول درب ثابت را وارد کنید",  Toast.LENGTH_LONG).show();
                return;}



            mapintoserver();}
       else  mapintoserver();


    }




}
