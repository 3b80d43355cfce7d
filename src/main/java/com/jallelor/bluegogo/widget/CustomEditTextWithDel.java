/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, clears
 * the text on a tap near that edge, and after every edit tells an optional listener whether the
 * text passes TextUtil.isValidPassword.
 */
package com.jallelor.bluegogo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;

public class CustomEditTextWithDel extends EditText {

    private Drawable clearDrawable;
    private TextListener listener;
    private Context context;

    public CustomEditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomEditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public CustomEditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        clearDrawable = context.getResources().getDrawable(R.mipmap.bg_clear);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the clear done in onTouchEvent, so clearing
                // also hides the icon and reports the new validity.
                updateClearIcon();
                if (listener != null) {
                    listener.onValidityChanged(TextUtil.isValidPassword(getText().toString()));
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateClearIcon();
                } else {
                    // Losing focus hides the icon even when there is text; regaining focus
                    // restores it through updateClearIcon.
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });
    }

    private void updateClearIcon() {
        if (length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {
            // Acts only on the finger-up event and only while focused.
            if (event.getAction() == MotionEvent.ACTION_UP && isFocused()) {
                int x = (int) event.getX();
                // should delete
                if (getWidth() - x < 80) {
                    setText("");
                }
            }
        }
        // The event is always passed on, so normal EditText touch handling still runs.
        return super.onTouchEvent(event);
    }


    public void setShowTitleBarListener(TextListener listener) {
        this.listener = listener;
    }

    public interface TextListener {
        void onValidityChanged(boolean isCountValid);
    }
}
