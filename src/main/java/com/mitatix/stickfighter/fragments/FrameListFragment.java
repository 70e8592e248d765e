/*
 * Shows the current sequence's frames in a grid RecyclerView and offers a menu entry that opens a
 * background colour dialog. The number of grid columns depends on screen size and orientation.
 * onCreateView and onActivityResult each build a new GridLayoutManager and FrameAdapter from
 * Sequence.getCurrent(), passing the same column count to both. refresh only notifies whichever
 * adapter was built last. When the view is destroyed, a FRAME_DRAW event is posted on the default
 * EventBus.
 */
package com.mitatix.stickfighter.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.FrameAdapter;
import com.mitatix.stickfighter.event.EventType;
import com.mitatix.stickfighter.event.TypedEvent;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.transfer.ChangeBackgroundDialog;
import com.mitatix.stickfighter.util.ViewUtils;

import de.greenrobot.event.EventBus;

public class FrameListFragment extends Fragment {

    private FrameAdapter adapter;

    public static FrameListFragment newInstance() {
        return new FrameListFragment();
    }

    /**
     * Large screens get 6 columns in landscape and 4 otherwise, and other screens get 5 and 3. A
     * phone held upright therefore shows 3 columns. Any orientation that is not landscape,
     * including an undefined one, takes the smaller count.
     */
    private int columnCount() {
        int orientation = getResources().getConfiguration().orientation;
        if (ViewUtils.isLargeScreen((Context) getActivity())) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 6;
            } else {
                return 4;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 5;
            } else {
                return 3;
            }
        }
    }

    private void showBackgroundPicker() {
        // The dialog starts from the current sequence's background colour and is shown through the
        // child fragment manager with no tag.
        ChangeBackgroundDialog.newInstance(Sequence.getCurrent().getBackgroundColor()).show(getChildFragmentManager(), null);
    }

    public void refresh() {
        // This reuses the adapter from onCreateView or onActivityResult, so one of them must have
        // run first or adapter is still null.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // This needs a live view, because getView() returns null before onCreateView or after
        // onDestroyView. It repeats the onCreateView setup, so the grid and adapter pick up the
        // current sequence and the column count for the current orientation.
        RecyclerView recycler = (RecyclerView) getView().findViewById(R.id.frameRecyclerView);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), columnCount()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter also receives the column count, so it and the layout manager must use the
        // same value.
        this.adapter = new FrameAdapter(Sequence.getCurrent(), columnCount(), getActivity());
        recycler.setAdapter(this.adapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.frame_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_frame_list, viewGroup, false);
        RecyclerView recycler = (RecyclerView) inflate.findViewById(R.id.frameRecyclerView);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), columnCount()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new FrameAdapter(Sequence.getCurrent(), columnCount(), getActivity());
        recycler.setAdapter(this.adapter);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The event is posted after the grid's view is gone, so the receivers can redraw once this
        // list is off screen.
        EventBus.getDefault().post(new TypedEvent(EventType.FRAME_DRAW));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.change_background:
                showBackgroundPicker();
                return true;
            default:
                // Returning false leaves items this fragment does not handle to the activity or
                // other fragments.
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
