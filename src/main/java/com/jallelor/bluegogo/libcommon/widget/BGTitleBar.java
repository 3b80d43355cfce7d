package com.jallelor.bluegogo.libcommon.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jallelor.bluegogo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Title bar of the screens: a title, up to two buttons on each side, a text item on the right, an
 * avatar on the left and a bottom divider. Items are addressed by id ("ID_TITLE", "ID_LEFT_BTN_1",
 * ...), start hidden, and report clicks to the OnTitleItemActionListener.
 */
public class BGTitleBar extends RelativeLayout implements View.OnClickListener {

    private final Map<String, View> items = new HashMap<>();
    private final Map<String, String> tags = new HashMap<>();
    private View divider;
    private OnTitleItemActionListener listener;

    public BGTitleBar(Context context) {
        this(context, null);
    }

    public BGTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_title_bar, this);
        if (getBackground() == null) {
            setBackgroundResource(R.color.widget_title_bar_bg);
        }
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_title_bar_height));
        divider = findViewById(R.id.tb_divider);
        bindItem("ID_TITLE", R.id.tb_title);
        bindItem("ID_LEFT_BTN_1", R.id.tb_left_btn_1);
        bindItem("ID_LEFT_BTN_2", R.id.tb_left_btn_2);
        bindItem("ID_LEFT_FRESCO", R.id.tb_left_fresco);
        bindItem("ID_RIGHT_BTN_1", R.id.tb_right_btn_1);
        bindItem("ID_RIGHT_BTN_2", R.id.tb_right_btn_2);
        bindItem("ID_RIGHT_TEXT", R.id.tb_right_text);
    }

    private void bindItem(String itemId, int viewId) {
        View item = findViewById(viewId);
        item.setOnClickListener(this);
        items.put(itemId, item);
    }

    /**
     * Shows or hides an item and sets its content. textOrUri is the text of a text or button item
     * (null for none) and the image Uri of ID_LEFT_FRESCO; iconRes is the icon drawable, or -1 for
     * none.
     */
    public void setItem(String itemId, int visibility, String textOrUri, int iconRes) {
        View item = items.get(itemId);
        if (item == null) {
            return;
        }
        item.setVisibility(visibility);
        if (item instanceof SimpleDraweeView) {
            ((SimpleDraweeView) item).setImageURI(textOrUri == null ? null : Uri.parse(textOrUri));
        } else {
            TextView textView = (TextView) item;
            textView.setText(textOrUri);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconRes > 0 ? iconRes : 0, 0, 0, 0);
        }
    }

    public void setItemTextColor(String itemId, int color) {
        View item = items.get(itemId);
        if (item instanceof TextView) {
            ((TextView) item).setTextColor(color);
        }
    }

    /**
     * Stores a tag that is handed to the listener with the item's clicks.
     */
    public void setItemTag(String itemId, String tag) {
        tags.put(itemId, tag);
    }

    /**
     * A bar that wraps its content is as tall as its minimum height: measured against all the
     * height offered, the divider aligned to its bottom would stretch it over the whole screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(getMinimumHeight(), MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnTitleItemActionListener(OnTitleItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        for (Map.Entry<String, View> entry : items.entrySet()) {
            if (entry.getValue() == v) {
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                listener.onTitleItemAction(v, text, entry.getKey(), tags.get(entry.getKey()));
                return;
            }
        }
    }

    /**
     * Receives item clicks: the clicked view, its text ("" for the avatar), its id and the tag set
     * with setItemTag (null if none).
     */
    public interface OnTitleItemActionListener {
        void onTitleItemAction(View view, String text, String itemId, String tag);
    }
}
