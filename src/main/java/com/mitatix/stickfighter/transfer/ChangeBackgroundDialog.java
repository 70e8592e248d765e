/*
 * Lets the user pick a background color for the current sequence. newInstance stores the starting
 * color in the arguments. onCreateView builds a pager with one color-picker page seeded from that
 * color and wires up OK and Cancel. OK calls saveColor, which reads the picker's color, sets it on
 * the current Sequence, stores it in the repository under the sequence id, and refreshes the
 * parent. The dialog must be shown as a child of a FrameListFragment, because that is the type the
 * parent is cast to.
 */
package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.fragments.ColorPickerFragment;
import com.mitatix.stickfighter.fragments.FrameListFragment;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

public class ChangeBackgroundDialog extends DialogFragment {
    private ViewPager pager;

    public static ChangeBackgroundDialog newInstance(int color) {
        Bundle args = new Bundle();
        // setupPager reads the color back under this key; keeping it in the arguments lets it
        // survive the fragment being recreated.
        args.putInt("EXTRA_INITIAL_COLOR", color);
        ChangeBackgroundDialog fragment = new ChangeBackgroundDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /* package */ final void saveColor() {
       saveAndNotify();
    }

    private void setupPager(ViewPager pager) {
        // The child fragment manager keeps the pages inside this dialog, which is where
        // saveAndNotify looks them up.
        ChangeBackgroundPagerAdapter adapter = new ChangeBackgroundPagerAdapter(getChildFragmentManager());
        ColorPickerFragment colorPicker = new ColorPickerFragment();
        int color = getArguments().getInt("EXTRA_INITIAL_COLOR"); 
        colorPicker.setColor(color);
        adapter.addPage(colorPicker, getString(R.string.color));
        pager.setAdapter(adapter);
    }

    private void saveAndNotify() {
        // Index 0 is the color picker, because setupPager adds it as the pager's only page.
        ColorPickerFragment colorPage = (ColorPickerFragment) getChildFragmentManager().getFragments().get(0);
        int color = colorPage.getColor();
        // The in-memory sequence is updated first and then stored, so the screen and storage hold
        // the same color.
        Sequence.getCurrent().setBackgroundColor(color);
        GameRepositoryHolder.getInstance().setBackgroundColor((long) Sequence.getCurrent().getId(), color);
        // Update the display
        ((FrameListFragment) getParentFragment()).refresh(); // Refresh view
    }

    /** The system calls this only when creating the layout in a dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_background, container, false);

        pager = (ViewPager) view.findViewById(R.id.viewPager);
        setupPager(pager);

        // Set up the OK and Cancel buttons
        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new ChangeBackgroundOkListener(this));
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new ChangeBackgroundCancelListener(this));

        return view;
    }
}
