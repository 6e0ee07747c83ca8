/*
 * Lists the user's cabinet orders from the server and lets the user create, edit, delete or send
 * them. onCreateView binds the four-field order form and the list; onViewCreated then calls
 * GetDatamap, which parses a JSON array into mapList and installs a fresh mapAdapter.
 * registermaptoserver posts a new order and reloads the list on success. The "idmap" key in the
 * "MyPref" preferences carries the selected order id into the edit requests and into every
 * activity the entrance methods start. The static instance points to this fragment only while its
 * view exists. creatingMap blocks list reloads while a create request is in flight.
 */
package com.example.asankabinet;

import static android.content.Context.MODE_PRIVATE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.ApiErrors;
import com.example.asankabinet.data.api.LegacyCount;
import com.example.asankabinet.ui.AppearanceUi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class map extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * New-order form inputs, bound in onCreateView and read by the add button's validation and by
     * registermaptoserver.
     */
    EditText nameprojectmap,badane,door1,door2;
    /**
     * Progress dialog of the latest list load, kept so that a newer load or onDestroyView can
     * dismiss it.
     */
    private ProgressDialog listDialog;
    /**
     * Shared tag for the list and create requests, so that cancel(mapRequestTag) drops both at
     * once; the edit, send and delete requests are not tagged.
     */
    private final Object mapRequestTag = new Object();
    /**
     * Backing list for the adapter; GetDatamap replaces its whole content on each successful load.
     */
    List<mapModel> mapList = new ArrayList<>();
    List<mapModel> filterList = new ArrayList<>();
    mapAdapter adapter;
    RecyclerView recyclerView6;
    /**
     * Points to the live fragment between onCreateView and onDestroyView; otherwise it is null.
     */
    public static map  instance;
    LayoutInflater inflater;
    /**
     * Reassigned to "MyPref" by several methods; the entrance methods use it as is, so they rely
     * on an earlier assignment, such as the one in GetDatamap during onViewCreated.
     */
    public SharedPreferences shPref;
    public SharedPreferences shPrefa;
    /**
     * Shared by the edit, send and delete flows; each new flow overwrites it, so a callback
     * dismisses whichever dialog was created last.
     */
    ProgressDialog dialog;
    /**
     * True from sending a create request until its response or error arrives; it blocks
     * resubmission and GetDatamap.
     */
    private boolean creatingMap;
    /**
     * Written by the Getnumberkabin callbacks and returned by that method.
     */
    String number = "0";        ViewGroup containerd;
    private String mParam1;
    private String mParam2;

    public map() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment map.
     */
    public static map newInstance(String param1, String param2) {
        // Arguments go into the bundle so they survive fragment recreation; onCreate reads them
        // back.
        map fragment = new map();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the order id under "idmap" first, because both the prefill request and the save
     * request read the id from there rather than taking it as an argument.
     */
    public void entrancecut2(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
 View view=LayoutInflater.from(getActivity()).inflate(R.layout.activity_map2,null);
        // Must follow the apply above, since it reads "idmap" from shPref.
        GetDataforcutvirayesh(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       builder.setView(view);
       final EditText nameprojectedit = (EditText)view.findViewById(R.id.nameprojectedit);
       final EditText badaneedit = (EditText)view.findViewById(R.id.badaneedit);
       final EditText door1edit = (EditText)view.findViewById(R.id.doo1edit);
       final EditText door2edit = (EditText)view.findViewById(R.id.doo2edit);
       Button buttoneditmap = view.findViewById(R.id.buttoneditmap);
        // Field text is read at click time, so the server receives whatever the user changed after
        // the prefill.
        buttoneditmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               registercuttoserverforedit(view,nameprojectedit.getText().toString(),badaneedit.getText().toString(),door1edit.getText().toString(),door2edit.getText().toString());

            }
        });
        builder.show();
    }
    /**
     * Posts the edited fields together with the id stored in "idmap". A trimmed reply of "1"
     * reloads the list and shows a toast; any other reply only dismisses the dialog.
     */
    public void registercuttoserverforedit(View view,String nameprojectedit,String badaneedit,String door1edit,String door2edit)
    {
         dialog = new ProgressDialog(getActivity());
        dialog.setMessage("لطفا منتظر بمانید.....");

        dialog.setCancelable(false);

        String url = ApiConfig.legacy("androidapp25.php");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops here once the fragment is detached, so GetDatamap and the toast never run
                // without an activity.
                if (!isAdded()) {
                    return;
                }
                if ("1".equals(response.trim())) {
                    GetDatamap();

                    Toast.makeText(getActivity(), "ویرایش انجام شد", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                else
                    dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                shPref = getActivity().getSharedPreferences("MyPref", MODE_PRIVATE);
                String id =shPref.getString("idmap", "");
                params.put("id", id);
                params.put("nameproject",nameprojectedit);
              params.put("badane",badaneedit);
              params.put("door1",door1edit);
              params.put("door2",door2edit);

                return params;
            }
        };
        // The request is untagged, so the cancel in onDestroyView does not reach it.
        RequestQueue queue = ApiClient.newRequestQueue(getContext());
        queue.add(request);
    }
    /**
     * Saves the id, then gathers the own mobile, a default number and a shop name from "MyPref",
     * each with the fallback shown, and stamps the current time in three formats before
     * delegating.
     */
    public void sendprojecttoserver(String id,String nameproject)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        String mobilemine=shPref.getString("mobile", "");
        String mobilepishfarz=shPref.getString("pishfarzf","09000000000");
        String shopnamef=shPref.getString("shopnamef", "فروشگاه نمونه");
        // Locale.US keeps Latin digits whatever the device locale. date1 is a 17-digit stamp
        // running from year to milliseconds.
        final String date1 = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());

        final String date2 = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        // Pattern "k:m" gives hours 1–24 and unpadded minutes, so 00:05 becomes "24:5" and 09:05
        // becomes "9:5".
        final String hourse = new SimpleDateFormat("k:m", Locale.US).format(new Date());
        sendprojjectcustomer(id,mobilemine,mobilepishfarz,shopnamef,date1,date2,hourse,nameproject);

    }
    /**
     * Posts the order summary with state "1" and kind "2". The reply is not checked: any response
     * reloads the list and opens ssend.
     */
    public void sendprojjectcustomer(String idproject,String mobilemine,String mobilepishfarz,String shopnamef,String date1,String date2,String hourse,String nameproject)
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("لطفا منتظر بمانید.....");

        dialog.setCancelable(false);


        String url = ApiConfig.legacy("androidapp15.php");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // has gone.
                dialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                GetDatamap();
                Intent intent = new Intent(getActivity(),ssend.class);
                startActivity(intent);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server id joins the project id and the default number, for example "A1" and
                // "B2" give "A1B2".
                params.put("id",idproject+mobilepishfarz);
                // Uses the same "zmap" + id table name that registermaptoserver creates and
                // deletefromserver removes.
                params.put("idprojecttable","zmap"+idproject);
                params.put("idproject",idproject);
                params.put("kind","2");
                params.put("nameproject",nameproject);
                params.put("mobilemine",mobilemine);
                params.put("mobilepishfarz",mobilepishfarz);
                params.put("shopnamef",shopnamef);
                params.put("date1",date1);
                params.put("date2",date2);
                params.put("hourse",hourse);
                params.put("state","1");

                return params;
            }
        };
        RequestQueue queue = ApiClient.newRequestQueue(getContext());
        queue.add(request);
    }

    /**
     * Fetches one order by the id in "idmap" and fills the four edit fields of the given dialog
     * view from the first array element.
     */
    private void GetDataforcutvirayesh(View view){

        new ProgressDialog(getActivity());
       dialog=new ProgressDialog(getActivity());

        dialog.setMessage("لطفا منتظر بمانید.....");

        dialog.setCancelable(false);
        RequestQueue queue = ApiClient.newRequestQueue(getActivity());
        shPrefa = getActivity().getSharedPreferences("MyPref", MODE_PRIVATE);
        String id=shPref.getString("idmap", "");
        EditText nameprojectedit = view.findViewById(R.id.nameprojectedit);
        EditText badaneedit = view.findViewById(R.id.badaneedit);
        EditText door1edit = view.findViewById(R.id.doo1edit);
        EditText door2edit = view.findViewById(R.id.doo2edit);

        // The id travels in the query string; the POST has no body.
        String url = ApiConfig.legacy("androidapp24.php") +
                "?id=" + id;
        JsonArrayRequest request=new JsonArrayRequest(Request.Method.POST, url , null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {


                try {
                    // Only the first element is used; an empty array throws JSONException here,
                    // and the fields stay empty.
                    JSONObject jsonObject=response.getJSONObject(0);
                    dialog.dismiss();
                    nameprojectedit.setText(jsonObject.getString("nameproject"));
                    badaneedit.setText(jsonObject.getString("badane"));
                    door1edit.setText(jsonObject.getString("door1"));
                    door2edit.setText(jsonObject.getString("door2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast appears, and the form stays unfilled.
                Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();

            }
        });
        queue.add(request);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values that newInstance stored.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the legacy screen is retired, an empty FrameLayout is returned and nothing is
        // bound; onViewCreated checks the same flag, so no load starts.
        if (LegacyAssembly.retired()) {
            return new FrameLayout(requireContext());
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ViewGroup inflatedLayout = (ViewGroup) inflater.inflate(R.layout.fragment_map, null);
                badane = (EditText)view.findViewById(R.id.badane);
        door1 = (EditText)view.findViewById(R.id.doo1);
        door2 = (EditText)view.findViewById(R.id.doo2);
        door2 = (EditText)view.findViewById(R.id.doo2);
        nameprojectmap = view.findViewById(R.id.nameprojectmap);

        Button syncconnectmap = view.findViewById(R.id.syncconnectmap);
        // Manual refresh of the order list.
        syncconnectmap.setOnClickListener(v -> GetDatamap());
        Button buttonoedit = view.findViewById(R.id.buttonoedit);
        buttonoedit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: name, then body, then door 1; door 2 may be empty. For body
                // and door 1, the details section is expanded first so the empty field can be
                // seen.
                if (nameprojectmap.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "نام سفارش را وارد کنید", Toast.LENGTH_LONG).show();


                } else if (badane.getText().toString().isEmpty()) {
                    AppearanceUi.expandOrderDetails(getView());
                    Toast.makeText(getActivity(), "مشخصات جنس بدنه را وارد کنید", Toast.LENGTH_LONG).show();


                } else if (door1.getText().toString().isEmpty()) {
                    AppearanceUi.expandOrderDetails(getView());
                    Toast.makeText(getActivity(), "مشخصات جنس درب 1 را وارد کنید", Toast.LENGTH_LONG).show();

                } else {
                    registermaptoserver(v);
                }
            }
        });
        // Set only after the view is built; onDestroyView clears it.
        instance = this;
         recyclerView6 = (RecyclerView) view.findViewById(R.id.recyclerview66);
        AppearanceUi.bindOrderDetails(view);
        // A span count of 1 gives a single-column vertical list.
        GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 1);
        recyclerView6.setLayoutManager(layoutManager1);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (LegacyAssembly.retired()) {
            return;
        }
        // The first load runs here because GetDatamap returns early until recyclerView6 has been
        // bound.
        GetDatamap();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending tagged list and create requests, so their callbacks do not run against a
        // destroyed view.
        if (getContext() != null) {
            ApiClient.get(requireContext()).cancel(mapRequestTag);
        }
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // With recyclerView6 null, GetDatamap and any late create callback return early; resetting
        // creatingMap lets a recreated view submit again.
        recyclerView6 = null;
        creatingMap = false;
        // Cleared only if it still points here, so that a newer fragment's registration is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }
    /**
     * Does nothing while a create is in flight or the fragment is detached, which prevents double
     * submission from repeated taps.
     */
    public void registermaptoserver(View view)
    {
        if (creatingMap || !isAdded()) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        final String mobilemine = (shPref = requireContext().getSharedPreferences("MyPref", MODE_PRIVATE))
                .getString("mobile", "");
        params.put("mobile", mobilemine);
        params.put("nameprojectmap", nameprojectmap.getText().toString().trim());
        params.put("badane", badane.getText().toString().trim());
        params.put("door1", door1.getText().toString().trim());
        params.put("door2", door2.getText().toString().trim());
        // Reuse the pending id/date while the same order is resubmitted, so retries don't create duplicates
        final String fingerprint = new TreeMap<>(params).toString();
        // A separate preferences file keeps the pending id across restarts, so a retry after the
        // app restarts still reuses it.
        final SharedPreferences pending = requireContext()
                .getSharedPreferences("map_pending_create", MODE_PRIVATE);
        String date = pending.getString("date", "");
        String projectId = pending.getString("id", "");
        // A new id is made when the input differs or no id is stored; for example, mobile "m1" and
        // stamp "S" give id "m1S" and table "zmapm1S".
        if (!fingerprint.equals(pending.getString("fingerprint", "")) || projectId.isEmpty()) {
            date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
            projectId = mobilemine + date;
            pending.edit()
                    .putString("fingerprint", fingerprint)
                    .putString("date", date)
                    .putString("id", projectId)
                    .apply();
        }
        params.put("date", date);
        params.put("id", projectId);
        params.put("tabelname", "zmap" + projectId);
        // Set before sending; both listeners reset it and re-enable the button.
        creatingMap = true;
        view.setEnabled(false);
        final String requestId = projectId;
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiConfig.legacy("androidapp21.php"),
                response -> {
                    creatingMap = false;
                    view.setEnabled(true);
                    if (!isAdded() || recyclerView6 == null) {
                        return;
                    }
                    if ("1".equals(response.trim())) {
                        // The pending entry is cleared only if it still holds this request's id,
                        // so an entry written for a different order in the meantime is kept. After
                        // clearing, the same input submitted again creates a new order.
                        if (requestId.equals(pending.getString("id", ""))) {
                            pending.edit().clear().apply();
                        }
                        AppearanceUi.collapseOrderDetails(getView());
                        Toast.makeText(requireContext(), "سفارش جدید ثبت شد", Toast.LENGTH_SHORT).show();
                        GetDatamap();
                    } else {
                        Toast.makeText(requireContext(), "ثبت سفارش تأیید نشد", Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    creatingMap = false;
                    view.setEnabled(true);
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "ثبت سفارش تأیید نشد؛ دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(mapRequestTag);
        // 20-second timeout with no automatic retries, so each tap sends at most one POST; manual
        // retries rely on the reused id.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20_000,
                0,
                1.0f));
        ApiClient.get(requireContext()).add(request);
    }

    /**
     * Queues a count query for the given table name. The callbacks write the reply, or "0" on
     * error, into number, and the method returns that field's value at the moment it is read.
     */
    public String Getnumberkabin(String tabelname)
    {
        try {
            shPref = getActivity().getSharedPreferences("MyPref", MODE_PRIVATE);
            RequestQueue queue = ApiClient.newRequestQueue(getActivity());
            String url = ApiConfig.legacy("androidapp40.php") +
                    "?tablename=" + tabelname;
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                   number=response.toString();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   number="0";

                }
            });
            queue.add(request);

        }catch (Exception ex ){}



        return number;
    }
    /**
     * Formats the kabinnumber and partnumber values through LegacyCount.display; optString passes
     * "" when a key is missing.
     */
    public String Getstrinffromjson(String number1)
    {
        return LegacyCount.display(number1);

    }
    /**
     * Returns at once while detached, before the view is bound, or while a create is in flight.
     * Otherwise it cancels earlier tagged requests and dismisses the old dialog, so only the
     * newest load updates the list.
     */
    public void GetDatamap(){
        if (!isAdded() || recyclerView6 == null || creatingMap) {
            return;
        }
        ApiClient.get(requireContext()).cancel(mapRequestTag);
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.dismiss();
        }
        // A local final dialog lets this request's callbacks dismiss their own dialog, while
        // listDialog tracks the latest one.
        final ProgressDialog dialog = new ProgressDialog(requireContext());
        listDialog = dialog;
        dialog.setMessage("در حال دریافت سفارش‌ها...");
        dialog.show();
        shPref = requireContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String mobilemine = shPref.getString("mobile", "");
        String url = ApiConfig.legacy("androidapp22.php") +
                "?mobile=" + Uri.encode(mobilemine);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, null,
                response -> {
                    // Dismissed before the isAdded check, so the dialog does not linger after
                    // detach.
                    dialog.dismiss();
                    if (!isAdded() || recyclerView6 == null) {
                        return;
                    }
                    // Parses into a temporary list first, so a missing required key aborts the
                    // whole update and the previous list stays shown. date, nameproject, id,
                    // badane, door1 and door2 are required. order_locked counts as locked only
                    // when it equals 1.
                    List<mapModel> loaded = new ArrayList<>();
                    try {
                        for (int index = 0; index < response.length(); index++) {
                            JSONObject json = response.getJSONObject(index);
                            loaded.add(new mapModel(
                                    json.getString("date"),
                                    json.getString("nameproject"),
                                    json.getString("id"),
                                    json.getString("badane"),
                                    json.getString("door1"),
                                    json.getString("door2"),
                                    Getstrinffromjson(json.optString("kabinnumber")),
                                    Getstrinffromjson(json.optString("partnumber")),
                                    json.optInt("order_locked", 0) == 1));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(requireContext(), "اطلاعات سفارش‌ها کامل دریافت نشد", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mapList.clear();
                    mapList.addAll(loaded);
                    // A new adapter is made on every load instead of notifying the existing one.
                    adapter = new mapAdapter(requireContext(), mapList);
                    recyclerView6.setAdapter(adapter);
                    // After a refresh, the start instance, if one exists, is asked to update its
                    // count.
                    if (start.getInstance() != null) {
                        start.getInstance().Getrecivenumber();
                    }
                },
                error -> {
                    dialog.dismiss();
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "دریافت سفارش‌ها انجام نشد", Toast.LENGTH_LONG).show();
                    }
                });
        request.setTag(mapRequestTag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20_000,
                0,
                1.0f));
        ApiClient.get(requireContext()).add(request);
    }

    /**
     * Asks for confirmation first; the negative button runs the deletion and the positive one only
     * closes the dialog.
     */
    public void deletefromserver(String idd)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage("از حذف سفارش مطمئن هستید؟");
        builder.setCancelable(true);
        builder.setNegativeButton("بله",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("لطفا منتظر بمانید.....");

                dialog.setCancelable(false);
                String url = ApiConfig.legacy("androidapp23.php");
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    // The reply is not checked: any response reloads the list and refreshes the
                    // start count.
                    @Override
                    public void onResponse(String response) {
                        GetDatamap();
                        if (start.getInstance() != null) {
                            start.getInstance().Getrecivenumber();
                        }
                        dialog.dismiss();
                        dialogInterface.cancel();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();


                    }
                }) {
                    @Nullable
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Removes the order by id and its "zmap" + id table, matching the name
                        // used at creation.
                        params.put("tabelname", "zmap" + idd);
                        params.put("id", idd);

                        return params;
                    }
                };
                RequestQueue queue = ApiClient.newRequestQueue(getContext());
                queue.add(request);

            }});
        builder.setPositiveButton("نه",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }});

        AlertDialog alertDialog=builder.create();
        alertDialog.show();

    }
    /**
     * Returns null whenever no fragment view exists.
     */
    public static map getInstance() {
        return instance;
    }
    /**
     * The target activity receives the order only through "idmap"; the intent carries no extras.
     * The same pattern repeats in each entrance method below.
     */
    public void baseentrance(String id)
    {
        // Relies on shPref being set, which GetDatamap does during onViewCreated.
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),base.class);
        startActivity(intent);
    }

    public void wallentrance(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),wall.class);
        startActivity(intent);
    }
    public void dbaseentrance(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),dbase.class);
        startActivity(intent);
    }
    public void tallentrance(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),tall.class);
        startActivity(intent);
    }
    public void dtallentrance(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),dtall.class);
        startActivity(intent);
    }
    public void konjientrance(String id)
    {
        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),konji.class);
        startActivity(intent);
    }
    /**
     * Same as the other entrance methods, but opens mappart.
     */
    public void partmapentrance(String id)
    {

        SharedPreferences.Editor edit = shPref.edit();
        edit.putString("idmap",id);
        edit.apply();
        Intent intent = new Intent(getActivity(),mappart.class);
        startActivity(intent);
    }
}
