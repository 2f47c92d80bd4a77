package com.welvilor.interactive.skh.global.chat.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;

/**
 * Grid of emoji cells inside the emoji popup. A tap on a cell reports its Emojicon to the
 * listener.
 */
public class EmojiconGridView extends GridView {

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the grid with one cell (R.layout.row_emojicon) per emoji, in the given order.
     */
    public void setEmojicons(final Emojicon[] emojicons) {
        setAdapter(new ArrayAdapter<Emojicon>(getContext(), R.layout.row_emojicon, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText(getItem(position).getEmoji());
                return textView;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener onEmojiconClickedListener) {
        this.onEmojiconClickedListener = onEmojiconClickedListener;
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
