/*
 * Shows the stored sequences in a grid whose column count follows screen size and orientation, and
 * keeps that list in step with EventBus events for deletion, import and export, plus result
 * toasts. An import URI passed to newInstance, or returned by the file picker, is held in
 * importUri with hasPendingImport set, and onResume turns it into an import dialog. New sequences
 * are created in the repository, inserted at the top and opened in the details activity with
 * request code 99; when that result comes back the matching entry is refreshed from
 * Sequence.getCurrent, which is then cleared.
 */
package com.mitatix.stickfighter.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitatix.stickfighter.activities.AboutActivity;
import com.mitatix.stickfighter.activities.AnimationFilePickerActivity;
import com.mitatix.stickfighter.activities.HelpActivity;
import com.mitatix.stickfighter.activities.R;
import com.mitatix.stickfighter.activities.SequenceDetailsActivity;
import com.mitatix.stickfighter.adapters.SequenceListAdapter;
import com.mitatix.stickfighter.event.ExportRequestEvent;
import com.mitatix.stickfighter.event.SequenceEvent;
import com.mitatix.stickfighter.event.SequenceImportedEvent;
import com.mitatix.stickfighter.event.SequenceInfo;
import com.mitatix.stickfighter.event.BackupInfo;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;
import com.mitatix.stickfighter.transfer.ImportDialogFragment;
import com.mitatix.stickfighter.transfer.SequenceNameDialog;
import com.mitatix.stickfighter.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * A fragment representing a list of sequences.
 */
public class SequenceListFragment extends Fragment {

    /**
     * Argument key under which the import URI is kept as a string and parsed back in onCreate.
     */
    private final static String EXTRA_IMPORT_URI = "EXTRA_IMPORT_URI";

