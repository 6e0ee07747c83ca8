/*
 * Builds and shows a bottom-sheet dialog, entirely in code, that lists the comments on one item of
 * a business. The viewer can post, edit or delete their own comment, or, when the server marks the
 * viewer as the owner, write, edit or delete a reply. show() resolves credentials, builds the view
 * tree and defines two runnables, resetInput and reload, which share single-element arrays holding
 * the selected comment, its author's name and the owner flag. reload posts to the comments
 * endpoint and rebuilds the list by calling addCommentRow once per row, passing callbacks that are
 * null where an action does not apply. The send and delete-own buttons post to their own endpoints
 * and call reload after success, so the list and count always come back from the server.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members and a private constructor, so it is never instantiated. All state for
 * one open dialog lives in locals captured by show()'s lambdas, so two open dialogs share nothing.
 */
public final class ItemCommentsDialog {
    /**
     * Callback for the host screen. It fires after each successful load with the count clamped to
     * zero or more, and not when a load fails or returns malformed data.
     */
    public interface Listener {
        void onCommentCountChanged(int count);
    }

    private ItemCommentsDialog() {}

    /**
     * Must run on the main thread, since it builds views and shows the dialog. It returns right
     * after the first load request is queued; every later change happens in Volley callbacks,
     * which Volley delivers on the main thread by default. businessId, itemType and itemId are
     * only forwarded to the server, and listener may be null.
     */
    public static void show(
            Context context,
            RequestQueue queue,
            String passedUsername,
            String passedApiKey,
            int businessId,
            String itemType,
            int itemId,
            String initialTitle,
            Listener listener
    ) {
        // safe() trims and turns null into an empty string, so the emptiness checks below treat
        // null, blank and whitespace-only values alike.
        String username = safe(passedUsername);
        String apiKey = safe(passedApiKey);

        // Fall back to the stored session when credentials are not passed in.
        if (username.isEmpty() || apiKey.isEmpty()) {
            // Each credential is filled in on its own. A passed username with no passed key keeps
            // that username and takes only the key from the stored session.
            SharedPreferences prefs = StorefrontSession.user(context);
            if (username.isEmpty()) username = safe(prefs.getString("username", ""));
            if (apiKey.isEmpty()) apiKey = safe(prefs.getString("api_key", ""));
        }

        // Effectively final copies, so the lambdas and anonymous request classes below can capture
        // them.
        final String finalUsername = username;
        final String finalApiKey = apiKey;
        // Logged in means both values are non-empty after the fallback. The flag is fixed for the
        // life of the dialog and is not re-read if the stored session changes while it is open.
        final boolean loggedIn = !finalUsername.isEmpty() && !finalApiKey.isEmpty();

        // Mutable cells the lambdas can write. selectedCommentId is the comment an owner is
        // replying to, with 0 meaning none. selectedUserName is that comment's author, and
        // viewerIsOwner is refreshed by each successful load.
        final int[] selectedCommentId = new int[]{0};
        final String[] selectedUserName = new String[]{""};
        final boolean[] viewerIsOwner = new boolean[]{false};

        BottomSheetDialog dialog = new BottomSheetDialog(context);

        // ---------- ساختار ویو ----------
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and converted to pixels. At density 2.75, 14 dp becomes
        // round(38.5) = 39 px. There is no bottom padding, so the input rows reach the sheet's
        // lower edge.
        root.setPadding(dp(context, 14), dp(context, 7), dp(context, 14), 0);

        GradientDrawable sheetBg = new GradientDrawable();
        sheetBg.setColor(Color.WHITE);
        float radius = dp(context, 26);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded.
        sheetBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        root.setBackground(sheetBg);

        // Fixed-height box that holds the drag handle, so the handle has a consistent gap above
        // the title.
        FrameLayout handleBox = new FrameLayout(context);
        root.addView(handleBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 22)
        ));

        View handle = new View(context);
        GradientDrawable handleBg = new GradientDrawable();
        handleBg.setColor(Color.parseColor("#6E737C"));
        handleBg.setCornerRadius(dp(context, 2));
        handle.setBackground(handleBg);

        // A 44 by 4 dp bar, centred horizontally and pinned to the top of its box.
        FrameLayout.LayoutParams handleLp = new FrameLayout.LayoutParams(dp(context, 44), dp(context, 4), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        handleLp.topMargin = dp(context, 4);
        handleBox.addView(handle, handleLp);

        TextView title = new TextView(context);
        title.setText("نظرات");
        title.setTextColor(Color.parseColor("#16181C"));
        title.setTextSize(18f);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);

        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        titleLp.bottomMargin = dp(context, 8);
        root.addView(title, titleLp);

        // Carries the loading, error and empty-list messages. reload makes it visible on every
        // start and hides it only when at least one row is present.
        TextView status = new TextView(context);
        status.setText("در حال دریافت نظرها…");
        status.setTextColor(Color.parseColor("#7A808B"));
        status.setTextSize(12f);
        status.setGravity(Gravity.CENTER);
        root.addView(status);

        // Holds the comment rows and their dividers added by addCommentRow; reload empties it
        // before rebuilding.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(context, 5), 0, dp(context, 8));

        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(list);

        // A height of 0 with weight 1 gives the scroll area all the height left over after the
        // header and input rows, so the input stays at the bottom however many comments there are.
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
        ));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#ECEEF2"));
        root.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 1)
        ));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        // RTL places the input first at the right and the send button after it at the left.
        inputRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(0, dp(context, 8), 0, 0);

        EditText input = new EditText(context);
        input.setHint("نظر بنویسید…");
        input.setTextDirection(View.TEXT_DIRECTION_RTL);
        input.setSingleLine(false);
        input.setMinLines(1);
        input.setMaxLines(3);
        input.setTextSize(14f);
        input.setPadding(dp(context, 13), dp(context, 8), dp(context, 13), dp(context, 8));
        // Limits the field to 500 characters. The filter also applies to setText, so a longer
        // comment or reply loaded for editing is cut to 500.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setColor(Color.WHITE);
        inputBg.setStroke(dp(context, 1), Color.parseColor("#D9DCE2"));
        inputBg.setCornerRadius(dp(context, 22));
        input.setBackground(inputBg);

        // Width 0 with weight 1 lets the input take whatever width the send button leaves.
        inputRow.addView(input, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        ));

        MaterialButton send = new MaterialButton(context);
        send.setText("ارسال");
        send.setAllCaps(false);
        send.setTextColor(Color.parseColor("#1976D2"));
        // A transparent tint turns the filled button into a text-style button.
        send.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.TRANSPARENT));
        send.setMinWidth(0);

        LinearLayout.LayoutParams sendLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(context, 48)
        );
        sendLp.setMarginStart(dp(context, 5));
        inputRow.addView(send, sendLp);

        root.addView(inputRow);

        // Row for the cancel-reply and delete-own buttons. Both start hidden, and resetInput hides
        // them again after each load.
        LinearLayout secondaryActions = new LinearLayout(context);
        secondaryActions.setOrientation(LinearLayout.HORIZONTAL);
        secondaryActions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        secondaryActions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // Shown only while an owner is editing a reply. Clicking it runs resetInput, which drops
        // the selected comment and the typed text.
        MaterialButton replyAction = new MaterialButton(context);
        replyAction.setText("لغو پاسخ");
        replyAction.setAllCaps(false);
        replyAction.setTextColor(Color.parseColor("#616161"));
        replyAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.TRANSPARENT));
        replyAction.setVisibility(View.GONE);
        secondaryActions.addView(replyAction, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(context, 38)
        ));

        // Its click listener is attached further down. A viewer's own row reaches it through
        // userDelete, which calls performClick.
        MaterialButton deleteOwn = new MaterialButton(context);
        deleteOwn.setText("حذف نظر من");
        deleteOwn.setAllCaps(false);
        deleteOwn.setTextColor(Color.parseColor("#C62828"));
        deleteOwn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.TRANSPARENT));
        deleteOwn.setVisibility(View.GONE);
        secondaryActions.addView(deleteOwn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(context, 38)
        ));

        root.addView(secondaryActions);

        // Initial state before the first load. resetInput applies the same state again once the
        // owner flag is known.
        if (!loggedIn) {
            input.setHint("برای ثبت نظر وارد حساب شوید");
            input.setEnabled(false);
            send.setEnabled(false);
        }

        dialog.setContentView(root);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row moves above
        // the keyboard instead of being covered.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Runs once the dialog is showing and the sheet container exists. If the container is not
        // found, the default sheet size and behaviour are kept.
        dialog.setOnShowListener(d -> {
            FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet == null) return;

            // Made transparent so the rounded white background of root is what shows at the
            // corners.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            bottomSheet.setPadding(0, 0, 0, 0);

            // Fixed at 66 percent of the screen height. On a 2400 px tall display this is
            // round(1584.0) = 1584 px.
            int targetHeight = Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.66f);

            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
            lp.height = targetHeight;
            bottomSheet.setLayoutParams(lp);

            // Peek height equal to the full height, together with skipCollapsed, opens the sheet
            // fully expanded. A downward drag then hides it instead of stopping at a collapsed
            // height.
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(true);
            behavior.setSkipCollapsed(true);
            behavior.setFitToContents(true);
            behavior.setPeekHeight(targetHeight, false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // Shown before the first request is queued, so the loading message is visible while that
        // request is in flight.
        dialog.show();

        // A lambda cannot name the variable it is being assigned to. The holders let callbacks
        // reach reload and resetInput by reading the slot when they run, after it has been filled.
        final Runnable[] reloadHolder = new Runnable[1];
        final Runnable[] resetInputHolder = new Runnable[1];

        // Returns the input to the default for the viewer's current role. It clears the selection,
        // text and focus, hides both secondary buttons and restores the send label.
        Runnable resetInput = () -> {
            selectedCommentId[0] = 0;
            selectedUserName[0] = "";
            input.setText("");
            input.clearFocus();
            replyAction.setVisibility(View.GONE);
            deleteOwn.setVisibility(View.GONE);
            send.setText("ارسال");

            // The owner check must come first because an owner is also logged in. Owners cannot
            // post top-level comments, so their input stays disabled until they pick a comment to
            // reply to.
            if (viewerIsOwner[0]) {
                input.setHint("برای پاسخ، روی «پاسخ» زیر نظر بزنید");
                input.setEnabled(false);
                send.setEnabled(false);
            } else if (loggedIn) {
                input.setHint("نظر بنویسید…");
                input.setEnabled(true);
                send.setEnabled(true);
            } else {
                input.setHint("برای ثبت نظر وارد حساب شوید");
                input.setEnabled(false);
                send.setEnabled(false);
            }
        };
        resetInputHolder[0] = resetInput;

        // Fetches up to 50 comments and rebuilds the whole list. It is called first at the end of
        // show() and again after every successful write.
        Runnable reload = () -> {
            status.setVisibility(View.VISIBLE);
            status.setText("در حال دریافت نظرها…");

            StringRequest req = new StringRequest(
                    Request.Method.POST,
                    ItemSocialEndpoints.comments(context),
                    response -> {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any status other than 1, including a missing one, counts as failure.
                            // The list and input are left untouched and the server's message, or a
                            // fallback, is shown.
                            if (obj.optInt("status", 0) != 1) {
                                status.setText(obj.optString("message", "دریافت نظرها انجام نشد"));
                                return;
                            }

                            // The owner flag is refreshed before resetInput runs, so the input's
                            // enabled state follows the latest answer. As a result, every
                            // successful load also drops any half-typed text or reply selection.
                            viewerIsOwner[0] = obj.optInt("viewer_is_owner", 0) == 1;
                            resetInputHolder[0].run();

                            // Cleared only after a successful status check, so a failed load keeps
                            // the previous rows on screen.
                            list.removeAllViews();
                            JSONArray rows = obj.optJSONArray("comments");
                            // comment_count from the server takes priority, and the row count is
                            // used only when it is absent. For example, no comment_count with 3
                            // rows gives 3. The title can therefore show more than the at most 50
                            // rows requested.
                            int commentCount = obj.optInt("comment_count", rows == null ? 0 : rows.length());
                            // A count of 0 or below shows the plain title. The listener gets the
                            // count clamped, so -1 is reported as 0.
                            title.setText(commentCount > 0 ? Math.max(0, commentCount) + " نظر" : "نظرات");
                            if (listener != null) listener.onCommentCountChanged(Math.max(0, commentCount));

                            // A missing or empty array ends with the empty message, and the list
                            // was already cleared above.
                            if (rows == null || rows.length() == 0) {
                                status.setVisibility(View.VISIBLE);
                                status.setText(viewerIsOwner[0] ? "هنوز نظری برای این مورد ثبت نشده است." : "هنوز نظری ثبت نشده است.");
                                return;
                            }

                            status.setVisibility(View.GONE);

                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.optJSONObject(i);
                                // Entries that are not objects are skipped instead of failing the
                                // whole load.
                                if (row == null) continue;

                                // A missing id becomes 0, which the owner send path treats as no
                                // comment selected.
                                final int commentId = row.optInt("id", 0);
                                final String commentText = safe(row.optString("comment_text", ""));
                                final String userName = safe(row.optString("display_name", "کاربر پرواز"));
                                final String ownerReply = safe(row.optString("owner_reply_text", ""));
                                // These flags come from the server as 1 or 0, and anything else
                                // counts as false. Together with viewerIsOwner, they decide which
                                // callbacks below are non-null.
                                final boolean isMine = row.optInt("is_mine", 0) == 1;
                                final boolean ownerCanReply = row.optInt("can_owner_reply", 0) == 1;

                                // The viewer edits their own comment in the input field.
                                final Runnable userEdit = !viewerIsOwner[0] && isMine ? () -> {
                                    // Loads the viewer's own text into the field and switches the
                                    // label to save. The save request that follows carries only
                                    // the base fields and the text, with no comment id.
                                    input.setText(commentText);
                                    // Puts the caret at the end of the loaded text.
                                    input.setSelection(input.getText().length());
                                    send.setText("ذخیره");
                                    input.setEnabled(true);
                                    send.setEnabled(true);
                                    input.requestFocus();
                                    // requestFocus comes first because the input method shows the
                                    // keyboard only for a focused view. SHOW_IMPLICIT asks for the
                                    // keyboard without forcing it.
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                } : null;

                                // The row's delete item reuses the single deleteOwn click handler
                                // instead of building a request for each row.
                                final Runnable userDelete = !viewerIsOwner[0] && isMine ? deleteOwn::performClick : null;

                                // The business owner writes or edits a reply to this comment.
                                final Runnable ownerReplyCb = ownerCanReply ? () -> {
                                    // Stores the target in the shared cells. Send reads
                                    // selectedCommentId when it is pressed, so only the last row
                                    // tapped gets the reply.
                                    selectedCommentId[0] = commentId;
                                    selectedUserName[0] = userName;
                                    input.setEnabled(true);
                                    send.setEnabled(true);
                                    input.setHint("پاسخ به " + userName);
                                    // Pre-fills any existing reply. The send label then shows
                                    // whether the owner is creating a reply or saving an edit.
                                    input.setText(ownerReply);
                                    input.setSelection(input.getText().length());
                                    send.setText(ownerReply.isEmpty() ? "ارسال پاسخ" : "ذخیره پاسخ");
                                    // Makes the cancel button visible so the owner can back out to
                                    // the disabled default state.
                                    replyAction.setVisibility(View.VISIBLE);
                                    input.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                } : null;

                                // Offered only when the server lets the owner reply on this row
                                // and a reply already exists to delete.
                                final Runnable ownerDelete = ownerCanReply && !ownerReply.isEmpty() ? () -> {
                                    StringRequest deleteReply = new StringRequest(
                                            Request.Method.POST,
                                            ItemSocialEndpoints.commentReplyDelete(context),
                                            deleteResponse -> {
                                                try {
                                                    JSONObject deleteObj = new JSONObject(deleteResponse);
                                                    if (deleteObj.optInt("status", 0) == 1) {
                                                        Toast.makeText(context, "پاسخ حذف شد", Toast.LENGTH_SHORT).show();
                                                        // Goes through the holder because reload is not
                                                        // assigned when this lambda is created; it has been
                                                        // assigned by the time the user taps.
                                                        reloadHolder[0].run();
                                                    } else {
                                                        Toast.makeText(context, deleteObj.optString("message", "حذف پاسخ انجام نشد"), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    // A response that is not JSON still triggers a
                                                    // reload, so the list shows whatever the server now
                                                    // holds.
                                                    Toast.makeText(context, "پاسخ سرور معتبر نیست", Toast.LENGTH_SHORT).show();
                                                    reloadHolder[0].run();
                                                }
                                            },
                                            error -> Toast.makeText(context, "ارتباط با سرور انجام نشد", Toast.LENGTH_SHORT).show()
                                    ) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            // Base fields plus the id of the comment whose reply
                                            // is removed.
                                            Map<String, String> m = base(finalUsername, finalApiKey, businessId, itemType, itemId);
                                            m.put("comment_id", String.valueOf(commentId));
                                            return m;
                                        }
                                    };
                                    // Caching is off so each request reaches the server and its
                                    // response is not stored or served from Volley's cache.
                                    deleteReply.setShouldCache(false);
                                    queue.add(deleteReply);
                                } : null;

                                // Report and block appear only in the Play build, for logged-in
                                // viewers, on comments that are not their own. Block also receives
                                // the current reload runnable.
                                final Runnable reportCb = UgcSafety.isPlayBuild() && loggedIn && !isMine
                                        ? () -> UgcSafety.showReportDialog(context, queue, finalUsername, finalApiKey, "item_comment", commentId)
                                        : null;
                                final Runnable blockCb = UgcSafety.isPlayBuild() && loggedIn && !isMine
                                        ? () -> UgcSafety.confirmBlock(context, queue, finalUsername, finalApiKey, "item_comment", commentId, reloadHolder[0])
                                        : null;

                                // Any of the six callbacks may be null, and addCommentRow shows a
                                // control only for the non-null ones.
                                addCommentRow(context, list, row, userEdit, userDelete, ownerReplyCb, ownerDelete, reportCb, blockCb);
                            }
                        } catch (Exception e) {
                            // Reached on a JSON parse error or any exception while rows are built;
                            // rows already added stay in the list.
                            status.setVisibility(View.VISIBLE);
                            status.setText("پاسخ نظرها معتبر نیست");
                        }
                    },
                    error -> {
                        // A network failure keeps the previous list and shows only the message.
                        status.setVisibility(View.VISIBLE);
                        status.setText("ارتباط با سرور انجام نشد");
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The limit is sent as a string form field alongside the base fields.
                    Map<String, String> p = base(finalUsername, finalApiKey, businessId, itemType, itemId);
                    p.put("limit", "50");
                    return p;
                }
            };
            req.setShouldCache(false);
            queue.add(req);
        };
        // Filled before the first run at the end of show(), so every callback reading the holder
        // finds it set.
        reloadHolder[0] = reload;

        replyAction.setOnClickListener(v -> resetInput.run());

        // One button serves two roles. Owners save a reply to the selected comment, and everyone
        // else saves their own comment.
        send.setOnClickListener(v -> {
            if (!loggedIn) {
                Toast.makeText(context, "برای ثبت نظر وارد حساب شوید", Toast.LENGTH_SHORT).show();
                return;
            }

            // Trimmed, so text made only of spaces is rejected as empty before any request is
            // sent.
            final String text = safe(input.getText().toString());
            if (text.isEmpty()) {
                Toast.makeText(context, viewerIsOwner[0] ? "متن پاسخ را وارد کنید" : "متن نظر را وارد کنید", Toast.LENGTH_SHORT).show();
                return;
            }

            // For owners, send always saves a reply. Without a selected comment, id 0, nothing is
            // sent.
            if (viewerIsOwner[0]) {
                if (selectedCommentId[0] <= 0) {
                    Toast.makeText(context, "ابتدا نظر موردنظر را برای پاسخ انتخاب کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled to block a double send, then re-enabled in both the success and error
                // callbacks.
                send.setEnabled(false);
                // Captured now because getParams runs later. A tap on another row's reply while
                // this request is in flight therefore cannot change the id that is sent.
                final int targetId = selectedCommentId[0];
                StringRequest req = new StringRequest(
                        Request.Method.POST,
                        ItemSocialEndpoints.commentReplySave(context),
                        response -> {
                            send.setEnabled(true);
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.optInt("status", 0) == 1) {
                                    Toast.makeText(context, "پاسخ ثبت شد", Toast.LENGTH_SHORT).show();
                                    // Resets first so the field is cleared at once; reload then
                                    // runs resetInput again after the fresh data arrives.
                                    resetInput.run();
                                    reload.run();
                                } else {
                                    Toast.makeText(context, obj.optString("message", "ثبت پاسخ انجام نشد"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "پاسخ سرور معتبر نیست", Toast.LENGTH_SHORT).show();
                                reload.run();
                            }
                        },
                        error -> {
                            send.setEnabled(true);
                            Toast.makeText(context, "ارتباط با سرور انجام نشد", Toast.LENGTH_SHORT).show();
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> m = base(finalUsername, finalApiKey, businessId, itemType, itemId);
                        m.put("comment_id", String.valueOf(targetId));
                        // Sends the text captured at the moment of the click, not whatever the
                        // field holds when the request runs.
                        m.put("reply_text", text);
                        return m;
                    }
                };
                req.setShouldCache(false);
                queue.add(req);
                return;
            }

            // Path for a non-owner saving a new comment or their edited comment.
            send.setEnabled(false);
            StringRequest req = new StringRequest(
                    Request.Method.POST,
                    ItemSocialEndpoints.commentSave(context),
                    response -> {
                        send.setEnabled(true);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("status", 0) == 1) {
                                // Text and label are cleared only on success. A failure keeps the
                                // typed text so the user can retry.
                                input.setText("");
                                send.setText("ارسال");
                                input.clearFocus();
                                reload.run();
                            } else {
                                Toast.makeText(context, obj.optString("message", "انجام نشد"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "پاسخ سرور معتبر نیست", Toast.LENGTH_SHORT).show();
                            // A body that is not JSON still reloads, so the list reflects the
                            // server's current state.
                            reload.run();
                        }
                    },
                    error -> {
                        send.setEnabled(true);
                        Toast.makeText(context, "ارتباط با سرور انجام نشد", Toast.LENGTH_SHORT).show();
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> m = base(finalUsername, finalApiKey, businessId, itemType, itemId);
                    m.put("comment_text", text);
                    return m;
                }
            };
            req.setShouldCache(false);
            queue.add(req);
        });

        // deleteOwn بالاتر constructed شده؛ listener اختصاص یافته حالا.
        deleteOwn.setOnClickListener(v -> {
            // Disabled while the request is in flight and re-enabled on both success and network
            // error.
            deleteOwn.setEnabled(false);
            StringRequest req = new StringRequest(
                    Request.Method.POST,
                    ItemSocialEndpoints.commentDelete(context),
                    response -> {
                        deleteOwn.setEnabled(true);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("status", 0) == 1) {
                                input.setText("");
                                send.setText("ارسال");
                                reload.run();
                            } else {
                                Toast.makeText(context, obj.optString("message", "حذف نظر انجام نشد"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "پاسخ سرور معتبر نیست", Toast.LENGTH_SHORT).show();
                            reload.run();
                        }
                    },
                    error -> deleteOwn.setEnabled(true)
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Sends only the base fields; no comment id is added for this request.
                    return base(finalUsername, finalApiKey, businessId, itemType, itemId);
                }
            };
            req.setShouldCache(false);
            queue.add(req);
        });

        // The first load starts only after every listener is wired, so a fast response finds all
        // handlers in place.
        reload.run();
    }

    /**
     * Appends one comment row and a 1 dp divider to list. The row shows an avatar, name, text, an
     * optional owner reply box, owner action links when replyAction or deleteReplyAction is set,
     * and an overflow menu when any of the other four actions is set. It reads the same row fields
     * show() reads, so renaming a field means changing both places.
     */
    private static void addCommentRow(
            Context context,
            LinearLayout list,
            JSONObject row,
            Runnable editAction,
            Runnable deleteAction,
            Runnable replyAction,
            Runnable deleteReplyAction,
            Runnable reportCommentAction,
            Runnable blockCommentAction
    ) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        // RTL puts the avatar at the right edge and the overflow menu, added last, at the left.
        item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        item.setGravity(Gravity.TOP);
        item.setPadding(dp(context, 3), dp(context, 9), dp(context, 3), dp(context, 9));

        TextView avatar = new TextView(context);
        String displayName = safe(row.optString("display_name", "کاربر پرواز"));
        // The avatar shows the first letter of the same display name used for the name line.
        avatar.setText(firstLetter(displayName));
        avatar.setTextColor(Color.WHITE);
        avatar.setTextSize(13f);
        avatar.setGravity(Gravity.CENTER);

        GradientDrawable avatarBg = new GradientDrawable();
        avatarBg.setColor(Color.parseColor("#555B70"));
        avatarBg.setShape(GradientDrawable.OVAL);
        avatar.setBackground(avatarBg);

        // A 38 dp square with an oval background draws a circle.
        item.addView(avatar, new LinearLayout.LayoutParams(dp(context, 38), dp(context, 38)));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);

        // Weight 1 with width 0 lets the text column take all the width between the avatar and the
        // menu.
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bodyLp.setMarginStart(dp(context, 10));
        item.addView(body, bodyLp);

        TextView name = new TextView(context);
        name.setText(displayName);
        name.setTextColor(Color.parseColor("#202226"));
        name.setTextSize(12f);
        name.setTypeface(name.getTypeface(), android.graphics.Typeface.BOLD);
        body.addView(name);

        TextView text = new TextView(context);
        text.setText(safe(row.optString("comment_text", "")));
        text.setTextColor(Color.parseColor("#303238"));
        text.setTextSize(14f);
        text.setTextDirection(View.TEXT_DIRECTION_RTL);
        text.setPadding(0, dp(context, 2), 0, 0);
        body.addView(text);

        String ownerReply = safe(row.optString("owner_reply_text", ""));
        // Falls back twice: to the default when the key is missing, and again when it is present
        // but blank.
        String ownerName = safe(row.optString("owner_display_name", "کسب\u200cوکار"));
        if (ownerName.isEmpty()) ownerName = "کسب\u200cوکار";

        // The reply box is built only when reply text exists; an empty reply adds nothing.
        if (!ownerReply.isEmpty()) {
            LinearLayout reply = new LinearLayout(context);
            reply.setOrientation(LinearLayout.VERTICAL);
            reply.setPadding(dp(context, 10), dp(context, 7), dp(context, 10), dp(context, 7));

            GradientDrawable replyBg = new GradientDrawable();
            replyBg.setColor(Color.parseColor("#F3F5F7"));
            replyBg.setCornerRadius(dp(context, 12));
            reply.setBackground(replyBg);

            LinearLayout.LayoutParams replyLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            replyLp.topMargin = dp(context, 7);
            body.addView(reply, replyLp);

            TextView title = new TextView(context);
            title.setText("پاسخ " + ownerName);
            title.setTextColor(Color.parseColor("#1565C0"));
            title.setTextSize(11f);
            title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
            reply.addView(title);

            TextView replyText = new TextView(context);
            replyText.setText(ownerReply);
            replyText.setTextColor(Color.parseColor("#37474F"));
            replyText.setTextSize(13f);
            replyText.setTextDirection(View.TEXT_DIRECTION_RTL);
            replyText.setPadding(0, dp(context, 3), 0, 0);
            reply.addView(replyText);
        }

        // The action row appears only for owners allowed to reply; a viewer's own actions go in
        // the overflow menu instead.
        if (replyAction != null || deleteReplyAction != null) {
            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            actions.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams actionsLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            actionsLp.topMargin = dp(context, 5);
            body.addView(actions, actionsLp);

            if (replyAction != null) {
                // The label shows whether tapping starts a new reply or edits the existing one.
                TextView action = actionText(context, ownerReply.isEmpty() ? "پاسخ" : "ویرایش پاسخ", "#1565C0");
                action.setOnClickListener(v -> replyAction.run());
                actions.addView(action);
            }

            if (deleteReplyAction != null) {
                TextView delete = actionText(context, "حذف پاسخ", "#C62828");
                LinearLayout.LayoutParams deleteLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Space between the reply link and the delete link; the delete link is added only
                // when a reply exists.
                deleteLp.setMarginStart(dp(context, 12));
                actions.addView(delete, deleteLp);
                delete.setOnClickListener(v -> deleteReplyAction.run());
            }
        }

        // The overflow button is added only when there is at least one viewer action, so rows with
        // nothing to offer show no menu.
        if (editAction != null || deleteAction != null || reportCommentAction != null || blockCommentAction != null) {
            TextView more = new TextView(context);
            more.setText("⋮");
            more.setTextColor(Color.parseColor("#626873"));
            more.setTextSize(22f);
            more.setGravity(Gravity.CENTER);
            // Content description read aloud by screen readers, since the button shows only a
            // symbol.
            more.setContentDescription("گزینه\u200cهای نظر من");
            more.setClickable(true);
            more.setFocusable(true);

            LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(dp(context, 38), dp(context, 38));
            item.addView(more, moreLp);
            more.setOnClickListener(v -> {
                // The menu is rebuilt on each tap from the callbacks fixed when the row was built.
                PopupMenu menu = new PopupMenu(context, more);
                if (editAction != null) menu.getMenu().add("ویرایش");
                if (deleteAction != null) menu.getMenu().add("حذف");
                if (reportCommentAction != null) menu.getMenu().add("گزارش نظر");
                if (blockCommentAction != null) menu.getMenu().add("مسدود کردن کاربر");
                // Menu items are matched back to their actions by title.
                menu.setOnMenuItemClickListener(selected -> {
                    // The titles here must match the add calls above exactly. A mismatch makes the
                    // item do nothing and return false.
                    String title = String.valueOf(selected.getTitle());
                    if ("ویرایش".equals(title) && editAction != null) {
                        editAction.run();
                        return true;
                    }
                    if ("حذف".equals(title) && deleteAction != null) {
                        deleteAction.run();
                        return true;
                    }
                    if ("گزارش نظر".equals(title) && reportCommentAction != null) {
                        reportCommentAction.run();
                        return true;
                    }
                    if ("مسدود کردن کاربر".equals(title) && blockCommentAction != null) {
                        blockCommentAction.run();
                        return true;
                    }
                    return false;
                });
                menu.show();
            });
        }

        // Rows are appended in the order the server returned them.
        list.addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // A 1 dp divider follows every row, including the last.
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#F0F1F3"));
        list.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 1)
        ));
    }

    /**
     * Builds a small bold clickable text link in the given colour. The colour must be a string
     * Color.parseColor accepts, such as a hex code.
     */
    private static TextView actionText(Context context, String label, String color) {
        TextView action = new TextView(context);
        action.setText(label);
        action.setTextColor(Color.parseColor(color));
        action.setTextSize(11f);
        action.setTypeface(action.getTypeface(), android.graphics.Typeface.BOLD);
        action.setPadding(dp(context, 4), dp(context, 5), dp(context, 4), dp(context, 5));
        action.setClickable(true);
        action.setFocusable(true);
        return action;
    }

    /**
     * Credentials are left out entirely when empty, so a logged-out load sends only the item
     * fields. itemType is trimmed, and a null value is sent as an empty string.
     */
    private static Map<String, String> base(String username, String apiKey, int businessId, String itemType, int itemId) {
        Map<String, String> p = new HashMap<>();
        if (!username.isEmpty()) p.put("username", username);
        if (!apiKey.isEmpty()) p.put("api_key", apiKey);
        p.put("business_id", String.valueOf(businessId));
        p.put("item_type", safe(itemType));
        p.put("item_id", String.valueOf(itemId));
        return p;
    }

    /**
     * Returns the first UTF-16 character of the trimmed name, or a fixed fallback letter when the
     * name is empty.
     */
    private static String firstLetter(String value) {
        String safeValue = safe(value);
        if (safeValue.isEmpty()) return "پ";
        return safeValue.substring(0, 1);
    }

    /**
     * Null becomes an empty string and surrounding whitespace is removed. Callers rely on this to
     * test emptiness with isEmpty alone.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer. At density 3.0, 26 dp becomes 78 px,
     * and at 2.75, 22 dp becomes round(60.5) = 61 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
