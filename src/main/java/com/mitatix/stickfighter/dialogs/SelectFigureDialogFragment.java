/*
 * Lets the user pick a figure from one vertical list in which categories expand and collapse in
 * place. The list is backed by mObjects, a flat sequence that starts with one entry per category.
 * Expanding a row inserts that category's figures right after it, and collapsing removes them.
 * mExpandedCategories records which categories are open and drives the row colors, icons and
 * dividers. setCategories must run before the view is created, the hosting fragment must implement
 * OnFigureSelectedListener, and tapping a figure reports its ID to that fragment and dismisses the
 * dialog.
 */
package com.mitatix.stickfighter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectFigureDialogFragment extends DialogFragment {
    private OnFigureSelectedListener mListener;
    /**
     * Categories in the order supplied by FigureDefinition.Category; used to find a category's
     * neighbours when deciding dividers and refreshes.
     */
    private List<FigureDefinition.Category> mCategories;
    private Set<FigureDefinition.Category> mExpandedCategories;
    /**
     * Mixed list of Category and FigureDefinition rows in display order; its size is the adapter's
     * item count.
     */
    private ArrayList<Object> mObjects;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_select_figure, container, false);

        // The cast requires the parent fragment to implement OnFigureSelectedListener; any other
        // parent fails here with a ClassCastException.
        mListener = (OnFigureSelectedListener)getParentFragment();

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.figureRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reads the outer fields directly, so setCategories must have filled them
        // before this point.
        recyclerView.setAdapter(new FigureRecyclerViewAdapter());

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove the default dialog title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    public void setCategories(FigureGroup figureGroup) {
        // Only the first call builds the lists; later calls, even with another group, are ignored,
        // so expansion state survives a re-created view.
        if (mCategories == null) {
            mCategories = Arrays.asList(FigureDefinition.Category.GetAllCategories(figureGroup));
            mExpandedCategories = new HashSet<>();

            mObjects = new ArrayList<>();
            // All categories start collapsed, so at first the list holds only category rows.
            for (FigureDefinition.Category category : mCategories) {
                mObjects.add(category);
            }
        }
    }

    private void returnResult(FigureDefinition figure) {
        mListener.onFigureSelected(figure.ID);
        dismiss();
    }

    public interface OnFigureSelectedListener {
        void onFigureSelected(long figureId);
    }

    private class FigureRecyclerViewAdapter extends RecyclerView.Adapter<FigureRecyclerViewAdapter.ViewHolder> {
        /**
         * Row types are told apart by the class of the object at that position in mObjects.
         */
        private final int VIEW_TYPE_CATEGORY = 0;
        private final int VIEW_TYPE_FIGURE = 1;

        @Override
        public int getItemViewType(int position) {
            Object object = mObjects.get(position);
            // Anything that is not a Category is treated as a figure row.
            if (object instanceof FigureDefinition.Category) {
                return VIEW_TYPE_CATEGORY;
            } else {
                return VIEW_TYPE_FIGURE;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_CATEGORY:
                    view = inflater.inflate(R.layout.list_entry_category, parent, false);
                    break;
                case VIEW_TYPE_FIGURE:
                    view = inflater.inflate(R.layout.list_entry_figure, parent, false);
                    break;
            }

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Object object = mObjects.get(position);

            if (object instanceof FigureDefinition.Category) {
                final FigureDefinition.Category category = (FigureDefinition.Category)object;
                // Every visual here comes from mExpandedCategories. Open categories get
                // primary_dark for the title and both icons, plus the collapse arrow; closed ones
                // get text_primary and the expand arrow.
                final boolean expanded = mExpandedCategories.contains(category);
                if (expanded) {
                    holder.titleTextView.setTextColor(getResources().getColor(R.color.primary_dark));

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_action_widgets_black24dp);
                    // SRC_IN keeps the icon's shape and fills its pixels with the given color.
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            getResources().getColor(R.color.primary_dark), PorterDuff.Mode.SRC_IN));
                    holder.iconImageView.setImageDrawable(drawable);

                    drawable = getResources().getDrawable(R.drawable.ic_action_expand_less_black24dp);
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            getResources().getColor(R.color.primary_dark), PorterDuff.Mode.SRC_IN));
                    holder.expandCollapseImageView.setImageDrawable(drawable);
                } else {
                    holder.titleTextView.setTextColor(getResources().getColor(R.color.text_primary));

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_action_widgets_black24dp);
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            getResources().getColor(R.color.text_primary), PorterDuff.Mode.SRC_IN));
                    holder.iconImageView.setImageDrawable(drawable);

                    drawable = getResources().getDrawable(R.drawable.ic_action_expand_more_black24dp);
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            getResources().getColor(R.color.text_primary), PorterDuff.Mode.SRC_IN));
                    holder.expandCollapseImageView.setImageDrawable(drawable);
                }
                // A category row shows a divider above it when it or the category before it is
                // open, so each open group is set off on both sides; the first row never shows
                // one. Example with categories A, B, C and A open with two figures: mObjects is A,
                // f1, f2, B, C. B at position 3 gets a divider because A is open, and C gets none.
                if (position > 0 && (mExpandedCategories.contains(category) ||
                        mExpandedCategories.contains(mCategories.get(mCategories.indexOf(category) - 1)))) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.INVISIBLE);
                }
                holder.titleTextView.setText(category.DescriptiveName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler updates this holder's views directly instead of
                        // rebinding it, and notifies the adapter only about the rows that were
                        // inserted, removed or need their divider recomputed.
                        if (mExpandedCategories.contains(category)) {
                            mExpandedCategories.remove(category);
                            FigureDefinition[] figures = category.Figures;
                            for (int i = 0; i < figures.length; i++) {
                                // Removing at the same index each time works because each removal
                                // shifts the next figure into that slot; with three figures, the
                                // slot after the header is emptied three times.
                                mObjects.remove(holder.getAdapterPosition() + 1);
                            }
                            // The range starts right after the header and spans exactly the
                            // figures removed above.
                            notifyItemRangeRemoved(holder.getAdapterPosition() + 1, figures.length);

                            holder.titleTextView.setTextColor(getResources().getColor(R.color.text_primary));

                            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_widgets_black24dp);
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    getResources().getColor(R.color.text_primary), PorterDuff.Mode.SRC_IN));
                            holder.iconImageView.setImageDrawable(drawable);

                            drawable = getResources().getDrawable(R.drawable.ic_action_expand_more_black24dp);
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    getResources().getColor(R.color.text_primary), PorterDuff.Mode.SRC_IN));
                            holder.expandCollapseImageView.setImageDrawable(drawable);

                            // Posted to run after the click handler returns. It rebinds this
                            // header and the next category's header so their dividers match the
                            // collapsed state. The header itself is skipped for the first
                            // category, which never shows a divider, and the last category has no
                            // next header.
                            holder.iconImageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int currentIndex = mCategories.indexOf(category);
                                    if (currentIndex > 0)
                                        notifyItemChanged(mObjects.indexOf(category));
                                    if (currentIndex < mCategories.size() - 1)
                                        notifyItemChanged(mObjects.indexOf(mCategories.get(currentIndex + 1)));
                                }
                            }, 1);
                        } else {
                            mExpandedCategories.add(category);
                            FigureDefinition[] figures = category.Figures;
                            // Inserting in reverse at the same index leaves the figures in their
                            // original order: for f1, f2, f3 the loop places f3, then f2 before
                            // it, then f1 before both.
                            for (int i = figures.length - 1; i >= 0; i--) {
                                mObjects.add(holder.getAdapterPosition() + 1, figures[i]);
                            }
                            notifyItemRangeInserted(holder.getAdapterPosition() + 1, figures.length);

                            holder.titleTextView.setTextColor(getResources().getColor(R.color.primary_dark));

                            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_widgets_black24dp);
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    getResources().getColor(R.color.primary_dark), PorterDuff.Mode.SRC_IN));
                            holder.iconImageView.setImageDrawable(drawable);

                            drawable = getResources().getDrawable(R.drawable.ic_action_expand_less_black24dp);
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    getResources().getColor(R.color.primary_dark), PorterDuff.Mode.SRC_IN));
                            holder.expandCollapseImageView.setImageDrawable(drawable);

                            // mObjects.indexOf is needed because a header's list position depends
                            // on how many figures of earlier open categories sit before it.
                            // Rebinding this header and the next one shows the dividers that now
                            // bracket the open group.
                            int currentIndex = mCategories.indexOf(category);
                            if (currentIndex > 0) {
                                notifyItemChanged(mObjects.indexOf(category));
                            }
                            if (currentIndex < mCategories.size() - 1) {
                                notifyItemChanged(mObjects.indexOf(mCategories.get(currentIndex + 1)));
                            }
                        }
                    }
                });
            } else if (object instanceof FigureDefinition) {
                final FigureDefinition figure = (FigureDefinition)object;

                // Figure rows set only the title and a click handler.
                holder.titleTextView.setText(figure.GetName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnResult(figure);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mObjects.size();
        }

        /**
         * Holds the views of either row layout; figure rows use only titleTextView.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public ImageView expandCollapseImageView;
            public ImageView iconImageView;
            public View divider;

            public ViewHolder(View itemView) {
                super(itemView);

                titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
                iconImageView = (ImageView)itemView.findViewById(R.id.iconImageView);
                expandCollapseImageView = (ImageView)itemView.findViewById(R.id.expandCollapseImageView);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
