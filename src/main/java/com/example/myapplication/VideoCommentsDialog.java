/*
 * Builds and shows a bottom-sheet panel of comments for one event, built entirely in code, with
 * every network call sent through the given Volley RequestQueue. show lays out the header, the
 * scrollable list and the composer, then runs a shared reload task that calls load. load posts the
 * event id and credentials and rebuilds the list from the JSON reply, and commentView builds each
 * row from one JSON object. Every request starts from the map returned by auth and turns caching
 * off. On a reply with status 1, a request reports the comment count to the optional Listener and,
 * for a post or delete, runs the reload task again.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members and a private constructor, so the class is never instantiated and each call
 * to show builds its own independent panel.
 */
public final class VideoCommentsDialog {

    /**
     * Gets the comment total after a successful load, post or delete. A successful post or delete
     * reports the server's count and then triggers a reload that reports the count again, so one
     * action can produce two calls.
     */
    public interface Listener {
        void onCountChanged(int commentCount);
    }

    private VideoCommentsDialog() {}

    /**
     * A null listener skips all count callbacks. The dialog is shown before the first load is
     * queued, so the subtitle keeps its loading text until that reply arrives.
     */
    public static void show(Context context, RequestQueue queue, String username, String apiKey, long eventId, Listener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(context, 14), dp(context, 8), dp(context, 14), dp(context, 10));
        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setColor(Color.WHITE);
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two top corners are rounded, to 24dp.
        rootBg.setCornerRadii(new float[]{
                dp(context, 24), dp(context, 24),
                dp(context, 24), dp(context, 24),
                0, 0, 0, 0
        });
        root.setBackground(rootBg);

        // A small rounded pill drawn above the title; it has no listener and only draws.
        View handle = new View(context);
        GradientDrawable handleBg = new GradientDrawable();
        handleBg.setColor(Color.parseColor("#D7D9DF"));
        handleBg.setCornerRadius(dp(context, 3));
        handle.setBackground(handleBg);
        LinearLayout.LayoutParams handleLp = new LinearLayout.LayoutParams(dp(context, 42), dp(context, 4));
        handleLp.gravity = Gravity.CENTER_HORIZONTAL;
        handleLp.setMargins(0, dp(context, 2), 0, dp(context, 7));
        root.addView(handle, handleLp);

        TextView title = new TextView(context);
        title.setText("نظرات");
        title.setTextColor(Color.parseColor("#16181C"));
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // -1 is MATCH_PARENT; the title spans the full width at a fixed 34dp height.
        root.addView(title, new LinearLayout.LayoutParams(-1, dp(context, 34)));

        // The subtitle is shared with load, which replaces this loading text with either the count
        // or an error message.
        TextView subtitle = new TextView(context);
        subtitle.setText("در حال دریافت نظرها…");
        subtitle.setTextColor(Color.parseColor("#8A8F99"));
        subtitle.setTextSize(11);
        subtitle.setGravity(Gravity.CENTER);
        root.addView(subtitle, new LinearLayout.LayoutParams(-1, dp(context, 28)));

        View headerDivider = new View(context);
        headerDivider.setBackgroundColor(Color.parseColor("#EFF0F3"));
        root.addView(headerDivider, new LinearLayout.LayoutParams(-1, dp(context, 1)));

        // The container that load clears and refills; commentView's rows are appended here.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(context, 4), 0, dp(context, 8));

        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        scroll.addView(list);
        // A height of 0 with weight 1 lets the scroll view take whatever height the header and
        // composer leave over.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        View inputDivider = new View(context);
        inputDivider.setBackgroundColor(Color.parseColor("#EFF0F3"));
        root.addView(inputDivider, new LinearLayout.LayoutParams(-1, dp(context, 1)));

        LinearLayout composer = new LinearLayout(context);
        composer.setOrientation(LinearLayout.HORIZONTAL);
        composer.setGravity(Gravity.CENTER_VERTICAL);
        // In a right-to-left horizontal layout the first child sits on the right, so the input
        // appears on the right and the send button on its left.
        composer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        composer.setPadding(0, dp(context, 9), 0, dp(context, 4));

