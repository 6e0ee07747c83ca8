/*
 * Shows a project's cut pieces, fetched from the server, in a list and lets the user edit each
 * piece's name, grain, rotation, hinge cup, four edge settings, groove and note. The project id
 * and name arrive as intent extras, and the mobile number comes from shared preferences. The id
 * and mobile go into every request, along with the session authorization header. The pieces list
 * is shared state: fetch refills it in place, and a successful save changes the CutPiece object
 * inside it before refreshing the adapter.
 */
package com.example.asankabinet.cutmaster;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.asankabinet.R;
import com.example.asankabinet.cutmaster.model.CutPiece;
import com.example.asankabinet.cutmaster.model.SheetSpec;
import com.example.asankabinet.data.api.ApiClient;
import com.example.asankabinet.data.api.ApiConfig;
import com.example.asankabinet.data.api.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter holds this same pieces list, so fetch and saveMeta change the list and then only
 * notify the adapter. Missing extras become empty strings, so URL encoding and the title check
 * never see null. An empty project name gives the generic title instead of the prefixed one. fetch
 * runs once, after the adapter is attached.
 */
public class CutMasterPartsActivity extends AppCompatActivity implements CutMasterPartAdapter.Listener{private final List<CutPiece> pieces=new ArrayList<>(); private CutMasterPartAdapter adapter; private ProgressBar loading; private TextView empty; private String projectId="",projectName="",mobile=""; @Override protected void onCreate(Bundle b){super.onCreate(b);setContentView(R.layout.activity_cut_master_parts); projectId=getIntent().getStringExtra("project_id"); projectName=getIntent().getStringExtra("project_name"); if(projectId==null)projectId=""; if(projectName==null)projectName=""; mobile=getSharedPreferences("MyPref",MODE_PRIVATE).getString("mobile",""); ((TextView)findViewById(R.id.cutmaster_parts_title)).setText(projectName.isEmpty()?"مشخصات حرفه‌ای قطعات":"قطعات • "+projectName); findViewById(R.id.cutmaster_parts_back).setOnClickListener(v->{setResult(RESULT_OK);finish();}); loading=findViewById(R.id.cutmaster_parts_loading); empty=findViewById(R.id.cutmaster_parts_empty); RecyclerView rv=findViewById(R.id.cutmaster_parts_recycler); rv.setLayoutManager(new LinearLayoutManager(this));adapter=new CutMasterPartAdapter(pieces,this);rv.setAdapter(adapter); fetch(); }
 /**
  * Sends a GET with the project id and mobile URL-encoded into the query. On success the list is
  * cleared before parsing, and cleared again if CutProjectParser throws, so a half-parsed reply
  * never leaves partial pieces. The empty view then follows the final list size. On a network
  * error only the spinner is hidden, and the old list stays.
  */
 private void fetch(){loading.setVisibility(View.VISIBLE);String url=ApiConfig.cutmaster("project.php")+"?project_id="+Uri.encode(projectId)+"&mobile="+Uri.encode(mobile);ApiClient.newRequestQueue(this).add(new JsonObjectRequest(JsonObjectRequest.Method.GET,url,null,r->{loading.setVisibility(View.GONE);pieces.clear();try{CutProjectParser.read(r,new SheetSpec(),pieces);}catch(Exception e){pieces.clear();Toast.makeText(this,"اطلاعات قطعات قابل خواندن نیست",Toast.LENGTH_LONG).show();}adapter.notifyDataSetChanged();empty.setVisibility(pieces.isEmpty()?View.VISIBLE:View.GONE);},e->{loading.setVisibility(View.GONE);Toast.makeText(this,"دریافت مشخصات قطعات انجام نشد",Toast.LENGTH_LONG).show();}){@Override public Map<String,String> getHeaders(){return SessionStore.authorizationHeader(CutMasterPartsActivity.this);}});}
 /**
  * Fills the dialog from the piece. grainMode is clamped to 0..2 and each edge value goes through
  * valid, so a stored 7 or -1 selects position 0 instead of an out-of-range spinner index. The
  * save listener is replaced after the dialog shows, which stops the default auto-dismiss. An
  * empty trimmed name sets an error and keeps the dialog open; otherwise saveMeta decides when it
  * closes.
  */
 @Override public void onEdit(CutPiece p){View v=LayoutInflater.from(this).inflate(R.layout.dialog_cut_master_part,null,false);EditText name=v.findViewById(R.id.meta_name),groove=v.findViewById(R.id.meta_groove),note=v.findViewById(R.id.meta_note);CheckBox turn=v.findViewById(R.id.meta_rotate),hinge=v.findViewById(R.id.meta_hinge);Spinner grain=v.findViewById(R.id.meta_grain),l1=v.findViewById(R.id.meta_l1),l2=v.findViewById(R.id.meta_l2),w1=v.findViewById(R.id.meta_w1),w2=v.findViewById(R.id.meta_w2);name.setText(p.name);groove.setText(p.grooveInfo);note.setText(p.note);turn.setChecked(p.allowRotate);hinge.setChecked(p.hingeCup);grain.setSelection(Math.max(0,Math.min(2,p.grainMode)));l1.setSelection(valid(p.edgeL1));l2.setSelection(valid(p.edgeL2));w1.setSelection(valid(p.edgeW1));w2.setSelection(valid(p.edgeW2));AlertDialog d=new AlertDialog.Builder(this).setTitle(p.code+" • "+p.widthMm+"×"+p.heightMm+" mm").setView(v).setNegativeButton("انصراف",null).setPositiveButton("ذخیره",null).create();d.setOnShowListener(x->d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(y->{String pn=name.getText().toString().trim();if(pn.isEmpty()){name.setError("نام قطعه را وارد کنید");return;}saveMeta(p,pn,grain.getSelectedItemPosition(),turn.isChecked(),hinge.isChecked(),l1.getSelectedItemPosition(),l2.getSelectedItemPosition(),w1.getSelectedItemPosition(),w2.getSelectedItemPosition(),groove.getText().toString().trim(),note.getText().toString().trim(),d);}));d.show();}
 /**
  * Posts the values as form fields: spinner positions as numbers, checkboxes as "1" or "0". The
  * piece changes only if the reply is JSON with ok set to true. A missing or false ok is thrown
  * into the same catch as bad JSON, so both show the failure toast. On any failure the dialog
  * stays open with the user's input for another try.
  */
 private void saveMeta(CutPiece p,String name,int grain,boolean allowTurn,boolean hinge,int l1,int l2,int w1,int w2,String groove,String note,AlertDialog d){loading.setVisibility(View.VISIBLE);String url=ApiConfig.cutmaster("save_part.php");StringRequest req=new StringRequest(StringRequest.Method.POST,url,r->{loading.setVisibility(View.GONE);boolean ok;try{ok=new JSONObject(r).optBoolean("ok",false);if(!ok)throw new Exception();}catch(Exception e){Toast.makeText(this,"ذخیره مشخصات انجام نشد",Toast.LENGTH_LONG).show();return;}p.name=name;p.grainMode=grain;p.allowRotate=allowTurn;p.hingeCup=hinge;p.edgeL1=l1;p.edgeL2=l2;p.edgeW1=w1;p.edgeW2=w2;p.grooveInfo=groove;p.note=note;adapter.notifyDataSetChanged();d.dismiss();},e->{loading.setVisibility(View.GONE);Toast.makeText(this,"ارتباط با سرور برقرار نشد",Toast.LENGTH_LONG).show();}){@Override protected Map<String,String> getParams(){Map<String,String> m=new HashMap<>();m.put("project_id",projectId);m.put("item_id",p.itemId);m.put("mobile",mobile);m.put("part_name",name);m.put("grain_mode",String.valueOf(grain));m.put("turn",allowTurn?"1":"0");m.put("gazor",hinge?"1":"0");m.put("sl1",String.valueOf(l1));m.put("sl2",String.valueOf(l2));m.put("sw1",String.valueOf(w1));m.put("sw2",String.valueOf(w2));m.put("groove_info",groove);m.put("note",note);return m;}@Override public Map<String,String> getHeaders(){return SessionStore.authorizationHeader(CutMasterPartsActivity.this);}};ApiClient.newRequestQueue(this).add(req);}
 /**
  * Reports RESULT_OK like the toolbar back button, whether or not anything was saved.
  */
 @Override public void onBackPressed(){setResult(RESULT_OK);super.onBackPressed();}
 /**
  * Values outside 0..5 become 0: 6 and -1 give 0, while 3 stays 3.
  */
 private static int valid(int v){return v>=0&&v<=5?v:0;}}
