/*
 * An Android screen for entering and listing cabinet rows whose "kabin" value is "4". The rows
 * live in a server table named "zmap" followed by the saved "idmap" preference. onCreate sets up a
 * single-column list, starts the first fetch through Getdbase, and wires the "kind" spinner to
 * show or hide the drawer, shelf and door inputs. basebtn checks the required fields and then
 * calls mapintoserver, which posts a new row; on success it clears the form and fetches again.
 * dbaseedit and the two delete methods post changes for a row; the deletes remove the row locally
 * by list position, while dbaseedit fetches again. All of these share dbaseList, adapter,
 * recyclerView77 and dialog, and the static instance lets other code reach the live screen.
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
 * The activity keeps no saved state, so everything shown is rebuilt from the server each time
 * Getdbase runs.
 */
public class dbase extends AppCompatActivity {
	 /**
	  * This holds only the rows that passed the kabin filter, in server order. Delete positions
	  * index straight into it, so it must stay in step with what the adapter shows.
	  */
	 List<dbaseModel> dbaseList = new ArrayList<>();
	dbaseAdapter adapter;
	/**
	 * This is set in onCreate only after the redirect check passes. It stays null until then and
	 * keeps pointing at the last created screen even after that screen finishes.
	 */
	public static dbase instance;
	/**
	 * The delete, edit and insert methods overwrite this field. Their callbacks read it when they
	 * run, so they dismiss whichever dialog was created most recently. Getdbase uses its own local
	 * dialog instead.
	 */
	ProgressDialog dialog;
	RecyclerView recyclerView77;
	/**
	 * shPref is fetched again before each use, and only its "idmap" string is read.
	 */
	public SharedPreferences shPref,shPrefa;
	/**
	 * This is the status returned by dbaseedit: 30 until an edit finishes, 10 after an edit
	 * succeeds, and 20 after an edit fails.
	 */
	int checkconnect=30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When LegacyAssembly.redirect returns true, nothing below runs: no layout is set,
		// instance is not set, and no fetch starts.
		if (LegacyAssembly.redirect(this)) return;
		setContentView(R.layout.activity_dbase);
		instance = this;

		recyclerView77 = findViewById(R.id.recyclerview77);
		// A span count of 1 lays the rows out in a single column.
		recyclerView77.setLayoutManager(new GridLayoutManager(this,1));
		// The fetch is only queued here. Its response arrives later on the main thread, after the
		// spinners below are already wired.
		Getdbase();

