package com.welvilor.interactive.skh.global.chat.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welvilor.interactive.skh.global.R;

/**
 * A small emoji picker shown at the bottom of the screen, over the soft keyboard's area: a grid of
 * a fixed set of emoji and a backspace button. Whether the keyboard is open is worked out from the
 * root view's visible frame once setSizeForSoftKeyboard has been called; the popup then takes the
 * keyboard's height.
 */
public class EmojiconsPopup extends PopupWindow {

    /**
     * The emoji offered, in grid order.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F609, 0x1F60E, 0x1F622, 0x1F621,
            0x1F62E, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F389, 0x2764, 0x1F525, 0x2705
    };

    private View rootView;
    private Context context;
    private EmojiconGridView gv_emoji;
    private boolean isOpened = false;
    /**
     * Set by showAtBottomPending while the keyboard is closed; the popup then shows as soon as
     * the keyboard opens.
     */
    private boolean pendingOpen = false;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

    /**
     * @param rootView the activity's root view; the popup is shown at its bottom
     */
    public EmojiconsPopup(View rootView, Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_emojicons, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.keyboard_height), false);
        this.rootView = rootView;
        this.context = context;
        View view = getContentView();

        Emojicon[] emojicons = new Emojicon[EMOJI_CODE_POINTS.length];
        for (int i = 0; i < EMOJI_CODE_POINTS.length; i++) {
            emojicons[i] = new Emojicon(new String(Character.toChars(EMOJI_CODE_POINTS[i])));
        }
        gv_emoji = (EmojiconGridView) view.findViewById(R.id.gv_emoji);
        gv_emoji.setEmojicons(emojicons);

        Button bt_backspace = (Button) view.findViewById(R.id.bt_backspace);
        bt_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
    }

    /**
     * Watches the root view's layout: when the visible frame leaves more than keyboard_min_height
     * uncovered at the bottom, the keyboard counts as open and the popup takes that height.
     * Reports each change to the OnSoftKeyboardOpenCloseListener.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDifference = rootView.getRootView().getHeight() - r.bottom;
                if (heightDifference > context.getResources().getDimensionPixelSize(R.dimen.keyboard_min_height)) {
                    setHeight(heightDifference);
                    if (!isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardOpen(heightDifference);
                    }
                    isOpened = true;
                    if (pendingOpen) {
                        showAtBottom();
                        pendingOpen = false;
                    }
                } else {
                    if (isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                    isOpened = false;
                }
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the keyboard is open, otherwise once it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gv_emoji.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }
}
