package com.mitatix.stickfighter.transfer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.figures.CategoryFilter;
import com.mitatix.stickfighter.figures.FigureTemplate;
import com.mitatix.stickfighter.figures.ObjectCategory;

import java.util.Arrays;
import java.util.List;

/**
 * Prompts the user to select a figure.
 */
public class SelectFigureDialog extends DialogFragment {
    /** Category that was selected in the category list. */
    private ObjectCategory selectedFigure;

    /** Callback interface for returning the selected figure id to the parent fragment. */
    private FigureSelectionListener listener;

    /** The list of figure categories to choose from. */
    private List figures;

    /**
     * Called when a figure is selected from a figure panel.
     */
    /* package */ void chooseFigure(FigureTemplate figure) {
        // listener is assigned in onCreateView, so this works only after the view was created.
        listener.onFigureSelected(figure.id);
        dismiss();
    }

    /* package */ void showFigures(ObjectCategory category) {
        // Remembered so that a re-created view shows this category's figures again.
        selectedFigure = category;
        // Replaces the adapter rather than updating it, and needs the dialog's view to exist.
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.figureRecyclerView);
        FigureAdapter adapter = new FigureAdapter(this, category.items);
        recyclerView.setAdapter(adapter);
    }

    public void loadFigures(CategoryFilter filter) {
        // Loads only once. Later calls with another filter keep the first list.
        if (figures == null) {
            // Arrays.asList gives a fixed-size list backed by the array.
            figures = Arrays.asList(ObjectCategory.forFilter(filter));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_figure_horizontal, container, false);

        // Set up the list of categories
        listener = (FigureSelectionListener) getParentFragment();

        RecyclerView categoryRecyclerView = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // loadFigures must run before the view is created. A null list makes getItemCount fail.
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, figures);
        categoryRecyclerView.setAdapter(categoryAdapter);
        
        // Set up the list of figures within a panel
        RecyclerView figureRecyclerView = (RecyclerView) view.findViewById(R.id.figureRecyclerView);

        // Use a linear layout manager
        figureRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        figureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Show the figures of the previously selected category, if any
        FigureAdapter figureAdapter = new FigureAdapter(this, selectedFigure == null ? null : selectedFigure.items);
        // A null array gives zero rows, not the empty placeholder.
        figureRecyclerView.setAdapter(figureAdapter);

        return view;
    }
}