    public static SequenceListFragment newInstance(Uri importUri) {
        SequenceListFragment fragment = new SequenceListFragment();

        // Write uri to fragment as an extra.
        Bundle extras = new Bundle();
        // With a null URI the bundle stays empty, and onCreate then finds no key and schedules no
        // import.
        if (importUri != null) {
            extras.putString(EXTRA_IMPORT_URI, importUri.toString());
        }
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Set in onCreateView; createSequence and onActivityResult use it directly, so they need the
     * view to have been created.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced by populateList with the repository's list; the grid and the event handlers index
     * into it by position.
     */
    private ArrayList sequences;

    private Uri importUri;
    /**
     * Set while importUri waits for its dialog; cleared in onResume before the dialog is shown so
     * it appears once.
     */
    private boolean hasPendingImport = false;
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SequenceListFragment() {
    }

    /****************************************
     * Lifecycle methods.
     ****************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment's help, about and import
        // items.
        setHasOptionsMenu(true);

        // Empty until populateList runs, so events arriving before the view exists find nothing to
        // remove.
        sequences = new ArrayList();

        // Registered here and unregistered in onDestroy, so the onEvent methods can fire while no
        // view exists; each guards its view work with a getView null check.
        EventBus.getDefault().register(this);

        // Retrieve the URI from the argument extras.
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the arguments still hold the URI, but
            // skipping this keeps the import dialog from appearing again.
            Bundle arguments = getArguments();
            // newInstance always sets an arguments bundle, so a missing key just means no URI was
            // passed.
            boolean containsUri = arguments.getString(EXTRA_IMPORT_URI) != null;
            if (containsUri) {
                importUri = Uri.parse(arguments.getString(EXTRA_IMPORT_URI));
                hasPendingImport = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasPendingImport) {
            // Cleared before showing so a later resume does not open a second dialog.
            hasPendingImport = false;
            showImportDialog(importUri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sequence_list, container, false);

        // Set the adapter.
        recyclerView = (RecyclerView) view.findViewById(R.id.sequenceRecyclerView);
        // Worked example: a large screen in landscape gives 3 columns, a small screen in portrait
        // 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), getSpanCount(), GridLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        populateList(view);

        return view;
    }

    /****************************************
     * EventBus callbacks.
     ****************************************/

    public void onEvent(SequenceEvent sequenceEvent) {
        // A SequenceEvent is treated as a deletion; indexOf relies on Sequence equality, and -1
        // means the sequence is not in this list.
        int position = sequences.indexOf(sequenceEvent.getSequence());
        if (position >= 0) {
            // Removal happens whether or not the view exists; only the snackbar and the adapter
            // update need it.
            sequences.remove(position);

            View view = getView();
            if (view != null) {
                String message = getString(R.string.sequence_deleted, sequenceEvent.getSequence().getName());
                // The snackbar anchors to the activity's coordinator layout, not to this
                // fragment's view.
                Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG).show();

                RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.sequenceRecyclerView);
                // notifyItemRemoved takes the index found before removal, so the grid drops the
                // matching card.
                recyclerView.getAdapter().notifyItemRemoved(position);

                if (sequences.isEmpty()) {
                    view.findViewById(R.id.noResultsView).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onEvent(SequenceImportedEvent sequenceEvent) {
        // recyclerView is null before the first onCreateView, in which case the event is ignored.
        if (recyclerView != null) {
            View view = getView();
            if (view != null) {
                sequences.add(0, sequenceEvent.getSequence());

                // Insert at 0, then scroll to 0 so the imported card is visible at the top.
                recyclerView.getAdapter().notifyItemInserted(0);
                recyclerView.scrollToPosition(0);

                // Hide the hint text view if the sequence list is now no longer empty.
                view.findViewById(R.id.noResultsView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the first list entry with the create request code, so returning from the details
     * screen refreshes that entry in onActivityResult.
     */
    public void onEvent(ExportRequestEvent importExportRequestEvent) {
        View view = getView();
        if (view != null) {
            // Open the details activity for the first sequence in the list.
            Sequence sequence = (Sequence) sequences.get(0);

            Activity activity = getActivity();
            Intent intent = new Intent(activity, SequenceDetailsActivity.class);
            intent.putExtra("SequenceId", sequence.getId());
            // Started through the activity, so code 99 reaches the activity unchanged and arrives
            // here only if the activity forwards its result.
            activity.startActivityForResult(intent, CREATE_SEQUENCE_REQUEST);
        }
    }

    public void onEvent(SequenceInfo sequenceInfo) {
        View view = getView();
        if (view != null) {
            // isActive selects the success toast with the file path; otherwise getName carries the
            // text shown after ERROR.
            if (sequenceInfo.isActive()) {
                String message = "File created at: " + sequenceInfo.getPath();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                String error = sequenceInfo.getName();
                Toast.makeText(getActivity(), "ERROR: " + error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onEvent(BackupInfo backupInfo) {
        View view = getView();
        if (view != null) {
            if (backupInfo.isActive()) {
                String message = "Video created at: " + backupInfo.getPath();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                String error = backupInfo.getName();
                Toast.makeText(getActivity(), "ERROR: " + error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /****************************************
     * Menu operations.
     ****************************************/

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.sequence_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.help:                 openHelpScreen();           break;
            case R.id.about:                openAboutScreen();          break;
            case R.id.import_animation:     pickAnimationFile();        break;
            // The default returns false, leaving the item to other handlers.
            default:                        return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 12 matches the request made in pickAnimationFile, which runs again after a grant; a
            // denial or an empty result does nothing.
            case 12: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickAnimationFile();
                }
            }
        }
    }

    /****************************************
     * Helper methods.
     ****************************************/

    // Returns grid list span count depending on orientation and screen resolution.
    private int getSpanCount() {
        int orientation = getResources().getConfiguration().orientation;
        // Large screens get one more column than other screens: large landscape 3, large portrait
        // 2, otherwise landscape 2 and portrait 1.
        return ViewUtils.isLargeScreen(getActivity()) ? (orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2) :(orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    // Populate the sequence list view.
    private void populateList(View view) {
        // Load sequences from storage.
        sequences = GameRepositoryHolder.getInstance().loadSequences();
        // The hint is only shown here; createSequence and the import handler hide it again.
        if (sequences.isEmpty()) {
            view.findViewById(R.id.noResultsView).setVisibility(View.VISIBLE);
        }

        // Set adapter.
        SequenceListAdapter adapter = new SequenceListAdapter(sequences, getSpanCount(), getActivity());
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.sequenceRecyclerView);
        // The adapter also receives the span count, computed the same way as for the layout
        // manager.
        recyclerView.setAdapter(adapter);
    }

    // Shows import dialog.
    private void showImportDialog(Uri uri) {
        DialogFragment dialog = ImportDialogFragment.newInstance(uri);
        dialog.show(getFragmentManager(), null);
    }

    // Open about screen.
    private void openAboutScreen() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    // Open help screen.
    private void openHelpScreen() {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        startActivity(intent);
    }

    // Launches the file picker activity to select a file to import.
    private final static int READ_REQUEST = 5;
    private void pickAnimationFile() {
        int permissionCheck = ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // Without the storage write permission it is requested with code 12, and this method
            // runs again from onRequestPermissionsResult on a grant.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        } else {
            Intent intent = new Intent(getActivity(), AnimationFilePickerActivity.class);
            // Picker options: a single selection, no new folders, mode 0 and a start path in the
            // public Downloads folder.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            intent.putExtra("nononsense.intent.MODE", 0);
            intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            // Started through the activity with code 5, so the result reaches this fragment's
            // onActivityResult only if the activity passes it on.
            getActivity().startActivityForResult(intent, READ_REQUEST);
        }
    }

    /****************************************
     * Activity result handling.
     ****************************************/

    private final static int CREATE_SEQUENCE_REQUEST = 99;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the picker, only RESULT_OK with its data URI schedules an import; a cancel leaves
        // everything as before.
        if (requestCode == READ_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                importUri = data.getData();
                // The dialog is not shown here; onResume, which follows the result, opens it.
                hasPendingImport = true;
            }
        } else if (requestCode == CREATE_SEQUENCE_REQUEST) {
            // Update the list entry of the sequence that was edited in the details activity.
            int selectedIdx = sequences.indexOf(Sequence.getCurrent());
            // -1 when the current sequence is not in this list; then the current pointer is left
            // as it is.
            if (selectedIdx >= 0) {
                // Copy the background colour back and clear the frames of the list entry.
                Sequence sequence = (Sequence)sequences.get(selectedIdx);
                // Only the background colour is copied back. The list entry keeps no frames after
                // editing.
                sequence.setBackgroundColor(Sequence.getCurrent().getBackgroundColor());
                sequence.getFrames().clear();

                // Important: Remove the pointer to the current sequence.
                Sequence.setCurrent(null);

                // Refresh all list items.
                recyclerView.getAdapter().notifyItemRangeChanged(0, sequences.size());
            }
        }
    }

    /****************************************
     * Button click handling.
     ****************************************/

    // Shows dialog to get sequence name.
    public void showCreateSequenceDialog() {
        // Shown with the child fragment manager, so the dialog is nested under this fragment
        // rather than the activity.
        SequenceNameDialog dialog = new SequenceNameDialog();
        dialog.show(getChildFragmentManager(), null);
    }

    // Create a new sequence, add it to the data set and open the details activity for editing.
    public void createSequence(String sequenceName) {
        float screenAspectRatio = ViewUtils.getScreenAspectRatio(getActivity());
        Sequence sequence = GameRepositoryHolder.getInstance().createSequence(sequenceName, screenAspectRatio);

        // A frame is added through the repository before the details screen opens, as in
        // AddSequenceFragment.
        GameRepositoryHolder.getInstance().addFrame(sequence.getId(), 0);

        // Add the sequence as top item to the list and show the details activity.
        sequences.add(0, sequence);
        // Index 0 matches sequences.add(0, ...), and the scroll keeps the new card visible.
        recyclerView.getAdapter().notifyItemInserted(0);
        recyclerView.scrollToPosition(0);

        // Hide the hint text view if the sequence list is now no longer empty.
        getView().findViewById(R.id.noResultsView).setVisibility(View.GONE);

        Activity activity = getActivity();
        Intent intent = new Intent(activity, SequenceDetailsActivity.class);
        intent.putExtra("SequenceId", sequence.getId());
        // Code 99 makes onActivityResult update this entry when the details screen returns,
        // provided the activity forwards the result.
        activity.startActivityForResult(intent, CREATE_SEQUENCE_REQUEST);
    }
}
