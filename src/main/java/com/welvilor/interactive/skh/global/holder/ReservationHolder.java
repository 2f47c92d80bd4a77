/*
 * Binds a reservation row by copying the header and body text of a MyReservationItem into two text
 * views; any other object leaves the row unchanged.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.MyReservationItem;

public class ReservationHolder extends RecyclerViewHolder {

    View view;
    TextView tv_header,tv_body;

    public ReservationHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    /**
     * Finds the two text views once, when the holder is created, so each bind only sets text.
     */
    public void init(){
        tv_header=(TextView)view.findViewById(R.id.tv_header);
        tv_body=(TextView)view.findViewById(R.id.tv_body);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);

        if(object instanceof MyReservationItem)
        {
            tv_header.setText(((MyReservationItem)object).getHeader());
            tv_body.setText(((MyReservationItem)object).getBody());
        }
    }
}
