/*
 * Static helpers that build common dialogs: a spinner progress dialog that cannot be cancelled and
 * is shown at once, a horizontal progress bar that cannot be cancelled and that the caller must
 * show itself, and an info alert whose message comes from a string resource.
 */
package com.mitatix.stickfighter.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mitatix.stickfighter.activities.R;

public class DialogUtil 
{
	public static ProgressDialog ShowIndeterminateDialog(Context context, String message)
	{
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.setMessage(message);
        // Shown here, unlike CreateProgressDialog, which returns its dialog unshown.
        progress.show();
        return progress;
	}

	public static ProgressDialog CreateProgressDialog(Context context, String message, int maximum, int progress)
	{
        ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setIndeterminate(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(maximum);
        progressBar.setProgress(progress);
        // The bar is drawn with the app's seekbar_progress drawable.
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress));
        progressBar.setMessage(message);
        return progressBar;
	}
	
	public static AlertDialog ShowInfoDialog(String title, int messageResourceId, Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(true);
		alert.setTitle(title);
		alert.setMessage(messageResourceId);
		// OK has an empty handler; an AlertDialog button dismisses the dialog by itself, so OK
		// only closes it.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{public void onClick(DialogInterface dialog, int whichButton) 
		{
		}});
		
		return alert.show();
	}
	
}
