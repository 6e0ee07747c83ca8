/*
 * Lets the user edit the five Cut Master symbols and shows a live legend of what would be stored.
 * Fields are filled from CutMasterSymbolSettings.load, and every edit rebuilds the preview. Save
 * and reset write through CutMasterSymbolSettings, then reload the fields from storage.
 */
package com.example.asankabinet.cutmaster;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.R;

public class CutMasterSymbolSettingsActivity extends AppCompatActivity {

    private EditText edgeBand, groove, miter, dbl, triple;
    private TextView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutmaster_symbol_settings);

        edgeBand = findViewById(R.id.symbol_edge_band);
        groove = findViewById(R.id.symbol_groove);
        miter = findViewById(R.id.symbol_miter);
        dbl = findViewById(R.id.symbol_double);
        triple = findViewById(R.id.symbol_triple);
        preview = findViewById(R.id.symbol_preview);

        findViewById(R.id.symbol_back).setOnClickListener(v -> finish());
        Button save = findViewById(R.id.symbol_save);
        Button reset = findViewById(R.id.symbol_reset);

        // Runs before the watchers are attached, so this first preview comes from the
        // updatePreview call inside loadValues.
        loadValues();

        // One watcher serves all five fields because the preview is always rebuilt from all of
        // them.
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { updatePreview(); }
            public void afterTextChanged(Editable s) { }
        };
        edgeBand.addTextChangedListener(watcher);
        groove.addTextChangedListener(watcher);
        miter.addTextChangedListener(watcher);
        dbl.addTextChangedListener(watcher);
        triple.addTextChangedListener(watcher);

        save.setOnClickListener(v -> {
            CutMasterSymbolSettings.save(this, edgeBand.getText().toString(), groove.getText().toString(),
                    miter.getText().toString(), dbl.getText().toString(), triple.getText().toString());
            // Reloading shows what was actually stored, so a blank field reappears with its
            // default and an overlong one comes back truncated.
            loadValues();
            Toast.makeText(this, "علائم Cut Master ذخیره شد", Toast.LENGTH_SHORT).show();
        });
        reset.setOnClickListener(v -> {
            CutMasterSymbolSettings.reset(this);
            // After clear, load yields the defaults, and these fill the fields.
            loadValues();
            Toast.makeText(this, "علائم پیش‌فرض بازگردانده شد", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Once the watchers exist, each setText here also fires them. The explicit updatePreview
     * matters only for the first call from onCreate.
     */
    private void loadValues() {
        CutMasterSymbolSettings.Snapshot s = CutMasterSymbolSettings.load(this);
        edgeBand.setText(s.symbolFor(1));
        groove.setText(s.symbolFor(2));
        miter.setText(s.symbolFor(3));
        dbl.setText(s.symbolFor(4));
        triple.setText(s.symbolFor(5));
        updatePreview();
    }

    /**
     * Uses the same sanitize and defaults as save, so the legend shows what saving would store. An
     * empty groove field previews as its default symbol, and "abcdef" previews as "abcd".
     */
    private void updatePreview() {
        String n = CutMasterSymbolSettings.sanitize(edgeBand.getText().toString(), CutMasterSymbolSettings.defaultFor(1));
        String s = CutMasterSymbolSettings.sanitize(groove.getText().toString(), CutMasterSymbolSettings.defaultFor(2));
        String f = CutMasterSymbolSettings.sanitize(miter.getText().toString(), CutMasterSymbolSettings.defaultFor(3));
        String d = CutMasterSymbolSettings.sanitize(dbl.getText().toString(), CutMasterSymbolSettings.defaultFor(4));
        String t = CutMasterSymbolSettings.sanitize(triple.getText().toString(), CutMasterSymbolSettings.defaultFor(5));
        preview.setText(n + " = نوار   •   " + s + " = شیار   •   " + f + " = فارسی   •   "
                + d + " = دوبل   •   " + t + " = سوبل");
    }
}
