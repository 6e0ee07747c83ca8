/*
 * Builds the kitchen cabinet planning form as one vertical Android layout: a layout type, wall and
 * room sizes, fixed fixtures and opening features, in either a plain form mode or an interactive
 * entry mode. In entry mode the EditTexts and spinners double as the working model: plan and
 * elevation views read them back through package-private accessors such as planWalls, allItems and
 * issues, and text and selection listeners funnel every change through syncElevation,
 * syncSelectedWidth and refreshPlan. Two guard flags, syncingElevation and syncingWidth, stop
 * programmatic field updates from re-triggering those listeners. Results leave through collect
 * (validated), draftFields and draftPlacement (unvalidated) and placementDetail, while heading
 * records the section starts that showStage and checkEntryStage step through.
 */
package com.example.asankabinet.cabinetai;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.asankabinet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
final class CabinetEngineeringForm extends LinearLayout {
    /**
     * Positions in this array are the values held in layoutIndex: 0 means no choice, 1 linear, 4
     * parallel, 5 island and 6 custom, which is shown as the four-sided plan in entry mode. Both
     * the persisted "layout" key and the index checks in refreshPlan, collect and checkEntryStage
     * depend on this order.
     */
    private static final String[] LAYOUTS =
            {"unknown", "linear", "l", "u", "parallel", "island", "custom"};
    private static final String[] WALLS = {"A", "B", "C", "D"};
    /**
     * DIM holds the JSON keys and DIM_NAMES the captions, matched by position. Index 0 is the
     * ceiling, 1 the room width and 5 the island depth; the layout-specific checks and the min and
     * max tables in collect refer to these positions directly.
     */
    private static final String[] DIM = {"ceiling", "room_width", "base_depth",
            "upper_depth", "aisle", "island_depth", "counter_height"};
    private static final String[] DIM_NAMES =
            {"ارتفاع سقف (اختیاری)", "عرض اتاق", "عمق کابینت زمینی",
                    "عمق کابینت هوایی", "عرض مسیر عبور آزاد", "عمق جزیره", "ارتفاع صفحه از کف"};
    /**
     * A fixture's position in FIX is its id everywhere: in starts, widths, fixtureWalls, vertical
     * and equipmentButtons, and as both Item.id and Item.kind. Index 2 is the cooktop and 3 the
     * hood, and alignHood and the hood checks rely on that. FIX_NAMES must stay the same length
     * and order.
     */
    private static final String[] FIX =
            {"sink", "fridge", "cooktop", "hood", "window", "door", "column",
                    "water", "gas", "outlet", "dishwasher", "oven"};
    private static final String[] FIX_NAMES =
            {"سینک", "یخچال", "گاز", "هود", "پنجره", "در", "ستون",
                    "آب و فاضلاب", "گاز", "برق", "ظرفشویی", "فر"};
    /**
     * FEAT keys are written to the "features" JSON array, and FEAT_NAMES supplies the checkbox
     * text at the same position.
     */
    private static final String[] FEAT = {
            "ceiling_units", "stepped_units", "pantry", "built_in_oven",
            "microwave", "glass_display", "handleless", "magnetic",
            "under_lighting", "interior_lighting", "crown", "valance", "plinth",
            "drawers"};
    private static final String[] FEAT_NAMES =
            {"کابینت تا سقف", "کابینت پله‌ای / دوپله", "کمد سوپری", "فر توکار",
                    "مایکروفر توکار", "ویترین شیشه‌ای", "دستگیره مخفی",
                    "بازشوی مگنتی", "نور زیر کابینت", "نور داخل کابینت",
                    "تاج", "زیرچراغی", "پاخور", "کشو"};
    /**
     * Display names for unit kinds 12, 13 and 14, indexed as kind - FIX.length in itemName.
     */
    private static final String[] UNIT_NAMES =
            {"یونیت زمینی", "یونیت هوایی", "یونیت ایستاده"};

    private final EditText[] walls = new EditText[4];
    private final EditText[] dims = new EditText[DIM.length];
    private final EditText[] starts = new EditText[FIX.length];
    private final EditText[] widths = new EditText[FIX.length];
    private final Spinner[] fixtureWalls = new Spinner[FIX.length];
    /**
     * One row per fixture holding bottom, height, depth and swing, in that order. Unknown values
     * are -1, except swing, which starts at 0. These vertical details have no on-screen field of
     * their own in the fixture cards, so this array is where they live.
     */
    private final int[][] vertical = new int[FIX.length][4];
    private final CheckBox[] features = new CheckBox[FEAT.length];
    /**
     * User-added cabinet units, kept apart from the fixed fixtures. allItems appends them after
     * the twelve fixtures, in insertion order.
     */
    private final ArrayList<CabinetPlacementRules.Item> units =
            new ArrayList<>();
    /**
     * Id for the next unit. Unit ids start at 100, so they never collide with fixture ids 0 to 11,
     * and itemName numbers the unit with id 100 as "1".
     */
    private int nextUnit = 100;
    private int layoutIndex;
    private Spinner elevationWalls, elevationItems, swingChoice;
    private CabinetElevationView elevation;
    private EditText elStart, elWidth, elBottom, elHeight, elDepth, hoodMin, gapMin;
    private TextView elevationStatus;
    /**
     * Index of the wall shown in the elevation view. syncElevation resets it to 0 when it falls
     * outside the current layout's wall count.
     */
    private int elevationWall;
    /**
     * Id of the selected item: 0 to 11 for a fixture, 100 or more for a unit. Many paths treat any
     * value of FIX.length or above as a unit.
     */
    private int elevationSelected;
    /**
     * Set while code is writing into the elevation controls or saving an item, so the text and
     * selection listeners that would otherwise call applyElevation or syncElevation back return
     * early.
     */
    private boolean syncingElevation;
    /**
     * Set while the compact equipment width field and the selected fixture's width field copy into
     * each other, which keeps their two watchers from echoing back and forth.
     */
    private boolean syncingWidth;
    private CabinetPlanView placementPreview, dimensionPreview, reviewPreview;
    private Spinner equipmentSelector;
    private EditText equipmentWidth;
    private TextView planStatus, edgeStatus;
    private Button quickAlign, preciseButton;
    private final Button[] equipmentButtons = new Button[FIX.length];
    /**
     * Entry mode builds the interactive plan, drag buttons and elevation editor. Without it the
     * form shows plain fixture cards and saved feature checkboxes, and refreshPlan does nothing.
     */
    private final boolean entryMode;
    /**
     * Child index at which each section begins, recorded by heading. showStage and the stage
     * numbering use the position in this list.
     */
    private final ArrayList<Integer> sectionStarts = new ArrayList<>();

    /**
     * Opens the form in plain mode with no saved drawing.
     */
    @SuppressWarnings("this-escape") CabinetEngineeringForm(Context context, JSONObject stored) {
        this(context, stored, false);
    }

    @SuppressWarnings("this-escape") CabinetEngineeringForm(
            Context context, JSONObject stored, boolean entryMode) {
        this(context, stored, entryMode, null);
    }

