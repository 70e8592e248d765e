/*
 * Lists the stored sequence names, then the two fixed entries "Import from file.." and "Add
 * new..". Every onResume releases the shared active sequence and rebuilds the adapter from
 * DataAccess. Tapping a name opens SequenceActionActivity. The import entry starts
 * FileChooserActivity and sends a returned .sfa path on to ImportAnimationActivity. The add entry
 * records the layout's height-to-width ratio and shows SequenceNameDialog, whose callback creates
 * the sequence, adds it to the list and opens it.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.dialogs.SequenceNameDialog;
import com.mitatix.stickfighter.sequences.Sequence;

import java.io.File;
import java.util.ArrayList;

public class SequenceListActivity extends Activity implements SequenceNameDialog.SequenceNameReadyListener
{
	private SequenceCollection Sequences = null;
	/**
	 * Stays -1 until "Add new.." is tapped; it is then taken from the layout's size and stored
	 * with the new sequence.
	 */
	private float HeightWidthRatio = -1.0f;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.sequence_list);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Clears the shared reference in finally even if the release throws.
    	if (Sequence.ActiveSequence != null)
		{
			try 
			{
				Sequence.ActiveSequence.ReleaseResources();
			} 
			catch (Exception e)
			{					
				e.printStackTrace();
			}
			finally
			{
				Sequence.ActiveSequence = null;
			}
		}
    	
    	// Rebuilt on every resume, so sequences created or imported on other screens show up.
    	LoadSequences();
    }
    
    private void LoadSequences()
    {
    	Sequences = GetAllSequences();
    	
    	ListView listView = ((ListView)findViewById(R.id.SequenceListView));
    	
    	// Entries are in order: N names at 0 to N-1, the import entry at N, the add entry at N+1.
    	ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    	
    	for (int i=0; i<Sequences.GetSequenceCount(); i++)
    	{
    		Sequence sequence = Sequences.GetSequenceAtPosition(i);
    		listAdapter.add(sequence.Name);	
    	}
    	
    	listAdapter.add("Import from file..");
    	listAdapter.add("Add new..");
    	    	
    	listView.setAdapter(listAdapter);
    	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{ 
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Example: with 3 sequences, positions 0 to 2 open a sequence, 3 is the import
				// entry and 4 is the add entry.
				if (position == Sequences.GetSequenceCount() + 1)
				{
					View view = findViewById(R.id.SequenceListLayout);
					float height = view.getHeight();
					float width = view.getWidth();
					
					// Example: a layout 800 high and 480 wide gives a ratio of about 1.667.
					HeightWidthRatio = height / width;
					
				    SequenceNameDialog inputNameDialog = new SequenceNameDialog(SequenceListActivity.this, SequenceListActivity.this);
				    inputNameDialog.show();
				}
				else if (position == Sequences.GetSequenceCount())
				{
					try
					{
						OpenZipFileDialog();
					}
					catch (Exception e) { e.printStackTrace(); } 
				}
				else
				{
			    	Intent intent = new Intent(v.getContext(), SequenceActionActivity.class);
			    	intent.putExtra("SequenceId", Sequences.GetSequenceAtPosition(position).ID);
			    	startActivity(intent);
				}
			}
		});
    }
    
    private SequenceCollection GetAllSequences()
	{
		DataAccess dataAccess = new DataAccess(this);
        Sequence[] sequences = dataAccess.GetAllSequences().toArray(new Sequence[0]);
        dataAccess.close();
        
        return new SequenceCollection(sequences);
	}
	
	private class SequenceCollection
	{
		private ArrayList<Sequence> Sequences = new ArrayList<Sequence>();
		
		public SequenceCollection(Sequence[] sequences)
		{
			for (Sequence sequence : sequences)
				Sequences.add(sequence);
		}
		
		public int GetSequenceCount() { return Sequences.size(); }
		public Sequence GetSequenceAtPosition(int position) { return Sequences.get(position); }
		
		/**
		 * Inserting at the new size minus one puts the name just before the two fixed entries.
		 * With 3 sequences it goes to index 3, moving import to 4 and add to 5, which keeps the
		 * click positions in step with GetSequenceCount.
		 */
		public void AddSequence(Sequence sequence)
		{
			Sequences.add(sequence);
			
			ListView listView = ((ListView)findViewById(R.id.SequenceListView));
			@SuppressWarnings("unchecked") ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>)listView.getAdapter();
			arrayAdapter.insert(sequence.Name, Sequences.size() - 1);
		}
	}
	
	private void RefreshList()
	{
		ListView listView = ((ListView)findViewById(R.id.SequenceListView));
		@SuppressWarnings("unchecked") ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>)listView.getAdapter();
		arrayAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// A chooser closed without a result brings no Intent, so nothing happens.
		if (data == null)
			return;
		String sfaPath = data.getStringExtra("FILE_PATH");
			
		if (sfaPath != null)
		{
			// The check ignores case, so both "walk.sfa" and "walk.SFA" are accepted; any other
			// path only shows a toast.
			if (!sfaPath.toUpperCase().endsWith(".SFA"))
			{
				Toast.makeText(this, "Please select a .sfa file", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent i = new Intent();
				// The chosen file goes to the import screen as a file Uri in the Intent data.
				i.setData(Uri.fromFile(new File(sfaPath)));
				i.setClass(this, ImportAnimationActivity.class);
				startActivity(i);
			}
		}
	}
	
	private void OpenZipFileDialog()
	{
		String state = Environment.getExternalStorageState();

		// A read-only mount is accepted as well as a writable one.
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
		{
			Intent intent = new Intent(this, FileChooserActivity.class);
			startActivityForResult(intent, 1);
		} 
		else
		{
			Toast.makeText(this, "Error: SD card is not available.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void SequenceNameReady(String name) 
	{
		DataAccess dataAccess = new DataAccess(this);
		// Uses the ratio captured when "Add new.." was tapped.
		Sequence sequence = dataAccess.CreateNewSequence(name, HeightWidthRatio);
	    dataAccess.close();

	    // Added to the collection and the adapter, so the list already shows the new sequence when
	    // the user returns from it.
	    Sequences.AddSequence(sequence);
	    	    
	    RefreshList();
	    
	    Intent intent = new Intent(this, SequenceActionActivity.class);
    	intent.putExtra("SequenceId", sequence.ID);
    	startActivity(intent);
	}
}
