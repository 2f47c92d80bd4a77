/*
 * Shows one live-poll question with a nested list of answer options and a submit button, and sends
 * the user's vote to the server. setData must run first: it stores the hosting PermissionActivity,
 * the poll id, the poll state and the option list, restores the check mark of the remembered
 * selection, and builds the option list. Option taps keep at most one option checked and remember
 * it in selectedOption. The button then posts through ApiCalling and hands the server's reply,
 * with this row's position, to the listener so the owner can refresh.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.LivePollItem;
import com.welvilor.interactive.skh.global.structure.LivePollOption;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LivePollQueHolder extends RecyclerViewHolder {
    View view;
    TextView questionTv;
    RecyclerView ansRecyclerview;
    Button submitBtn;
    String id;
    RecyclerViewAdapter adapter;
    PermissionActivity activity;
    ArrayList<LivePollItem> queList = new ArrayList<>();
    ArrayList<LivePollOption> optionList = new ArrayList<>();
    LivePollOptionChangedListener listener;
    boolean hasPolled = false;
    /**
     * The option the user has chosen, or null. It starts as the value the owner passes in and is
     * matched by equals against the option objects on each bind.
     */
    LivePollOption selectedOption;
    SessionManager session;

    public LivePollQueHolder(View itemView,LivePollOption selectedOption,LivePollOptionChangedListener listener) {
        super(itemView);
        this.view = itemView;
        init();
        this.selectedOption = selectedOption;
        this.listener = listener;

    }

    private void init() {
        session = new SessionManager(view.getContext());
        questionTv = (TextView) view.findViewById(R.id.tv_question);
        submitBtn = (Button) view.findViewById(R.id.btn_submit);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before voting, a selection is required; once the poll has been answered, the
                // same button requests updated results, so no selection is checked.
                if(!hasPolled) {
                    if(selectedOption!=null) {
                        savePoll();
                    }else{
                        Toast.makeText(LivePollQueHolder.this.view.getContext(),"Please select an option",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    savePoll();
                }
            }
        });
    }

    /**
     * Builds the POST parameters from the session's user and event ids and the poll id stored in
     * setData; after voting, option_id is sent as an empty string. A progress dialog covers the
     * request and is dismissed on both success and error.
     */
    private void savePoll() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", session.getDetails().get("id"));
        params.put("eventId", session.getEventId().get("event_id"));
        params.put("poll_id",id);
        if(hasPolled){
            params.put("option_id","");
        }else if(selectedOption!=null){
            params.put("option_id",String.valueOf(selectedOption.id));
        }else{
            Toast.makeText(view.getContext(),"Please select an option.",Toast.LENGTH_LONG).show();
        }

        String authToken = session.getDetails().get("authToken");
        activity.showProgressDialog();
        ApiCalling.apiCall(view.getContext(), Url.SAVE_POLL, Request.Method.POST,authToken, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                activity.dismissProgressDialog();
                if(listener!=null){
                    // getAdapterPosition is read when the reply arrives, so it gives the row's
                    // position at that moment, not when the button was pressed.
                    listener.reloadData(response,getAdapterPosition());
                    Log.d("response_savepoll", "onSuccess: " + response);
                }
            }
            @Override
            public void onError(int statusCode, VolleyError error) {
                activity.dismissProgressDialog();
            }
        });

    }

    /**
     * Creates a fresh adapter over the current optionList each time, so every option holder it
     * inflates receives the current hasPolled value; setData calls it, and so does every option
     * tap.
     */
    private void setUpRecyclerview() {
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        ansRecyclerview = (RecyclerView) view.findViewById(R.id.optionRecyclerview);
        ansRecyclerview.setLayoutManager(manager);

        adapter = new RecyclerViewAdapter(view.getContext(), optionList, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_livepoll_option, parent, false);
                return new LivePollOptionHolder(view,hasPolled);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object object, int position) {
                // Taps are ignored once the poll is answered. Example with options A and B: with
                // nothing selected, tap A gives A checked and selectedOption = A; tap B unchecks
                // A, checks B and sets selectedOption = B; tap B again unchecks B and sets
                // selectedOption = null.
                if (object instanceof LivePollOption && !hasPolled) {
                    LivePollOption option = (LivePollOption) object;
                    if (selectedOption != null) {
                        // Tapping the already selected option toggles its check mark;
                        // selectedOption points at it only while it is checked.
                        if (selectedOption.equals(option)) {
                            if (option.isChecked) {
                                option.isChecked = false;
                            } else {
                                option.isChecked = true;
                            }
                            selectedOption = option.isChecked ? option : null;
                        } else {
                            selectedOption.isChecked = false;
                            option.isChecked = true;
                            selectedOption = option;
                        }
                    } else {
                        option.isChecked = true;
                        selectedOption = option;
                    }
                    // Redraws the marks and then rebuilds the adapter; the changed isChecked
                    // values live on the option objects themselves, so they survive the rebuild.
                    adapter.notifyDataSetChanged();
                    setUpRecyclerview();
                }
            }
        });
        adapter.allowsSingleSelection = true;
        ansRecyclerview.setAdapter(adapter);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        // The context is cast without a check, so this holder only works inside a
        // PermissionActivity; savePoll relies on this field for its progress dialog.
        activity = (PermissionActivity) context;
        if (object instanceof LivePollItem) {
            LivePollItem livePollItem = (LivePollItem) object;
            id = Integer.toString(livePollItem.id);
            hasPolled = livePollItem.hasPolled;
            questionTv.setText(livePollItem.title);
            // optionList now refers to the item's own list, so isChecked changes made here and on
            // tap are written into the LivePollItem's options.
            optionList = livePollItem.pollOptionsList;
            // Clears every mark, then re-checks the option equal to selectedOption, so a recycled
            // or rebound row shows only the user's current choice.
            for (LivePollOption option : optionList) {
                option.isChecked = false;
                if (selectedOption != null) {
                    if (option.equals(selectedOption))
                        option.isChecked = true;
                }
            }
            setUpRecyclerview();
            if (hasPolled) {
                submitBtn.setText("VIEW UPDATED RESULT");
                submitBtn.setTextColor(Color.parseColor("#06b12e"));
                Drawable drawable = view.getContext().getDrawable(R.drawable.border_button_green);
                submitBtn.setBackground(drawable);
            } else {
                submitBtn.setText("Submit");
                submitBtn.setTextColor(Color.parseColor("#92b3f9"));
                Drawable drawable = view.getContext().getDrawable(R.drawable.border_button_bg);
                submitBtn.setBackground(drawable);
            }

            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Implemented by the owner of the question list; reloadData receives the raw SAVE_POLL
     * response and the row position.
     */
    public interface LivePollOptionChangedListener{
        public void optionSelectionChanged(LivePollOption optionSelected,int questionNo);
        public void reloadData(String response,int adapterPostion);
    }
}