        EditText input = new EditText(context);
        input.setHint("نظر بنویسید…");
        input.setHintTextColor(Color.parseColor("#9A9FA9"));
        input.setTextColor(Color.parseColor("#16181C"));
        input.setMaxLines(4);
        // Caps typing at 500 characters, so the trimmed body sent on click is never longer than
        // that.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        input.setTextSize(14);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        input.setPadding(dp(context, 14), dp(context, 8), dp(context, 14), dp(context, 8));
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setColor(Color.parseColor("#FAFAFB"));
        inputBg.setStroke(dp(context, 1), Color.parseColor("#E1E3E8"));
        inputBg.setCornerRadius(dp(context, 22));
        input.setBackground(inputBg);
        composer.addView(input, new LinearLayout.LayoutParams(0, dp(context, 46), 1));

        MaterialButton send = new MaterialButton(context);
        send.setText("ارسال");
        send.setAllCaps(false);
        send.setSingleLine(true);
        send.setMaxLines(1);
        send.setTextSize(13);
        send.setTextColor(Color.parseColor("#1976D2"));
        // The transparent tint removes the filled background, so the button shows only its blue
        // label.
        send.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        send.setInsetTop(0);
        send.setInsetBottom(0);
        send.setMinWidth(0);
        send.setMinimumWidth(0);
        send.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams sendLp = new LinearLayout.LayoutParams(dp(context, 66), dp(context, 46));
        sendLp.setMargins(dp(context, 4), 0, 0, 0);
        composer.addView(send, sendLp);
        root.addView(composer);

        dialog.setContentView(root);
        // Runs once the sheet exists. It finds the sheet by the Material id and sets its height to
        // 78% of the screen, for example 2000px tall gives 1560px. Adjust-resize lets the keyboard
        // shrink the window instead of covering the composer.
        dialog.setOnShowListener(d -> {
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
                lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.78f);
                bottomSheet.setLayoutParams(lp);
            }
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        // Array holder so the reload task can hand itself to the comment rows.
        final Runnable[] reloadRef = new Runnable[1];
        // The lambda reads reloadRef[0] when it runs, not when it is created, and by then the slot
        // holds this same task. It passes itself on so rows can trigger a refresh.
        reloadRef[0] = () -> load(context, queue, username, apiKey, eventId, subtitle, list, listener, reloadRef[0]);

        // Empty or whitespace-only text sends nothing. The button is disabled while the post is in
        // flight to block repeat taps, and both the success and error paths enable it again.
        send.setOnClickListener(v -> {
            String body = input.getText() == null ? "" : input.getText().toString().trim();
            if (body.isEmpty()) return;
            send.setEnabled(false);
            StringRequest request = new StringRequest(Request.Method.POST,
                    BusinessVideoEndpoints.commentSave(context),
                    response -> {
                        send.setEnabled(true);
                        try {
                            JSONObject json = new JSONObject(response);
                            // On status 1 the input is cleared, the returned count is reported and
                            // the list is reloaded. Any other status shows the server's message,
                            // or a default text if there is none.
                            if (json.optInt("status", 0) == 1) {
                                input.setText("");
                                if (listener != null) listener.onCountChanged(json.optInt("comment_count", 0));
                                reloadRef[0].run();
                                scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
                            } else {
                                Toast.makeText(context, json.optString("message", "ثبت نظر انجام نشد"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not valid JSON.
                            Toast.makeText(context, "ثبت نظر انجام نشد", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        send.setEnabled(true);
                        Toast.makeText(context, "ثبت نظر انجام نشد", Toast.LENGTH_SHORT).show();
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams to form-encode the POST body. The trimmed body
                    // captured at click time is added to the credentials and the event id.
                    Map<String, String> p = auth(username, apiKey);
                    p.put("event_id", String.valueOf(eventId));
                    p.put("body", body);
                    return p;
                }
            };
            // Caching is off, so each send and each reload reaches the server.
            request.setShouldCache(false);
            queue.add(request);
        });

        dialog.show();
        reloadRef[0].run();
    }

    /**
     * Requests up to 50 comments for the event. When a reply fails, has a bad status or cannot be
     * parsed, only the subtitle changes and the rows already shown stay in place.
     */
    private static void load(Context context, RequestQueue queue, String username, String apiKey,
                             long eventId, TextView subtitle, LinearLayout list, Listener listener, Runnable reload) {
        StringRequest request = new StringRequest(Request.Method.POST,
                BusinessVideoEndpoints.comments(context),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("status", 0) != 1) {
                            subtitle.setText(json.optString("message", "دریافت نظرها انجام نشد"));
                            return;
                        }
                        // The list is cleared only after the status check, so a failed refresh
                        // keeps the previous rows visible.
                        list.removeAllViews();
                        JSONArray rows = json.optJSONArray("comments");
                        // comment_count wins when present, otherwise the array length is used. For
                        // example, 50 rows with comment_count 120 shows 120, and 3 rows with no
                        // count shows 3.
                        int count = json.optInt("comment_count", rows == null ? 0 : rows.length());
                        subtitle.setText(count == 0 ? "هنوز نظری ثبت نشده است" : count + " نظر");
                        if (listener != null) listener.onCountChanged(count);
                        if (rows != null) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.optJSONObject(i);
                                // Entries that are not JSON objects are skipped, not rendered.
                                if (row != null) {
                                    // Every row gets the same reload task, so deleting or blocking
                                    // from any row refreshes the whole list.
                                    list.addView(commentView(context, queue, username, apiKey, eventId, row, listener, reload));
                                }
                            }
                        }
                    } catch (Exception e) {
                        subtitle.setText("دریافت نظرها انجام نشد");
                    }
                },
                error -> subtitle.setText("دریافت نظرها انجام نشد")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = auth(username, apiKey);
                p.put("event_id", String.valueOf(eventId));
                p.put("limit", "50");
                return p;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Returns a vertical wrapper holding the comment row and a 1dp divider below it. The actions
     * on the row depend on is_mine and on the build check.
     */
    private static View commentView(Context context, RequestQueue queue, String username, String apiKey,
                                    long eventId, JSONObject row, Listener listener, Runnable reload) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.TOP);
        item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        item.setPadding(dp(context, 2), dp(context, 11), dp(context, 2), dp(context, 11));

