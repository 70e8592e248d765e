/*
 * Runs the custom figure list screen, whose action bar offers a new figure, help and about text,
 * and going up. A new figure is named in a dialog, then stored through DataAccess as a sequence
 * with one frame, set as the static Sequence.ActiveSequence and opened in EditCustomFigureActivity
 * by id. Selecting a list item starts an action mode with Edit and Delete. Delete asks for
 * confirmation, then a background task removes the frames and the sequence in one transaction
 * behind a progress dialog. When it ends, the action mode is finished and the list fragment
 * refreshed.
 */
package com.mitatix.stickfighter.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Display;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.dialog.DialogUtil;
import com.mitatix.stickfighter.dialog.SequenceNameDialog;
import com.mitatix.stickfighter.fragment.CustomFigureListFragment;
import com.mitatix.stickfighter.sequences.Frame;
import com.mitatix.stickfighter.sequences.Sequence;

import java.util.ArrayList;

public class CustomFigureListActivity extends SherlockFragmentActivity implements SequenceNameDialog.SequenceNameReadyListener
{
	// Ratio of the shorter to the longer screen side, recorded when the figure name dialog is shown
	private float HeightWidthRatio = -1;

	// Used to finish once active when deleting a sequence
	ActionMode SelectedSequenceMode = null;

	/**
	 * The running delete task, kept so onDestroy can dismiss its dialog and cancel it; null until
	 * a delete starts.
	 */
	private AsyncTask<Long, Long, Long> DeleteSequenceTask = null; 


    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// The theme is set before super.onCreate and setContentView so it applies to the views
		// created afterwards.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		
        super.onCreate(savedInstanceState);

		// Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.activity_custom_figure_list);
    }
    
    
    public void onResume()
    {
    	super.onResume();
    	// Clears the shared active sequence each time this screen returns to the front;
    	// ViewSequence sets it again just before opening the editor.
    	Sequence.ActiveSequence = null;
    }    
    
    public void onDestroy()
    {
    	super.onDestroy();
    	// Only a task not yet cancelled is handled: its dialog is dismissed, then cancel(false)
    	// lets doInBackground see isCancelled between frames and skip the commit.
    	if (DeleteSequenceTask != null)
    	{
    		if (!DeleteSequenceTask.isCancelled())
        	{
        		((DeleteSequenceAsyncTask)DeleteSequenceTask).DeleteDialog.dismiss();
        		DeleteSequenceTask.cancel(false);
        		DeleteSequenceTask = null;
        	}
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// The item ids 0, 5 and 6 given here are the cases matched in onOptionsItemSelected.
    	menu.add(0, 0, 0, "New")
    	    .setIcon(R.drawable.ic_action_new)
    	    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	menu.add(0, 5, 5, "How to")
		    .setIcon(R.drawable.ic_action_help)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
    	menu.add(0, 6, 6, "About")
		    .setIcon(R.drawable.ic_action_about)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
        return true;
    }
    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {	
		// Handled items return true; any other id returns false so the menu event is left
		// unconsumed.
		switch (item.getItemId()) 
		{
			case 0:
			{
				ShowFigureNameDialog();
				return true;
			}

			case 5:
			{
				DialogUtil.ShowInfoDialog("How to...", R.string.how_to, this);
	        	return true;			
			}

			case 6:
			{
				DialogUtil.ShowInfoDialog("About...", R.string.about, this);
	        	return true;			
			}

			case android.R.id.home:
			{
				// Up simply finishes this activity rather than starting a parent.
				finish();
				return true;
	        }

			default:
				return false;
		} 
	}	
    
    
    public void ShowFigureNameDialog()
    {
		Display display = getWindowManager().getDefaultDisplay();     
		float width = display.getWidth();
		float height = display.getHeight();
		// Shorter side over longer side, so a 480 by 800 pixel display gives 0.6 in either
		// orientation.
		HeightWidthRatio = Math.min(height, width) / Math.max(height, width);
		
		// The activity is passed as the listener, so the entered name arrives in
		// SequenceNameReady.
		SequenceNameDialog dialog = new SequenceNameDialog(this, this, "Figure name");
		dialog.show();
    }
    

	@Override
	public void SequenceNameReady(String name) 
	{
		DataAccess access = new DataAccess(this);
		
		// Custom figure ids are taken from the range starting at 10000
		long maxId = access.GetHighestSequenceId(10000, 30000);
		// If the highest id found is 10004 the new id is 10005; any result below 9999 is lifted so
		// the new id is 10000.
		long newId = Math.max(10000, maxId + 1);
		
		// The stored ratio is the one recorded in ShowFigureNameDialog, which runs before the name
		// is entered.
		Sequence sequence = access.CreateNewSequence(name, newId, HeightWidthRatio);
		// A first frame is created in the store for the new id and appended to the sequence's
		// frame list.
		sequence.GetFrames(this).add(access.CreateNewFrame(sequence.ID, 0));
		access.close();
		
		// ViewSequence reloads the sequence from the store by id instead of reusing this object.
		ViewSequence(sequence.ID);	
	}
	
	private void ViewSequence(long sequenceId)
	{
		CustomFigureListFragment fragment = GetListFragment();
		// Asks the list to refresh when it resumes, so a new or edited figure shows on return from
		// the editor.
		fragment.RefreshOnResume();

		DataAccess access = new DataAccess(this);
		// The editor gets the sequence twice: through the static ActiveSequence, with its frames
		// loaded here, and through the SequenceId extra.
		Sequence.ActiveSequence = access.GetSequenceById(sequenceId);
		Sequence.ActiveSequence.GetFrames(this);
		access.close();
		
		Intent intent = new Intent(CustomFigureListActivity.this, EditCustomFigureActivity.class);
		intent.putExtra("SequenceId", sequenceId);
		startActivity(intent);
	}    
	
    private CustomFigureListFragment GetListFragment()
    {
    	FragmentManager manager = getSupportFragmentManager();
    	// Cast to the list fragment declared in the layout; callers use the result without a null
    	// check.
    	return (CustomFigureListFragment)manager.findFragmentById(R.id.CustomFigureListFragment);
    }
    
	public void ActiveSelectedSequenceActionMode(Sequence sequence)
	{
		// Kept so the delete task can finish this mode once the sequence is gone.
		SelectedSequenceMode = startActionMode(new SelectedSequenceActionMode(sequence));
	}
    

    /**
     * Callback for one selected sequence: Edit closes the mode and opens the editor, Delete asks
     * for confirmation first.
     */
    private class SelectedSequenceActionMode implements ActionMode.Callback
    {
    	private final Sequence SelectedSequence;
    	
    	public SelectedSequenceActionMode(Sequence sequence)
    	{
    		SelectedSequence = sequence;
    	}
    	
    	@Override
    	public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    	{
    	    menu.add(0, 0, 0, "Edit")
    		    .setIcon(R.drawable.ic_action_edit)
    		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    	    menu.add(0, 1, 1, "Delete")
    		    .setIcon(R.drawable.ic_action_discard)
    		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    	    return true;
    	}
    	
    	

    	@Override
    	public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
    	{
    		// False means the menu built in onCreateActionMode was not changed.
    		return false;
    	}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)   
		{
			switch (item.getItemId()) 
			{
				case 0:
				{
					// Finishing the mode first runs onDestroyActionMode, which clears the list
					// selection before the editor opens.
					mode.finish();
					ViewSequence(SelectedSequence.ID);
			        break;
                }

				case 1:
				{
			        // Delete leaves the mode open; the delete task finishes it when done.
			        ShowConfirmDeleteDialog();
			        break;
    			}

    			default:
    				break;
		    }
			// True is returned for every item, unknown ids included.
			return true;
		}  
		

        @Override
    	public void onDestroyActionMode(ActionMode mode) 
    	{
    		CustomFigureListFragment fragment = GetListFragment();
    		// Runs however the mode ends, whether by Edit, the delete task or the user closing it.
    		fragment.ClearSelection();
    	}	
		
		private void ShowConfirmDeleteDialog()
		{
			new AlertDialog.Builder(CustomFigureListActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete Figure")
				.setMessage("Are you sure you want to delete this figure?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
    					DeleteSequence();
					}
				})
				.setNegativeButton("No", null)
				.show();
		}   
		

		private void DeleteSequence()
		{
			// execute() returns the task itself, which is stored so onDestroy can reach it.
			DeleteSequenceTask = new DeleteSequenceAsyncTask(SelectedSequence).execute();
		}
    }
    
    
    /**
     * Deletes one sequence off the UI thread while a progress dialog is shown; the Long type
     * parameters carry no data.
     */
    private class DeleteSequenceAsyncTask extends AsyncTask<Long, Long , Long >
    {
    	/// The sequence to delete
    	private final Sequence SequenceForDeletion;
    	
    	/// Dialog shown during the delete process
    	private ProgressDialog DeleteDialog;
    	
    	/// Constructor
    	public DeleteSequenceAsyncTask(Sequence sequence)
    	{
    		SequenceForDeletion = sequence;
    	}
    	
    	protected void onPreExecute() 
    	{
			// Runs on the UI thread before doInBackground, so the dialog is up before any frame is
			// deleted.
			DeleteDialog = ProgressDialog.show(CustomFigureListActivity.this, "Deleting figure", "This may take several minutes");
    	}
    	
    	
    	@Override
    	protected Long doInBackground(Long... arg0) 
    	{
    		// The frames are loaded before the transaction begins.
    		ArrayList<Frame> baseFrames = SequenceForDeletion.GetFrames(CustomFigureListActivity.this);
    		DataAccess access = new DataAccess(CustomFigureListActivity.this);
    		
    		try
    		{
    			// CommitTransaction is only reached when no cancel was seen and nothing threw;
    			// FinishTransaction and close run in finally in every case.
    			access.BeginTransaction();
    			for (Frame frame : baseFrames)
    			{
    				if (!isCancelled())
    				{
    					access.DeleteFrame(frame);
    					// The published value is ignored, since onProgressUpdate does nothing.
    					publishProgress((long)0);
    				}
    				else
    					break;
    			}
    			
    			if (!isCancelled())
    			{
    				access.DeleteSequence(SequenceForDeletion);
    				access.CommitTransaction();
    			}
    		}
    		catch (Exception e)
    		{
    			// Exceptions are only printed; onPostExecute still runs and refreshes the list.
    			e.printStackTrace();
    		}
    		finally
    		{
    			access.FinishTransaction();
    		    access.close();
    		}
    		
    		return (long)0;
    	}


    	@Override
    	protected void onProgressUpdate(Long... values) 
    	{

    	}
    	

    	@Override 
    	protected void onPostExecute(Long result) 
    	{ 
    		// AsyncTask skips onPostExecute for a cancelled task; in that case onDestroy has
    		// already dismissed the dialog.
    		DeleteDialog.dismiss(); 
    		
    		Sequence.ActiveSequence = null;
			// Finishing the mode also clears the list selection through onDestroyActionMode.
			SelectedSequenceMode.finish();
    		
			CustomFigureListFragment fragment = GetListFragment();
    		fragment.Refresh();
    	}
    }



}
