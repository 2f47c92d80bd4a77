/*
 * Shows the SPOC contact stored in the session as JSON: name, email, phone and photo. Taps on the
 * contact views start a chat, an email chooser or a phone call. setData parses the session JSON
 * into spocItem. onClick reads that field and does nothing while it is null, so a failed parse
 * disables the taps. When the stored contact is not assigned, a dialog replaces the screen and
 * closes the activity. The options menu opens the chat list or SingleEventActivity with page
 * "spoc".
 */
package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.activity.ChatPageActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.SPOCItem;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utils.FontAwesome;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in init as the click listener of the chat icon, email and phone views, so onClick
 * dispatches on the view id.
 */
public class SPOCActivity extends PermissionActivity implements View.OnClickListener {
    TextView iv_speaker_chat, tv_speaker_name, tv_speaker_designation, tv_company, tv_email, tv_phone;
    ImageView iv_speaker_img;
    SessionManager session;
    /**
     * Set only by setData; it stays null when the stored JSON fails to parse.
     */
    SPOCItem spocItem;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoc);
        setupToolBar();
        init();
    }

    private void setupToolBar() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("");

    }


    private void init() {
        session = new SessionManager(this);
        iv_speaker_img = findViewById(R.id.iv_speaker);
        iv_speaker_chat = findViewById(R.id.iv_speaker_chat);
        tv_speaker_name = findViewById(R.id.tv_speaker_name);
        tv_speaker_designation = findViewById(R.id.tv_speaker_designation);
        tv_company = findViewById(R.id.tv_speaker_company);
        tv_email = findViewById(R.id.spocEmailTv);
        tv_phone = findViewById(R.id.spocPhoneTv);

        iv_speaker_chat.setOnClickListener(this);
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);

        // INVISIBLE keeps the icon's space in the layout when chat is disabled, so the surrounding
        // views do not move.
        iv_speaker_chat.setVisibility(session.isChatEnabled() ? View.VISIBLE : View.INVISIBLE);

        // The chat "icon" is a TextView showing a FontAwesome glyph, which is why it is typed as
        // TextView.
        FontAwesome.setIcon(SPOCActivity.this, FontAwesome.FA_COMMENT, iv_speaker_chat);

        // Runs after the listeners are set; onClick's null check on spocItem covers the case where
        // parsing fails.
        setData();

    }

     /**
      * If the stored JSON fails to parse, the exception is only printed, the views keep their
      * layout defaults and taps on them do nothing.
      */
     private void setData() {
        try {
            // getSpoc returns the SPOC contact saved in the session as a JSON string; nothing is
            // fetched from the network here.
            JSONObject jsonObject = new JSONObject(session.getSpoc());
            spocItem = new SPOCItem(jsonObject);

            // When the contact is not assigned, the views keep their layout defaults; the dialog
            // that follows closes the screen.
            if (spocItem.isAssigned) {
                tv_speaker_name.setText(spocItem.name);
                tv_email.setText(spocItem.email);
                tv_phone.setText(spocItem.mobile);
                Glide.with(this).load(spocItem.profile_img)
                        .placeholder(R.drawable.social_default)
                        .error(R.drawable.social_default)
                        .dontAnimate()
                        .into(iv_speaker_img);
            } else {
                final DialogMessage dialogMessage = new DialogMessage(SPOCActivity.this, "No SPOC assigned yet.", false);
                dialogMessage.show();
                // The dialog is dismissed before finish(), so no dialog window is left attached to
                // the finishing activity.
                dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMessage.dismiss();
                        finish();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_chat);
        // Keeps the chat menu entry consistent with the chat icon's visibility from init.
        item.setVisible(session.isChatEnabled());
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Finishes the activity and plays the reverse of any shared-element transition it
                // was opened with.
                supportFinishAfterTransition();
                break;

            case R.id.action_chat:
                Intent chatListIntent = new Intent(SPOCActivity.this, ChatUserListActivity.class);
                startActivity(chatListIntent);
                break;

            case R.id.action_message:
                Intent messageIntent = new Intent(SPOCActivity.this, SingleEventActivity.class);
                messageIntent.putExtra("page", "spoc");
                startActivity(messageIntent);
                break;

        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it the tap
     * asks for it, and a tap after it is granted calls.
     */
    @Override
    public void onClick(View v) {
        if (spocItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_speaker_chat:

                Intent chat = new Intent(SPOCActivity.this, ChatPageActivity.class);
                // The chat page receives the id as a String, converted with String.valueOf.
                chat.putExtra("friendId", String.valueOf(spocItem.id));
                chat.putExtra("userName", spocItem.name);
                startActivity(chat);


                break;
            case R.id.spocEmailTv:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The email app is chosen by the user through the chooser; only the recipient is
                // filled in, with an empty subject.
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{spocItem.email});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                startActivity(Intent.createChooser(intent, ""));
                break;
            case R.id.spocPhoneTv:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    askPermission(new String[]{Manifest.permission.CALL_PHONE}, this);
                    break;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The stored mobile string is appended unchanged to a "tel:" URI, for example
                // "tel:+15550100".
                callIntent.setData(Uri.parse("tel:"+spocItem.mobile));
                startActivity(callIntent);
                break;
        }
    }
}
