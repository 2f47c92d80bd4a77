/*
 * Fills a two-line row from either a reservation item, using its header and body, or a document,
 * using its title with an empty body. The two text views are looked up once in init and reused on
 * every bind.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.Document;
import com.welvilor.interactive.skh.global.structure.MyReservationItem;

/**
 * View holder for document and reservation items
 */
public class DocumentsHolder extends RecyclerViewHolder {

    TextView tv_header;
    TextView tv_body;
    View view;

    public DocumentsHolder(View itemView) {
        super(itemView);
        this.view=itemView;
        init();
    }

    public void init()
    {
        tv_header=(TextView)view.findViewById(R.id.tv_header);
        tv_body=(TextView)view.findViewById(R.id.tv_body);
    }


    @Override
    protected void setData(Context context, Object itemObject) {
        super.setData(context, itemObject);

        // Objects of any other type leave the row's previous text in place.
        if (itemObject instanceof MyReservationItem) {
            tv_header.setText(((MyReservationItem) itemObject).getHeader());
            tv_body.setText(((MyReservationItem) itemObject).getBody());
        }
        if (itemObject instanceof Document){
            Document document=(Document)itemObject;
            tv_header.setText(document.title);
            // The body is cleared so that a recycled row does not keep text from an earlier
            // reservation.
            tv_body.setText("");
        }
    }



}