    /**
     * Full constructor. stored holds the form fields from draftFields or collect, and drawing
     * holds the placement detail from draftPlacement or placementDetail, which restoreDetail reads
     * back in entry mode.
     */
    @SuppressWarnings("this-escape") CabinetEngineeringForm(
            Context context, JSONObject stored, boolean entryMode, JSONObject drawing) {
        super(context);
        this.entryMode = entryMode;
        // Every fixture starts with unknown bottom, height and depth (-1) and swing 0, the same
        // state clearFixture restores.
        for (int[] row : vertical) Arrays.fill(row, -1);
        for (int[] row : vertical) row[3] = 0;
        setOrientation(VERTICAL);
        setPadding(dp(16), dp(8), dp(16), dp(12));
        // Right-to-left layout for the Persian labels.
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
        // A null stored object is treated as empty, so each optJSONObject lookup below returns
        // null and the fields start blank.
        JSONObject data = stored == null ? new JSONObject() : stored;
        if (!entryMode) label("اندازه‌ها به سانتی‌متر هستند. موارد نامعلوم را خالی بگذارید.");
        heading("۱. چیدمان آشپزخانه");
        String[] names = {"نامشخص", "خطی", "ال شکل", "یو شکل",
                "دو ردیف موازی", "جزیره‌دار",
                entryMode ? "چهارطرفه" : "سفارشی"};
        int[] icons = {0, R.drawable.cabinet_plan_linear,
                R.drawable.cabinet_plan_l, R.drawable.cabinet_plan_u,
                R.drawable.cabinet_plan_parallel, R.drawable.cabinet_plan_island,
                entryMode ? R.drawable.cabinet_plan_four : 0};
        // If the stored layout string matches no entry, layoutIndex stays 0, the "unknown" choice.
        for (int i = 0; i < LAYOUTS.length; i++)
            if (LAYOUTS[i].equals(data.optString("layout"))) layoutIndex = i;
        // Entry mode shows six card buttons for layouts 1 to 6 and leaves index 0 out, so
        // buttons[0] stays null and the click handler loops from 1. A new row starts at each odd
        // index, giving the pairs (1,2), (3,4) and (5,6).
        if (entryMode) {
            final Button[] buttons = new Button[7];
            LinearLayout row = null;
            for (int i = 1; i < 7; i++) {
                if (i % 2 == 1) {
                    row = new LinearLayout(context);
                    addView(row, new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                Button button = new Button(context);
                button.setTag("cabinet_plan_custom");
                button.setBackgroundTintList(null);
                button.setTextColor(CabinetUi.NAVY);
                buttons[i] = button;
                button.setText(names[i]);
                button.setTextSize(15);
                button.setAllCaps(false);
                button.setMinHeight(dp(94));
                button.setMinimumHeight(0);
                button.setMinHeight(dp(94));
                button.setElevation(0);
                button.setStateListAnimator(null);
                button.setPadding(dp(6), dp(8), dp(6), dp(6));
                // Each layout choice shows a drawing of its plan above the label.
                button.setCompoundDrawablesWithIntrinsicBounds(null,
                        new CabinetLayoutIcon(i, dp(92), dp(64)), null, null);
                button.setCompoundDrawablePadding(dp(4));
                // The selected card gets the highlighted background and a check mark prefix, and
                // the click handler below rebuilds both for every card so exactly one card looks
                // chosen.
                button.setBackground(planCard(i == layoutIndex));
                button.setSelected(i == layoutIndex);
                button.setText((i == layoutIndex ? "✓  " : "") + names[i]);
                row.addView(button, column());
                final int choice = i;
                // Changing the layout calls refreshPlan, which shows or hides wall and dimension
                // fields and resizes the placement plan for the new wall count.
                button.setOnClickListener(v -> {
                    layoutIndex = choice;
                    for (int j = 1; j < buttons.length; j++) {
                        buttons[j].setSelected(j == choice);
                        buttons[j].setText((j == choice ? "✓  " : "")
                                + names[j]);
                        buttons[j].setBackground(planCard(j == choice));
                    }
                    refreshPlan();
                });
            }
        } else {
            // Plain mode uses seven radio buttons, including "unknown", laid out two per row with
            // a new row at each even index. The last row holds only button 6. Checking is handled
            // by hand in the click listener because the buttons are not in a RadioGroup.
            RadioButton[] buttons = new RadioButton[7];
            LinearLayout row = null;
            for (int i = 0; i < buttons.length; i++) {
                if (i % 2 == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(HORIZONTAL);
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                buttons[i] = new RadioButton(context);
                buttons[i].setText(names[i]);
                buttons[i].setTextSize(13);
                if (icons[i] != 0) buttons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(0, icons[i], 0, 0);
                buttons[i].setMinHeight(dp(76));
                buttons[i].setBackground(CabinetUi.selection(context));
                buttons[i].setButtonTintList(CabinetUi.checkColors());
                buttons[i].setPadding(dp(6), dp(6), dp(6), dp(6));
                buttons[i].setChecked(i == layoutIndex);
                LayoutParams item = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 1);
                item.setMargins(dp(3), 0, dp(3), dp(6));
                row.addView(buttons[i], item);
                final int choice = i;
                buttons[i].setOnClickListener(view -> {
                    layoutIndex = choice;
                    for (int j = 0; j < buttons.length; j++)
                        buttons[j].setChecked(j == choice);
                    refreshPlan();
                });
            }
        }
        heading("۲. ابعاد محیط");
        label(entryMode ? "طول دیوارها را به سانتی‌متر وارد کنید." : "دیوارها را A تا D نام‌گذاری کنید.");
        // Each of these lookups may be null. number() and the fixture loop accept a null object
        // and then leave their fields empty.
        JSONObject data_walls = data.optJSONObject("walls"),
                data_dims = data.optJSONObject("dimensions"),
                data_fixtures = data.optJSONObject("fixtures");
        for (int i = 0; i < WALLS.length; i++)
            walls[i] = number("طول دیوار " + WALLS[i], data_walls, WALLS[i]);
        // Records where the wall rows begin so wrapChildren can move them into one wrapper.
        // refreshPlan later hides wall fields through their parent and grandparent views, which
        // depends on this nesting.
        int planFields = getChildCount();
        addGrid(walls);
        wrapChildren(planFields);
        for (int i = 0; i < DIM.length; i++)
            dims[i] = number(DIM_NAMES[i], data_dims, DIM[i]);
        // Entry mode shows only ceiling, room width and island depth, as the rows (0,1) and (5,
        // filler). The other dimension fields are created but never attached, and they still feed
        // draftFields and collect with their stored text.
        if (entryMode) {
            int planGroup = getChildCount();
            addGrid(new EditText[]{dims[0], dims[1], dims[5]});
            wrapChildren(planGroup);
            dimensionPreview = addPlan(false);
        } else addGrid(dims);
        heading(entryMode ? "۳. تجهیزات (اختیاری)" : "۳. تجهیزات و بازشوهای ثابت");
        if (entryMode) {
            label("تجهیزات را روی پلان بکشید (اختیاری)");
            // This spinner is never added to the layout. It only tracks the selected fixture by
            // position, and selectElevation and selectFixture call setSelection on it.
            equipmentSelector = spinner(FIX_NAMES, FIX, FIX[0]);
            // Display order of the equipment buttons: the first two rows stay
            // visible, the remaining rows are hidden behind one toggle.
            int[] primary = {0, 2, 3, 1, 4, 5, 10, 11};
            int[] secondary = {6, 7, 8, 9};
            LinearLayout secondaryRows = new LinearLayout(context);
            secondaryRows.setOrientation(VERTICAL);
            secondaryRows.setVisibility(View.GONE);
            // Four rows of three buttons are built from the two order tables. For example, j = 6
            // and 7 take primary[6] = 10 and primary[7] = 11, and j = 8 takes secondary[0] = 6.
            // The visible rows therefore show fixtures 0, 2, 3 and 1, 4, 5, while the hidden rows
            // show 10, 11, 6 and 7, 8, 9.
            for (int i = 0; i < 12; i += 3) {
                LinearLayout row = new LinearLayout(context);
                for (int j = i; j < i + 3; j++) {
                    final int fixture = j < 8 ? primary[j] : secondary[j - 8];
                    Button button = planButton(FIX_NAMES[fixture], () -> {
                        selectElevation(fixture);
                        syncSelectedWidth();
                        refreshPlan();
                    });
                    button.setAllCaps(false);
                    button.setTag("cabinet_plan_custom");
                    button.setBackgroundTintList(null);
                    button.setTextColor(CabinetUi.NAVY);
                    button.setMinHeight(dp(62));
                    button.setPadding(dp(2), dp(5), dp(2), dp(4));
                    button.setCompoundDrawablesWithIntrinsicBounds(null,
                            new CabinetFixtureIcon(fixture, dp(27)), null, null);
                    button.setCompoundDrawablePadding(dp(2));
                    button.setContentDescription(FIX_NAMES[fixture]
                            + "؛ برای جانمایی بکشید یا انتخاب کنید");
                    button.setBackground(planCard(false));
                    installDrag(button, fixture);
                    equipmentButtons[fixture] = button;
                    row.addView(button, column());
                }
                // Rows for i = 0 and 3 go straight into the form; rows for i = 6 and 9 go into the
                // collapsible container.
                if (i < 6) addView(row);
                else secondaryRows.addView(row);
            }
            // The toggle is added before the container that holds the hidden rows, so the extra
            // buttons open below it.
            addView(planButton("+ تجهیزات بیشتر", () -> secondaryRows
                    .setVisibility(secondaryRows.getVisibility()
                            == View.VISIBLE ? View.GONE : View.VISIBLE)));
            LinearLayout buttonRows = new LinearLayout(context);
            buttonRows.setOrientation(VERTICAL);
            buttonRows.addView(secondaryRows);
            addView(buttonRows);
            // Width field that follows the selected equipment.
            equipmentWidth = number("عرض تجهیز (سانتی‌متر)", null, "width");
            addView(field(equipmentWidth));
            equipmentWidth.setHint("عرض پیشنهادی (cm)");
            edgeStatus = new TextView(context);
            edgeStatus.setTextColor(0xff254956);
            edgeStatus.setTextSize(13);
            edgeStatus.setGravity(android.view.Gravity.CENTER);
            edgeStatus.setPadding(dp(5), dp(6), dp(5), dp(6));
            edgeStatus.setBackground(planCard(false));
            addView(edgeStatus, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // The interactive plan is exact, so it gets the taller height, and it is the drop
            // target that installDrag hands to DragToken.
            placementPreview = addPlan(true);
            LinearLayout zoom = new LinearLayout(context);
            zoom.setOrientation(HORIZONTAL);
            Button[] zoomButtons = {
                    planButton("−", () -> placementPreview.zoomBy(2f / 3f)),
                    planButton("+", () -> placementPreview.zoomBy(1.5f)),
                    planButton("نمای کامل", () -> placementPreview.reset()),
                    planButton("حذف", () -> deleteSelected())
            };
            for (Button button : zoomButtons) zoom.addView(button, column());
            addView(zoom);
            preciseButton = planButton("ویرایش عرض و فاصله‌ها",
                    this::editExact);
            addView(preciseButton);
            LinearLayout hood = new LinearLayout(context);
            quickAlign = planButton("هم‌مرکز کردن هود و گاز",
                    this::alignHood);
            hood.addView(quickAlign, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(hood);
            planStatus = new TextView(context);
            planStatus.setPadding(dp(6), dp(3), dp(6), dp(3));
            addView(planStatus);
            // The elevation controls are hidden behind a toggle.
            LinearLayout advanced = new LinearLayout(context);
            advanced.setOrientation(VERTICAL);
            advanced.setVisibility(GONE);
            addView(planButton("تنظیم دقیق / ارتفاع و نمای دیوار",
                    () -> advanced.setVisibility(advanced.getVisibility()
                            == View.VISIBLE ? View.GONE : View.VISIBLE)));
            // buildElevation adds its views straight onto this form. The loop then moves every
            // view added after the count taken here into the hidden advanced container, always
            // taking index "before" so the original order is kept.
            int before = getChildCount();
            buildElevation(context);
            while (getChildCount() > before) {
                View child = getChildAt(before);
                removeViewAt(before);
                advanced.addView(child);
            }
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(VERTICAL);
            wrapper.addView(advanced);
            addView(wrapper);
        }
        // The per-fixture spinners and fields are created in both modes, because the accessors and
        // collect read them. Only plain mode puts the cards on screen.
        for (int i = 0; i < FIX.length; i++) {
            JSONObject item = data_fixtures == null ? null : data_fixtures.optJSONObject(FIX[i]);
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(VERTICAL);
            card.setPadding(dp(10), dp(8), dp(10), dp(8));
            card.setBackgroundResource(R.drawable.appearance_card);
            TextView fixtureName = new TextView(context);
            fixtureName.setText(FIX_NAMES[i]);
            fixtureName.setTypeface(null, android.graphics.Typeface.BOLD);
            card.addView(fixtureName);
            // Spinner position 0 means no wall, and positions 1 to 4 are walls A to D, so
            // fixtureWall subtracts 1 to get -1 or 0 to 3.
            fixtureWalls[i] = spinner(new String[]{"نامشخص / ثبت نشده", "A", "B", "C", "D"},
                    new String[]{"", "A", "B", "C", "D"}, item == null ? "" : item.optString("wall"));
            card.addView(fixtureWalls[i]);
            LinearLayout pair = new LinearLayout(context);
            pair.setOrientation(HORIZONTAL);
            starts[i] = number("فاصله از مبدأ", item, "start");
            widths[i] = number("عرض", item, "width");
            pair.addView(field(starts[i]), column());
            pair.addView(field(widths[i]), column());
            card.addView(pair);
            LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            cardParams.bottomMargin = dp(8);
            // The fixture cards are shown only outside entry mode; in entry mode
            // equipment is edited on the plan.
            if (!entryMode) addView(card, cardParams);
        }
        // Plain mode shows feature checkboxes only when the stored data already has a non-empty
        // features list. Otherwise the checkboxes are still created, unchecked, so that
        // draftFields and collect can read them.
        JSONArray saved_features = data.optJSONArray("features");
        if (entryMode) {
            heading("۴. مرور پلان");
            label("جزئیات کابینت، رنگ، یونیت‌ها و تجهیزات دلخواه را در گفتگو توضیح دهید.");
            reviewPreview = addPlan(false);
        } else if (saved_features != null && saved_features.length() > 0) {
            heading("جزئیات ذخیره‌شده قبلی");
        }
        for (int i = 0; i < FEAT.length; i++) {
            CheckBox check = new CheckBox(context);
            check.setText(FEAT_NAMES[i]);
            if (saved_features != null)
                for (int j = 0; j < saved_features.length(); j++)
                    if (FEAT[i].equals(saved_features.optString(j))) check.setChecked(true);
            features[i] = check;
            if (!entryMode && saved_features != null && saved_features.length() > 0)
                addView(check);
        }
        // restoreDetail runs before any watcher is attached, so the values it restores do not
        // cause refresh calls one by one. A single refresh happens at the end instead.
        if (entryMode) {
            restoreDetail(drawing);
            for (EditText wall : walls) watch(wall, this::refreshPlan);
            for (EditText dimension : dims) watch(dimension, this::refreshPlan);
            for (int fixtureIndex = 0; fixtureIndex < FIX.length; fixtureIndex++) {
                final int fixtureForListeners = fixtureIndex;
                // Editing a fixture's start refreshes the elevation fields only when that fixture
                // is the one shown there and no sync is in progress, which avoids rewriting the
                // fields the user is typing in.
                watch(starts[fixtureIndex], () -> {
                    if (!syncingElevation && fixtureForListeners == elevationSelected) syncElevation();
                    refreshPlan();
                });
                // A width change also updates the compact width field when it belongs to the
                // selected fixture.
                watch(widths[fixtureIndex], () -> {
                    if (fixtureForListeners == selectedFixture()) syncSelectedWidth();
                    if (!syncingElevation && fixtureForListeners == elevationSelected) syncElevation();
                    refreshPlan();
                });
                fixtureWalls[fixtureIndex].setOnItemSelectedListener(selection(() -> {
                    if (!syncingElevation && fixtureForListeners == elevationSelected) syncElevation();
                    refreshPlan();
                }));
            }
            // Editing the compact width field resizes the selected fixture.
            watch(equipmentWidth, () -> {
                // Unit ids are 100 or more and units have no width field here, so the compact
                // field is ignored while a unit is selected. syncingWidth blocks the echo of
                // syncSelectedWidth's own write.
                if (syncingWidth || elevationSelected >= 12) return;
                int fixture = selectedFixture();
                syncingWidth = true;
                widths[fixture].setText(equipmentWidth.getText().toString());
                syncingWidth = false;
                syncElevation();
                refreshPlan();
            });
            syncSelectedWidth();
            // Fills the elevation item spinner from allItems, then pushes the current selection
            // into the elevation controls and draws every preview once.
            rebuildElevationItems(); syncElevation(); refreshPlan();
        }
    }

    /**
     * Creates a plan view bound to this form and adds it at the end of the layout. Only the exact
     * plan's height depends on the layout, so a linear layout gets 190 dp and the others 280 dp.
     * refreshPlan repeats this check when the layout changes later.
     */
    private CabinetPlanView addPlan(boolean exact) {
        CabinetPlanView view = new CabinetPlanView(getContext(), this, exact);
        // The interactive plan is taller except for linear layouts.
        int height = 190;
        if (exact) height = layoutIndex == 1 ? 190 : 280;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, dp(height)));
        return view;
    }

    /**
     * Card background for the plan buttons. The selected state gets a thicker stroke and different
     * colours.
     */
    private GradientDrawable planCard(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? 0xfffff4d6 : 0xfffafbfc);
        drawable.setCornerRadius(dp(10));
        drawable.setStroke(dp(selected ? 2 : 1), selected ? 0xffc49a36 : 0xffd5dfe3);
        return drawable;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void installDrag(Button button, int kind) {
        // A touch is consumed from ACTION_DOWN onward, so the button's normal click never fires on
        // its own; a tap is turned into performClick on ACTION_UP when no drag started.
        button.setOnTouchListener(new View.OnTouchListener() {
            // A drag starts once the finger moves beyond a small slop; a touch
            // without movement acts as a click.
            float x, y;
            boolean started;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX(); y = event.getY(); started = false;
                        // Stops a scrolling parent from taking the gesture while it is still
                        // unclear whether this is a drag.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The drag starts only after the finger moves more than 7 dp from the
                        // touch-down point. For example, a move of 5 px right and 5 px down is
                        // about 7.07 px, which at density 1 is just over the 7 px slop.
                        if (!started && Math.hypot(event.getX() - x,
                                event.getY() - y) > dp(7)) {
                            started = true;
                            selectElevation(kind);
                            if (placementPreview != null) {
                                view.startDragAndDrop(ClipData.newPlainText(
                                        "cabinet-fixture", ""),
                                        new View.DragShadowBuilder(view),
                                        new CabinetPlanView.DragToken(
                                                placementPreview, kind), 0);
                            }
                            // Once the system drag is running, the parent may intercept touches
                            // again.
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        if (!started) view.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /** Item used for drag previews; a fixture without a width gets the suggested width. */
    CabinetPlacementRules.Item dragItem(int kind) {
        // When the fixture has no width yet, a copy is returned that carries the suggested width
        // for its kind and keeps every other field, so the drag shadow on the plan has a size.
        // Units and fixtures that already have a width are returned unchanged, and the result is
        // null for an unknown id.
        CabinetPlacementRules.Item item = item(kind);
        if (item != null && item.id < FIX.length && item.width <= 0)
            return new CabinetPlacementRules.Item(item.id, item.kind, item.wall,
                    item.start, CabinetDragMeasure.suggestedWidth(kind), item.bottom,
                    item.height, item.depth, item.swing);
        return item;
    }

    /**
     * Fills the status line under the equipment buttons, so it only works in entry mode, where
     * edgeStatus exists.
     */
    void showEdges(CabinetPlacementRules.Item item) {
        if (edgeStatus == null) return;
        // The edge text appears only for a placed item on a wall of the current layout whose span
        // fits that wall. Anything else gets the placeholder message.
        if (item == null || !item.placed() || item.wall >= planWalls().length ||
                !CabinetDragMeasure.fits(planWalls()[item.wall].length, item.start, item.width)) {
            edgeStatus.setText("فاصله از دو سر دیوار پس از جانمایی نمایش داده می‌شود.");
            return;
        }
        // Distance from the item's end to the far end of the wall, as worked out by
        // CabinetDragMeasure.end.
        int end = CabinetDragMeasure.end(planWalls()[item.wall].length, item.start, item.width);
        edgeStatus.setText(itemName(item) + " | دیوار " + WALLS[item.wall] +
                "\nاز مبدأ: " + CabinetMeasure.cm(item.start) + "   •   عرض: " +
                CabinetMeasure.cm(item.width) + "   •   تا انتها: " +
                CabinetMeasure.cm(end) + " cm");
    }

    /**
     * Opens a dialog for the selected item. An unplaced fixture gets a width-only dialog; a placed
     * item gets start and width with live feedback on whether they fit the wall.
     */
    private void editExact() {
        CabinetPlacementRules.Item item = item(elevationSelected);
        if (item == null) return;
        // An unplaced unit gets no dialog at all, because units have no width field to store a
        // value in.
        if (!item.placed()) {
            // An unplaced fixture only gets a width editor.
            if (item.id >= FIX.length) return;
            EditText width = number("عرض واقعی تجهیز (cm)", null, "");
            setNum(width, dragItem(item.id).width);
            LinearLayout form = new LinearLayout(getContext());
            form.setOrientation(VERTICAL); form.setPadding(dp(18), dp(8), dp(18), dp(8));
            form.addView(field(width));
            AlertDialog dialog =
                    new CabinetUi.DialogBuilder(getContext())
                            .setTitle(itemName(item)).setView(form)
                            .setNegativeButton("انصراف", null)
                            .setPositiveButton("ثبت عرض", null).create();
            dialog.show();
            // The positive button's listener is replaced after show(), so an invalid value keeps
            // the dialog open with an error instead of closing it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirm -> {
                int value = read(width);
                // Accepts widths from 1 to 50000 in CabinetMeasure.mm units, the same range
                // collect applies to fixture widths.
                if (value <= 0 || value > 50000) { width.setError("عرض نامعتبر"); return; }
                setNum(widths[item.id], value); syncSelectedWidth(); refreshPlan(); dialog.dismiss();
            });
            return;
        }
        // The wall length is read once, when the dialog opens, so the live check and the final
        // check both measure against that length.
        if (item.wall >= planWalls().length) return;
        int wallLength = planWalls()[item.wall].length;
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(VERTICAL); form.setPadding(dp(18), dp(8), dp(18), dp(8));
        EditText start = number("فاصله از مبدأ (cm)", null, ""), width = number("عرض تجهیز (cm)", null, "");
        setNum(start, item.start); setNum(width, item.width);
        form.addView(field(start)); form.addView(field(width));
        TextView validation = new TextView(getContext()); form.addView(validation);
        // Runs on every keystroke in either field and on opening, showing the remaining length to
        // the wall end or an out-of-range message.
        Runnable update = () -> {
            int s = read(start), w = read(width);
            validation.setText(CabinetDragMeasure.fits(wallLength, s, w)
                    ? "تا انتهای دیوار: " + CabinetMeasure.cm(CabinetDragMeasure.end(wallLength, s, w)) + " cm"
                    : "اندازه‌ها خارج از طول دیوار هستند.");
        };
        watch(start, update); watch(width, update); update.run();
        AlertDialog dialog = new CabinetUi.DialogBuilder(getContext())
                .setTitle(itemName(item) + " — دیوار " + WALLS[item.wall]).setView(form)
                .setNegativeButton("انصراف", null).setPositiveButton("ثبت", null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirm -> {
            int s = read(start), w = read(width);
            if (!CabinetDragMeasure.fits(wallLength, s, w)) { validation.setError("اندازه نامعتبر"); return; }
            // The candidate keeps the item's vertical data and swing, and only start and width
            // come from the dialog.
            CabinetPlacementRules.Item exact = new CabinetPlacementRules.Item(item.id,
                    item.kind, item.wall, s, w, item.bottom, item.height, item.depth, item.swing);
            // Blocking issues that involve the candidate reject it before anything is saved, and
            // the dialog stays open.
            if (previewConflict(exact)) { validation.setError("تداخل تجهیزات"); return; }
            placeElevation(exact); dialog.dismiss();
        });
    }

    /**
     * Every plan button is tagged "cabinet_plan_custom" and styled through CabinetUi.button before
     * its own text and size are set.
     */
    private Button planButton(String label, Runnable action) {
        Button button = new Button(getContext());
        button.setTag("cabinet_plan_custom");
        CabinetUi.button(button, false);
        button.setText(label);
        button.setTextSize(12);
        button.setPadding(dp(4), dp(3), dp(4), dp(3));
        button.setMinHeight(dp(44));
        button.setOnClickListener(view -> action.run());
        return button;
    }

    /**
     * Runs the action on every text change, including changes made by setText in code. That is why
     * setNum skips equal text and the sync flags exist.
     */
    private void watch(EditText field, Runnable action) {
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int c, int b) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {
                action.run();
            }
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Adapts a Runnable to a spinner selection listener. An empty selection does nothing.
     */
    private AdapterView.OnItemSelectedListener selection(Runnable action) {
        return new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                action.run();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        };
    }

    /**
     * Returns -1 both for a missing field and for text that CabinetMeasure.mm rejects with an
     * IllegalArgumentException, so callers treat -1 as unknown.
     */
    private int read(EditText field) {
        if (field == null) return -1;
        try { return CabinetMeasure.mm(field.getText().toString()); }
        catch (IllegalArgumentException ignored) { return -1; }
    }

    int planType() { return layoutIndex; }

    int planDimension(int index) { return read(dims[index]); }

    /**
     * Wall lengths outside 100 to 50000 are reported as -1 (unknown). For example, a field reading
     * 50 gives -1, not 50, so geometry never works with an implausibly short wall.
     */
    int[] planLengths() {
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            int value = read(walls[i]);
            values[i] = value < 100 || value > 50000 ? -1 : value;
        }
        return values;
    }

    /** Wall geometry of the current layout. */
    CabinetPlanGeometry.Wall[] planWalls() {
        // Recomputed from the fields on every call, so it always reflects the latest text. The
        // room width is passed for layouts that need it.
        return CabinetPlanGeometry.walls(layoutIndex, planLengths(), planDimension(1));
    }

    int fixtureCount() { return FIX.length; }

    /**
     * Returns -1 when no wall is chosen or the spinner is missing, otherwise 0 to 3 for walls A to
     * D.
     */
    int fixtureWall(int index) {
        Spinner spinner = fixtureWalls[index];
        return spinner == null ? -1 : spinner.getSelectedItemPosition() - 1;
    }

    int fixtureStart(int index) { return read(starts[index]); }

    int fixtureWidth(int index) { return read(widths[index]); }

    String fixtureName(int index) { return FIX_NAMES[index]; }

    /**
     * Any unit selection, or an out-of-range id, falls back to fixture 0, so callers that index
     * the fixture arrays always get a valid index.
     */
    int selectedFixture() {
        return elevationSelected >= 0 && elevationSelected < FIX.length ? elevationSelected : 0;
    }

    /**
     * Copies the selected fixture's width text into the compact field. Writing only when the text
     * differs, under syncingWidth, keeps the equipmentWidth watcher from writing it back.
     */
    private void syncSelectedWidth() {
        if (equipmentWidth == null || syncingWidth) return;
        syncingWidth = true;
        String shown = widths[selectedFixture()].getText().toString();
        if (!equipmentWidth.getText().toString().equals(shown)) equipmentWidth.setText(shown);
        syncingWidth = false;
    }

    /**
     * Called from the plan when a fixture is dropped. It accepts only a wall of the current
     * layout, sets the spinner to wall + 1 and the start field, and makes the fixture and its wall
     * the elevation selection.
     */
    void placeFixture(int index, int wallIndex, int startMm) {
        if (index < 0 || index >= FIX.length || wallIndex < 0 ||
                wallIndex >= CabinetPlanGeometry.count(layoutIndex)) return;
        fixtureWalls[index].setSelection(wallIndex + 1);
        setNum(starts[index], startMm);
        elevationWall = wallIndex; elevationSelected = index; syncElevation(); refreshPlan();
    }

    /**
     * Selects one of the twelve fixtures by index. equipmentSelector exists only in entry mode,
     * which is the only mode with plan views that call this. The elevation wall follows the
     * fixture only when the fixture already has a wall.
     */
    void selectFixture(int index) {
        if (index < 0 || index >= 12) return;
        equipmentSelector.setSelection(index);
        elevationSelected = index;
        syncSelectedWidth();
        int wall = fixtureWall(index);
        if (wall >= 0) elevationWall = wall;
        syncElevation();
        refreshPlan();
    }

    /**
     * Fixtures cannot be removed because they are fixed slots, so clearing resets the wall, start,
     * width and vertical row to their initial unknown state.
     */
    private void clearFixture(int index) {
        fixtureWalls[index].setSelection(0);
        starts[index].setText(""); widths[index].setText("");
        Arrays.fill(vertical[index], -1); vertical[index][3] = 0;
        syncSelectedWidth();
        syncElevation(); refreshPlan();
    }

    /**
     * Shows the same message in both status areas, in the warning colour.
     */
    void planMessage(String message) {
        if (planStatus != null) { planStatus.setText(message); planStatus.setTextColor(0xff9a4e19); }
        if (elevationStatus != null) {
            elevationStatus.setText(message);
            elevationStatus.setTextColor(0xff9a4e19);
        }
    }

    /**
     * Complete means a wall is chosen, a start of at least 0 is readable and the width is
     * positive. refreshPlan and checkEntryStage use this to decide whether a fixture counts as
     * positioned.
     */
    private boolean complete(int index) {
        return fixtureWall(index) >= 0 && fixtureStart(index) >= 0 && fixtureWidth(index) > 0;
    }

    /**
     * Builds a new list on each call: the twelve fixtures, with id and kind equal to the index and
     * values read from the fields and the vertical array, followed by the units. Replacing an
     * entry in the returned list changes nothing in the form, which previewConflict relies on.
     */
    List<CabinetPlacementRules.Item> allItems() {
        ArrayList<CabinetPlacementRules.Item> values = new ArrayList<>();
        for (int i = 0; i < FIX.length; i++) values.add(new CabinetPlacementRules.Item(
                i, i, fixtureWall(i), fixtureStart(i), fixtureWidth(i),
                vertical[i][0], vertical[i][1], vertical[i][2], vertical[i][3]));
        values.addAll(units);
        return values;
    }

    /**
     * Linear search over a freshly built allItems. Any fixture id from 0 to 11 always matches; an
     * unknown id gives null.
     */
    CabinetPlacementRules.Item item(int id) {
        for (CabinetPlacementRules.Item item : allItems()) if (item.id == id) return item;
        return null;
    }

    /**
     * A fixture is named by its kind; a unit gets its kind name plus a number from its id, so the
     * unit with id 102 is shown as "3".
     */
    String itemName(CabinetPlacementRules.Item item) {
        if (item.kind < FIX.length) return FIX_NAMES[item.kind];
        return UNIT_NAMES[item.kind - FIX.length] + " " + (item.id - 99);
    }

    int elevationSelected() { return elevationSelected; }

    int elevationWall() { return elevationWall; }

    /**
     * Passes the ceiling height, the manufacturer hood minimum and the optional horizontal gap.
     * Each is -1 when blank or unreadable.
     */
    List<CabinetPlacementRules.Issue> issues(
            List<CabinetPlacementRules.Item> items) {
        return CabinetPlacementRules.checkOptional(items, planWalls(),
                layoutIndex, planDimension(0), read(hoodMin), read(gapMin));
    }

    /**
     * True when any blocking issue names the item as either party. Each call recomputes every
     * issue for all items.
     */
    boolean fixtureConflict(int id) {
        for (CabinetPlacementRules.Issue issue : issues(allItems()))
            if (issue.block && (issue.a == id || issue.b == id)) return true;
        return false;
    }

    /**
     * Checks a candidate before it is saved: it is substituted for the item with the same id in a
     * copy of allItems, and only blocking issues that involve it count.
     */
    boolean previewConflict(CabinetPlacementRules.Item preview) {
        List<CabinetPlacementRules.Item> values = allItems();
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).id == preview.id) values.set(i, preview);
        for (CabinetPlacementRules.Issue issue : issues(values))
            if (issue.block && (issue.a == preview.id || issue.b == preview.id))
                return true;
        return false;
    }

