package com.welvilor.interactive.skh.global.structure;

import android.widget.EditText;

/**
 * Pairs a free-text profile question's id with the EditText created for it. Nothing reads the
 * pair back.
 */
public class QuestionEditTextItem {

    private String id;
    private EditText editText;

    public void setId(String id) {
        this.id = id;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
