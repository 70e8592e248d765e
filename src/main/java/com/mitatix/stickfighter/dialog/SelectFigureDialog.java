/*
 * Shows a full-screen, undimmed picker with a list of figure categories on one side and a flipper
 * of figure lists on the other. The categories are loaded once in the constructor for the
 * requested group. Tapping a category highlights it and flips to the figure list at the same
 * position, so the order of Categories must match the order of the flipper's children. Tapping a
 * figure passes its ID to the FigureSelectedListener and then dismisses the dialog. In the
 * Primitives group only the first list is wired up; any other group fills six lists from
 * Categories[0] through Categories[5].
 */
package com.mitatix.stickfighter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.sequences.FigureDefinition;

/**
 * The Select Figure Dialog
 */
public class SelectFigureDialog extends Dialog {

	/**
	 * Chooses which categories GetAllCategories returns, and whether onCreate wires the five lists
	 * after the first one.
	 */
	public enum FigureGroup {
		All,
		Primitives
	}
	
	/**
	 * Index of the highlighted category row; it starts at 0, matching the flipper's first child,
	 * and is updated by the category click handler.
	 */
	private int					SelectedPosition = 0;
	private final FigureSelectedListener	ReadyListener;
	private final FigureGroup 		ActiveFigureGroup;
	/**
	 * Loaded once in the constructor, then indexed by list row in the adapter and by the fixed
	 * positions 0 to 5 in onCreate.
	 */
	private FigureDefinition.Category[] Categories;
	
	private static class CategoryViewHolder
	{
		public TextView Text1;
		public TextView Text2;
	};