    /**
     * A negative b marks an issue about a single item, so only one name is shown.
     */
    String issueText(CabinetPlacementRules.Issue issue) {
        String a = itemName(item(issue.a));
        String b = issue.b < 0 ? "" : " و " + itemName(item(issue.b));
        // Any code not listed falls through to the default message about the vertical
        // cooktop-to-hood gap.
        String text = switch (issue.code) {
            case "bounds" -> "خارج از دیوار"; case "height" -> "ارتفاع و فاصله از کف را ثبت کنید";
            case "ceiling" -> "بالاتر از سقف"; case "hood_min" ->
                    "حداقل فاصله مجاز سازنده هود را وارد کنید";
            case "collision" -> "همپوشانی واقعی در نما"; case "corner" -> "تداخل حجمی بین دو دیوار";
            case "floor" -> "باید از کف شروع شود"; case "gap" -> "فاصله کمتر از حد انتخابی";
            case "depth_range" -> "عمق بیشتر از ۵۰۰ سانتی‌متر است";
            case "swing_unknown" -> "جهت بازشو نامعلوم"; case "opening_sweep" ->
                    "احتمال تداخل بازشوی تک‌لنگه در یا پنجره";
            case "align" -> "مرکز گاز و هود هم‌راستا نیست";
            case "unknown_overlap" -> "همپوشانی افقی؛ ارتفاع‌ها را بررسی کنید";
            case "depth" -> "عمق نامعلوم؛ کنترل گوشه ناقص";
            default -> "فاصله عمودی گاز و هود ناکافی است";
        };
        return a + b + ": " + text;
    }

