package com.mitatix.stickfighter.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.mitatix.stickfighter.activities.R;

/**
 * Fragment that shows a color picker.
 *
 */
public class ColorPickerFragment extends Fragment {

    private ColorPicker picker;
    private SVBar saturationBar;
    private int oldColor;

    /**
     * Get the color currently selected in the picker.
     *
     * @return the active color
     */
    public int getColor() {
        // The picker only exists after onCreateView, so this must not be called before the view is
        // created.
        return picker.getColor();
    }

    /**
     * Set the user selected color.
     *
     * @param color the user selected color
     */
    public void setColor(int color) {
        // The color is stored so that a color set before the view exists is applied in
        // onCreateView.
        oldColor = color;

        // If the view has not been created yet, only the stored value changes.
        if (picker != null) {
            // The old and current colors are both set to the same value, so the picker starts with
            // both halves showing the given color.
            picker.setOldCenterColor(color);
            picker.setColor(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_figure_change_color, container, false);
        picker = (ColorPicker)view.findViewById(R.id.colorPicker);
        saturationBar = (SVBar)view.findViewById(R.id.svBar);

        picker.addSVBar(saturationBar);
        picker.setTouchAnywhereOnColorWheelEnabled(true);
        picker.setOldCenterColor(this.oldColor);
        picker.setColor(this.oldColor);

        return view;
    }
}
