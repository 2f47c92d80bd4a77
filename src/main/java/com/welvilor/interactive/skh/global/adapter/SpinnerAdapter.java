package com.welvilor.interactive.skh.global.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.structure.SpinnerItem;

import java.util.ArrayList;

/**
 * Shows SpinnerItem values in a Spinner, both closed and in the drop-down. The row layout's root
 * must be a TextView (R.layout.spinner_layout). Being an ArrayAdapter it is also an
 * android.widget.SpinnerAdapter, the type Spinner.setAdapter needs.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public SpinnerAdapter(Context context, int resource, ArrayList<SpinnerItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position).getValue());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getItem(position).getValue());
        return textView;
    }
}
