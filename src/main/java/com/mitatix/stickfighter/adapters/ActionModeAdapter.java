/*
 * Supplies the three editing action modes to a spinner. Each dropdown row gets its own icon,
 * title, circle drawables and a help icon whose listener shows a toast explaining the mode. The
 * row matching ActionModeState.currentMode is highlighted. The data is fixed, so observer
 * registration is ignored and the adapter never reports itself empty.
 */
package com.mitatix.stickfighter.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mitatix.stickfighter.activities.ActionModeState;
import com.mitatix.stickfighter.activities.R;

public class ActionModeAdapter implements SpinnerAdapter {

    /**
     * Mode values equal their positions, so getItem(position) returns position boxed as an
     * Integer.
     */
    private int[] modes;

    public ActionModeAdapter() {
        // Size of this array drives getCount; adding a mode also needs a new case in
        // getDropDownView.
        modes = new int[] { 0, 1, 2};
    }

    @Override
    public int getCount() {
        return modes.length;
    }

    @Override
    public Object getItem(int position) {
        return modes[position];
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions in a list that never changes, so they are stable.
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.spinner_entry_action_mode, parent, false);

        ImageView iconView = (ImageView) view.findViewById(R.id.iconImageView);
        TextView titleView = (TextView) view.findViewById(R.id.actionModeTextView);
        View circleLeftView = view.findViewById(R.id.actionModeCircleLeft);
        View circleRightView = view.findViewById(R.id.actionModeCircleRight);
        ImageView helpImageView = (ImageView) view.findViewById(R.id.imageViewHelp);

        // Highlight the currently selected item
        if (ActionModeState.currentMode == position) {
            // Only the selected row gets a background; others keep the layout default.
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.light_gray));
        }

        // Position picks the icon, title, circle drawables and help toast; 0 is translate/pivot, 1
        // is stretch/modify, 2 is reflect.
        switch (position) {

            case 0:
                iconView.setImageResource(R.drawable.ic_action_open_with_black24dp);
                titleView.setText(R.string.action_mode_translate_pivot);
                circleLeftView.setBackgroundResource(R.drawable.action_mode_circle_translate);
                circleRightView.setBackgroundResource(R.drawable.action_mode_circle_move);
                helpImageView.setOnClickListener(new PivotHelpListener(this));
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_action_photo_size_select_large_black24dp);
                titleView.setText(R.string.action_mode_stretch_modify);
                circleLeftView.setBackgroundResource(R.drawable.action_mode_circle_modify);
                circleRightView.setBackgroundResource(R.drawable.action_mode_circle_stretch);
                helpImageView.setOnClickListener(new StretchHelpListener(this));
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_action_flip_black24dp);
                titleView.setText(R.string.action_mode_reflect);
                // Only the left circle is given a drawable here; the right circle keeps whatever
                // the layout defines.
                circleLeftView.setBackgroundResource(R.drawable.action_mode_circle_reflect);
                helpImageView.setOnClickListener(new FlipHelpListener(this));
                break;
        }

        return view;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The closed spinner shows the platform's simple dropdown item layout with no text set;
        // the index is not used.
        return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public boolean isEmpty() {
        // Always false, matching the fixed count of three modes.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}
}
