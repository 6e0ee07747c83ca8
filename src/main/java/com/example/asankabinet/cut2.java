/*
 * Sets up an activity screen whose four spinners offer fixed choices: sheet size, sheet thickness,
 * edge thickness and a two-way option. onCreate inflates activity_cut2, records the activity in
 * the static instance, and gives each spinner an ArrayAdapter over one of the string arrays.
 * onDestroy clears that static again, so other code can reach the live screen through getInstance
 * while it exists.
 */
package com.example.asankabinet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class cut2 extends AppCompatActivity {

    /**
     * A spinner's selected position indexes into its array, so reordering an array changes what a
     * stored position means. For example, position 1 here is "280*122".
     */
    String[] dimansionsheet = {"366*183", "280*122","366*210", "280*210", "244*122", "280*183","244*183","244*210"};
    String[] thicknesssheet = {"16mm","3mm","20mm", "25mm"};
    String[] ticknessedge = {"2mm","1mm"};
    /**
     * Each of these two arrays holds two option labels. pishferez feeds the pishfereza spinner.
     */
    String[] pishferez = {"انجام شود","انجام نشود"};
    String[] rah={"درنظر گرفته شود","درنظر گرفته نشود"};
    Spinner dimansionsheeta, ticknesssheeta,ticknessedgea,fereza;
    EditText nameeproject,sheet,edge,detail;
    /**
     * Public and static, so other classes can read it directly as well as through getInstance.
     */
    public static cut2 instance;
    public SharedPreferences shPref;

    Context mContext;
    LayoutInflater inflater;
    ViewGroup containerd;
    private String mParam1;
    private String mParam2;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut2);
// The static is assigned here and cleared in onDestroy. getInstance returns null until the first
// onCreate and after that cut2 is destroyed; otherwise it returns the most recently created cut2.
instance=this;


        Spinner dimansionsheetSpinner = (Spinner) findViewById(R.id.dimansionsheeta);
        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws each
        // entry in the open list. Each of the four spinners is wired the same way.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dimansionsheet);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dimansionsheetSpinner.setAdapter(adapter2);
        Spinner thicknesssheetSpinner = (Spinner) findViewById(R.id.ticknesssheeta);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, thicknesssheet);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknesssheetSpinner.setAdapter(adapter3);
        Spinner ticknessedgeSpinner = (Spinner) findViewById(R.id.ticknessedgea);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ticknessedge);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ticknessedgeSpinner.setAdapter(adapter4);
        Spinner pishferezSpinner = (Spinner) findViewById(R.id.pishfereza);
        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pishferez);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pishferezSpinner.setAdapter(adapter5);



    }


    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this activity. A newer cut2 created before
        // this one is destroyed stays registered.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static cut2 getInstance() {
        return instance;
    }
    public void tesst() {
    }
}
