package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.fragments.ColorPickerFragment;
import com.mitatix.stickfighter.fragments.ScaleFactorFragment;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Edits color and size of the figures given to setFigures, through two tabbed pages. Nothing
 * changes until OK.
 */
public class ModifyFigureDialog extends DialogFragment {
    private ViewPager pager;
    private ArrayList figures;
    /**
     * The pages are created with the dialog, so setColor can run before the view exists.
     */
    private ColorPickerFragment colorFragment = new ColorPickerFragment();
    private ScaleFactorFragment sizeFragment = new ScaleFactorFragment();

    /* package */ final void applyChanges() {
        applyColor();
        applySize();
    }

    private void setupPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addPage(colorFragment, getString(R.string.color));
        adapter.addPage(sizeFragment, getString(R.string.size));
        pager.setAdapter(adapter);
    }

    private void applyColor() {
        int color = colorFragment.getColor();
        Iterator iterator = figures.iterator();
        while (iterator.hasNext()) {
            Figure figure = (Figure) iterator.next();
            figure.setColor(color);
        }
    }

    private void applySize() {
        int scaleFactor = sizeFragment.getScale();
        // 100 means the size is unchanged. Returning early also avoids float rounding moving
        // points by a tiny amount.
        if (scaleFactor == 100) {
            // No change
            return;
        }

        // 1. Find the center point of the selected figures.
        // 2. Move each point of each figure relative to that center.
        float ratio = scaleFactor / 100.0f;
        // Scale 150 gives ratio 1.5. A joint at (20, 10) with center (10, 10) moves to (25, 10),
        // and the center joint itself stays put.
        ControlPoint center = findCenterPoint();
        float cx = center.getX();
        float cy = center.getY();
        Iterator iterator = figures.iterator();
        while (iterator.hasNext()) {
            Figure figure = (Figure) iterator.next();
            ArrayList joints = figure.getJoints();
            Iterator jointsIterator = joints.iterator();
            while (jointsIterator.hasNext()) {
                ControlPoint jag = (ControlPoint) jointsIterator.next();
                float x = jag.getX();
                float y = jag.getY();
                float transformedX = (x - cx) * ratio + cx;
                float transformedY = (y - cy) * ratio + cy;
                jag.setPosition(transformedX, transformedY);
            }
        }
    }

    /**
     * Returns the first joint of kind 2 across the figures in list order, or null when none has
     * that kind.
     */
    private ControlPoint findCenterPoint() {
        Iterator figuresIterator = figures.iterator();
        while (figuresIterator.hasNext()) {
            Figure figure = (Figure) figuresIterator.next();
            ArrayList joints = figure.getJoints();
            Iterator jointsIterator = joints.iterator();
            while (jointsIterator.hasNext()) {
                ControlPoint jag = (ControlPoint)jointsIterator.next();
                if (jag.getKind() == 2) {
                    return jag;
                }
            }
        }
        return null;
    }

    public void setColor(int color) {
        colorFragment.setColor(color);
    }

    /**
     * Keeps the caller's list, not a copy. The figures in it are modified in place when OK is
     * pressed.
     */
    public void setFigures(ArrayList figures) {
        this.figures = figures;
    }

    /** The system calls this only when creating the layout in a dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics.  For example, the dialog includes a
        // title by default, but your custom layout might not need it.  So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_figure, container, false);

        // Set up the tab pager
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        setupPager(pager);
        // The tabs take their titles from the adapter's getPageTitle, so the adapter is set before
        // linking.
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setupWithViewPager(pager);

        // Set up the OK and Cancel buttons
        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new ModifyFigureOkListener(this));
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ModifyFigureCancelListener(this));

        return view;
    }
}