		final Spinner kind = (Spinner) findViewById(R.id.kind);
		// Each spinner starts on its second item (index 1). After a successful insert,
		// mapintoserver resets the material spinners to the same index.
		kind.setSelection(1);
		final Spinner application = (Spinner) findViewById(R.id.application);
		application.setSelection(1);
		final Spinner rail = (Spinner) findViewById(R.id.rail);
		rail.setSelection(1);
		final Spinner badanematreial = (Spinner) findViewById(R.id.badanematreial);
		badanematreial.setSelection(1);
		final Spinner kesho1mat = (Spinner) findViewById(R.id.kesho1mat);
		kesho1mat.setSelection(1);
		final Spinner kesho2mat = (Spinner) findViewById(R.id.kesho2mat);
		kesho2mat.setSelection(1);
		final Spinner kesho3mat = (Spinner) findViewById(R.id.kesho3mat);
		kesho3mat.setSelection(1);
		final Spinner kesho4mat = (Spinner) findViewById(R.id.kesho4mat);
		kesho4mat.setSelection(1);
		final ImageView cabinimage=(ImageView)findViewById(R.id.cabinimage);
		final RelativeLayout rl1=(RelativeLayout)findViewById(R.id.kesho1);
		final RelativeLayout rl2=(RelativeLayout)findViewById(R.id.kesho2);
		final RelativeLayout rl3=(RelativeLayout)findViewById(R.id.kesho3);
		final RelativeLayout rl4=(RelativeLayout)findViewById(R.id.kesho4);
		final EditText lenshelf=(EditText)findViewById(R.id.numbershelf);
		final TextView lenshelft=(TextView)findViewById(R.id.numbershelft);
		final Spinner door1m=(Spinner)findViewById(R.id.door1matreial);
		door1m.setSelection(1);
		final Spinner door2m=(Spinner)findViewById(R.id.door2matreial);
		door2m.setSelection(1);
		final TextView door1mt=(TextView)findViewById(R.id.door1matreialtt);
		final TextView door2mt=(TextView)findViewById(R.id.door2matreialtt);
		// The listener maps kind ids 0 to 7 to an image and a set of visible inputs. Id 0 hides
		// every drawer row. Ids 1 to 4 show that many drawer rows, from kesho1 up. Ids 5 and 6
		// show one drawer row plus the shelf count and door inputs. Id 7 shows one drawer row. Any
		// other id leaves the views as they were.
		kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The checks use the selected item id rather than the position argument, and they
				// are independent ifs, so at most one branch matches.
				if(kind.getSelectedItemId() == 0){
					cabinimage.setBackgroundResource(R.drawable.base0);
					rl1.setVisibility(View.INVISIBLE);
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				if(kind.getSelectedItemId() == 1){
					cabinimage.setBackgroundResource(R.drawable.dbase1);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				// Example: for id 2, rows kesho1 and kesho2 become visible and kesho3 and kesho4
				// are hidden.
				if(kind.getSelectedItemId() == 2){
					cabinimage.setBackgroundResource(R.drawable.dbase2);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.VISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				if(kind.getSelectedItemId() == 3){
					cabinimage.setBackgroundResource(R.drawable.dbase3);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.VISIBLE);
					rl3.setVisibility(View.VISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				if(kind.getSelectedItemId() == 4){
					cabinimage.setBackgroundResource(R.drawable.dbase4);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.VISIBLE);
					rl3.setVisibility(View.VISIBLE);
					rl4.setVisibility(View.VISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				if(kind.getSelectedItemId() == 5){
					cabinimage.setBackgroundResource(R.drawable.dbase5);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					// Kinds 5 and 6 are the only ones that show the shelf-count field, which is
					// why basebtn requires that field only for those kinds.
					lenshelf.setVisibility(View.VISIBLE);
					lenshelft.setVisibility(View.VISIBLE);
					door1m.setVisibility(View.VISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.VISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
				if(kind.getSelectedItemId() == 6){
					cabinimage.setBackgroundResource(R.drawable.dbase6);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.VISIBLE);
					lenshelft.setVisibility(View.VISIBLE);
					door1m.setVisibility(View.VISIBLE);
					// Kind 6 differs from kind 5 only by also showing the second door material and
					// its label.
					door2m.setVisibility(View.VISIBLE);
					door1mt.setVisibility(View.VISIBLE);
					door2mt.setVisibility(View.VISIBLE);
				}
				if(kind.getSelectedItemId() == 7){
					cabinimage.setBackgroundResource(R.drawable.dbase7);
					rl1.setVisibility(View.VISIBLE);
					rl2.setVisibility(View.INVISIBLE);
					rl3.setVisibility(View.INVISIBLE);
					rl4.setVisibility(View.INVISIBLE);
					lenshelf.setVisibility(View.INVISIBLE);
					lenshelft.setVisibility(View.INVISIBLE);
					door1m.setVisibility(View.INVISIBLE);
					door2m.setVisibility(View.INVISIBLE);
					door1mt.setVisibility(View.INVISIBLE);
					door2mt.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Getdbase fetches the whole table, keeps the rows with kabin "4", and replaces the adapter.
	 * Any exception thrown while building the request is swallowed by the outer catch.
	 */
	private void Getdbase() {
		try {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			dialog.show();
			RequestQueue requestQueue = ApiClient.newRequestQueue(this);
			shPref=getSharedPreferences("MyPref",MODE_PRIVATE);
			// If "idmap" was never saved, getString returns "" and the table name is just "zmap".
			String tablename="zmap"+shPref.getString("idmap","");
			String URL = ApiConfig.legacy("androidapp27.php")+"?tablename="+tablename;
			// The request is a POST with no body. The table name travels in the query string, and
			// the reply must be a JSON array of row objects.
			JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.POST, URL, null, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					dialog.dismiss();
					// The list is cleared before it is refilled, so repeated syncs do not add
					// duplicate rows.
					dbaseList.clear();
					for (int i = 0; i < response.length(); i++) {
								// A JSONException, such as a missing key, skips only the row that
								// caused it, and the loop goes on with the next row.
								try {
									JSONObject jsonObject = response.getJSONObject(i);
									// only rows of cabinet type 4 belong to this screen
									if(jsonObject.getString("kabin").equals("4")) {
										// The first argument is a 1-based display number taken
										// from the list size at that moment, so kept rows are
										// numbered without gaps. For example, if only response
										// rows 0 and 2 have kabin "4", they get "1" and "2".
										dbaseList.add(new dbaseModel(String.valueOf(dbaseList.size()+1), jsonObject.getString("id"),jsonObject.getString("kabin"),  jsonObject.getString("len"),
												jsonObject.getString("omg"), jsonObject.getString("height"), jsonObject.getString("num"), jsonObject.getString("numshelf"),
												jsonObject.getString("badane"), jsonObject.getString("door1"), jsonObject.getString("door2"),jsonObject.getString("kind"),jsonObject.getString("aplication"), jsonObject.getString("shelf1h"),
												jsonObject.getString("shelf2h"), jsonObject.getString("shelf3h"), jsonObject.getString("shelf4h"), jsonObject.getString("shelf1hb"),
												jsonObject.getString("shelf2hb"), jsonObject.getString("shelf3hb"), jsonObject.getString("shelf4hb"), jsonObject.getString("shelf1o"),
												jsonObject.getString("shelf2o"), jsonObject.getString("shelf3o"), jsonObject.getString("shelf4o"), jsonObject.getString("shelf1m"),
												jsonObject.getString("shelf2m"), jsonObject.getString("shelf3m"), jsonObject.getString("shelf4m"),jsonObject.getString("rail")));
									}


								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
								}
							}
					// A new adapter is built each time, using the application context rather than
					// the activity.
					adapter = new dbaseAdapter(getApplicationContext(), dbaseList);
					recyclerView77.setAdapter(adapter);
					// This scrolls to the last row. Math.max keeps the target at 0 when the list
					// is empty, where it would otherwise be -1.
					recyclerView77.smoothScrollToPosition(Math.max(adapter.getItemCount() - 1, 0));
					adapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley error, including a timeout, ends here: the dialog closes and the
					// list keeps its previous contents.
					dialog.dismiss();
					Toast.makeText(dbase.this,"مشکل ارتباط با سرور،اتصال به اینترنت راچک کنید",Toast.LENGTH_LONG).show();

				}
			});

			// add only queues the request and returns at once; both callbacks run later on the
			// main thread.
			requestQueue.add(stringRequest);

		} catch (Exception e) {
		}
	}

	/**
	 * This posts the table name and the row id to the delete endpoint. On any successful reply it
	 * removes the row locally instead of fetching again. The reply body is not inspected.
	 */
	public void basedeletfromserver(final int positionfordel) {
		try {
			dialog = new ProgressDialog(dbase.this);
			dialog.setMessage("لطفا منتظر بمانید.....");
			dialog.setCancelable(false);
			// Each call builds a new RequestQueue through ApiClient rather than reusing one.
			RequestQueue requestQueue = ApiClient.newRequestQueue(this);
			dialog.show();
			String URL = ApiConfig.legacy("androidapp28.php");
			StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// positionfordel must still point at the same row when the reply arrives. If
					// the list was refilled or shortened in the meantime, a different row is
					// removed, or remove throws.
					dbaseList.remove(positionfordel);
					adapter = new dbaseAdapter(getApplicationContext(), dbaseList);
					recyclerView77.setAdapter(adapter);
					recyclerView77.smoothScrollToPosition(Math.max(adapter.getItemCount() - 1, 0));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					Toast.makeText(dbase.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					shPref=getSharedPreferences("MyPref",MODE_PRIVATE);
					// The POST field is spelled "tabelname", unlike the "tablename" query
					// parameter in Getdbase; each spelling is kept as written.
					params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
					params.put("id",dbaseList.get(positionfordel).getId());
					return params;
				}
			};
			requestQueue.add(request);
		} catch (Exception e) {
		}
	}


	/**
	 * After finish, this calls GetDatamap on map.getInstance(), so that call must return a live
	 * object or the back press throws.
	 */
	@Override
	public void onBackPressed() {
		finish();
		map.getInstance().GetDatamap();
	}


	/**
	 * This takes a View so it can serve as a click handler, and it behaves the same way as a back
	 * press.
	 */
	public void backbuuttonbase(View view) {
		finish();
		map.getInstance().GetDatamap();
	}

	/**
	 * This is the manual resync: it runs the same fetch as onCreate, with the same
	 * clear-and-replace of the list.
	 */
	public void syncbaseconnectt(View view) {
		Getdbase();
	}

	public void learnbase(View view) {
		HelpActivity.open(this, "dbase");
	}
	/**
	 * This can return null before any onCreate has passed the redirect check.
	 */
	public static dbase getInstance() {
		return instance;
	}
	/**
	 * This posts the same fields to the same endpoint as basedeletfromserver and updates the list
	 * in the same way after the reply.
	 */
	public void dbasedeletfromserver(final int  positionfordel) {
		try {
			dialog = new ProgressDialog(dbase.this);
			dialog.setMessage("لطفا منتظر بمانید.....");
			dialog.setCancelable(false);
			RequestQueue requestQueue = ApiClient.newRequestQueue(this);
			dialog.show();
			String URL = ApiConfig.legacy("androidapp28.php");

			StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dbaseList.remove(positionfordel);
					adapter = new dbaseAdapter(getApplicationContext(), dbaseList);
					recyclerView77.setAdapter(adapter);
					recyclerView77.smoothScrollToPosition(Math.max(adapter.getItemCount() - 1, 0));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					Toast.makeText(dbase.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
					params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
					params.put("id", dbaseList.get(positionfordel).getId());
					return params;
				}
			};
			requestQueue.add(request);

		} catch (Exception e) {
		}
	}

	/**
	 * dbaseedit posts every editable field for the row with the given id to the edit endpoint and
	 * fetches the list again on success. Because the status it returns is read before this request
	 * finishes, callers get the outcome of an earlier edit.
	 */
	public int dbaseedit(final String number, final String kabin, final String id, final String len, final String omg, final String hight, final String numb,final String numshelf,  final String kind, final String aplication,final String badane, final String door1, final String door2,final String door3, final String lenkesho1, final String lenkesho2,final String lenkesho3, final String lenkesho4, final String hkesho1, final String hkeshp2,final String hkeshp3, final String hkesho4, final String omgkesho1, final String omgkesho2,final String omgkesho3, final String omgkesho4,final String kesho1mat, final String kesho2mat,final String kesho3mat, final String kesho4mat, final String rail) {

		// The dialog is cancelable false, so the user cannot dismiss it; only a reply or an error
		// closes it.
		dialog = new ProgressDialog(dbase.this);
		dialog.setMessage("لطفا منتظر بمانید.....");
		dialog.setCancelable(false);
		dialog.show();
		RequestQueue requestQueue = ApiClient.newRequestQueue(this);
				String URL = ApiConfig.legacy("androidapp33.php");

				StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {


						dialog.dismiss();
						// The list is fetched again rather than patched locally, so the display
						// reflects what the server stored.
						Getdbase();
checkconnect=10;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						Toast.makeText(dbase.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
// An error sets 20. The next dbaseedit call returns that value, and a later success replaces it
// with 10.
checkconnect=20;
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<>();
						shPref=getSharedPreferences("MyPref",MODE_PRIVATE);
						params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
						params.put("id",id);
						params.put("kind",kind);
						params.put("aplication",aplication);
						params.put("len", len);
						params.put("omg", omg);
						params.put("height", hight);
						params.put("num", numb);
						params.put("numshelf", numshelf);
						params.put("badane",badane);
						params.put("door1",door1);
						params.put("door2",door2);
						params.put("door3",door3);
						// String.valueOf on a String returns the same text, except that a null
						// argument becomes the text "null".
						params.put("kesho1mat",String.valueOf(kesho1mat));
						params.put("kesho2mat",String.valueOf(kesho2mat));
						params.put("kesho3mat",String.valueOf(kesho3mat));
						params.put("kesho4mat",String.valueOf(kesho4mat));
						params.put("rail",rail);

						params.put("lenkesho1", lenkesho1);
						params.put("lenkesho2", lenkesho2);
						params.put("lenkesho3", lenkesho3);
						params.put("lenkesho4", lenkesho4);
						params.put("hkesho1", hkesho1);
						// The field keys hkesho2 and hkesho3 take the values of the hkeshp2 and
						// hkeshp3 parameters.
						params.put("hkesho2", hkeshp2);
						params.put("hkesho3", hkeshp3);
						params.put("hkesho4", hkesho4);
						params.put("omgkesho1", omgkesho1);
						params.put("omgkesho2", omgkesho2);
						params.put("omgkesho3", omgkesho3);
						params.put("omgkesho4", omgkesho4);

						return params;
					}
				};
		requestQueue.add(request);
		// the request is asynchronous, so this returns the value left by the previous call
		return checkconnect;
	}
	/**
	 * mapintoserver builds a new row from the form, gives it a timestamp id and kabin "4", and
	 * posts it to the insert endpoint. On success it clears the entry fields and fetches the list
	 * again.
	 */
	public void mapintoserver() {
			// These views are looked up once for the success callback to clear; getParams looks
			// them up again on its own.
			EditText  lenkesho1,lenkesho2,lenkesho3,lenkesho4,  hkesho1,hkesho2,hkesho3,hkesho4,  omgkesho1,omgkesho2,omgkesho3,omgkesho4,lendbase,omgdbase,hieghtdbase,numberdbase,numbershelf;
			Spinner kesho1mat,kesho2mat,kesho3mat,kesho4mat,kind,application,badanematreial,door1matreial,door2matreial;

			lenkesho1 = findViewById(R.id.lenkesho1);
			lenkesho2 = findViewById(R.id.lenkesho2);
			lenkesho3 = findViewById(R.id.lenkesho3);
			lenkesho4 = findViewById(R.id.lenkesho4);
			hkesho1 = findViewById(R.id.hkesho1);
			hkesho2 = findViewById(R.id.hkesho2);
			hkesho3 = findViewById(R.id.hkesho3);
			hkesho4 = findViewById(R.id.hkesho4);
			omgkesho1 = findViewById(R.id.omgkesho1);
			omgkesho2 = findViewById(R.id.omgkesho2);
			omgkesho3 = findViewById(R.id.omgkesho3);
			omgkesho4 = findViewById(R.id.omgkesho4);
			kesho1mat = findViewById(R.id.kesho1mat);
			kesho2mat = findViewById(R.id.kesho2mat);
			kesho3mat = findViewById(R.id.kesho3mat);
			kesho4mat = findViewById(R.id.kesho4mat);
			kind = findViewById(R.id.kind);
			application = findViewById(R.id.application);
			lendbase = findViewById(R.id.lendbase);
			omgdbase = findViewById(R.id.omgdbase);
			hieghtdbase = findViewById(R.id.hieghtdbase);
			numberdbase = findViewById(R.id.numberdbase);
			numbershelf = findViewById(R.id.numbershelf);
			badanematreial = findViewById(R.id.badanematreial);
			door1matreial = findViewById(R.id.door1matreial);
			door2matreial = findViewById(R.id.door2matreial);

		// The id is a 17-digit timestamp down to the millisecond, formatted with Locale.US so the
		// digits stay ASCII. Two inserts in the same millisecond would get the same id.
		String id = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		dialog = new ProgressDialog(dbase.this);
		dialog.setMessage("لطفا منتظر بمانید.....");
		dialog.setCancelable(false);
		dialog.show();
		RequestQueue requestQueue = ApiClient.newRequestQueue(this);
		String URL = ApiConfig.legacy("androidapp32.php");

		StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// This local lookup shadows the outer lendbase; both refer to the same view.
				EditText lendbase = findViewById(R.id.lendbase);
				lendbase.setText("");
				lendbase.requestFocus();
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
				// Only the material spinners go back to index 1. The kind, application and rail
				// spinners, and the depth and height fields, keep their values.
				kesho1mat.setSelection(1);
				kesho2mat.setSelection(1);
				kesho3mat.setSelection(1);
				kesho4mat.setSelection(1);
				door1matreial.setSelection(1);
				door2matreial.setSelection(1);
				badanematreial.setSelection(1);
				numbershelf.setText("");
				// The quantity goes back to "1" rather than to empty, so it passes the emptiness
				// check in basebtn on the next entry.
				numberdbase.setText("1");
				Getdbase();


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Toast.makeText(dbase.this, "مشکل ارتباط با سرور،اینترنت را چک کنید", Toast.LENGTH_LONG).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				EditText lenkesho1 = findViewById(R.id.lenkesho1);
				EditText lenkesho2 = findViewById(R.id.lenkesho2);
				EditText lenkesho3 = findViewById(R.id.lenkesho3);
				EditText lenkesho4 = findViewById(R.id.lenkesho4);
				EditText hkesho1 = findViewById(R.id.hkesho1);
				EditText hkesho2 = findViewById(R.id.hkesho2);
				EditText hkesho3 = findViewById(R.id.hkesho3);
				EditText hkesho4 = findViewById(R.id.hkesho4);
				EditText omgkesho1 = findViewById(R.id.omgkesho1);
				EditText omgkesho2 = findViewById(R.id.omgkesho2);
				EditText omgkesho3 = findViewById(R.id.omgkesho3);
				EditText omgkesho4 = findViewById(R.id.omgkesho4);
				Spinner kesho1mat = findViewById(R.id.kesho1mat);
				Spinner kesho2mat = findViewById(R.id.kesho2mat);
				Spinner kesho3mat = findViewById(R.id.kesho3mat);
				Spinner kesho4mat = findViewById(R.id.kesho4mat);
				Spinner kind = findViewById(R.id.kind);
				Spinner application = findViewById(R.id.application);
				EditText lendbase = findViewById(R.id.lendbase);
				EditText omgdbase = findViewById(R.id.omgdbase);
				EditText hieghtdbase = findViewById(R.id.hieghtdbase);
				EditText numberdbase = findViewById(R.id.numberdbase);
				EditText numbershelf = findViewById(R.id.numbershelf);
				Spinner badanematreial = findViewById(R.id.badanematreial);
				Spinner door1matreial = findViewById(R.id.door1matreial);
				Spinner door2matreial = findViewById(R.id.door2matreial);
				Spinner rail=(Spinner) findViewById(R.id.rail);




				shPref=getSharedPreferences("MyPref",MODE_PRIVATE);
				params.put("tabelname", "zmap" + shPref.getString("idmap", ""));
				params.put("id",id);
				// The kabin value is fixed at "4", the same value Getdbase filters on, so inserted
				// rows appear in this list.
				params.put("kabin","4");
				// Spinner choices are sent as the selected item id in decimal text; for example,
				// id 3 is sent as "3".
				params.put("kind",String.valueOf(kind.getSelectedItemId()));
				params.put("aplication",String.valueOf(application.getSelectedItemId()));
				// Text fields are sent exactly as typed, with no trimming or number check. Hidden
				// drawer fields are sent even when they are empty.
				params.put("len", lendbase.getText().toString());
				params.put("omg", omgdbase.getText().toString());
				params.put("height", hieghtdbase.getText().toString());
				params.put("num", numberdbase.getText().toString());
				params.put("numshelf", numbershelf.getText().toString());
				params.put("badane",String.valueOf(badanematreial.getSelectedItemId()));
				params.put("door1",String.valueOf(door1matreial.getSelectedItemId()));
				params.put("door2",String.valueOf(door2matreial.getSelectedItemId()));
				// This screen always sends door3 as an empty string.
				params.put("door3","");
				params.put("kesho1mat",String.valueOf(kesho1mat.getSelectedItemId()));
				params.put("kesho2mat",String.valueOf(kesho2mat.getSelectedItemId()));
				params.put("kesho3mat",String.valueOf(kesho3mat.getSelectedItemId()));
				params.put("kesho4mat",String.valueOf(kesho4mat.getSelectedItemId()));
				params.put("rail",String.valueOf(rail.getSelectedItemId()));

				params.put("lenkesho1", lenkesho1.getText().toString());
				params.put("lenkesho2", lenkesho2.getText().toString());
				params.put("lenkesho3", lenkesho3.getText().toString());
				params.put("lenkesho4", lenkesho4.getText().toString());
				params.put("hkesho1", hkesho1.getText().toString());
				params.put("hkesho2", hkesho2.getText().toString());
				params.put("hkesho3", hkesho3.getText().toString());
				params.put("hkesho4", hkesho4.getText().toString());
				params.put("omgkesho1", omgkesho1.getText().toString());
				params.put("omgkesho2", omgkesho2.getText().toString());
				params.put("omgkesho3", omgkesho3.getText().toString());
				params.put("omgkesho4", omgkesho4.getText().toString());

				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * basebtn checks length, depth, height and quantity, in that order, and stops at the first
	 * empty one with a toast. It checks only for emptiness, so non-numeric text still passes.
	 */
	public void basebtn(View view) {

		EditText  lendbase,omgdbase,hieghtdbase,numberdbase,numbershelf;
		Spinner kind;
		lendbase = findViewById(R.id.lendbase);
		omgdbase = findViewById(R.id.omgdbase);
		hieghtdbase = findViewById(R.id.hieghtdbase);
		numberdbase = findViewById(R.id.numberdbase);
		numbershelf = findViewById(R.id.numbershelf);
		kind = findViewById(R.id.kind);
		if (lendbase.getText().toString().isEmpty()) {
			Toast.makeText(this, "طول کابینت را وارد کنید", Toast.LENGTH_LONG).show();
			return;
		}
		if (omgdbase.getText().toString().isEmpty()) {
			Toast.makeText(this, "عمق کابینت را وارد کنید", Toast.LENGTH_LONG).show();
			return;
		}if (hieghtdbase.getText().toString().isEmpty()) {
			Toast.makeText(this, "ارتفاع کابینت را وارد کنید", Toast.LENGTH_LONG).show();
			return;
		}
		if (numberdbase.getText().toString().isEmpty()) {
			Toast.makeText(this, "تعداد کابینت را وارد کنید", Toast.LENGTH_LONG).show();
			return;
		}
		else{
			// The shelf count is required only for kinds 5 and 6. For example, kind 6 with an
			// empty shelf field stops here, while kind 2 with an empty shelf field goes on,
			// because that field is hidden for kind 2.
			if(kind.getSelectedItemId()==5 || kind.getSelectedItemId()==6) {
				if (numbershelf.getText().toString().isEmpty()) {
					Toast.makeText(this, "تعداد  طبقات کابینت را وارد کنید", Toast.LENGTH_LONG).show();
					return;
				}
				else{
					// The same reminder toast appears in both branches just before the insert is
					// sent. Drawer fields are never validated.
					Toast.makeText(this, "فراموش نکنید که بایداطلاعات کامل کشو را وارد کنید، در غیر اینصورت کارگاه به صورت پیش فرز کشو رامی سازد", Toast.LENGTH_LONG).show();
					mapintoserver();

				}
			}
			else{
				Toast.makeText(this, "فراموش نکنید که بایداطلاعات کامل کشو را وارد کنید، در غیر اینصورت کارگاه به صورت پیش فرز کشو رامی سازد", Toast.LENGTH_LONG).show();
				mapintoserver();
			}
		}
	}


}
