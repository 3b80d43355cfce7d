/*
 * Renders the steps of a walking route, one row per step, with its instruction text and an icon
 * picked from the step's turn code. Rows reuse inflated views through a holder stored in the view
 * tag.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

public class StepAdapter extends BaseListAdapter<MapManager.WalkRoute.RouteStep> {

    public StepAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = activity.getLayoutInflater().inflate(R.layout.listview_item_step, null);
            holder.instructionView = (TextView) converView.findViewById(R.id.tv_instruction);
            holder.actionView = (ImageView) converView.findViewById(R.id.iv_action);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        holder.instructionView.setText(items.get(position).getInstruction());
        // Codes 0 to 8 each map to their own icon, and 9, 10 and 11 share the straight icon. Every
        // other value, including negatives, falls to the origin icon.
        switch (items.get(position).getTurnCode())
        {
            case 0:
                holder.actionView.setImageResource(R.mipmap.map_left);
                break;
            case 1:
                holder.actionView.setImageResource(R.mipmap.map_right);
                break;
            case 2:
                holder.actionView.setImageResource(R.mipmap.map_left_rear);
                break;
            case 3:
                holder.actionView.setImageResource(R.mipmap.map_right_rear);
                break;
            case 4:
                holder.actionView.setImageResource(R.mipmap.map_left_front);
                break;
            case 5:
                holder.actionView.setImageResource(R.mipmap.map_right_front);
                break;
            case 6:
                holder.actionView.setImageResource(R.mipmap.map_destination);
                break;
            case 7:
                holder.actionView.setImageResource(R.mipmap.map_pavement);
                break;
            case 8:
                holder.actionView.setImageResource(R.mipmap.map_bridge);
                break;
            case 9:
                holder.actionView.setImageResource(R.mipmap.map_straight);
                break;
            case 10:
                holder.actionView.setImageResource(R.mipmap.map_straight);
                break;
            case 11:
                holder.actionView.setImageResource(R.mipmap.map_straight);
                break;
            // Every branch, the default included, sets an image, so a recycled row never shows the
            // previous step's icon.
            default:
                holder.actionView.setImageResource(R.mipmap.map_origin);
                break;
        }
        return converView;
    }

    class ViewHolder {
        TextView instructionView;
        ImageView actionView;
    }
}
