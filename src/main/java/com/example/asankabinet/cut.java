/*
 * Runs a screen where a user creates orders made of sheet, edge and detail text plus a chosen
 * sheet size, sheet thickness, edge thickness and option, lists that user's orders from the
 * server, and opens edit, delete, part and send flows for one order. Every server call is a Volley
 * POST to an ApiConfig.legacy endpoint. After a change, the list is refreshed through GetData,
 * which rebuilds a cutAdapter from the returned JSON array. The flows share the selected order id
 * through the "idcut" key in the "MyPref" preferences, so it must be written before the dialog,
 * activity or request that reads it. Order creation keeps one pending id in a separate preferences
 * file, so submitting the same fields again reuses that id.
 */
package com.example.asankabinet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.example.asankabinet.ui.AppearanceUi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the create-form views bound in onCreateView, the order list, and a static pointer to the
 * fragment whose view was created most recently.
 */
public class cut extends Fragment {
    /**
     * Bound in onCreateView and read, trimmed, by registercuttoserver when an order is submitted.
     */
    EditText nameeproject;
    EditText sheet;
    EditText edge;
    EditText detail;
    /**
     * Main-form spinners whose adapters come from the arrays below, so each selected item's text
     * is one of those array strings.
     */
    Spinner dimansionsheeta;
    Spinner ticknesssheeta;
    Spinner ticknessedgea;
    Spinner fereza;
    Spinner raha;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onCreateView and cleared in onDestroyView only while it still points to this
     * fragment, so getInstance returns null once no view is alive.
     */
    public static cut instance;
    public static cut getInstance(){
        return instance;
    }
    /**
     * Shared by the edit, send, delete and create flows; each flow assigns a new dialog here,
     * replacing whatever the previous flow stored.
     */
    ProgressDialog dialog;
    /**
     * Captured in onAttach so onDestroyView can reach the request client without calling
     * requireContext.
     */
    Context mContext;
    String number;

    RecyclerView recyclerView;


    /**
     * The position of each entry is its spinner index. GetDataforcutvirayesh maps server strings
     * to these positions by hand, so reordering or adding entries must be matched there.
     */
    String [] dimansionsheet = new String[] {
            "366*183", "280*122","366*210", "280*210","244*122","280*183","244*183", "244*210"
    };
    /**
     * Indices 0 to 3 here match the positions GetDataforcutvirayesh assigns to "16mm", "3mm",
     * "20mm" and "25mm".
     */
    String [] thicknesssheet = new String[] {
            "16mm", "3mm","20mm", "25mm"
    };
    /**
     * "2mm" is index 0 and "1mm" is index 1, which is the mapping the edit form uses.
     */
    String [] ticknessedge = new String[] {

            "2mm", "1mm"
    };
    /**
     * The edit form compares the stored server value against these exact strings to pick index 0
     * or 1.
     */
    String [] pishferez = new String[] {
            "انجام شود", "انجام نشود"
    };

    String [] rah = new String[] {
            "درنظر گرفته شود", "درنظر گرفته نشود"
    };


