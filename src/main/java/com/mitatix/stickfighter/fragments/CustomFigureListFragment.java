package com.mitatix.stickfighter.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatix.stickfighter.activities.EditCustomFigureActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.adapters.FigureListAdapter;
import com.mitatix.stickfighter.event.SequenceEvent;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.transfer.CustomFigureNameDialog;
import com.mitatix.stickfighter.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Fragment to show the catalogue of custom figures.
 *
 */
public class CustomFigureListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<Sequence> figures;

    /**
     * Load figures from the repository and show them in a recycler view.
     *
     * @param view the parent view
     */
    private void loadFigures(View view) {
        // Load the reference set.
        figures = GameRepositoryHolder.getInstance().getCustomFigures();

        // The placeholder is only made visible here. createFigure hides it again.
        if (figures.isEmpty()) {
            // Show a placeholder that indicates the grid is empty.
            view.findViewById(R.id.noResultsView).setVisibility(View.VISIBLE);
        }

        // Show them in the recyclerview.
        FigureListAdapter adapter = new FigureListAdapter(figures, getSpanCount());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Find the number of columns to use in the grid based on the display type and orientation.
     *
     * @return the ideal number of columns
     */
    private int getSpanCount() {
        // Columns: 4 in landscape and 3 in portrait on large screens, otherwise 3 in landscape and
        // 2 in portrait.
        int spanCount = 3;

        int orientation = this.getResources().getConfiguration().orientation;
        if (ViewUtils.isLargeScreen(getActivity())) {
            spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
        } else {
            spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        }

        return spanCount;
    }

    /**
     * Show the dialog for naming a new custom figure.
     */
    public void showCreateDialog() {
        CustomFigureNameDialog createDialog = new CustomFigureNameDialog();
        createDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Create a new user figure and launch the editor.
     *
     * @param name the display name that was selected by the user
     */
    public void createFigure(String name) {
        // Create a new custom figure instance of the correct aspect ratio.
        Sequence customFigure = GameRepositoryHolder.getInstance().createCustomFigure(name, ViewUtils.getScreenAspectRatio(getActivity()));
        // The new figure gets a frame at index 0, which FrameEditorFragment loads when it opens.
        GameRepositoryHolder.getInstance().addFrame(customFigure.getId(), 0);
        // The figure is inserted at the head to match notifyItemInserted(0) and
        // scrollToPosition(0).
        figures.add(0, customFigure);
        recyclerView.getAdapter().notifyItemInserted(0);
        // Scroll to make sure the new one is shown immediately.
        recyclerView.scrollToPosition(0);

        // Hide the placeholder now that we have a figure in the list.
        getView().findViewById(R.id.noResultsView).setVisibility(View.GONE);

        // Edit the new item immediately.
        Intent editorIntent = new Intent(getActivity(), EditCustomFigureActivity.class);
        // This is the same key FrameEditorFragment reads from its arguments.
        editorIntent.putExtra("CustomFigureID", customFigure.getId());

        // Request code 102 is the one onActivityResult matches to reset the current sequence and
        // rebind the list.
        getActivity().startActivityForResult(editorIntent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102) {
            // Clear the selected sequence.
            Sequence.setCurrent(null);

            // Set everything as stale no matter how many were edited or added. The cached frames go
            // too, so the previews are drawn from what was saved.
            for (Sequence figure : figures) {
                figure.getFrames().clear();
            }
            recyclerView.getAdapter().notifyItemRangeChanged(0, figures.size());
        } else if (requestCode == 99) {
            // Clear the cached frames of the edited figure and refresh the list.
            int index = figures.indexOf(Sequence.getCurrent());

            if (index >= 0) {
                // The edited figure's frames are cleared before every item is marked changed.
                figures.get(index).getFrames().clear();
                Sequence.setCurrent(null);
                recyclerView.getAdapter().notifyItemRangeChanged(0, figures.size());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // The list starts empty so that events or results arriving before loadFigures find a list.
        // loadFigures replaces it with the repository's list.
        figures = new ArrayList<>();

        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_figure_list, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.sequenceRecyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadFigures(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Remove the item from the dataset, remove it from the recycler view, and show a confirmation.
     *
     * @param e the event that indicates which item was removed
     */
    public void onEvent(SequenceEvent e) {
        // Remove the item.
        int position = figures.indexOf(e.getSequence());

        if (position >= 0) {
            // position is an int, so this calls remove by index, not remove(Object).
            figures.remove(position);
            View root = getView();

            // The item is removed from the list even when the view is gone. In that case the
            // adapter is not notified.
            if (root != null) {
                // Show the snack bar.
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), getString(R.string.custom_figure_deleted, e.getSequence().getName()), Snackbar.LENGTH_LONG);
                snackbar.show();

                // Remove the item from the recycler view.
                ((RecyclerView)root.findViewById(R.id.sequenceRecyclerView)).getAdapter().notifyItemRemoved(position);

                // Show the no results view if that was the last item.
                if (figures.isEmpty()) {
                    root.findViewById(R.id.noResultsView).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
