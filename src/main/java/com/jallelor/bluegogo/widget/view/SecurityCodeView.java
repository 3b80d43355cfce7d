/*
 * Builds a four-box code entry from view_security_code. afterTextChanged moves digits typed into
 * the cursorless EditText into the code builder, which alone holds the input, and then empties the
 * EditText. showCode copies the code into the boxes. The key listener removes the last digit on
 * delete. The listener hears onComplete when the fourth digit arrives, and onValidChanged(true)
 * after each deletion.
 */
package com.jallelor.bluegogo.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

/**
 * Entry for the four-digit SMS code. A cursorless EditText over the boxes takes each keystroke,
 * the digit moves into the code and shows in its box; delete removes the last digit.
 */
public class SecurityCodeView extends RelativeLayout {

    private EditText editText;
    /**
     * The array's length, not a constant, sets the code's maximum length in every check below.
     */
    private TextView[] codeViews = new TextView[4];
    private StringBuilder code = new StringBuilder();
    private InputCompleteListener listener;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_security_code, this);
        editText = (EditText) findViewById(R.id.et_security_code);
        codeViews[0] = (TextView) findViewById(R.id.tv_security_code_1);
        codeViews[1] = (TextView) findViewById(R.id.tv_security_code_2);
        codeViews[2] = (TextView) findViewById(R.id.tv_security_code_3);
        codeViews[3] = (TextView) findViewById(R.id.tv_security_code_4);
        // The EditText is emptied after every change, so a cursor would only blink at its start.
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") below runs this again with empty text, which does nothing.
                if (s.length() == 0) {
                    return;
                }
                // Takes at most free characters: with code "12" and "3456" pasted, free is 2, the
                // code becomes "1234" and "56" is dropped.
                int free = codeViews.length - code.length();
                code.append(s.subSequence(0, Math.min(free, s.length())));
                editText.setText("");
                showCode();
                // free > 0 makes onComplete fire only on the entry that fills the last box; typing
                // into a full code adds nothing and fires nothing.
                if (free > 0 && code.length() == codeViews.length && listener != null) {
                    listener.onComplete();
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN deletes, so one press removes one digit rather than one for the
                // down event and one for the up event.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (code.length() > 0) {
                        code.deleteCharAt(code.length() - 1);
                        showCode();
                        if (listener != null) {
                            listener.onValidChanged(true);
                        }
                    }
                    // Every delete event is consumed, even on an empty code, since the EditText
                    // never holds text of its own to delete.
                    return true;
                }
                return false;
            }
        });
    }

    private void showCode() {
        for (int i = 0; i < codeViews.length; i++) {
            codeViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    public String getEditContent() {
        return code.toString();
    }

    public void clear() {
        // Resets the code and blanks the boxes without telling the listener.
        code.setLength(0);
        showCode();
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public interface InputCompleteListener {
        /** All four digits are entered. */
        void onComplete();

        /** The code was edited after an entry, so a shown error no longer applies. */
        void onValidChanged(boolean valid);
    }
}