	/**
	 * Feeds the category ListView from the dialog's Categories array and reads SelectedPosition to
	 * pick each row's background.
	 */
	public class CategoryListAdapter extends BaseAdapter
	{
		private LayoutInflater Inflater = null;
		public CategoryListAdapter(Context context) {
			Inflater = (LayoutInflater)SelectFigureDialog.this.getContext().getSystemService( 
	                 Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return Categories.length;
		}

		/**
		 * Row clicks are handled by position in onItemClick, so no item object or ID is needed
		 * from this adapter.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CategoryViewHolder holder;
			// Reuses a recycled row only if it carries a holder; otherwise it inflates a fresh row
			// and stores its two text views as the tag, so later calls skip findViewById.
			if(convertView == null || convertView.getTag() == null)
			{
				convertView = Inflater.inflate(R.layout.figure_category_entry, null);
				
				holder = new CategoryViewHolder();
				holder.Text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.Text2 = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			}
			else
			{
				holder = (CategoryViewHolder) convertView.getTag();
			}

			holder.Text1.setText(Categories[index].DescriptiveName);
			// Adds a plural suffix to the figure count, e.g. one figure gives "1 item", while 0 or
			// 3 figures give "0 items" and "3 items".
			holder.Text2.setText(String.valueOf(Categories[index].Figures.length) + (Categories[index].Figures.length != 1 ? " items" : " item" ));

			// Set on every call, not just on inflate, because a recycled row may still carry the
			// highlight of the row it showed before.
			convertView.setBackgroundResource(index == SelectedPosition ? R.drawable.selectable_background_selected : R.drawable.selectable_background);

			return convertView;
		}
	}	

	private static class FigureViewHolder
	{
		public TextView Text;
	};

	/**
	 * Shows one figure name per row; each instance holds the figure array of a single category.
	 */
	public class FigureListAdapter extends BaseAdapter
	{
		private LayoutInflater Inflater = null;
		private FigureDefinition[] Figures = null;
		public FigureListAdapter(Context context, FigureDefinition[] figures) {
			Inflater = (LayoutInflater)SelectFigureDialog.this.getContext().getSystemService( 
	                 Context.LAYOUT_INFLATER_SERVICE);
			this.Figures = figures;
		}

		@Override
		public int getCount() {
			return Figures.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {

			// Builds a fresh row on each call; convertView is not used and the holder is not kept
			// as a tag.
			View figureListEntry = Inflater.inflate(R.layout.figure_entry, null);
			FigureViewHolder holder = new FigureViewHolder();
			holder.Text = (TextView) figureListEntry.findViewById(R.id.text);
			holder.Text.setText(Figures[index].GetName());
			
			return(figureListEntry);
		}
	}

	public SelectFigureDialog(Context context, FigureSelectedListener _listener, FigureGroup _activeFigureGroup) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.ReadyListener = _listener;
		this.ActiveFigureGroup = _activeFigureGroup;
		
		// Categories is filled here, before onCreate, so the adapters and fixed indexes used there
		// already have data.
		Categories = FigureDefinition.Category.GetAllCategories(this.getContext(), _activeFigureGroup);
	}

	/** Creates the dialog box and hooks up all controls. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Do not dim the background behind the window
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);

		//Remove window title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Content is set only after the title feature request above, since Android refuses window
		// feature requests once content has been added.
		setContentView(R.layout.select_figure_dialog);
		// Sizing to fill the parent once the content is set makes the dialog cover the whole
		// screen.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

		//Setup list for categories
		final ListView categoryListView = (ListView)findViewById(R.id.CategoryListView);
		categoryListView.setAdapter(new CategoryListAdapter(getContext())); 
		categoryListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
			{
				// The highlight index moves first, then notifyDataSetChanged redraws the visible
				// rows so the old row loses the selected background and the new one gains it.
				SelectedPosition = index;
				BaseAdapter adapter = (BaseAdapter) categoryListView.getAdapter();
				adapter.notifyDataSetChanged();

				ChangeFigureList(index);
			}
		});
		
		//Figure lists
		final ListView FigurePersonListView = (ListView)findViewById(R.id.FigurePersonListView);
		// The first list is bound for every group, so Categories[0] must exist even for
		// Primitives.
		FigurePersonListView.setAdapter(new FigureListAdapter(getContext(), Categories[0].Figures));
		FigurePersonListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
			{
				// The row index is looked up in the same array the adapter was built from, so the
				// returned ID belongs to the name shown in that row.
				ReturnFigureSelection(Categories[0].Figures[index].ID);
				Close();
			}
		});
		
		// The five remaining lists are bound only outside the Primitives group, which needs
		// Categories to hold at least six entries.
		if(ActiveFigureGroup != FigureGroup.Primitives)
		{
			final ListView FigureWeaponListView = (ListView)findViewById(R.id.FigureWeaponListView);
			FigureWeaponListView.setAdapter(new FigureListAdapter(getContext(), Categories[1].Figures));
			FigureWeaponListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
				{
					ReturnFigureSelection(Categories[1].Figures[index].ID);
					Close();
				}
			});
	
			final ListView FigureAmmoListView = (ListView)findViewById(R.id.FigureAmmoListView);
			FigureAmmoListView.setAdapter(new FigureListAdapter(getContext(), Categories[2].Figures));
			FigureAmmoListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
				{
					ReturnFigureSelection(Categories[2].Figures[index].ID);
					Close();
				}
			});
			
			final ListView FigureShapeListView = (ListView)findViewById(R.id.FigureShapeListView);
			FigureShapeListView.setAdapter(new FigureListAdapter(getContext(), Categories[3].Figures));
			FigureShapeListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
				{
					ReturnFigureSelection(Categories[3].Figures[index].ID);
					Close();
				}
			});
			
			final ListView FigureMiscListView = (ListView)findViewById(R.id.FigureMiscListView);
			FigureMiscListView.setAdapter(new FigureListAdapter(getContext(), Categories[4].Figures));
			FigureMiscListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
				{
					ReturnFigureSelection(Categories[4].Figures[index].ID);
					Close();
				}
			});
			
			final ListView FigureCustomListView = (ListView)findViewById(R.id.FigureCustomListView);
			FigureCustomListView.setAdapter(new FigureListAdapter(getContext(), Categories[5].Figures));
			FigureCustomListView.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3)
				{
					ReturnFigureSelection(Categories[5].Figures[index].ID);
					Close();
				}
			});
		}

	}
	
	/**
	 * Shows the flipper child at NewPosition, which the category click handler passes as the
	 * tapped row index.
	 */
	private void ChangeFigureList(int NewPosition)
	{
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.FigureListViewFlipper);
		flipper.setDisplayedChild(NewPosition);
	}

	@Override
	public void onStart() {
		super.onStart();    
	}

	/**
	 * Forwards the chosen ID to the listener given to the constructor; each figure click handler
	 * calls Close right after.
	 */
	public void ReturnFigureSelection(long FigureID)
	{
		ReadyListener.FigureSelected(FigureID);
	}

	public void Close()
	{
		this.dismiss();
	}

	public interface FigureSelectedListener 
	{
		public void FigureSelected(long FigureId);
	}

}