    /**
     * Relies on shPref already being assigned; GetData assigns it whenever it runs with a view.
     * Records the order id under "idcut", then gathers the sender's details and timestamps for
     * sendprojjectcustomer.
     */
    public void sendprojecttoserver(String idProject, String nameProject){
        SharedPreferences.Editor userEditor = shPref.edit();
        userEditor.putString("idcut", idProject );
        userEditor.apply();
        // Falls back to the fixed defaults shown here when the matching keys have never been
        // saved.
        final String mobilemine = shPref.getString("mobile", "");
        final String mobilepishfarz = shPref.getString("pishfarzf", "09000000000");
        final String shopnamef = shPref.getString("shopnamef", "فروشگاه نمونه");
        // A 17-digit timestamp down to milliseconds. It is sent as date1 and also forms the tail
        // of the composite id.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        Date Mydate = new Date();
        final String date1 = dateFormat.format(Mydate);
        DateFormat dateFormat20 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date Mydate20 = new Date();
        final String date2 = dateFormat20.format(Mydate20);
        // Pattern "k:m" gives the hour in the range 1 to 24 and the minute without padding, so
        // 09:05 becomes "9:5" and the midnight hour prints as 24.
        DateFormat dateFormat2 = new SimpleDateFormat("k:m", Locale.US);
        Date Mydate2 = new Date();
        final String hourse = dateFormat2.format(Mydate2);
        sendprojjectcustomer(idProject,mobilemine,mobilepishfarz, shopnamef, date1, date2, hourse, nameProject);
    }
    /**
     * Posts one order to the send endpoint. On success it refreshes the list and opens ssend; on
     * failure it only shows a toast.
     */
    public void sendprojjectcustomer(final String idproject, final String mobilemine, final String mobilepishfarz, final String shopnamef, final String date1, final String date2, final String hourse, final String nameproject){

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        RequestQueue queue = ApiClient.newRequestQueue(getContext());
        StringRequest sendprojecttocustomer = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp15.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not checked: any successful HTTP reply counts as
                        // success, refreshes the list and starts ssend.
                        dialog.dismiss();
                        GetData();
                        Intent intent = new Intent(getActivity(), ssend.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dialog.dismiss();
                        // Shows the text that ApiErrors.message produces for the Volley error.
                        Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Joins the order id, the default mobile and the millisecond timestamp. For
                // example, order "A" sent with the default mobile gives "A09000000000" followed by
                // the 17 timestamp digits.
                params.put("id", idproject+mobilepishfarz+date1);
                // Uses the same "zpart" + id name that registercuttoserver sends as tabelname and
                // that deletefromserver deletes.
                params.put("idprojecttable", "zpart"+idproject);
                params.put("idproject", idproject);
                params.put("kind", "1");
                params.put("nameproject", nameproject);
                params.put("mobilemine", mobilemine);
                params.put("mobilepishfarz", mobilepishfarz);
                params.put("shopnamef", shopnamef);
                params.put("date1", date1);
                params.put("date2", date2);
                params.put("hourse", hourse);
                params.put("state", "1");
                return params;

            }
        };
        // DefaultRetryPolicy takes a 20 000 ms timeout, 0 retries and a backoff multiplier of 1.0,
        // so Volley sends this POST once and never repeats it.
        sendprojecttocustomer.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        queue.add(sendprojecttocustomer);
    }

    /**
     * Opens an edit dialog for one order: it stores the id, starts loading the current values into
     * the dialog, and wires the save button to registercuttoserverforedit.
     */
    public void entrancecut2(String idcutfragment){

        // Must come before GetDataforcutvirayesh, which reads "idcut" from shPref to build its
        // request URL.
        SharedPreferences.Editor userEditor = shPref.edit();
        userEditor.putString("idcut", idcutfragment );
        userEditor.apply();



        // Inflated with no parent because the view is handed to the AlertDialog builder below.
        final View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.activity_cut2, null);


        // Only queues the load. The spinner selections it sets later depend on the adapters
        // assigned below being in place when the response arrives.
        GetDataforcutvirayesh(dialogview);

        // Uses the same arrays as the main form, so the indices GetDataforcutvirayesh picks line
        // up with these adapters.
        Spinner spindimansioncutedit =  (Spinner) dialogview.findViewById(R.id.dimansionsheeta);
        ArrayAdapter<String> adapterdimansioncutedit= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,dimansionsheet);
        adapterdimansioncutedit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spindimansioncutedit.setAdapter(adapterdimansioncutedit);

        Spinner spinthicknesseditcut = (Spinner) dialogview.findViewById(R.id.ticknesssheeta);
        ArrayAdapter<String> adapterthicknesseditcut= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,thicknesssheet);
        adapterthicknesseditcut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinthicknesseditcut.setAdapter(adapterthicknesseditcut);

        Spinner spinedgetickness = (Spinner) dialogview.findViewById(R.id.ticknessedgea);
        ArrayAdapter<String> adaptereditcedgeticknesscut= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,ticknessedge);
        adaptereditcedgeticknesscut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinedgetickness.setAdapter(adaptereditcedgeticknesscut);


        Spinner pishfereza = (Spinner) dialogview.findViewById(R.id.pishfereza);
        ArrayAdapter<String> adapterpishfereza= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,pishferez);
        adapterpishfereza.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pishfereza.setAdapter(adapterpishfereza);



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogview);

        final EditText nameprojectedit = dialogview.findViewById(R.id.nameprojecta);
        final EditText sheeta = dialogview.findViewById(R.id.sheeta);
        final EditText edgea = dialogview.findViewById(R.id.edgea);
        final EditText detaila = dialogview.findViewById(R.id.detaila);
        // The same spinners are looked up again as final locals so the click listener can read
        // their selections at click time.
        final Spinner dimansionsheeta = dialogview.findViewById(R.id.dimansionsheeta);
        final Spinner ticknesssheeta = dialogview.findViewById(R.id.ticknesssheeta);
        final Spinner ticknessedgea = dialogview.findViewById(R.id.ticknessedgea);

        final Spinner pishferza = dialogview.findViewById(R.id.pishfereza);
        Button buttoneditcut = dialogview.findViewById(R.id.buttoneditcut);
        buttoneditcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the dialog's current text and spinner selections at the moment of the
                // click, so edits made after loading are the ones sent.
                registercuttoserverforedit(view,nameprojectedit.getText().toString(), sheeta.getText().toString(),edgea.getText().toString(),detaila.getText().toString(), dimansionsheeta.getSelectedItem().toString(),ticknesssheeta.getSelectedItem().toString(), ticknessedgea.getSelectedItem().toString(), pishferza.getSelectedItem().toString());
                // Runs immediately after the edit request is queued and does not wait for its
                // response.
                GetData();


            }
        });

        builder.show();

    }
    /**
     * Posts edited order fields. The order id is not a parameter; getParams reads it from "idcut"
     * when the request body is built.
     */
    public void registercuttoserverforedit(View view,final String namep, final String sheeta, final String edgea, final String detaila,final String dimansionshta, final String ticsheet, final String tedge, final String fferz){

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);

        RequestQueue queue = ApiClient.newRequestQueue(getContext());

        StringRequest registercuttoserver = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp8.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(getActivity(), "ویرایش انجام شد", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Reassigns shPref and reads "idcut" at send time, so the request targets whatever
                // id was stored last.
                shPref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                params.put("id", shPref.getString("idcut", ""));
                params.put("nameproject", namep);
                params.put("sheet", sheeta);
                params.put("edge", edgea);
                params.put("detail", detaila);
                // The unit is fixed to "cm", matching the value registercuttoserver sends on
                // create.
                params.put("sheet_unit", "cm");
                params.put("dimansionsheet", dimansionshta);
                params.put("ticknesssheet", ticsheet);
                params.put("ticknessedge", tedge);
                params.put("ferez", fferz);

                return params;
            }
        };
        // This request carries no tag, so the cancellation in onDestroyView does not cover it.
        queue.add(registercuttoserver);

    }

    /**
     * Points at the "MyPref" file. GetData, registercuttoserver and registercuttoserverforedit
     * assign it, and the other flows read it.
     */
    public SharedPreferences shPref;
    /**
     * Assigned in GetDataforcutvirayesh; the id there is still read through shPref.
     */
    public SharedPreferences shPrefa;


    /**
     * Stores the chosen order id under the same "idcut" key the other flows use, then starts
     * cutpart.
     */
    public void cutpartentrance(String idcutfragment){


        SharedPreferences.Editor userEditor = shPref.edit();
        userEditor.putString("idcut", idcutfragment );
        userEditor.apply();



        Intent intent = new Intent(getActivity(), cutpart.class);
        startActivity(intent);

    }

    /**
     * Replaced with a new instance on every successful GetData; the search watcher filters
     * whichever instance is current.
     */
    cutAdapter adapter;
    /**
     * Reused across loads: GetData clears it and refills it, then passes this same list to the new
     * adapter.
     */
    List<cutModel> postList = new ArrayList<>();
    LayoutInflater inflater;
    ViewGroup containerd;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * A separate preferences file that holds at most one pending create: its field fingerprint,
     * its id and its timestamp.
     */
    private static final String CREATE_STATE_PREFS = "cut_create_state";
    private static final String KEY_PENDING_FINGERPRINT = "pending_project_fingerprint";
    private static final String KEY_PENDING_ID = "pending_project_id";
    private static final String KEY_PENDING_DATE = "pending_project_date";
    /**
     * Tags that let onDestroyView and GetData cancel the list load and the create request as
     * groups.
     */
    private final Object projectRequestTag = new Object();
    private final Object createRequestTag = new Object();
    private ProgressDialog projectLoading;
    private Button createProjectButton;
    /**
     * Blocks a second create while one is in flight; it is reset by both create listeners and by
     * onDestroyView.
     */
    private boolean isCreatingProject = false;

    public cut() {
        // Required empty public constructor
    }

    /**
     * Puts the two strings into the fragment arguments, which onCreate copies into mParam1 and
     * mParam2.
     */
    public static cut newInstance(String param1, String param2) {
        cut fragment = new cut();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Loads the list once the view exists; recyclerView is already bound by onCreateView, so
     * GetData's guard passes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GetData();
    }

    /**
     * Cancels both tagged request groups and drops view references. Later callbacks then see a
     * null recyclerView or button and skip their view work.
     */
    @Override
    public void onDestroyView() {
        if (mContext != null) {
            ApiClient.get(mContext).cancel(projectRequestTag);
            ApiClient.get(mContext).cancel(createRequestTag);
        }
        dismissProjectLoading();
        recyclerView = null;
        createProjectButton = null;
        // Reset so the button on the next created view is not left blocked by a create that was
        // cancelled.
        isCreatingProject = false;
        // Only clears the static pointer when no newer fragment has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    /**
     * Creates an order. The button is disabled and the flag set first, so repeated taps cannot
     * queue a second create before this one finishes.
     */
    public void registercuttoserver(View view){
        if (isCreatingProject) {
            return;
        }
        isCreatingProject = true;
        if (createProjectButton != null) {
            createProjectButton.setEnabled(false);
        }

     dialog = new ProgressDialog(getActivity());
     dialog.setMessage("لطفا منتظر بمانید.....");
     dialog.setCancelable(false);
     dialog.show();
        // Uses requireActivity here because every value below is read synchronously while the
        // fragment is attached.
        shPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        final String mobile = shPref.getString("mobile", "").trim();
        final String name = nameeproject.getText().toString().trim();
        final String sheetValue = sheet.getText().toString().trim();
        final String edgeValue = edge.getText().toString().trim();
        final String detailValue = detail.getText().toString().trim();
        final String dimensionValue = dimansionsheeta.getSelectedItem().toString().trim();
        final String sheetThickness = ticknesssheeta.getSelectedItem().toString().trim();
        final String edgeThickness = ticknessedgea.getSelectedItem().toString().trim();
        final String ferezValue = fereza.getSelectedItem().toString().trim();
        // The rah field is always sent as an empty string.
        final String rahValue = "";

        // Reuse the pending id while the same order is resubmitted, so a retry does not create a duplicate
        final String createFingerprint = buildCreateFingerprint(mobile, name, sheetValue, edgeValue, detailValue,
                dimensionValue, sheetThickness, edgeThickness, ferezValue);
        final SharedPreferences createPrefs = requireContext().getSharedPreferences(CREATE_STATE_PREFS, Context.MODE_PRIVATE);
        // projectId here holds the stored fingerprint and projectDate holds the stored order id.
        String projectId = createPrefs.getString(KEY_PENDING_FINGERPRINT, "");
        String projectDate = createPrefs.getString(KEY_PENDING_ID, "");
        String localDate = createPrefs.getString(KEY_PENDING_DATE, "");
        // A new id is made unless the stored fingerprint matches and both the stored id and
        // timestamp are non-empty. Editing any field, or a cleared pending state, starts a fresh
        // order.
        if (!createFingerprint.equals(projectId) || projectDate.isEmpty() || localDate.isEmpty()) {
            // The new id is the mobile followed by the 17-digit timestamp, so one user's ids
            // differ by creation time down to the millisecond.
            localDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
            projectDate = mobile + localDate;
            createPrefs.edit()
                    .putString(KEY_PENDING_FINGERPRINT, createFingerprint)
                    .putString(KEY_PENDING_ID, projectDate)
                    .putString(KEY_PENDING_DATE, localDate)
                    .apply();
        }
        final String idproject = projectDate;
        final String date1 = localDate;


        StringRequest registercuttoserver = new StringRequest(Request.Method.POST, ApiConfig.legacy("androidapp4.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners restore the flag and the button; the null check covers
                        // the button cleared by onDestroyView.
                        isCreatingProject = false;
                        if (createProjectButton != null) {
                            createProjectButton.setEnabled(true);
                        }
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // Only a trimmed body of exactly "1" counts as created; anything else,
                        // including null, takes the failure branch.
                        if ("1".equals(response == null ? "" : response.trim())) {
                            // Clears the pending state only for the id this request used, so a
                            // pending create for different fields is kept.
                            clearPendingCreate(idproject);
                            if (isAdded()) {
                                AppearanceUi.collapseOrderDetails(getView());
                                Toast.makeText(requireContext(), "سفارش جدید ثبت شد", Toast.LENGTH_SHORT).show();
                                GetData();
                            }
                        } else if (isAdded()) {
                            Toast.makeText(requireContext(), "ثبت سفارش انجام نشد", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isCreatingProject = false;
                        if (createProjectButton != null) {
                            createProjectButton.setEnabled(true);
                        }
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (isAdded()) {
                            Toast.makeText(requireContext(), ApiErrors.message(error), Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The "zpart" + id name is the same value sendprojjectcustomer and
                // deletefromserver send for this order.
                params.put("tabelname", "zpart" + idproject);
                params.put("id", idproject);
                params.put("mobile", mobile);
                params.put("date", date1);
                params.put("nameproject", name);
                params.put("sheet", sheetValue);
                params.put("edge", edgeValue);
                params.put("detail", detailValue);
                params.put("sheet_unit", "cm");
                params.put("dimansionsheet", dimensionValue);
                params.put("ticknesssheet", sheetThickness);
                params.put("ticknessedge", edgeThickness);
                params.put("ferez", ferezValue);
                params.put("rah", rahValue);
                // The request key is the same id, which stays stable across resubmits of the same
                // fields.
                params.put("request_key", idproject);

                return params;
            }
        };
        registercuttoserver.setTag(createRequestTag);
        // Zero retries means Volley never repeats the POST on its own; any repeat comes from the
        // user and reuses the pending id.
        registercuttoserver.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        // Goes through the shared ApiClient rather than a new queue, so the createRequestTag
        // cancellation in onDestroyView applies.
        ApiClient.get(requireContext()).add(registercuttoserver);


    }

    private String buildCreateFingerprint(String mobile, String name, String sheet, String edge, String detail,
                                          String dimension, String sheetThickness, String edgeThickness, String ferez) {
        return mobile + "\u001F" + name + "\u001F" + sheet + "\u001F" + edge + "\u001F" + detail + "\u001F"
                + dimension + "\u001F" + sheetThickness + "\u001F" + edgeThickness + "\u001F" + ferez;
    }

    /**
     * Removes all three pending keys together, and only when the stored id still equals projectId;
     * if the fragment is detached it does nothing.
     */
    private void clearPendingCreate(String projectId) {
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = requireContext().getSharedPreferences(CREATE_STATE_PREFS, Context.MODE_PRIVATE);
        if (projectId.equals(prefs.getString(KEY_PENDING_ID, ""))) {
            prefs.edit()
                    .remove(KEY_PENDING_FINGERPRINT)
                    .remove(KEY_PENDING_ID)
                    .remove(KEY_PENDING_DATE)
                    .apply();
        }
    }
    List<cutModel> filterList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    /**
     * Asks for confirmation, then posts the delete and refreshes the list on success.
     */
    public void deletefromserver( String idd){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("از حذف سفارش مطمئن هستید؟");
        builder.setCancelable(true);
        // The negative button runs the delete; the positive button only closes the dialog.
        builder.setNegativeButton(
                "بله",
                (dialogInterface, id) -> {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("لطفا منتظر بمانید.....");
                    dialog.setCancelable(false);


                    // Creates a new queue for this one delete rather than using the shared client,
                    // so the request has no tag.
                    RequestQueue queueddelezpart = ApiClient.newRequestQueue(getContext());

                    StringRequest deletprocess =
                            new StringRequest(
                                    Request.Method.POST,
                                    ApiConfig.legacy("androidapp6.php"),
                                    response -> {
                                        // The response body is not inspected; any successful reply
                                        // refreshes the list.
                                        GetData();
                                        dialog.dismiss();
                                        dialogInterface.cancel() ;
                                    },
                                    error -> {
                                        dialog.dismiss();
                                        Toast.makeText(
                                                getActivity(),
                                                ApiErrors.message(error),
                                                Toast.LENGTH_LONG).show();

                                    }) {
                                @Override
                                protected Map<String, String> getParams() {

                                    Map<String, String> params = new HashMap<>();
                                    // Uses the same "zpart" + id name the create request sends as
                                    // tabelname.
                                    params.put("tabelname", "zpart"+idd);
                                    params.put("id", idd);
                                    return params;
                                }
                            };
                    queueddelezpart.add(deletprocess);
                });

        builder.setPositiveButton(
                "نه",
                (dialog, id) -> dialog.cancel());

        // This local dialog is separate from the progress dialog field of the same name that the
        // delete callbacks use.
        AlertDialog dialog = builder.create();

        dialog.show();



    }
    /**
     * Binds the create form, the list and the search box. Order creation is reached only through
     * the button handler below.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_cut, container, false);
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_cut, null);

        nameeproject = view.findViewById(R.id.nameproject);
        sheet = view.findViewById(R.id.sheet);
        edge = view.findViewById(R.id.edge);
        detail = view.findViewById(R.id.detail);
        dimansionsheeta = view.findViewById(R.id.dimansionsheet);
        ticknesssheeta = view.findViewById(R.id.ticknesssheet);
        ticknessedgea = view.findViewById(R.id.ticknessedge);

        fereza = view.findViewById(R.id.pishferez);

        // Set here rather than in onCreate, so getInstance only returns a fragment that has a
        // view; onDestroyView clears it again.
        instance = this;

        Button btnsyncconnectdown = view.findViewById(R.id.syncconnect);
        btnsyncconnectdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetData();

            }
        });
        createProjectButton = view.findViewById(R.id.button);
        createProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: name, sheet, then edge. Only the first empty field is
                // reported, and detail may stay empty.
                if (nameeproject.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), "نام سفارش را وارد کنید", Toast.LENGTH_LONG).show();

                }
                else if (sheet.getText().toString().isEmpty()){
                    // Expands the details section so the missing field is visible before the toast
                    // is shown.
                    AppearanceUi.expandOrderDetails(getView());
                    Toast.makeText(getActivity(), "مشخصات ورق را وارد کنید", Toast.LENGTH_LONG).show();
                }
                else if (edge.getText().toString().isEmpty()){
                    AppearanceUi.expandOrderDetails(getView());
                    Toast.makeText(getActivity(), "مشخصات نوار را وارد کنید", Toast.LENGTH_LONG).show();

                }
                else {
                    registercuttoserver(view);

                }


            }
        });


        // These adapters are set after the form fields are bound; registercuttoserver reads
        // getSelectedItem, which needs an adapter with items.
        Spinner spindimansioncut =  view.findViewById(R.id.dimansionsheet);
        ArrayAdapter<String> adapterdimansioncut= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,dimansionsheet);
        adapterdimansioncut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spindimansioncut.setAdapter(adapterdimansioncut);

        Spinner spinthicknesscut = view.findViewById(R.id.ticknesssheet);
        ArrayAdapter<String> adapterthicknesscut= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,thicknesssheet);
        adapterthicknesscut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinthicknesscut.setAdapter(adapterthicknesscut);

        Spinner spinedgeticknesscut = view.findViewById(R.id.ticknessedge);
        ArrayAdapter<String> adaptedgeticknesscut= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,ticknessedge);
        adaptedgeticknesscut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinedgeticknesscut.setAdapter(adaptedgeticknesscut);


        Spinner pishfereza = view.findViewById(R.id.pishferez);
        ArrayAdapter<String> adapterpishfereza= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,pishferez);
        adapterpishfereza.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pishfereza.setAdapter(adapterpishfereza);

        recyclerView = view.findViewById(R.id.recyclerview);
        // Lets AppearanceUi set up the details section before the expand and collapse calls
        // elsewhere in this class use it.
        AppearanceUi.bindOrderDetails(view);
        EditText orderSearch = view.findViewById(R.id.appearance_order_search);
        View orderSearchToggle = view.findViewById(R.id.appearance_order_search_toggle);
        orderSearchToggle.setOnClickListener(button -> {
            // Toggles visibility. Hiding clears the text, which fires onTextChanged with "" and
            // resets the filter.
            boolean visible = orderSearch.getVisibility() != View.VISIBLE;
            orderSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                orderSearch.setText("");
                orderSearch.clearFocus();
            }
        });
        orderSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first load finishes. GetData applies the current
                // search text to each new adapter, so no query is lost.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // A one-column grid, which lays the orders out as a single list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));



        return view;

    }

    /**
     * Turns a count reply into a whole-number string and returns "0" for null, empty or
     * unparseable input. It accepts either an array whose first object has "tt" or a bare number.
     */
    public String Getstrinffromjson(String response) {
        try {
            if (response == null) {
                return "0";
            }
            String trimmedResponse = response.trim();
            if (trimmedResponse.isEmpty()) {
                return "0";
            }
            try {
                // A bare number such as "100" is not a JSON array, so it throws here and is parsed
                // below instead.
                JSONArray jsonArray = new JSONArray(trimmedResponse);
                JSONObject firstItem = jsonArray.optJSONObject(0);
                // For "[]" the first object is null, so the text falls through to BigDecimal,
                // throws, and the method returns "0".
                if (firstItem != null) {
                    String value = firstItem.optString("tt", "0").trim();
                    if (value.isEmpty() || "null".equalsIgnoreCase(value)) {
                        return "0";
                    }
                    // "12.50" strips to 12.5 with scale 1 and rounds half up to "13". "1.2E+3"
                    // strips to scale -2 and prints as "1200".
                    BigDecimal decimal = new BigDecimal(value).stripTrailingZeros();
                    if (decimal.scale() <= 0) {
                        return decimal.toPlainString();
                    }
                    return String.valueOf(decimal.setScale(0, RoundingMode.HALF_UP).longValue());
                }
            } catch (org.json.JSONException ignored) {
                // The endpoint can return either a JSON array or the number directly.
            }
            // Also reached when the array's first element is not an object; such text fails
            // BigDecimal and returns "0".
            BigDecimal decimal = new BigDecimal(trimmedResponse).stripTrailingZeros();
            if (decimal.scale() <= 0) {
                return decimal.toPlainString();
            }
            return String.valueOf(decimal.setScale(0, RoundingMode.HALF_UP).longValue());
        } catch (Exception e) {
            return "0";
        }
    }
    /**
     * Fills the edit dialog for the order stored under "idcut". It reads only the first object of
     * the reply and maps the stored strings to spinner positions.
     */
    private void GetDataforcutvirayesh(View view){


        new ProgressDialog(getActivity());
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("لطفا منتظر بمانید.....");
        dialog.setCancelable(false);
        RequestQueue queueed = ApiClient.newRequestQueue(getActivity());
        shPrefa = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Read when the request is built, so entrancecut2 must store the id before calling this.
        final String idcutpedit = shPref.getString("idcut", "" );


        final EditText shownamefuser =  (EditText) view.findViewById(R.id.nameprojecta);
        final EditText postconstname =  (EditText)view.findViewById(R.id.sheeta);
        final EditText namefarj =  (EditText)view.findViewById(R.id.edgea);
        final EditText tlg =  (EditText)view.findViewById(R.id.detaila);
        final Spinner spinoptioncutedit =  (Spinner) view.findViewById(R.id.dimansionsheeta);
        final Spinner spinthicknesseditcut = (Spinner) view.findViewById(R.id.ticknesssheeta);
        final Spinner spinedgeticknesseditcut = (Spinner) view.findViewById(R.id.ticknessedgea);

        final Spinner spinpishfereza = (Spinner) view.findViewById(R.id.pishfereza);


        // The id travels in the query string while the request is a POST with a null body.
        String urlmixcuta = ApiConfig.legacy("androidapp7.php")+"?id="+idcutpedit;

        final JsonArrayRequest jsonarray7 = new JsonArrayRequest(Request.Method.POST, urlmixcuta, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Only element 0 is used; an empty array throws JSONException and goes
                            // to the catch below.
                            JSONObject jsonobject = response.getJSONObject(0);

                            dialog.dismiss();
                            String projectName = jsonobject.getString("nameproject");
                            shownamefuser.setText(projectName);
                            String sheetValue = jsonobject.getString("sheet");
                            postconstname.setText(sheetValue);
                            String edgeValue = jsonobject.getString("edge");
                            namefarj.setText(edgeValue);
                            String detailValue = jsonobject.getString("detail");
                            tlg.setText(detailValue);





                            Integer positiondimansionsheeta = 15;
                            String countdimansionsheeta = jsonobject.getString("dimansionsheet").toString().trim();
                            // Each matched string gets its index in dimansionsheet; for example,
                            // "244*122" selects position 4.
                            if(countdimansionsheeta.equals("366*183")){
                                positiondimansionsheeta = 0;
                            }
                            else if(countdimansionsheeta.equals("280*122")){
                                positiondimansionsheeta = 1;
                            }
                            else if(countdimansionsheeta.equals("366*210")){
                                positiondimansionsheeta = 2;
                            }
                            else if(countdimansionsheeta.equals("280*210")){
                                positiondimansionsheeta = 3;
                            }
                            else if(countdimansionsheeta.equals("244*122")){
                                positiondimansionsheeta = 4;
                            }
                            else if(countdimansionsheeta.equals("280*183")){
                                positiondimansionsheeta = 5;
                            }
                            else if(countdimansionsheeta.equals("244*183")){
                                positiondimansionsheeta = 6;
                            }
                            else if(countdimansionsheeta.equals("244*210")){
                                positiondimansionsheeta = 7;
                            }

                            // An unmatched thickness keeps 1, the "3mm" slot; the edge and option
                            // lookups below default to 1 the same way.
                            Integer positionticknesssheet = 1;

                            String countticknesssheeta = jsonobject.getString("ticknesssheet").toString().trim();

                            if(countticknesssheeta.equals("16mm")){
                                positionticknesssheet = 0;
                            }
                            else if(countticknesssheeta.equals("3mm")){
                                positionticknesssheet = 1;
                            }
                            else if(countticknesssheeta.equals("20mm")){
                                positionticknesssheet = 2;
                            }
                            else if(countticknesssheeta.equals("25mm")){
                                positionticknesssheet = 3;
                            }

                            Integer positionticknessedge = 1;

                            String countticknessedge = jsonobject.getString("ticknessedge").toString().trim();
                            if(countticknessedge.equals("2mm")){
                                positionticknessedge = 0;
                            }
                            else if(countticknessedge.equals("1mm")){
                                positionticknessedge = 1;
                            }


                            Integer positiruferez = 1;

                            String countruferez = jsonobject.getString("ferez").toString().trim();
                            // Compares against the two pishferez strings exactly, so a stored
                            // value with different spelling falls back to index 1.
                            if(countruferez.equals("انجام شود")){
                                positiruferez = 0;
                            }
                            else if(countruferez.equals("انجام نشود")){
                                positiruferez = 1;
                            }





                            // Selections are applied last, after all four lookups succeed, so a
                            // missing key leaves the spinners unchanged.
                            spinoptioncutedit.setSelection(positiondimansionsheeta);
                            spinthicknesseditcut.setSelection(positionticknesssheet);
                            spinedgeticknesseditcut.setSelection(positionticknessedge);
                            spinpishfereza.setSelection(positiruferez);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {

                Toast.makeText(getActivity(), ApiErrors.message(error), Toast.LENGTH_LONG).show();

            }
        }) ;

        queueed.add(jsonarray7);

    }
    /**
     * Reloads this user's orders into the list. It does nothing without an attached fragment, a
     * view and a bound recyclerView.
     */
    public void GetData(){
        if (!isAdded() || getView() == null || recyclerView == null) {
            return;
        }
        ApiClient client = ApiClient.get(requireContext());
        // Cancels any earlier list load first, so only the latest response can rebuild the
        // adapter.
        client.cancel(projectRequestTag);
        // Closes a loader left over from a cancelled load before a new one is created, so at most
        // one stays referenced.
        dismissProjectLoading();
        projectLoading = new ProgressDialog(requireActivity());
        projectLoading.setMessage("لطفا منتظر بمانید.....");
        projectLoading.show();

        shPref = requireContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String mobile = shPref.getString("mobile", "");
        // The mobile goes in the query string; with no saved mobile the value is empty.
        String url5 = ApiConfig.legacy("androidapp5.php") + "?mobile=" + mobile;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.POST,
                url5,
                null,
                response -> {
                    // The view may have been destroyed while the request was in flight, so the
                    // callback checks again before touching it.
                    if (!isAdded() || getView() == null || recyclerView == null) {
                        return;
                    }
                    dismissProjectLoading();

                    postList.clear();
                    Set<String> seenIds = new HashSet<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonobject = response.getJSONObject(i);
                            String id = jsonobject.optString("id", "").trim();
                            // Skips rows with a blank id and any repeat of an id already seen,
                            // keeping the first occurrence. This protects the list from duplicate
                            // rows in the reply.
                            if (id.isEmpty() || !seenIds.add(id)) {
                                continue;
                            }
                            // Missing keys become "" and the part count defaults to "0" through
                            // Getstrinffromjson. The last argument is true only when order_locked
                            // is exactly 1.
                            postList.add(
                                    new cutModel(
                                            jsonobject.optString("nameproject", ""),
                                            jsonobject.optString("sheet", ""),
                                            jsonobject.optString("edge", ""),
                                            jsonobject.optString("dimansionsheet", ""),
                                            jsonobject.optString("ticknessedge", ""),
                                            jsonobject.optString("detail", ""),
                                            id,
                                            jsonobject.optString("date", ""),
                                            Getstrinffromjson(jsonobject.optString("partnumber", "0")),
                                            jsonobject.optInt("order_locked", 0) == 1
                                    )
                            );
                        } catch (JSONException ignored) {
                        }
                    }
                    adapter = new cutAdapter(requireContext(), postList);
                    EditText orderSearch = getView().findViewById(R.id.appearance_order_search);
                    if (orderSearch != null) {
                        // Reapplies the current search text so a refresh does not show rows the
                        // user has filtered out.
                        adapter.filter(orderSearch.getText().toString());
                    }
                    recyclerView.setAdapter(adapter);
                },
                error -> {
                    if (!isAdded() || getView() == null) {
                        return;
                    }
                    dismissProjectLoading();
                    Toast.makeText(
                            requireContext(),
                            "مشکل ارتباط با سرور، اتصال به اینترنت را بررسی کنید.",
                            Toast.LENGTH_LONG).show();
                }
        );
        // The tag is what the cancel calls at the top of this method and in onDestroyView target.
        jsonArrayRequest.setTag(projectRequestTag);
        client.add(jsonArrayRequest);

        // Runs right after queuing, not after the response, and calls a refresh on the host
        // activity only when it is one of these two types.
        if (getActivity() instanceof start) {
            ((start) getActivity()).Getrecivenumber();
        } else if (getActivity() instanceof WorkshopActivity) {
            ((WorkshopActivity) getActivity()).refreshCounts();
        }
    }

    /**
     * Safe to call repeatedly: it dismisses only a showing loader and always drops the reference.
     */
    private void dismissProjectLoading() {
        if (projectLoading != null) {
            if (projectLoading.isShowing()) {
                projectLoading.dismiss();
            }
            projectLoading = null;
        }
    }
}