        // A missing or blank display_name falls back to the default name, so name is never empty
        // and the one-character substring used for the avatar below always exists.
        String name = row.optString("display_name", "کاربر پرواز").trim();
        if (name.isEmpty()) name = "کاربر پرواز";
        TextView avatar = new TextView(context);
        avatar.setGravity(Gravity.CENTER);
        avatar.setText(name.substring(0, 1));
        avatar.setTextSize(14);
        avatar.setTextColor(Color.WHITE);
        avatar.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        GradientDrawable avatarBg = new GradientDrawable();
        avatarBg.setShape(GradientDrawable.OVAL);
        avatarBg.setColor(Color.parseColor("#303A78"));
        avatar.setBackground(avatarBg);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(context, 38), dp(context, 38));
        // In this right-to-left row the avatar sits on the right, and its left margin separates it
        // from the text column.
        avatarLp.setMargins(dp(context, 10), 0, 0, 0);
        item.addView(avatar, avatarLp);

        LinearLayout details = new LinearLayout(context);
        details.setOrientation(LinearLayout.VERTICAL);
        details.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Width 0 with weight 1 lets the text column fill the space between the avatar and any
        // menu button.
        item.addView(details, new LinearLayout.LayoutParams(0, -2, 1));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextColor(Color.parseColor("#272A31"));
        nameView.setTextSize(12);
        nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        header.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1));
        TextView date = new TextView(context);
        // Converted by relativeTime; a missing created_at leaves the date empty.
        date.setText(relativeTime(row.optString("created_at", "")));
        date.setTextColor(Color.parseColor("#9A9FA9"));
        date.setTextSize(10);
        header.addView(date);
        details.addView(header);

        TextView body = new TextView(context);
        body.setText(row.optString("body", ""));
        body.setTextColor(Color.parseColor("#16181C"));
        body.setTextSize(14);
        body.setLineSpacing(0, 1.08f);
        body.setPadding(0, dp(context, 3), 0, 0);
        details.addView(body);

        // Only rows marked is_mine = 1 get the delete link. Other rows get the report and block
        // menu, and only under the conditions checked below.
        if (row.optInt("is_mine", 0) == 1) {
            TextView delete = new TextView(context);
            delete.setText("حذف");
            delete.setTextColor(Color.parseColor("#A83A3A"));
            delete.setTextSize(10);
            delete.setPadding(0, dp(context, 5), 0, 0);
            // Posts the event id and the row's id, which falls back to 0 when id is missing. On
            // status 1 it reports the new count and reloads the list.
            delete.setOnClickListener(v -> {
                StringRequest request = new StringRequest(Request.Method.POST,
                        BusinessVideoEndpoints.commentDelete(context),
                        response -> {
                            // A reply that fails to parse, or one without status 1, shows a toast
                            // just as a network error does.
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("status", 0) == 1) {
                                    if (listener != null) listener.onCountChanged(json.optInt("comment_count", 0));
                                    reload.run();
                                } else {
                                    Toast.makeText(context, json.optString("message", "حذف نظر انجام نشد"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "حذف نظر انجام نشد", Toast.LENGTH_SHORT).show();
                            }
                        },
                        error -> Toast.makeText(context, "حذف نظر انجام نشد", Toast.LENGTH_SHORT).show()) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> p = auth(username, apiKey);
                        p.put("event_id", String.valueOf(eventId));
                        p.put("comment_id", String.valueOf(row.optInt("id", 0)));
                        return p;
                    }
                };
                request.setShouldCache(false);
                queue.add(request);
            });
            details.addView(delete);
        } else if (UgcSafety.isPlayBuild() && !username.isEmpty() && !apiKey.isEmpty()) {
            TextView more = new TextView(context);
            more.setText("⋮");
            more.setTextColor(Color.parseColor("#626873"));
            more.setTextSize(22);
            more.setGravity(Gravity.CENTER);
            more.setContentDescription("گزارش یا مسدود کردن");
            more.setClickable(true);
            more.setFocusable(true);
            LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(dp(context, 38), dp(context, 38));
            // The button is added to the row itself, not to the text column, so it sits at the far
            // left of this right-to-left row.
            item.addView(more, moreLp);
            more.setOnClickListener(v -> {
                PopupMenu menu = new PopupMenu(context, more);
                menu.getMenu().add("گزارش نظر");
                menu.getMenu().add("مسدود کردن کاربر");
                menu.setOnMenuItemClickListener(menuItem -> {
                    // The choice is matched on its title text, so these strings must stay
                    // identical to the titles added above. Any other title falls through to return
                    // false.
                    String selected = String.valueOf(menuItem.getTitle());
                    if ("گزارش نظر".equals(selected)) {
                        UgcSafety.showReportDialog(context, queue, username, apiKey,
                                "video_comment", row.optInt("id", 0));
                        return true;
                    }
                    if ("مسدود کردن کاربر".equals(selected)) {
                        // Passes the reload task on, so UgcSafety can refresh this list after a
                        // block.
                        UgcSafety.confirmBlock(context, queue, username, apiKey,
                                "video_comment", row.optInt("id", 0), reload);
                        return true;
                    }
                    return false;
                });
                menu.show();
            });
        }

        // The wrapper stacks the row and the divider so the list can add each comment as one view.
        LinearLayout wrap = new LinearLayout(context);
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.addView(item);
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#F1F2F4"));
        wrap.addView(divider, new LinearLayout.LayoutParams(-1, dp(context, 1)));
        return wrap;
    }

    /**
     * Parses created_at strictly as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. It
     * returns a bucketed age: 59 seconds gives the "now" text, 3599 gives 59 minutes, 7200 gives 2
     * hours, 3 days gives 3, and seven days or more gives the first 10 characters of the raw
     * string.
     */
    private static String relativeTime(String raw) {
        String v = raw == null ? "" : raw.trim();
        if (v.isEmpty()) return "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Non-lenient parsing throws on out-of-range fields such as month 13, so those values
            // fall through to the raw-string branch.
            sdf.setLenient(false);
            Date d = sdf.parse(v);
            if (d != null) {
                // Dividing by 1000 gives whole seconds, and a future timestamp is clamped to 0 so
                // it shows as "now".
                long delta = Math.max(0, (System.currentTimeMillis() - d.getTime()) / 1000);
                if (delta < 60) return "اکنون";
                if (delta < 3600) return (delta / 60) + " دقیقه";
                if (delta < 86400) return (delta / 3600) + " ساعت";
                if (delta < 7 * 86400) return (delta / 86400) + " روز";
                return v.length() >= 10 ? v.substring(0, 10) : v;
            }
            return v;
        } catch (Exception ignored) {
        }
        // When parsing fails, the first 16 characters are kept, which in this format are the date,
        // hours and minutes. Shorter strings are returned whole.
        return v.length() >= 16 ? v.substring(0, 16) : v;
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own fields. A null username
     * or key is sent as an empty string.
     */
    private static Map<String, String> auth(String username, String apiKey) {
        Map<String, String> p = new HashMap<>();
        p.put("username", username == null ? "" : username);
        p.put("api_key", apiKey == null ? "" : apiKey);
        return p;
    }

    /**
     * Converts dp to pixels by rounding. For example, at density 2.75, 14dp gives 38.5, which
     * rounds to 39px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
