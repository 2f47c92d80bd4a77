package com.welvilor.interactive.skh.global.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import com.welvilor.interactive.skh.global.activity.CompleteProfileActivity;

import java.util.Calendar;

/**
 * Date picker for one profile question. The chosen date goes to the host activity through
 * DateChangedCallBack together with that question.
 */
public class SelectDateDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
{

    private DateChangedCallBack dateChangedCallBack;
    CompleteProfileActivity.Question question;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if(b!=null){
         // "que" carries the question to report back. With no arguments the callback receives
         // null.
         question = (CompleteProfileActivity.Question) b.getSerializable("que");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * DatePickerDialog months are zero-based, so one is added; nothing is padded, so day 5 of the
     * third month arrives as "5/3/" followed by the year.
     */
    public void onDateSet(DatePicker view, int year, int month, int day)
    {

        //pass the date back to the callback
        String date =  day + "/" + (month + 1) + "/"  + year;
            // Null when the host doesn't implement the callback or the fragment has detached; the
            // date is then dropped.
            if (dateChangedCallBack!=null) {
                dateChangedCallBack.dateChanged(date,question);
            }
    }

    public interface DateChangedCallBack{
        void dateChanged(String date, CompleteProfileActivity.Question que);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that doesn't implement the interface is only logged; the dialog still works
            // but reports nothing.
            dateChangedCallBack = (DateChangedCallBack)context;
        }catch (ClassCastException e){
            Log.d("DateDialogFragment", "onAttach: Activity doesn't implement the ISelectedData interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late date selection can't reach an activity this fragment has left.
        dateChangedCallBack=null;
    }
}
