/*
 * Two-pane figure picker. One list shows every category of the group, and tapping a category fills
 * the second list with that category's figures. Tapping a figure reports its ID to the hosting
 * fragment and dismisses the dialog. mExpandedCategory remembers the last chosen category, so a
 * re-created view opens with the same figure list; before any choice the figure list is empty.
 * setCategories must be called before the view is created, and the parent fragment must implement
 * this class's OnFigureSelectedListener.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.model.FigureDefinition;
import com.mitatix.stickfighter.model.FigureGroup;

import java.util.Arrays;
import java.util.List;

public class SelectFigureHorizontalDialogFragment extends DialogFragment {
    private OnFigureSelectedListener mListener;
    private List<FigureDefinition.Category> mCategories;
    private FigureDefinition.Category mExpandedCategory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_select_figure_horizontal, container, false);

        // The cast requires the parent fragment to implement OnFigureSelectedListener; any other
        // parent fails here with a ClassCastException.
        mListener = (OnFigureSelectedListener)getParentFragment();

        RecyclerView categoryRecyclerView = (RecyclerView) v.findViewById(R.id.categoryRecyclerView);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this list reference, so setCategories must already have set it.
        categoryRecyclerView.setAdapter(new CategoryRecyclerViewAdapter(mCategories));

        RecyclerView figureRecyclerView = (RecyclerView) v.findViewById(R.id.figureRecyclerView);
        LinearLayoutManager figureLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        figureRecyclerView.setLayoutManager(figureLayoutManager);
        figureRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // When no category has been chosen yet, null is passed, and the figure adapter turns that
        // into zero rows.
        figureRecyclerView.setAdapter(new FigureRecyclerViewAdapter(mExpandedCategory == null ? null : mExpandedCategory.Figures));

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's own drawing visible.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove the default dialog title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Paint the window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    public void setCategories(FigureGroup figureGroup) {
        // Only the first call has an effect; later calls keep the original categories.
        if (mCategories == null) {
            mCategories = Arrays.asList(FigureDefinition.Category.GetAllCategories(figureGroup));
        }
    }

    /**
     * Installs a fresh adapter instead of updating the old one, so the figure list is rebuilt for
     * the new category. It needs getView to be non-null, which holds when it is called from a row
     * click.
     */
    private void selectCategory(FigureDefinition.Category category) {
        mExpandedCategory = category;

        RecyclerView figureRecyclerView = (RecyclerView)getView().findViewById(R.id.figureRecyclerView);
        figureRecyclerView.setAdapter(new FigureRecyclerViewAdapter(category.Figures));
    }

    private void returnResult(FigureDefinition figure) {
        mListener.onFigureSelected(figure.ID);
        dismiss();
    }

    public interface OnFigureSelectedListener {
        void onFigureSelected(long figureId);
    }

    private class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {
        private List<FigureDefinition.Category> mCategories;

        private final int VIEW_TYPE_CATEGORY = 0;

        /**
         * Keeps the outer category list by reference.
         */
        public CategoryRecyclerViewAdapter(List<FigureDefinition.Category> categories) {
            mCategories = categories;
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_CATEGORY;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflater = (LayoutInflater)getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_entry_category, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final FigureDefinition.Category category = mCategories.get(position);

            holder.titleTextView.setText(category.DescriptiveName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category list itself does not change; only the figure pane is replaced.
                    selectCategory(category);
                }});
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public ImageView expandCollapseImageView;
            public ImageView iconImageView;

            /**
             * Only the title and icon views are looked up, so expandCollapseImageView stays null.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
                iconImageView = (ImageView)itemView.findViewById(R.id.iconImageView);
            }
        }
    }

    private class FigureRecyclerViewAdapter extends RecyclerView.Adapter<FigureRecyclerViewAdapter.ViewHolder> {
        private FigureDefinition[] mFigures;

        private final int VIEW_TYPE_FIGURE = 0;

        public FigureRecyclerViewAdapter(FigureDefinition[] figures) {
            mFigures = figures;
        }

        @Override
        public int getItemCount() {
            // Three cases: null figures give 0 rows, an empty array gives 1 placeholder row, and
            // otherwise there is one row per figure. For example, 0 figures gives max(1, 0) = 1
            // and 4 figures gives 4.
            return mFigures == null ? 0 : Math.max(1, mFigures.length);
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_FIGURE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflater = (LayoutInflater)getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_entry_figure, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // An empty category shows a single placeholder entry
            if (position >= mFigures.length) {
                // With an empty array, position 0 is not below length 0, so this branch fills the
                // placeholder row; tapping it only shows a snackbar and selects nothing.
                holder.titleTextView.setText(R.string.no_custom_figures_created_yet);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Snackbar.make(v, R.string.no_custom_figures, Snackbar.LENGTH_LONG).show();
                    }
                });
            } else {
                // Otherwise positions map one-to-one onto the figures array.
                final FigureDefinition figure = mFigures[position];
                holder.titleTextView.setText(figure.GetName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnResult(figure);
                    }
                });
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public ImageView expandCollapseImageView;
            public ImageView iconImageView;
            public View divider;

            /**
             * Only the title and icon views are assigned; the other fields stay null.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
                iconImageView = (ImageView)itemView.findViewById(R.id.iconImageView);
            }
        }
    }
}