    /**
     * Adds the elevation editor's views straight onto this form: wall and item spinners, the
     * elevation view, zoom and delete buttons, numeric fields, swing choice, transfer and align
     * buttons, minimum-distance fields and a status line. The constructor then moves them into the
     * advanced container.
     */
    private void buildElevation(Context context) {
        label("نمای دیوار و ارتفاع‌ها (اختیاری؛ سانتی‌متر)");
        // Wall choices are A to D, but the selection listener ignores any wall beyond the current
        // layout's count.
        addView(elevationWalls = spinner(new String[]{"دیوار A", "دیوار B",
                        "دیوار C", "دیوار D"}, WALLS, "A"));
        addView(elevationItems = new Spinner(context));
        addView(elevation = new CabinetElevationView(context, this),
                new LayoutParams(LayoutParams.MATCH_PARENT, dp(240)));
        LinearLayout zoom = new LinearLayout(context);
        Button[] zooms = {
                planButton("−", () -> elevation.zoomBy(2f / 3f)),
                planButton("+", () -> elevation.zoomBy(1.5f)),
                planButton("نمای کامل", () -> elevation.reset()),
                planButton("حذف", () -> deleteSelected())
        };
        for (Button button : zooms) zoom.addView(button, new LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1));
        addView(zoom); label("برای دیدن تجهیز در این نما، ارتفاع و فاصله از کف را وارد کنید.");
        elStart = number("فاصله از مبدأ", null, ""); elWidth = number("عرض", null, "");
        elBottom = number("ارتفاع لبه پایین از کف", null, "");
        elHeight = number("ارتفاع خود تجهیز", null, "");
        elDepth = number("عمق واقعی", null, "");
        addGrid(new EditText[]{elStart, elWidth, elBottom, elHeight, elDepth});
        addView(swingChoice = spinner(new String[]{"جهت بازشو نامشخص",
                        "به داخل؛ لولا سمت مبدأ", "به بیرون / کشویی",
                        "به داخل؛ لولا سمت انتها"},
                new String[]{"0", "1", "2", "3"}, "0"));
        // Moves the selected item to the elevation wall and keeps its bottom. It refuses unknown
        // widths and widths longer than the wall.
        addView(planButton("انتقال تجهیز به دیوار انتخابی", () -> {
            CabinetPlacementRules.Item now = item(elevationSelected);
            if (now == null || now.width <= 0 || elevationWall >= planWalls().length
                    || now.width > planWalls()[elevationWall].length) {
                planMessage("عرض تجهیز و دیوار را بررسی کنید."); return;
            }
            int length = planWalls()[elevationWall].length;
            // Clamps the start into [0, length - width]. For example, on a wall of 3000 with a
            // width of 900 and a start of 2500, the start becomes min(max(0, 2500), 2100) = 2100,
            // so the item ends exactly at the wall end.
            placeElevation(now.at(elevationWall, Math.min(
                    Math.max(0, now.start), length - now.width), now.bottom));
        }));
        addView(planButton("هم‌مرکز کردن هود با گاز", this::alignHood));
        hoodMin = number("حداقل فاصله گاز تا هود طبق دستور سازنده", null, "");
        gapMin = number("حداقل فاصله افقی دلخواه (اختیاری)", null, "");
        addGrid(new EditText[]{hoodMin, gapMin});
        elevationStatus = new TextView(context); elevationStatus.setPadding(dp(6), dp(8), dp(6), dp(8));
        addView(elevationStatus);
        // Picking a wall that the layout does not have snaps the spinner back to the current wall
        // through syncElevation. A valid pick resets the zoom and redraws.
        elevationWalls.setOnItemSelectedListener(selection(() -> {
            if (syncingElevation) return;
            int picked = elevationWalls.getSelectedItemPosition();
            if (picked >= CabinetPlanGeometry.count(layoutIndex)) { syncElevation(); return; }
            elevationWall = picked; elevation.reset(); syncElevation(); refreshPlan();
        }));
        // Spinner positions follow allItems order, as built by rebuildElevationItems, so a
        // position maps back to an item id.
        elevationItems.setOnItemSelectedListener(selection(() -> {
            if (syncingElevation) return;
            int selected = elevationItems.getSelectedItemPosition();
            List<CabinetPlacementRules.Item> values = allItems();
            if (selected >= 0 && selected < values.size()) selectElevation(values.get(selected).id);
        }));
        // Every change to the elevation fields is written back into the selected item at once,
        // through applyElevation.
        for (EditText field : new EditText[]{elStart, elWidth, elBottom, elHeight, elDepth})
            watch(field, this::applyElevation);
        watch(hoodMin, this::refreshPlan); watch(gapMin, this::refreshPlan);
        // The swing is applied only for openings and only when it really changed, which avoids a
        // save triggered by syncElevation's own setSelection.
        swingChoice.setOnItemSelectedListener(selection(() -> {
            CabinetPlacementRules.Item now = item(elevationSelected);
            if (now != null && now.opening() && now.swing != swingChoice.getSelectedItemPosition())
                applyElevation();
        }));
    }

    /**
     * Adds an empty unit on the current elevation wall: start 0, unknown width, height and depth,
     * and bottom 0 except for kind 13, whose bottom starts unknown. It refuses the unit when 24
     * units already exist, or when the wall or ceiling height is not yet known.
     */
    private void addUnit(int fixtureKind) {
        if (units.size() >= 24) {
            planMessage("حداکثر ۲۴ یونیت در این مرحله"); return;
        }
        if (elevationWall >= planWalls().length || planDimension(0) <= 0) {
            planMessage("ابتدا ابعاد و ارتفاع سقف را ثبت کنید."); return;
        }
        units.add(new CabinetPlacementRules.Item(nextUnit++, fixtureKind,
                elevationWall, 0, -1, fixtureKind == 13 ? -1 : 0, -1, -1, 0));
        elevationSelected = nextUnit - 1; rebuildElevationItems(); syncElevation(); refreshPlan();
    }

    /**
     * A fixture is cleared in place, while a unit is removed from the list. Afterwards the
     * selection returns to fixture 0 and the item spinner is rebuilt, because its positions have
     * shifted.
     */
    private void deleteSelected() {
        if (elevationSelected < FIX.length) { clearFixture(elevationSelected); return; }
        for (int i = 0; i < units.size(); i++) if (units.get(i).id == elevationSelected) {
            units.remove(i); break;
        }
        elevationSelected = 0; rebuildElevationItems(); syncElevation(); refreshPlan();
    }

    /**
     * Replacing the adapter can fire the selection listener, so the flag is held during the swap
     * to keep that from changing the selection.
     */
    private void rebuildElevationItems() {
        if (elevationItems == null) return;
        syncingElevation = true;
        ArrayList<String> names = new ArrayList<>();
        for (CabinetPlacementRules.Item item : allItems()) names.add(itemName(item));
        ArrayAdapter<String> adapter = CabinetUi.spinnerAdapter(
                getContext(), names.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        elevationItems.setAdapter(adapter);
        syncingElevation = false;
    }

    /**
     * Makes the item with this id the selection. The elevation wall follows the item only when the
     * item sits on a wall of the current layout, and fixtures also move the hidden selector and
     * compact width field.
     */
    void selectElevation(int id) {
        CabinetPlacementRules.Item item = item(id);
        if (item == null) return;
        elevationSelected = id;
        if (item.wall >= 0 && item.wall < planWalls().length) elevationWall = item.wall;
        if (id < FIX.length) { equipmentSelector.setSelection(id); syncSelectedWidth(); }
        syncElevation(); refreshPlan();
    }

    /**
     * Negative values mean unknown and clear the field. Text is written only when it differs,
     * which keeps watchers from firing on no-op updates.
     */
    private void setNum(EditText field, int value) {
        String text = value < 0 ? "" : CabinetMeasure.cm(value);
        if (!text.equals(field.getText().toString())) field.setText(text);
    }

    /**
     * Pushes the selected item into the elevation controls: wall spinner, item spinner, the five
     * numeric fields and the swing choice. The swing choice is shown only for openings.
     * try/finally makes sure the guard is released even on an early return.
     */
    private void syncElevation() {
        if (elevation == null || syncingElevation) return;
        syncingElevation = true;
        try {
            // The width field only applies to fixtures, not to units.
            equipmentWidth.setEnabled(elevationSelected < FIX.length);
            // After a layout change to fewer walls, a stale wall index falls back to wall A.
            if (elevationWall >= CabinetPlanGeometry.count(layoutIndex)) elevationWall = 0;
            elevationWalls.setSelection(elevationWall);
            List<CabinetPlacementRules.Item> items = allItems();
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).id == elevationSelected) { elevationItems.setSelection(i); break; }
            CabinetPlacementRules.Item item = item(elevationSelected);
            if (item == null) return;
            setNum(elStart, item.start); setNum(elWidth, item.width);
            setNum(elBottom, item.bottom); setNum(elHeight, item.height); setNum(elDepth, item.depth);
            swingChoice.setVisibility(item.opening() ? View.VISIBLE : View.GONE);
            swingChoice.setSelection(Math.max(0, item.swing));
        } finally { syncingElevation = false; }
    }

    /**
     * Builds an updated item from the elevation fields and saves it. It needs the entry-mode
     * elevation controls, and it returns at once while a sync is writing to those fields.
     */
    private void applyElevation() {
        if (syncingElevation || elevation == null || elStart == null || hoodMin == null) return;
        CabinetPlacementRules.Item item = item(elevationSelected);
        if (item == null) return;
        // An item keeps its wall. An unplaced item is put on the shown wall once a start is
        // entered; otherwise it stays without a wall (-1).
        int wall = item.wall >= 0 ? item.wall : read(elStart) >= 0 ? elevationWall : -1;
        saveItem(new CabinetPlacementRules.Item(item.id, item.kind, wall,
                read(elStart), read(elWidth), read(elBottom), read(elHeight), read(elDepth),
                item.opening() ? swingChoice.getSelectedItemPosition() : 0));
        refreshPlan();
    }

    /**
     * Saves any previous flag value rather than assuming false, because placeElevation and
     * applyElevation may call this while a sync is already active. Units are replaced in the list
     * by id, and a unit id that is not found is ignored.
     */
    private void saveItem(CabinetPlacementRules.Item item) {
        boolean previous = syncingElevation; syncingElevation = true;
        try {
            if (item.id >= FIX.length) {
                for (int i = 0; i < units.size(); i++)
                    if (units.get(i).id == item.id) { units.set(i, item); return; }
                return;
            }
            vertical[item.id][0] = item.bottom; vertical[item.id][1] = item.height;
            vertical[item.id][2] = item.depth; vertical[item.id][3] = item.swing;
            // A wall outside 0 to 3 leaves the fixture's wall spinner unchanged. Start and width
            // still go through setNum, so -1 clears them.
            if (item.wall >= 0 && item.wall < WALLS.length) fixtureWalls[item.id].setSelection(item.wall + 1);
            setNum(starts[item.id], item.start); setNum(widths[item.id], item.width);
        } finally { syncingElevation = previous; }
    }

    /**
     * Saves the item, then makes it and its wall the selection and refreshes every dependent view.
     */
    void placeElevation(CabinetPlacementRules.Item item) {
        saveItem(item); elevationSelected = item.id;
        elevationWall = item.wall; syncSelectedWidth(); syncElevation(); refreshPlan();
    }

    /**
     * Uses the fixed ids 2 (cooktop) and 3 (hood). The cooktop must be placed on a wall of the
     * current layout and the hood needs a width before a centred start is computed.
     */
    private void alignHood() {
        CabinetPlacementRules.Item gas = item(2), hood = item(3);
        if (gas == null || hood == null || !gas.placed() || hood.width <= 0 ||
                gas.wall >= planWalls().length) {
            planMessage("ابتدا گاز و عرض هود را مشخص کنید."); return;
        }
        // The centred start comes from CabinetPlacementRules. It is rejected when it is negative
        // or would run the hood past the cooktop's wall end.
        int start = CabinetPlacementRules.alignedStart(gas, hood.width);
        if (start < 0 || start + hood.width > planWalls()[gas.wall].length) {
            planMessage("هود هم‌مرکز در این دیوار جا نمی‌شود."); return;
        }
        placeElevation(hood.at(gas.wall, start, hood.bottom)); selectElevation(3);
    }

    /**
     * Rebuilds the elevation status text: the selected item's distances, gaps to neighbours on the
     * same wall, the cooktop-to-hood vertical gap and every issue. The text turns red when any
     * issue blocks.
     */
    private void refreshElevation() {
        if (elevation == null || elevationStatus == null) return;
        elevation.invalidate();
        CabinetPlacementRules.Item item = item(elevationSelected);
        StringBuilder text = new StringBuilder();
        // Distance to the wall end is length - start - width. For example, a wall of 3000 with
        // start 500 and width 900 leaves 1600.
        if (item != null && item.placed() && item.wall < planWalls().length) {
            text.append(itemName(item)).append(" | فاصله از ابتدا: ")
                    .append(CabinetMeasure.cm(item.start)).append(" | تا انتهای دیوار: ")
                    .append(CabinetMeasure.cm(planWalls()[item.wall].length - item.start - item.width))
                    .append(" cm\n");
            // Neighbour gaps are listed only for placed, non-utility items on the same wall that
            // do not overlap the selection.
            for (CabinetPlacementRules.Item neighbor : allItems())
                if (neighbor.id != item.id && neighbor.placed() && neighbor.wall == item.wall
                        && !neighbor.utility() && !CabinetPlacementRules.overlap(
                        item.start, item.width, neighbor.start, neighbor.width))
                    text.append("فاصله تا ").append(itemName(neighbor)).append(": ")
                            .append(CabinetMeasure.cm(CabinetPlacementRules.gap(item.start, item.width,
                                    neighbor.start, neighbor.width))).append(" cm\n");
        }
        // Both lookups always succeed, because allItems always contains fixtures 2 and 3. The
        // vertical gap is hood bottom minus the cooktop's top, that is its bottom plus its height.
        CabinetPlacementRules.Item gas = item(2), hood = item(3);
        if (gas.placed() && hood.placed() && gas.known() && hood.known())
            text.append("فاصله عمودی گاز و هود: ").append(CabinetMeasure
                    .cm(hood.bottom - gas.bottom - gas.height)).append(" cm\n");
        boolean blocked = false;
        for (CabinetPlacementRules.Issue issue : issues(allItems())) {
            text.append(issue.block ? "⛔ " : "⚠ ").append(issueText(issue)).append("\n");
            blocked |= issue.block;
        }
        elevationStatus.setText(text.length() == 0 ? "ارتفاع و بازشو اختیاری‌اند." : text.toString());
        elevationStatus.setTextColor(blocked ? 0xffb42c25 : 0xff24565b);
    }

    /**
     * Stores only placed items with every field and the two minimum distances, unlike
     * draftPlacement, which also keeps unplaced ones.
     */
    JSONObject placementDetail() throws JSONException {
        JSONObject root = new JSONObject(); JSONArray array = new JSONArray();
        for (CabinetPlacementRules.Item item : allItems()) if (item.placed()) {
            JSONObject value = new JSONObject();
            value.put("id", item.id); value.put("kind", item.kind); value.put("wall", item.wall);
            value.put("start", item.start); value.put("width", item.width); value.put("bottom", item.bottom);
            value.put("height", item.height); value.put("depth", item.depth); value.put("swing", item.swing);
            array.put(value);
        }
        root.put("items", array); root.put("hood_min", read(hoodMin)); root.put("gap_min", read(gapMin));
        return root;
    }

    /**
     * Restores saved placement detail. For fixtures only the vertical row is taken, because wall,
     * start and width come back from the stored form fields. Units are restored whole.
     */
    private void restoreDetail(JSONObject source) {
        if (source == null) return;
        setNum(hoodMin, source.optInt("hood_min", -1));
        setNum(gapMin, source.optInt("gap_min", -1));
        JSONArray array = source.optJSONArray("items");
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject value = array.optJSONObject(i);
            if (value == null) continue;
            int id = value.optInt("id", -1), kind = value.optInt("kind", -1), wall = value.optInt("wall", -1);
            // Entries with a negative id or kind, a wall outside -1 to 3, or a kind above 14 are
            // skipped.
            if (id < 0 || wall < -1 || wall > 3 || kind < 0 || kind > 14) continue;
            CabinetPlacementRules.Item item = new CabinetPlacementRules.Item(id, kind, wall,
                    value.optInt("start", -1), value.optInt("width", -1), value.optInt("bottom", -1),
                    value.optInt("height", -1), value.optInt("depth", -1), value.optInt("swing", 0));
            // A fixture entry counts only when its kind equals its id, which matches how allItems
            // builds fixtures.
            if (id < FIX.length && kind == id) {
                vertical[id][0] = item.bottom; vertical[id][1] = item.height;
                vertical[id][2] = item.depth; vertical[id][3] = item.swing;
            } else if (id >= 100 && kind >= FIX.length && wall >= 0 && units.size() < 24) {
                units.add(item); nextUnit = Math.max(nextUnit, id + 1);
            }
        }
    }

    /**
     * Central refresh for entry mode. It updates field visibility for the layout, redraws the
     * three previews, the edge text, the button states and labels, and then the plan status line.
     */
    private void refreshPlan() {
        if (!entryMode) return;
        refreshElevation();
        // Room width is used by parallel and island plans, island depth only by
        // island plans.
        if (dims[1].getParent() instanceof View) ((View) dims[1]
                .getParent()).setVisibility(layoutIndex == 4 || layoutIndex == 5
                        ? View.VISIBLE : View.GONE);
        if (dims[5].getParent() instanceof View) ((View) dims[5]
                .getParent()).setVisibility(layoutIndex == 5 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < walls.length; i++) {
            // Hide each wall field that is not part of the chosen plan.
            if (walls[i] == null || !(walls[i].getParent() instanceof View)) continue;
            ((View) walls[i].getParent()).setVisibility(i < CabinetPlanGeometry.count(layoutIndex)
                    ? View.VISIBLE : View.GONE);
        }
        // Hide a row of two wall fields when its first wall is not part of the plan.
        for (int i = 0; i < walls.length; i += 2) {
            // walls[i]'s parent is the caption-and-field group from field(), and that group's
            // parent is the addGrid row holding walls i and i+1. For example, with two plan walls,
            // the row for C and D is hidden.
            View row = (View) walls[i].getParent();
            if (row.getParent() instanceof View) ((View) row.getParent())
                    .setVisibility(i < CabinetPlanGeometry.count(layoutIndex) ? View.VISIBLE : View.GONE);
        }
        // The island depth shares its addGrid row only with a filler view, so the whole row is
        // hidden outside island layouts.
        if (dims[5].getParent() instanceof View && ((View) dims[5]
                .getParent()).getParent() instanceof View) ((View)
                ((View) dims[5].getParent()).getParent())
                .setVisibility(layoutIndex == 5 ? View.VISIBLE : View.GONE);
        if (dimensionPreview != null) dimensionPreview.invalidate();
        // Keeps the exact plan's height in step with the layout, calling requestLayout only when
        // the height really changes.
        if (placementPreview != null) {
            int height = dp(layoutIndex == 1 ? 190 : 280);
            if (placementPreview.getLayoutParams().height != height) {
                placementPreview.getLayoutParams().height = height;
                placementPreview.requestLayout();
            }
            placementPreview.invalidate();
        }
        if (reviewPreview != null) reviewPreview.invalidate();
        if (planStatus == null) return;
        showEdges(item(elevationSelected));
        if (preciseButton != null) {
            CabinetPlacementRules.Item selected = item(elevationSelected);
            preciseButton.setVisibility(selected == null ? View.GONE : View.VISIBLE);
            preciseButton.setText(selected != null && selected.placed()
                    ? "ویرایش عرض و فاصله‌ها" : "تغییر عرض پیشنهادی");
        }
        // The align shortcut appears only once the cooktop is fully positioned and the hood has a
        // width.
        if (quickAlign != null)
            quickAlign.setVisibility(complete(2) && fixtureWidth(3) > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < equipmentButtons.length; i++) {
            if (equipmentButtons[i] == null) continue;
            equipmentButtons[i].setAlpha(1f);
            equipmentButtons[i].setSelected(i == elevationSelected);
            equipmentButtons[i].setBackground(planCard(i == elevationSelected));
            int width = fixtureWidth(i);
            // An unmeasured width shows the suggested width marked with ≈.
            equipmentButtons[i].setText(FIX_NAMES[i] + "\n" +
                    (width > 0 ? CabinetMeasure.cm(width) + " cm"
                            : "≈ " + CabinetMeasure.cm(CabinetDragMeasure
                            .suggestedWidth(i)) + " cm"));
        }
        // Blocking conflicts take priority: when any item has one, their names are listed in red
        // and the other status text is skipped.
        StringBuilder conflicts = new StringBuilder();
        for (CabinetPlacementRules.Item item : allItems())
            if (fixtureConflict(item.id)) {
                if (conflicts.length() > 0) conflicts.append("، ");
                conflicts.append(itemName(item));
            }
        if (conflicts.length() > 0) {
            planStatus.setText("موقعیت، همپوشانی یا هم‌راستایی را بررسی کنید: "
                    + conflicts);
            planStatus.setTextColor(0xffb42c25);
            return;
        }
        if (elevationSelected >= FIX.length) {
            planStatus.setText("یونیت انتخابی: " + itemName(item(elevationSelected))
                    + "؛ عرض و ارتفاع را در نمای روبه‌رو اصلاح کنید.");
            planStatus.setTextColor(0xff24565b);
            return;
        }
        // Only the first non-blocking align, opening-sweep or unknown-overlap issue is added, so
        // the line stays short.
        StringBuilder warnings = new StringBuilder();
        int selected = selectedFixture();
        for (CabinetPlacementRules.Issue issue : issues(allItems()))
            if (!issue.block && (issue.code.equals("align") ||
                    issue.code.equals("opening_sweep") ||
                    issue.code.equals("unknown_overlap"))) {
                warnings.append("\n⚠ ").append(issueText(issue));
                break;
            }
        planStatus.setText((complete(selected)
                ? FIX_NAMES[selected] + " — دیوار " + WALLS[fixtureWall(selected)] +
                "، فاصله " + CabinetMeasure.cm(fixtureStart(selected)) +
                "، عرض " + CabinetMeasure.cm(fixtureWidth(selected)) + " cm"
                : "عرض‌های ≈ پیشنهادی‌اند؛ پس از رها کردن، اندازه واقعی را اصلاح کنید.")
                + warnings);
        planStatus.setTextColor(0xff24565b);
    }

    /**
     * Shows only the children of one section and hides all the others. A child belongs to the last
     * section whose start index it has reached; with starts [0, 5, 9], child 6 is in section 1.
     * Children placed before the first start count as section 0.
     */
    void showStage(int stage) {
        for (int child = 0; child < getChildCount(); child++) {
            int section = 0;
            for (int i = 0; i < sectionStarts.size(); i++)
                if (child >= sectionStarts.get(i)) section = i;
            getChildAt(child).setVisibility(section == stage
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** Validates the entry form up to the given stage. */
    void checkEntryStage(int stage) {
        // Throws IllegalArgumentException with a user-facing message at the first failure. Each
        // stage also re-checks all earlier ones, so later stages depend on the layout and sizes
        // being valid.
        if (layoutIndex == 0)
            throw new IllegalArgumentException("نوع پلان را مشخص کنید.");
        if (stage >= 1) {
            // The ceiling may still be blank here, because value returns null for blank text. Only
            // a filled value outside its range throws.
            value(dims[0], 1000, 10000);
            for (int i = 0; i < CabinetPlanGeometry.count(layoutIndex); i++)
                if (value(walls[i], 100, 50000) == null)
                    throw new IllegalArgumentException("طول دیوار "
                            + WALLS[i] + " را وارد کنید.");
            // Four-sided plans must be rectangular.
            if (layoutIndex == 6 && !CabinetPlanGeometry.closes(planLengths()))
                throw new IllegalArgumentException(
                        "پلان چهارطرفه مستطیلی است؛ طول A و C و نیز B و D باید برابر باشند.");
            if ((layoutIndex == 4 || layoutIndex == 5)
                    && value(dims[1], 100, 50000) == null)
                throw new IllegalArgumentException("عرض اتاق را وارد کنید.");
            if (layoutIndex == 5 && value(dims[5], 100, 5000) == null)
                throw new IllegalArgumentException("عمق جزیره را وارد کنید.");
        }
        // The hood minimum is checked only when both the cooktop and the hood are fully
        // positioned. collect is called only to run its validation, and its result is discarded.
        if (stage >= 2) {
            if (complete(2) && complete(3) &&
                    !hoodMin.getText().toString().trim().isEmpty())
                value(hoodMin, 1, 10000);
            if (!gapMin.getText().toString().trim().isEmpty())
                value(gapMin, 0, 50000);
            try { collect(); }
            catch (JSONException error) {
                throw new IllegalArgumentException("اطلاعات پلان معتبر نیست.");
            }
            for (CabinetPlacementRules.Item item : units)
                if (!item.placed() || !item.known() || item.depth <= 0
                        || item.depth > 5000)
                    throw new IllegalArgumentException("ابعاد و موقعیت " +
                            itemName(item) +
                            " را کامل کنید یا آن را حذف کنید.");
            for (CabinetPlacementRules.Issue issue : issues(allItems()))
                if (issue.block)
                    throw new IllegalArgumentException(issueText(issue));
        }
    }

    /**
     * Converts dp to pixels and rounds. At density 2.0, dp(16) is 32.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void label(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(0, dp(5), 0, dp(5));
        addView(view);
    }

    /**
     * Records the index of the next child as a section start before anything is added. In entry
     * mode no caption view is added, so the section begins with whatever is added next.
     */
    private void heading(String text) {
        sectionStarts.add(getChildCount());
        // Entry mode records the section start without showing a caption.
        if (entryMode) return;
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(CabinetUi.NAVY);
        view.setBackgroundResource(R.drawable.appearance_soft);
        view.setTypeface(null, android.graphics.Typeface.BOLD);
        view.setTextSize(16);
        view.setPadding(dp(10), dp(10), dp(10), dp(10));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(12); params.bottomMargin = dp(8);
        addView(view, params);
    }

    /**
     * Selects the position whose value equals selected. When nothing matches, the spinner keeps
     * its default first position.
     */
    private Spinner spinner(String[] labels, String[] values, String selected) {
        Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> adapter =
                CabinetUi.spinnerAdapter(getContext(), labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        for (int i = 0; i < values.length; i++) if (values[i].equals(selected)) spinner.setSelection(i);
        return spinner;
    }

    /**
     * Number field limited to 8 characters. When data has the key, the stored value is shown after
     * conversion by CabinetMeasure.fromStored; a null data or missing key leaves it blank.
     */
    private EditText number(String hint, JSONObject data, String key) {
        EditText edit = new EditText(getContext());
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        edit.setHint(hint);
        if (data != null && data.has(key)) edit.setText(
                CabinetMeasure.fromStored(data.optString(key)));
        return edit;
    }

    private LayoutParams column() {
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp(3), 0, dp(3), dp(6));
        return params;
    }

    /**
     * Moves the EditText's hint into a caption above the field, then replaces the hint with the
     * unit word. Calling it twice on one field would use the unit word as the caption, so each
     * field goes through it once, after number().
     */
    private LinearLayout field(EditText edit) {
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(VERTICAL);

        TextView caption = new TextView(getContext());
        caption.setText(edit.getHint());
        caption.setTextSize(12);
        caption.setMinHeight(dp(22));
        caption.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
        group.addView(caption, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        edit.setHint("سانتی‌متر");
        group.addView(edit, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return group;
    }

    /**
     * Moves every child from firstIndex on into a new vertical wrapper and appends the wrapper.
     * Removing at the same index each time keeps the original order.
     */
    private void wrapChildren(int firstIndex) {
        LinearLayout wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(VERTICAL);
        while (getChildCount() > firstIndex) {
            View view = getChildAt(firstIndex);
            removeViewAt(firstIndex);
            wrapper.addView(view);
        }
        addView(wrapper);
    }

    /**
     * Lays the fields out two per row. With an odd count the last row gets an empty View, so both
     * columns keep the same weight and width.
     */
    private void addGrid(EditText[] fields) {
        for (int i = 0; i < fields.length; i += 2) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.addView(field(fields[i]), column());
            row.addView(i + 1 < fields.length ? field(fields[i + 1])
                    : new View(getContext()), column());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns null for blank text, so optional fields can be skipped. Otherwise it parses the text
     * with CabinetMeasure.mm and checks the inclusive range.
     */
    private Integer value(EditText field, int min, int max) {
        String raw = field.getText().toString().trim();
        if (raw.isEmpty()) return null;
        try {
            int value = CabinetMeasure.mm(raw);
            if (value < min || value > max)
                throw new NumberFormatException();
            return value;
        } catch (IllegalArgumentException ignored) {
            field.setError("مقدار باید بین " +
                    CabinetUi.digits(CabinetMeasure.cm(min)) + " و " +
                    CabinetUi.digits(CabinetMeasure.cm(max)) + " سانتی‌متر باشد.");
            field.requestFocus();
            throw new IllegalArgumentException("اندازه نامعتبر است.");
        }
    }

    /** Unvalidated form values for a saved draft. */
    JSONObject draftFields() throws JSONException {
        // Copies the raw text of every field through CabinetMeasure.toStored, including fields
        // hidden for the layout. An unset wall is saved as an empty string, which the constructor
        // maps back to spinner position 0.
        JSONObject fields = new JSONObject();
        JSONObject walls_json = new JSONObject(), dimensions = new JSONObject(),
                fixtures = new JSONObject();
        JSONArray features_json = new JSONArray();
        fields.put("layout", LAYOUTS[layoutIndex]);
        for (int i = 0; i < walls.length; i++) walls_json.put(WALLS[i],
                CabinetMeasure.toStored(walls[i].getText().toString()));
        for (int i = 0; i < dims.length; i++) dimensions.put(DIM[i],
                CabinetMeasure.toStored(dims[i].getText().toString()));
        for (int i = 0; i < FIX.length; i++) {
            JSONObject item = new JSONObject();
            item.put("wall", fixtureWall(i) < 0 ? "" : WALLS[fixtureWall(i)]);
            item.put("start", CabinetMeasure.toStored(starts[i].getText().toString()));
            item.put("width", CabinetMeasure.toStored(widths[i].getText().toString()));
            fixtures.put(FIX[i], item);
        }
        for (int i = 0; i < features.length; i++)
            if (features[i].isChecked()) features_json.put(FEAT[i]);
        fields.put("walls", walls_json); fields.put("dimensions", dimensions);
        fields.put("fixtures", fixtures); fields.put("features", features_json);
        return fields;
    }

    /**
     * Null outside entry mode. All fixtures and units are written, including unplaced ones, so a
     * draft can restore unfinished entries.
     */
    JSONObject draftPlacement() throws JSONException {
        if (!entryMode) return null;
        JSONObject root = new JSONObject(); JSONArray array = new JSONArray();
        for (CabinetPlacementRules.Item item : allItems()) {
            JSONObject value = new JSONObject();
            value.put("id", item.id); value.put("kind", item.kind);
            value.put("wall", item.wall); value.put("start", item.start);
            value.put("width", item.width); value.put("bottom", item.bottom);
            value.put("height", item.height); value.put("depth", item.depth);
            value.put("swing", item.swing); array.put(value);
        }
        root.put("items", array); root.put("hood_min", read(hoodMin));
        root.put("gap_min", read(gapMin));
        return root;
    }

    /**
     * Validated output. Each value goes through value(), so any invalid field throws
     * IllegalArgumentException, and blank optional fields are left out of the JSON.
     */
    JSONObject collect() throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject walls_json = new JSONObject(), dims_json = new JSONObject();
        JSONObject fixtures = new JSONObject();
        JSONArray features_json = new JSONArray();
        out.put("layout", LAYOUTS[layoutIndex]);
        for (int i = 0; i < walls.length; i++) {
            // In entry mode walls beyond the chosen plan are skipped.
            if (entryMode && i >= CabinetPlanGeometry.count(layoutIndex)) continue;
            Integer value = value(walls[i], 100, 50000);
            if (value != null) walls_json.put(WALLS[i], value);
        }
        // Range limits for each DIM entry by position, in CabinetMeasure.mm units. For example,
        // the ceiling must lie between 1000 and 10000 when it is given.
        int[] min = {1000, 100, 100, 100, 100, 100, 100};
        int[] max = {10000, 50000, 2000, 2000, 20000, 5000, 2000};
        for (int i = 0; i < dims.length; i++) {
            // Room width and island depth are skipped when blank and unused by
            // the chosen layout.
            if (entryMode && ((i == 1 && layoutIndex != 4 && layoutIndex != 5)
                    || (i == 5 && layoutIndex != 5)) && read(dims[i]) < 0)
                continue;
            Integer value = value(dims[i], min[i], max[i]);
            if (value != null) dims_json.put(DIM[i], value);
        }
        // A fixture with no wall, start or width is left out. A partly filled fixture throws, so
        // every saved fixture has a wall, a start of at least 0 and a width of at least 1.
        for (int i = 0; i < FIX.length; i++) {
            int wallIndex = fixtureWalls[i].getSelectedItemPosition();
            // In entry mode a fixture without wall and start is left out.
            if (entryMode && wallIndex == 0 && starts[i].getText().toString().trim().isEmpty())
                continue;
            Integer start = value(starts[i], 0, 50000), width = value(widths[i], 1, 50000);
            if (wallIndex == 0 && start == null && width == null) continue;
            if (wallIndex == 0 || start == null || width == null)
                throw new IllegalArgumentException("موقعیت " + FIX_NAMES[i] +
                        " را کامل کنید یا با دکمه حذف، آن را بردارید.");
            String wall = WALLS[wallIndex - 1];
            // Fixtures on walls outside the chosen plan are rejected.
            if (entryMode && wallIndex > CabinetPlanGeometry.count(layoutIndex))
                throw new IllegalArgumentException("دیوار " + wall +
                        " در این نوع پلان فعال نیست؛ موقعیت " + FIX_NAMES[i] +
                        " را اصلاح یا حذف کنید.");
            // The end check runs only when the wall's length was recorded. For example, on wall A
            // of 3000, a start of 2500 with a width of 600 reaches 3100 and is rejected.
            if (walls_json.has(wall) && start + width > walls_json.optInt(wall))
                throw new IllegalArgumentException("موقعیت " + FIX_NAMES[i] +
                        " خارج از طول دیوار است.");
            JSONObject item = new JSONObject();
            item.put("wall", wall); item.put("start", start); item.put("width", width);
            fixtures.put(FIX[i], item);
        }
        for (int i = 0; i < features.length; i++)
            if (features[i].isChecked()) features_json.put(FEAT[i]);
        out.put("walls", walls_json); out.put("dimensions", dims_json);
        out.put("fixtures", fixtures); out.put("features", features_json);
        return out;
    }

    /**
     * Fixture ids 3 and 4, the hood and window, are the ones treated as upper fixtures.
     */
    boolean fixtureUpper(int index) { return index == 3 || index == 4; }

    /**
     * Fixture ids 7 to 9, the water, gas and outlet points, are the ones treated as utility
     * fixtures.
     */
    boolean fixtureUtility(int index) { return index >= 7 && index <= 9; }
}
