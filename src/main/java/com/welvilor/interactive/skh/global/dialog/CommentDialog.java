/*
 * Shows a non-cancellable dialog that lists the comments on one feed post and lets the logged-in
 * user add one. Construction reads the token, event id and user details from SessionManager,
 * starts GetComments, then binds the RecyclerView to list_comments, which both the initial load
 * and each successful post append to. Sending checks and URL-encodes the text, posts it through
 * insertComment, and on success appends a locally built item and copies the server's new count
 * into the FeedsItem before refreshing the caller's feed adapter. Each request shows the host
 * activity's progress dialog and hides it in both callbacks.
 */
package com.welvilor.interactive.skh.global.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.CommentsHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.CommentsItem;
import com.welvilor.interactive.skh.global.structure.FeedsItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    Window window;
    private Context context;
    /**
     * Cast from the constructor's context, so opening this dialog from a context that is not a
     * PermissionActivity throws ClassCastException; it is used only to show and hide the progress
     * dialog.
     */
    private PermissionActivity activity;
    private String token, feed_id, event_id, logged_in_user_id, logged_in_user_name, logged_in_user_profile_pic;
    private RecyclerView rv_comments;
    private RecyclerViewAdapter adapter_comments;
    private RecyclerViewAdapter adapter_feeds;
    private EditText et_comments;
    /**
     * The adapter holds this same list, so the callbacks only add to it and then call
     * notifyDataSetChanged; nothing ever removes entries.
     */
    private ArrayList<CommentsItem> list_comments = new ArrayList<>();
    /**
     * Set in onClick to the encoded text and read later by insertComment and its success callback,
     * so a second send before the first reply overwrites it.
     */
    private String comment;
    private FeedsItem feedsItem;

    /**
     * The content view is set before init because init looks up its views with findViewById;
     * setCancelable(false) means back and outside taps do nothing, leaving iv_close as the way
     * out.
     */
    public CommentDialog(Context context, String feed_id, FeedsItem feedsItem, RecyclerViewAdapter adapter_feeds) {
        super(context, R.style.DialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        setOnDismissListener(this);
        setCancelable(false);
        this.context = context;
        this.feed_id = feed_id;
        this.feedsItem = feedsItem;
        this.adapter_feeds = adapter_feeds;
        this.activity = (PermissionActivity) context;
        init();

    }

    /**
     * GetComments starts before adapter_comments is assigned below, and its success callback calls
     * notifyDataSetChanged on that adapter, so this order relies on the reply arriving only after
     * init has returned.
     */
    public void init() {
        SessionManager sessionManager = new SessionManager(context);
        token = sessionManager.getDetails().get("authToken");
        event_id = sessionManager.getEventId().get("event_id");
        logged_in_user_id = sessionManager.getDetails().get("id");
        logged_in_user_name = sessionManager.getDetails().get("display_name");
        logged_in_user_profile_pic = sessionManager.getDetails().get("pic");
        GetComments();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_comments = (RecyclerView) findViewById(R.id.rv_comment);
        rv_comments.setLayoutManager(linearLayoutManager);
        et_comments = (EditText) findViewById(R.id.et_comments);
        ImageView iv_send = (ImageView) findViewById(R.id.iv_send);
        iv_send.setOnClickListener(this);
        // Each row is inflated from row_comment and bound by CommentsHolder; taps on a row are
        // ignored.
        adapter_comments = new RecyclerViewAdapter(context, list_comments, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
                return new CommentsHolder(itemLayout);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
            }
        });
        rv_comments.setAdapter(adapter_comments);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Posts eventId and feedId and expects the reply body to be a JSON array with one object per
     * comment, in the order they are shown.
     */
    private void GetComments() {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", event_id);
        params.put("feedId", feed_id);
        activity.showProgressDialog();
        ApiCalling.apiCall(context, Url.GET_COMMENTS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                activity.dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // A JSONException ends the loop; items already added stay in
                        // list_comments, but the adapter is not notified for them.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CommentsItem commentsItem = new CommentsItem();
                            // Missing top-level fields become empty strings, but commentUser is
                            // read with getJSONObject, so an element without it throws and stops
                            // parsing.
                            commentsItem.setComment_id(jsonObject.has("commentId") ? jsonObject.getString("commentId") : "");
                            commentsItem.setUser_id(jsonObject.has("userId") ? jsonObject.getString("userId") : "");
                            commentsItem.setComment(jsonObject.has("comment") ? jsonObject.getString("comment") : "");
                            commentsItem.setDate(jsonObject.has("commented_at") ? jsonObject.getString("commented_at") : "");
                            JSONObject commentUser = jsonObject.getJSONObject("commentUser");
                            commentsItem.setName(commentUser.has("name") ? commentUser.getString("name") : "");
                            commentsItem.setPic(commentUser.has("profile_img") ? commentUser.getString("profile_img") : "");
                            list_comments.add(commentsItem);
                        }
                        adapter_comments.notifyDataSetChanged();
                    } catch (JSONException e) {
                        activity.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                activity.dismissProgressDialog();
                Utility.showErrorToast(context, error);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_send:
                comment = et_comments.getText().toString();
                // The trim check also covers the empty case: "   " trims to length 0 and gets the
                // snackbar instead of a request.
                if (comment.equals("") || comment.trim().length() == 0) {
                    Snackbar.showSnackbar(view, "Please enter comment");
                } else {
                    try {
                        // URLEncoder uses form encoding, which turns a space into '+'; the replace
                        // then makes it %20. For example "hi there!" becomes "hi+there%21" and
                        // then "hi%20there%21", while a typed '+' was already encoded as %2B and
                        // is left alone.
                        comment = URLEncoder.encode(comment, "UTF-8");
                        comment = comment.replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    insertComment(view);
                }

        }
    }

    /**
     * The clicked view is kept only as the anchor for a snackbar if the server answers with
     * errorType Danger.
     */
    private void insertComment(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("feedId", feed_id);
        params.put("comment", comment);
        params.put("eventId", event_id);
        activity.showProgressDialog();
        ApiCalling.apiCall(context, Url.INSERT_COMMENTS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                activity.dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        String errorType = jsonObject.getString("errorType");

                        // Matched case-insensitively; any errorType other than Success or Danger,
                        // like a missing key, leads to no visible change.
                        if (errorType.equalsIgnoreCase("Success")) {
                            // Both keys are required: if either is missing the JSONException is
                            // caught before the input is cleared, so the typed text stays and
                            // nothing is added.
                            String comment_id = jsonObject.getString("commentId");
                            int comment_count = jsonObject.getInt("comment_count");
                            et_comments.setText("");
                            CommentsItem commentsItem = new CommentsItem();
                            commentsItem.setComment_id(comment_id);
                            commentsItem.setUser_id(logged_in_user_id);
                            commentsItem.setComment(CommentDialog.this.comment);
                            commentsItem.setName(logged_in_user_name);
                            // The timestamp is the device's current local time rather than a
                            // server value, in the same pattern getCurrentTime always uses.
                            commentsItem.setDate(getCurrentTime());
                            commentsItem.setPic(logged_in_user_profile_pic);
                            list_comments.add(commentsItem);
                            adapter_comments.notifyDataSetChanged();
                            // The new item is last in the list, so size minus one scrolls to it;
                            // for example, after a fourth comment it scrolls to index 3.
                            rv_comments.scrollToPosition(list_comments.size() - 1);
                            // Uses the server's count instead of adding one locally, then redraws
                            // the entire feed list so that post's row shows it.
                            feedsItem.setComments_count(comment_count);
                            adapter_feeds.notifyDataSetChanged();
                        } else if (errorType.equalsIgnoreCase("Danger")) {
                            Snackbar.showSnackbar(view, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                activity.dismissProgressDialog();
                Utility.showErrorToast(context, error);
            }
        });
    }

    /**
     * Formats the current time from Calendar in the default time zone as yyyy-MM-dd HH:mm:ss, with
     * a fresh SimpleDateFormat on each call, and logs it at error level before returning it.
     */
    private String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        Log.e("CURRENT TIME///", formattedDate);
        return formattedDate;
    }

}
