/*
 * Builds a form of profile questions fetched from the server for the session's user and event,
 * then posts the answers back. onCreate sets up the toolbar and calls init, which reads the ids
 * and token from SessionManager and then starts setup. When the fetch succeeds, setup parses a
 * JSON array into Question objects and only then calls displayQuestions, which adds a label and an
 * input for each question, followed by a submit button. Answers are kept in shared state: text
 * answers are read from the EditText whose view id equals the question id, dropdown answers live
 * in the Option.isSelected flags, and date answers reach Question.answer through dateChanged.
 * sendData checks every question and sends only when all are answered.
 */
package com.welvilor.interactive.skh.global.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.adapter.SpinnerAdapter;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.fragment.SelectDateDialogFragment;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.QuestionEditTextItem;
import com.welvilor.interactive.skh.global.structure.SpinnerItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DateChangedCallBack so that SelectDateDialogFragment can report a picked date back to
 * this activity.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class CompleteProfileActivity extends PermissionActivity implements SelectDateDialogFragment.DateChangedCallBack{
    /**
     * Container that every question view and the submit button are appended to; it is only
     * assigned in displayQuestions, so it stays null until the question fetch succeeds.
     */
    LinearLayout rl_main;
    /**
     * Shared by labels, inputs and date rows; setMargins takes pixels, so this gives 60px side
     * margins and 10px top and bottom.
     */
    LinearLayout.LayoutParams params;
    /**
     * Filled from the session in init; sent as userId, eventId and the auth token with both
     * requests.
     */
    String event_id = "",token="",s_user_id = "";
    SessionManager session;

    /**
     * Each text question's EditText is stored here under its question id as a string, but sendData
     * finds the fields with findViewById instead.
     */
    ArrayList<QuestionEditTextItem> list_editText = new ArrayList<>();
    /**
     * Questions in the order the server returned them; this is the list that displayQuestions,
     * sendData and dateChanged all walk.
     */
    ArrayList<Question> questions = new ArrayList<>();

    /**
     * Bundle key under which a Question is passed to the date dialog.
     */
    public static final String KEY_QUE = "que";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);

        setUpToolbar();

        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setTitle("Additional User Information");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The session values must be read before setup runs, because setup puts them into its request.
     */
    public void init(){
        session = new SessionManager(CompleteProfileActivity.this);

        event_id = session.getEventId().get("event_id");
        token =  session.getDetails().get("authToken");
        s_user_id =  session.getDetails().get("id");


        setup();

    }

    /**
     * Runs once per successful fetch; the switch compares types with exact case, so a question
     * whose type matches none of the three constants gets no label and no input.
     */
    private void displayQuestions(){
        rl_main = (LinearLayout) findViewById(R.id.ll_activity_update_profile);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(60, 10, 60, 10);

        for (final Question question : questions) {
            switch (question.optionType){
                case Question.TYPE_TEXT : {
                    addTextQuestion(question);
                    break;
                }
                case Question.TYPE_DROPDOWN: {
                    addDropDownQuestion(question);
                    break;
                }
                case Question.TYPE_DATE_PICKER: {
                    addDatePicker(question);
                    break;
                }

            }

        }

        // The submit button is added after the loop so that it sits below every question.
        Button submit = new Button(this);
        submit.setText(getString(R.string.submit));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(60, 50, 60, 80);
        submit.setTextColor(getResources().getColor(R.color.white));
        submit.setTextSize(18f);
        submit.setLayoutParams(layoutParams);

        // A null transformation turns off the button's default all-caps text, so the label shows
        // exactly as the string resource gives it.
        submit.setTransformationMethod(null);
        submit.setBackgroundResource(R.drawable.button_background);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        rl_main.addView(submit);
    }

    /**
     * The EditText's view id is set to the question id, and sendData later finds the field by that
     * id, so it relies on these ids being distinct among the form's views.
     */
    private void addTextQuestion(@NonNull Question question){
        TextView tv_question = new TextView(this);
        tv_question.setText(question.title);

        tv_question.setLayoutParams(params);
        tv_question.setTypeface(null, Typeface.BOLD);
        tv_question.setTextSize(15f);

        rl_main.addView(tv_question);

        EditText editText = new EditText(this);
        QuestionEditTextItem questionEditTextItem = new QuestionEditTextItem();
        questionEditTextItem.setId(String.valueOf(question.id));
        questionEditTextItem.setEditText(editText);
        editText.setId(question.id);
        list_editText.add(questionEditTextItem);

        editText.setLayoutParams(params);
        editText.setTypeface(null, Typeface.BOLD);
        editText.setTextSize(15f);
        rl_main.addView(editText);
    }

    private void addDropDownQuestion(@NonNull final Question question){
        TextView tv_question = new TextView(this);
        tv_question.setText(question.title);

        tv_question.setLayoutParams(params);
        tv_question.setTypeface(null, Typeface.BOLD);
        tv_question.setTextSize(15f);

        rl_main.addView(tv_question);
        // Index 0 holds a placeholder with no id, so spinner position i maps to question.options
        // index i - 1; for example, position 2 marks options.get(1).
        final ArrayList<SpinnerItem> arrayList_spinner = new ArrayList<>();
        SpinnerItem spinnerItem = new SpinnerItem();
        spinnerItem.setValue("Select your answer");
        arrayList_spinner.add(spinnerItem);


        for (Option option : question.options) {
            SpinnerItem optionItem = new SpinnerItem();
            optionItem.setId(String.valueOf(option.optionId));
            optionItem.setValue(option.option);
            arrayList_spinner.add(optionItem);
        }

        final Spinner spinner = new Spinner(this);
        final SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_layout, arrayList_spinner);

        spinner.setLayoutParams(params);
        spinner.setBackgroundResource(R.drawable.spinner);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerItem selectedItem = adapter.getItem(i);

                // Every flag is cleared first so that at most one option per question stays
                // selected; choosing the placeholder leaves none set, and sendData then counts the
                // question as unanswered.
                for (Option option : question.options) {
                    option.isSelected = false;
                }

                // position 0 is the "Select your answer" placeholder
                if (i > 0 && selectedItem != null){
                    question.options.get(i - 1).isSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rl_main.addView(spinner);
    }

    /**
     * The field is not focusable, so no keyboard opens, and a tap opens the date dialog instead;
     * the picked value arrives later through dateChanged, which fills both the field text and
     * question.answer.
     */
    private void addDatePicker(@NonNull final Question question){
        TextView tv_question = new TextView(this);
        tv_question.setText(question.title);

        tv_question.setLayoutParams(params);
        tv_question.setTypeface(null, Typeface.BOLD);
        tv_question.setTextSize(15f);

        rl_main.addView(tv_question);

        LinearLayout llDate = new LinearLayout(this);
        llDate.setLayoutParams(params);

        EditText editText = new EditText(this);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        editText.setLayoutParams(linearParam);
        editText.setHint("Tap to select ");
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setId(question.id);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateDialogFragment selectDateDialogFragment = new SelectDateDialogFragment();

                Bundle b = new Bundle();
                // Question is Serializable, which lets it travel in the Bundle; the dialog hands
                // it back through dateChanged along with the chosen date.
                b.putSerializable(KEY_QUE, question);

                selectDateDialogFragment.setArguments(b);

                selectDateDialogFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        llDate.addView(editText);
        rl_main.addView(llDate);

    }

    /**
     * POSTs userId and eventId and dismisses the progress dialog in both callbacks; a null
     * response leaves the screen without a form, and a JSON error shows a toast and also builds no
     * form.
     */
    private void setup(){
        HashMap<String, String> data = new HashMap<>();

        data.put("userId",s_user_id);
        data.put("eventId",event_id);

        showProgressDialog();

        ApiCalling.apiCall(CompleteProfileActivity.this, Url.GET_PROFILE_QUESTION, Request.Method.POST, token, data, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // Each element becomes one Question; any key missing from an element
                        // leaves that field at its default.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Question question = new Question(jsonArray.getJSONObject(i));

                            questions.add(question);
                        }

                        // Views are built only after the whole array has parsed, so a parse error
                        // part-way through adds no views at all.
                        displayQuestions();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CompleteProfileActivity.this, "Some error occured", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError volleyError) {
                dismissProgressDialog();
                Utility.showErrorToast(CompleteProfileActivity.this, volleyError);
            }
        });
    }

    /**
     * Each answer is sent under the key question_<id>. For example, a text question with id 7
     * answered "Berlin" gives question_7=Berlin, and a dropdown with id 9 whose selected option
     * has optionId 31 gives question_9=31.
     */
    private void sendData() {
        HashMap<String, String> data = new HashMap<>();

        data.put("userId",s_user_id);
        data.put("eventId",event_id);
       boolean allAnswered = true;

        // The loop continues past a missing answer, so one tap marks every empty text and date
        // field with an error; each unanswered dropdown shows its own toast.
        for (Question question : questions) {
            if (question.optionType.equalsIgnoreCase(Question.TYPE_TEXT)){
                EditText tv = (EditText) findViewById(question.id);

                // The text is trimmed, so an answer made only of spaces counts as empty.
                question.answer = tv.getText().toString().trim();

                if (!question.answer.isEmpty()){
                    data.put("question_" + question.id, question.answer);
                }else {
                    tv.setError("please fill in all the details.");
                    allAnswered = false;
                }
            }else if (question.optionType.equalsIgnoreCase(Question.TYPE_DROPDOWN)){
                boolean isSelected = false;
                for (Option option : question.options) {
                    if (option.isSelected){
                        data.put("question_" + question.id, String.valueOf(option.optionId));
                        isSelected = true;
                    }
                }

                if (!isSelected){
                    allAnswered = false;
                    Toast.makeText(this, "Please fill in all the details.", Toast.LENGTH_SHORT).show();
                }
            }else if (question.optionType.equalsIgnoreCase(Question.TYPE_DATE_PICKER)){
                EditText tv = (EditText) findViewById(question.id);

                // The date is taken from question.answer, which dateChanged sets, and not from the
                // field's text.
                if (question.answer == null || question.answer.isEmpty()) {
                    tv.setError("Please Select Date.");
                    allAnswered = false;
                    continue;
                }
                    // Clears any error left on this field by an earlier submit once a date is
                    // present.
                    tv.setError(null);
                data.put("question_" + question.id, question.answer);
            }
        }

        // Nothing is sent while any answer is missing; the marked fields keep their errors until
        // the next submit.
        if (allAnswered) {
            //call api
            showProgressDialog();

            ApiCalling.apiCall(CompleteProfileActivity.this, Url.SEND_PROFILE_QUESTION, Request.Method.POST, token, data, new ApiCalling.VolleyNetworkCallback() {
                @Override
                public void onSuccess(int statusCode, String response, String url) {
                    dismissProgressDialog();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            String errorType = jsonObject.getString("errorType");

                            // Only an errorType of "success", compared without regard to case,
                            // shows the dialog; any other value shows nothing, and a missing msg
                            // or errorType key throws JSONException, which is only logged.
                            if (errorType.equalsIgnoreCase("success")) {
                                final DialogMessage dialogMessage = new DialogMessage(CompleteProfileActivity.this, msg, false);
                                dialogMessage.show();
                                dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                                dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogMessage.dismiss();
                                        // Confirming the dialog closes this screen, so the form is
                                        // left only after the server reports success.
                                        finish();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int statusCode, VolleyError volleyError) {
                    dismissProgressDialog();
                    Utility.showErrorToast(CompleteProfileActivity.this, volleyError);
                }
            });
        }
    }


    /**
     * Home finishes the activity and then also reaches the super call; the skip item is consumed
     * and nothing else happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
               break;
            case R.id.app_bar_skip:
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One server question: answer holds the text or date reply, and options holds the dropdown
     * choices along with their selection state.
     */
    public static class Question implements Serializable{
        public static final String TYPE_TEXT = "Text";
        public static final String TYPE_DROPDOWN = "Dropdown";
        public static final String TYPE_DATE_PICKER = "DatePicker";

        public int id;
        public String title = "";
        public String content = "";
        public String link = "";
        public String img = "";
        public int event;
        public String optionType = "";
        public int sortOrder;

        public String answer = "";
        public ArrayList<Option> options = new ArrayList<>();


        /**
         * Each key is read only if it is present. A value of the wrong type throws and stops
         * parsing, leaving every later field at its default; for example, a non-numeric "id"
         * leaves id at 0, and title through options are never read.
         */
        public Question(@NonNull JSONObject jsonObject){
            try {
                if (jsonObject.has("id")){
                    this.id = jsonObject.getInt("id");
                }
                if (jsonObject.has("title")){
                    this.title = jsonObject.getString("title");
                }
                if (jsonObject.has("content")){
                    this.content = jsonObject.getString("content");
                }
                if (jsonObject.has("link")){
                    this.link =  jsonObject.getString("link");
                }
                if (jsonObject.has("img")){
                    this.img = jsonObject.getString("img");
                }
                if (jsonObject.has("event")){
                    this.event = jsonObject.getInt("event");
                }
                if (jsonObject.has("option_type")){
                    this.optionType = jsonObject.getString("option_type");
                }
                if (jsonObject.has("sort_order")){
                    this.sortOrder = jsonObject.getInt("sort_order");
                }
                if (jsonObject.has("options")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("options");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Option option = new Option(jsonArray.getJSONObject(i));

                        this.options.add(option);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * One dropdown choice: optionId is the value sent as the answer, and isSelected is set by the
     * spinner listener.
     */
    public static class Option implements Serializable {
        public int optionId;
        public String option= "";
        public boolean isSelected = false;

        /**
         * Parses the same way as Question: keys are read only if present, and a wrongly typed
         * value stops parsing and leaves the remaining fields at their defaults.
         */
        public Option(@NonNull JSONObject jsonObject){
            try {
                if (jsonObject.has("optionId")){
                    this.optionId = jsonObject.getInt("optionId");
                }
                if (jsonObject.has("option")){
                    this.option = jsonObject.getString("option");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Once matched by id, question points at this screen's object, so the answer is stored where
     * sendData reads it; the field to update is found by that same id.
     */
    @Override
    public void dateChanged(String answer, Question question) {
        // A dialog kept over a rotation hands back the question of the screen before it; the
        // answer goes to this screen's question of the same id.
        for (Question own : questions) {
            if (own.id == question.id) {
                question = own;
            }
        }
        EditText tv = (EditText) findViewById(question.id);
        question.answer = answer;

        tv.setText(answer);
    }
}
