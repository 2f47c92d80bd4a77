/*
 * Binds one answer option of a live poll into a list row: the option text, its vote percentage,
 * and a check mark. hasPolled is fixed when the holder is built, and LivePollQueHolder passes its
 * current value each time it creates an option adapter. Before voting, the row shows the check
 * mark; after voting, it shows the result text.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.LivePollOption;

public class LivePollOptionHolder extends RecyclerViewHolder {
    public boolean hasPolled = false;
    View view;
    public CheckBox checkBox;
    public ImageView optionImgView;
    TextView resultTv,optiontv;

    public LivePollOptionHolder(View itemView,Boolean hasPolled) {
        super(itemView);
        this.view = itemView;
        this.hasPolled = hasPolled;
        init();
    }

    private void init() {
        optiontv = (TextView) view.findViewById(R.id.optionTv);
        resultTv = (TextView) view.findViewById(R.id.answerTv);
        optionImgView = (ImageView) view.findViewById(R.id.option);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        if (object instanceof LivePollOption) {
            LivePollOption option = (LivePollOption) object;
            optiontv.setText(option.option);
            resultTv.setText(option.getPercentage_of_votes());
            // Before voting, the mark mirrors option.isChecked, which the question holder flips on
            // each tap; after voting, the image is left as it is.
            if(!hasPolled){
                optionImgView.setImageResource(option.isChecked?R.mipmap.ic_check:R.mipmap.ic_uncheck);
            }
            if(hasPolled) {
                resultTv.setVisibility(View.VISIBLE);
                resultTv.setText(option.getPercentage_of_votes());
            }
        }
    }
}
