/*
 * Main menu that sends each button to a feature: browsing saved sequences, creating a named
 * sequence, importing a .sfa file, managing custom objects, help and about text, and clearing the
 * external cache folder. Creating a sequence takes two steps. AddNewAnimation records the layout's
 * height-to-width ratio and opens the name dialog, and SequenceNameReady later uses that ratio.
 * Importing also takes two steps. A file chooser is started with request code 1, and
 * onActivityResult passes the chosen path to ImportAnimationActivity as a file URI.
 */
package com.mitatix.stickfighter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.mitatix.stickfighter.R;
import com.mitatix.stickfighter.data.DataAccess;
import com.mitatix.stickfighter.dialogs.SequenceNameDialog;
import com.mitatix.stickfighter.sequences.Sequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class MainMenuActivity extends Activity implements SequenceNameDialog.SequenceNameReadyListener {
	
	/**
	 * Height divided by width of the menu layout, set by AddNewAnimation just before the name
	 * dialog opens and read in SequenceNameReady; -1 until then.
	 */
	private float HeightWidthRatio = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.main_menu);
		
		this.SetButtonClickListeners();
	}
	
	private void SetButtonClickListeners() {
		Button selectAnimationButton = (Button) this.findViewById(R.id.SelectAnimationButton);
		selectAnimationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.ShowSequenceList();
			}
		});
		
		Button addNewAnimationButton = (Button) this.findViewById(R.id.AddNewAnimationButton);
		addNewAnimationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.AddNewAnimation();
			}
		});
		
		Button importAnimationFromFileButton = (Button) this.findViewById(R.id.ImportAnimationFromFileButton);
		importAnimationFromFileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.StartImportProcess();
			}
		});
		
		Button manageCustomObjectsButton = (Button) this.findViewById(R.id.ManageCustomObjectsButton);
		manageCustomObjectsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.ShowCustomObjectsList();
			}
		});
		
		Button showHowToButton = (Button) this.findViewById(R.id.ShowHowToButton);
		showHowToButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.ShowHowToDialog();
			}
		});
		
		Button showAboutButton = (Button) this.findViewById(R.id.ShowAboutButton);
		showAboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.this.ShowAboutDialog();
			}
		});
		
		Button deleteCacheFilesButton = (Button) this.findViewById(R.id.DeleteCacheFilesButton);
		deleteCacheFilesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any exception from sizing or deleting the cache ends in the error toast.
				try {
					String result = MainMenuActivity.this.DeleteCacheFiles();
					Toast.makeText(MainMenuActivity.this, result, Toast.LENGTH_LONG).show();
				} catch (Exception Ex) {
					Toast.makeText(MainMenuActivity.this, "Error deleting cache.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the one OpenSfaFileDialog uses; resultCode is not checked, and
		// ImportSfaFile ignores a null intent or a missing path.
		case 1:
			this.ImportSfaFile(data);
			break;
		}
	}
	
	/**
	 * Deletes dir and its contents recursively. Returns false for null or a non-directory and true
	 * if dir does not exist. Stops at the first file or subfolder that fails to delete, returns
	 * false and leaves the rest in place.
	 */
	private static boolean DeleteDirectory(File dir) {
		boolean Success = true;
		
		if (dir == null) {
			Success = false;
		} else if (!dir.exists()) {
			Success = true;
		} else if (!dir.isDirectory()) {
			Success = false;
		} else {
			String[] children = dir.list();
		    
			// A null child list skips straight to deleting dir itself.
			if (children != null) {
		    	for (int i = 0; i < children.length; i++) {
		    		File f = new File(dir, children[i]);
		    		
		    		if (f.isDirectory()) {
		    			Success = MainMenuActivity.DeleteDirectory(f);
		    			
		    			if (!Success) {
		    				return false;
		    			}
		    		} else {
		    			Success = f.delete();
		    			
		    			if (!Success) {
		    				return false;
		    			}
		    		}
		    	}
		    }
		
		    // The directory is now empty so delete it
		    Success = dir.delete();
		}
		
		return Success;
	}
	
	private String DeleteCacheFiles() {
		File sdCardRoot = Environment.getExternalStorageDirectory();
		// Builds <external storage>/Android/data/<package of SequenceActionActivity>, which is
		// Android/data/com.mitatix.stickfighter.activities since that class shares this package.
		String cacheDirectoryPath = sdCardRoot.getAbsolutePath() + "/" + "Android/data/" + SequenceActionActivity.class.getPackage().getName();
	    
		File cacheDirectory = new File(cacheDirectoryPath);
		
		String resultMessage = null;
		// Three outcomes: there is no folder, the folder has entries and is sized then deleted
		// recursively, or the folder is empty and deleted directly.
		if (!cacheDirectory.exists()) {
			resultMessage = "Cache is already clear.";
		} else {
			File[] fileList = cacheDirectory.listFiles();
			
			if (fileList != null && fileList.length != 0) {
				// Size is measured before deletion, since nothing is left to measure afterwards.
				long directorySize = GetDirectorySizeInBytes(cacheDirectory);
				MainMenuActivity.DeleteDirectory(cacheDirectory);
			
				resultMessage = "Cache directory removed. " + directorySize + " bytes freed.";
			} else {
				cacheDirectory.delete();
				
				resultMessage = "Cache directory removed.";
			}
		}
		
		return resultMessage;
	}
	
	/**
	 * Sums file lengths below dir without recursion, using a stack of folders still to scan;
	 * folders themselves add nothing. Example: a 100-byte file plus a subfolder holding a 50-byte
	 * file gives 150.
	 */
	private static long GetDirectorySizeInBytes(File dir) {
		long size = 0;
		
		Stack<File> dirList = new Stack<File>();
		dirList.clear();
		dirList.push(dir);
		
		while(!dirList.isEmpty()) {
			File dirCurrent = dirList.pop();
			
			File[] fileList = dirCurrent.listFiles();
			for (int i=0; i<fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					dirList.push(fileList[i]);
				} else {
					size += fileList[i].length();
				}
			}
		}
		
		return size;
	}

	private void ImportSfaFile(Intent data) {
		if (data != null) {
			String selectedFilePath = data.getStringExtra("FILE_PATH");
			
			if (selectedFilePath != null) {
				// Upper-casing makes the extension check case-insensitive: walk.SfA becomes
				// WALK.SFA and passes.
				String fileUpperCase = selectedFilePath.toUpperCase();
				
				if (!fileUpperCase.endsWith(".SFA")) {
					Toast.makeText(this, "Please select a .sfa file", Toast.LENGTH_LONG).show();
				} else {
					Intent importAnimationIntent = new Intent();
					File fileToImport = new File(selectedFilePath);
					// The file URI becomes the intent data that ImportAnimationActivity opens
					// through the content resolver.
					Uri fileUri = Uri.fromFile(fileToImport);
					importAnimationIntent.setData(fileUri);
					
					importAnimationIntent.setClass(this, ImportAnimationActivity.class);
					startActivity(importAnimationIntent);
				}
			}
		}
	}

	protected void ShowSequenceList() {
		// All sequences are loaded only to test whether there are none; the database is closed
		// before the list activity starts, and the list is not passed to it.
		DataAccess dataAccess = new DataAccess(this);
		ArrayList<Sequence> sequences = dataAccess.GetAllSequences();
		dataAccess.close();
		
		if (sequences.size() == 0) {
			Toast.makeText(this, "No animations found. Please create a new animation.", Toast.LENGTH_SHORT).show();
		} else {
			Intent sequenceImageListIntent = new Intent();
			sequenceImageListIntent.setClass(this, SequenceImageListActivity.class);
			this.startActivity(sequenceImageListIntent);
		}
	}
	
	protected void ShowCustomObjectsList() {
		Intent customObjectListIntent = new Intent();
		customObjectListIntent.setClass(this, CustomObjectListActivity.class);
		this.startActivity(customObjectListIntent);
	}

	protected void AddNewAnimation() {
		View mainMenuLayout = (View) this.findViewById(R.id.MainMenuLayout);
		
		float height = mainMenuLayout.getHeight();
		float width = mainMenuLayout.getWidth();
		// Example: a layout 800 high and 480 wide gives a ratio of about 1.667.
		this.HeightWidthRatio = height / width;
		
		SequenceNameDialog sequenceNameDialog = new SequenceNameDialog(this, this);
		sequenceNameDialog.show();
	}

	@Override
	public void SequenceNameReady(String sequenceName) {
		DataAccess dataAccess = new DataAccess(this);
		Sequence sequence = dataAccess.CreateNewSequence(sequenceName, this.HeightWidthRatio);
    	dataAccess.close();
		
		Intent activityIntent = new Intent(this, SequenceImageListActivity.class);
		// The new sequence's id goes to SequenceImageListActivity as the SequenceId extra.
		activityIntent.putExtra("SequenceId", sequence.ID);
		this.startActivity(activityIntent);
	}
	
	protected void StartImportProcess() {
		this.OpenSfaFileDialog();
	}

	private void OpenSfaFileDialog() {
		String state = Environment.getExternalStorageState();
	    // Read-only storage is accepted, since importing only reads the chosen file.
	    if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	        Toast.makeText(this, "Error: SD card is not available.", Toast.LENGTH_LONG).show();
	    } else {
	    	// Must match the case in onActivityResult.
	    	final int requestCode = 1;
	    	
	        Intent intent = new Intent(this, FileChooserActivity.class);
	        this.startActivityForResult(intent, requestCode);
	    }
	}

	protected void ShowHowToDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("How to...");
		builder.setMessage(R.string.how_to);
		// The OK listener is empty, so pressing it just closes the dialog; back also closes it
		// because the dialog is cancelable.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	protected void ShowAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("About...");
		builder.setMessage(R.string.about);
		// Same plain dialog as the how-to one, showing the about text instead.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
