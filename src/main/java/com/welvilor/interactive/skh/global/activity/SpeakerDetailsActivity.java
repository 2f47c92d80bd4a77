/*
 * Shows the details of one speaker chosen from a list that the caller passes as intent extras. The
 * caller supplies the whole list as "arraylist" and an index as "position". init reads both and
 * fills the name, designation, company, about text and photo from that entry. Tapping the chat
 * icon opens ChatPageActivity for the same entry. The options menu opens the chat list or
 * SingleEventActivity with page "speaker".
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utils.FontAwesome;

import java.util.ArrayList;

public class SpeakerDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    TextView iv_speaker_chat;
    /**
     * Replaced wholesale by the "arraylist" extra in init; position indexes into it, and both are
     * read again in onClick.
     */
    ArrayList<AttendeesItem> list_speakers = new ArrayList<>();
    int position;
    SessionManager session;
    TextView tv_speaker_name, tv_speaker_designation, tv_about, tv_company;
    ImageView iv_speaker_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);
        setToolBar();
        init();
    }


    private void setToolBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");
    }

    private void initComponents() {
        iv_speaker_img = findViewById(R.id.iv_speaker);
        iv_speaker_chat = findViewById(R.id.iv_speaker_chat);
        tv_speaker_name = findViewById(R.id.tv_speaker_name);
        tv_speaker_designation = findViewById(R.id.tv_speaker_designation);
        tv_about = findViewById(R.id.tv_about);
        tv_company = findViewById(R.id.tv_speaker_company);
    }

    private void init() {
        initComponents();

        if (getIntent() != null) {
            // Both extras must be present: position must be a valid index into this list, or the
            // get calls below throw.
            list_speakers = (ArrayList) getIntent().getSerializableExtra("arraylist");
            // The extra is unboxed by the cast, so the caller must store it as an int or Integer.
            position = (int) getIntent().getExtras().get("position");
        }
        session = new SessionManager(this);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (session.isChatEnabled()) {
            iv_speaker_chat.setVisibility(View.VISIBLE);
        } else {
            iv_speaker_chat.setVisibility(View.INVISIBLE);
        }

        FontAwesome.setIcon(SpeakerDetailsActivity.this, FontAwesome.FA_COMMENT, iv_speaker_chat);

        // First and last names are joined with one space; for "Ada" and "Lee" the name reads "Ada
        // Lee".
        tv_speaker_name.setText(String.format("%s %s", list_speakers.get(position).getFname(), list_speakers.get(position).getLname()));
        tv_speaker_designation.setText(list_speakers.get(position).getDesignation());
        tv_company.setText(list_speakers.get(position).getCompany());
        tv_about.setText(list_speakers.get(position).getAbout());
        iv_speaker_chat.setOnClickListener(this);

        // Glide shows social_default while loading and also when the URL fails to load.
        Glide.with(this).load(list_speakers.get(position).getProfile_pic()).placeholder(R.drawable.social_default)
                .error(R.drawable.social_default)
                .dontAnimate()
                .into(iv_speaker_img);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_chat);
        // session is set in init, during onCreate, so this check only matters if the menu were
        // built before that.
        if (session != null) {
            item.setVisible(session.isChatEnabled());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                supportFinishAfterTransition();
                break;

            case R.id.action_chat:
                Intent chatListIntent = new Intent(SpeakerDetailsActivity.this, ChatUserListActivity.class);
                startActivity(chatListIntent);
                break;
            case R.id.action_message:
                Intent messageIntent = new Intent(SpeakerDetailsActivity.this, SingleEventActivity.class);
                messageIntent.putExtra("page", "speaker");

                startActivity(messageIntent);
                break;
            default:
                break;
        }
        // Every item is also passed to the superclass, and its result is returned, including for
        // the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_speaker_chat:
                Intent chat = new Intent(SpeakerDetailsActivity.this, ChatPageActivity.class);
                // The friend id and display name sent to the chat page come from the same list
                // entry that is shown on screen.
                chat.putExtra("friendId", list_speakers.get(position).getId());
                chat.putExtra("userName", list_speakers.get(position).getFname() + " " + list_speakers.get(position).getLname());
                startActivity(chat);
                break;
        }
    }
}
