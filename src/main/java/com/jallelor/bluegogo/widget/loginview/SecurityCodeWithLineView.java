/*
 * Shows a four-character verification code in four TextViews fed by a hidden-cursor EditText. Each
 * time text is typed, it is moved into codeBuffer (up to four characters) and the EditText is
 * cleared, so the EditText only serves as the input source. The boxes are then refilled from the
 * buffer, and the next empty box gets the bold underline. The delete key is routed to
 * deleteLastChar, and the listener hears when the code reaches four characters and when one is
 * deleted.
 */
package com.jallelor.bluegogo.widget.loginview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;

public class SecurityCodeWithLineView extends RelativeLayout {

    private EditText editText;
    private String editContent;
    /**
     * Holds the entered characters; the text watcher never lets it exceed four.
     */
    private StringBuffer codeBuffer = new StringBuffer();
    /**
     * Kept equal to the buffer length after each input or deletion; it starts at 4 and is reset to
     * 4 when a delete arrives with it at 0.
     */
    private int codeLength = 4;
    private TextView[] codeViews = new TextView[4];
    private InputCompleteListener listener;

    public SecurityCodeWithLineView(Context context) {
        this(context, null);
    }

    public SecurityCodeWithLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeWithLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this layout; the ids looked up below must exist in that layout.
        View.inflate(context, R.layout.view_security_code_line, this);
        editText = (EditText) findViewById(R.id.item_edittext);
        codeViews[0] = (TextView) findViewById(R.id.item_code_iv1);
        codeViews[1] = (TextView) findViewById(R.id.item_code_iv2);
        codeViews[2] = (TextView) findViewById(R.id.item_code_iv3);
        codeViews[3] = (TextView) findViewById(R.id.item_code_iv4);
        // The cursor is hidden because the field is emptied after every input.
        editText.setCursorVisible(false);
        initListeners();
    }

    private void initListeners() {
        editText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On losing focus, the first underline returns to normal only when no
                        // character has been entered.
                        if (hasFocus) {
                            codeViews[0].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                    getResources().getDrawable(R.drawable.bg_user_verify_code_line_bold_bg));
                        } else {
                            if (codeBuffer.length() == 0) {
                                codeViews[0].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        getResources().getDrawable(R.drawable.bg_user_verify_code_line_bg));
                            }
                        }
                    }
                });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText("") calls below re-enter this watcher with empty text, which this
                // check ignores.
                if (!s.toString()
                        .equals("")) {
                    // With the buffer full, further input is discarded.
                    if (codeBuffer.length() > 3) {
                        editText.setText("");
                    } else {
                        // Appends only as many characters as slots remain; with buffer "12" and
                        // pasted "5678", only "56" is kept.
                        codeBuffer.append(s, 0, Math.min(s.length(), 4 - codeBuffer.length()));
                        editText.setText("");
                        codeLength = codeBuffer.length();
                        editContent = codeBuffer.toString();
                        // onComplete fires before the boxes are refreshed below.
                        if (codeBuffer.length() == 4) {
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                        // Refills each filled box and bolds the underline of the box after it; the
                        // last box has no next box.
                        for (int i = 0; i < codeBuffer.length(); i++) {
                            codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                            if (i != codeViews.length - 1) {
                                codeViews[i + 1].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        getResources().getDrawable(R.drawable.bg_user_verify_code_line_bold_bg));
                            }
                        }
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DEL key-down events are consumed so the empty EditText never sees them; other
                // keys pass through.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (deleteLastChar()) {

                    }
                    return true;
                }
                return false;
            }

        });

    }

    /**
     * Removes the last character and its box text. At codeLength 0, it only resets the count to 4
     * and returns true; otherwise it returns false, including on an empty buffer.
     */
    public boolean deleteLastChar() {
        if (codeLength == 0) {
            codeLength = 4;
            return true;
        }
        if (codeBuffer.length() > 0) {
            codeBuffer.delete(codeLength - 1, codeLength);
            codeLength -= 1;
            editContent = codeBuffer.toString();
            // For "123" becoming "12", box 2 is cleared and box 3's underline reverts to normal,
            // leaving box 2 bold as the next slot.
            codeViews[codeBuffer.length()].setText("");
            if (codeBuffer.length() + 1 != codeViews.length) {
                codeViews[codeBuffer.length() + 1].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        getResources().getDrawable(R.drawable.bg_user_verify_code_line_bg));
            }
            if (listener != null) {
                // Called once for each removed character; it is not called when the buffer was
                // already empty.
                listener.onDelete(true);
            }
        }
        return false;
    }

    /**
     * Null until the first character is entered.
     */
    public String getEditContent() {
        return editContent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setContent(String content) {
        // Goes through the text watcher, so the content is appended to the buffer just like typed
        // input.
        editText.setText(content);
    }

    /**
     * index must lie between 0 and 3, the positions of the four boxes.
     */
    public void setEditTextBackground(int index) {
        codeViews[index].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                getResources().getDrawable(R.drawable.bg_user_verify_code_line_bold_bg));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * color is a resource id resolved through getResources(); the app typeface is applied as well.
     */
    public void setTextColor(int color) {

        if (codeViews.length > 0) {
            for (TextView tv : codeViews) {
                tv.setTextColor(getResources().getColor(color));
                tv.setTypeface(ApplicationCn.getTypeface());
            }
        }

    }

    public interface InputCompleteListener {
        void onComplete();

        void onDelete(boolean isSuccess);
    }
}
