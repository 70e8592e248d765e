/*
 * Drives the import of .sfa animation files into the home screen under Robolectric, with the app's
 * AsyncTasks held in AppTest's paused executor until finishTasks runs them. The helpers sfa,
 * frame, ap and ac write test files into Downloads as ZIPs holding one XML entry, and figure,
 * joint and assertConnected look up what the store kept. The tests cover the menu route through
 * the permission request and the file picker, opening by a VIEW intent, cancelling while the file
 * is read, and files that fail to import.
 */
package com.mitatix.stickfighter.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StartApp;
import com.mitatix.stickfighter.figures.ControlPoint;
import com.mitatix.stickfighter.figures.Figure;
import com.mitatix.stickfighter.figures.Frame;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepository;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportTest extends AppTest {

    /**
     * Set by startHome; the cancel test builds its own controller without it.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    /** An .sfa file in Downloads: a ZIP with one entry, name.xml. */
    private static File sfa(String name, String xml) throws Exception {
        // An existing file of the same name is overwritten, and the file's base name also names
        // the single XML entry.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name + ".sfa");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(name + ".xml"));
            zip.write(xml.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * X spreads the points by the last digit of the id, and Y is fixed at 50: id 23 gives X = 10 +
     * 3 * 10 = 40. connections is markup placed inside the AP element.
     */
    private static String ap(int id, int flags, int index, String connections) {
        return "<AP ID=\"" + id + "\" Flags=\"" + flags + "\" Index=\"" + index + "\" X=\"" + (10 + id % 10 * 10) + "\" Y=\"50\">" + connections + "</AP>";
    }

    /**
     * The connection element holds only the id of the point it joins to.
     */
    private static String ac(int pointId) {
        return "<AC ConnPtId=\"" + pointId + "\"/>";
    }

    /**
     * A frame with a line (its end joined to the circle, whose point comes later in the file), a
     * circle joined back, and a curve joined to the line's start. Point ids are 10 * id + 1..7.
     */
    private static String frame(int id, int lineColor) {
        // Ids run from 10 * id + 1 to 10 * id + 7, so frame 1 uses 11 to 17 and frame 2 uses 21 to
        // 27, and no id repeats across frames. Position is id - 1, counting from 0. Concatenation
        // writes the colour as a signed decimal, so 0xFFFF0000 becomes -65536, and -16777216 is
        // 0xFF000000 written the same way, which the second test expects back.
        int p = 10 * id;
        return "<Frame ID=\"" + id + "\" Position=\"" + (id - 1) + "\">"
                + "<AO ID=\"1\" TypeId=\"1\" Color=\"" + lineColor + "\">" + ap(p + 1, 11, 0, "") + ap(p + 2, 7, 1, ac(p + 3)) + "</AO>"
                + "<AO ID=\"2\" TypeId=\"2\" Color=\"-16777216\">" + ap(p + 3, 1, 0, ac(p + 2)) + ap(p + 4, 1, 1, "") + "</AO>"
                + "<AO ID=\"3\" TypeId=\"3\" Color=\"-16777216\">" + ap(p + 5, 1, 0, ac(p + 1)) + ap(p + 6, 1, 1, "") + ap(p + 7, 1, 2, "") + "</AO>"
                + "</Frame>";
    }

    /**
     * Two frames of the same shape that differ only in their point ids and their line colour, red
     * in frame 1 and blue in frame 2.
     */
    private static final String DUEL = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            + "<Sequence Name=\"Duel\" HeightWidthRatio=\"0.6\" FrameCount=\"2\" BackgroundColor=\"-1\">"
            + frame(1, 0xFFFF0000) + frame(2, 0xFF0000FF) + "</Sequence>";

    /**
     * The executor is swapped in before the activity starts, so the import that setup begins
     * waits; finishTasks then runs it and whatever it posts to the main thread before any
     * assertion.
     */
    private HomeScreenActivity startHome(Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        home = controller.get();
        finishTasks();
        return home;
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.sequenceRecyclerView);
    }

    /**
     * findViewHolderForAdapterPosition only returns rows that have been laid out; for any other
     * row it returns null and the lookup fails.
     */
    private String title(int position) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    /**
     * Each test frame holds one figure of each type 1, 2 and 3, so the first match is the only
     * one.
     */
    private static Figure figure(Frame frame, int typeId) {
        for (Figure figure : frame.getStrokes()) {
            if (figure.typeId == typeId) return figure;
        }
        throw new AssertionError("no figure of type " + typeId);
    }

    /**
     * Joints are matched by their index within the figure, 0 to 2, as the file's Index attribute
     * gives them.
     */
    private static ControlPoint joint(Figure figure, int index) {
        for (ControlPoint joint : figure.getJoints()) {
            if (joint.index == index) return joint;
        }
        throw new AssertionError("no joint " + index);
    }

    /**
     * The target is compared by its stored id, so the check holds whatever ids the store gave the
     * joints.
     */
    private static void assertConnected(ControlPoint from, ControlPoint to) {
        assertEquals(1, from.getConnections().size());
        assertEquals(to.id, from.getConnections().get(0).pointId);
    }

    @Test
    public void menuImportAsksForStorageThenPicksFromDownloadsAndOpensTheImport() throws Exception {
        sfa("Duel", DUEL);
        startHome(StartApp.launcherIntent());

        // The import menu item asks for storage permission before it opens any picker.
        shadowOf(home).clickMenuItem(R.id.import_animation);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the request without answering it, so the test grants the permission
        // and calls the result method itself.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(AnimationFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // Home is paused and stopped as it would be while the picker covers it, so the restart
        // below follows the real way back.
        controller.pause().stop();
        AnimationFilePickerActivity picker = Robolectric.buildActivity(AnimationFilePickerActivity.class, pick).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.fileListView);
        // The first row is the file sfa wrote, which shows that the picker opened on Downloads.
        assertEquals("Duel.sfa", files.getAdapter().getItem(0));
        files.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("file", shadowOf(picker).getResultIntent().getData().getScheme());

        // The picker's result goes to home as if it had returned; HomeScreenActivity hands it to
        // both tabs, the sequences tab starts the import, and finishTasks runs it once home is
        // resumed.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.restart().start().resume();
        finishTasks();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progressBarImporting)).getProgress());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.finishedContainer).getVisibility());
        assertEquals("Duel", ((TextView) dialog.findViewById(R.id.finishedLabelTextView)).getText().toString());
        assertEquals("Duel", title(0));

        // The Open button starts the details screen, and building that screen makes the imported
        // sequence current.
        dialog.findViewById(R.id.openButton).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(SequenceDetailsActivity.class, started).setup();
        assertEquals("Duel", Sequence.getCurrent().getName());
    }

    @Test
    public void launchWithAFileUriStoresEveryFrameFigureColourJointAndConnection() throws Exception {
        GameRepository repo = GameRepositoryHolder.getInstance();
        // An older sequence with one frame goes in first, so the row order can show that the
        // import lands above it.
        repo.addFrame(repo.createSequence("Older", 0.6f).getId(), 0);
        // A VIEW intent carrying a file Uri is how Android opens an .sfa with this app;
        // HomeScreenActivity hands its data to the sequences tab.
        Intent view = StartApp.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(sfa("Duel", DUEL)));
        startHome(view);

        assertEquals("Duel", title(0));
        assertEquals("Older", title(1));
        // Index 0 is taken to be the import, matching the row order checked above.
        Sequence duel = (Sequence) repo.loadSequences().get(0);
        assertEquals(2, repo.getFrameCount(duel.getId()));
        int[] lineColours = {0xFFFF0000, 0xFF0000FF};
        for (int position = 0; position < 2; position++) {
            Frame frame = repo.getFrameAtPosition(duel.getId(), position);
            assertEquals(3, frame.getStrokes().size());
            Figure line = figure(frame, 1), circle = figure(frame, 2), curve = figure(frame, 3);
            assertEquals(lineColours[position], line.getColor());
            assertEquals(0xFF000000, circle.getColor());
            assertEquals(2, line.getJoints().size());
            assertEquals(2, circle.getJoints().size());
            assertEquals(3, curve.getJoints().size());
            // Flags 7, given to the line's second joint in the file, must come back unchanged.
            assertEquals(7, joint(line, 1).flags);
            // These are the three links written in the file. The line's end links to a point that
            // comes later in the file, so the store must resolve a link to a point it has not read
            // yet.
            assertConnected(joint(line, 1), joint(circle, 0));
            assertConnected(joint(circle, 0), joint(line, 1));
            assertConnected(joint(curve, 0), joint(line, 0));
        }
    }

    @Test
    public void anImportCancelledWhileItReadsStoresNothing() throws Exception {
        // A pipe holds the reading task until Cancel is pressed, then hands it the whole file.
        File duel = sfa("Duel", DUEL), pipe = new File(duel.getParentFile(), "pipe.sfa");
        // mkfifo needs a Unix host; exit code 0 means the pipe exists.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        controller = Robolectric.buildActivity(HomeScreenActivity.class,
                StartApp.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(pipe))).setup();
        // Opening a pipe blocks each side until the other side opens it, and reads block until
        // bytes arrive, so the paused tasks run on their own thread while this thread presses
        // Cancel and writes.
        Thread reading = new Thread(tasks::runAll);
        reading.start();
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            // Cancel is pressed while the task can have read no bytes yet; the whole valid file is
            // written afterwards so that the read can end.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
            out.write(Files.readAllBytes(duel.toPath()));
        }
        // join waits until the task has finished, and idling runs what it posted; the store must
        // still be empty even though the bytes read were a valid file.
        reading.join();
        ShadowLooper.idleMainLooper();
        assertTrue(GameRepositoryHolder.getInstance().loadSequences().isEmpty());
    }

    @Test
    public void aBadFileEndsInTheErrorStateAndLeavesNothing() throws Exception {
        // A file named .sfa whose content is plain text, not a ZIP.
        File notZip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.sfa");
        notZip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write("not a zip".getBytes());
        }
        // ac(12) appears once, as the link from point 13 to point 12 in frame 1; pointing it at
        // 99, an id no frame has, leaves a valid ZIP with one link to nothing.
        File dangling = sfa("Broken", DUEL.replace(ac(12), ac(99)));
        // The store is not reset between the two files, so each pass checks that its own failure
        // left nothing behind.
        for (File bad : new File[]{notZip, dangling}) {
            startHome(StartApp.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(bad)));

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.failedContainer).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.finishedContainer).getVisibility());
            assertEquals(0, list().getAdapter().getItemCount());
            assertEquals(View.VISIBLE, home.findViewById(R.id.noResultsView).getVisibility());
            assertTrue(GameRepositoryHolder.getInstance().loadSequences().isEmpty());
            // Turned after the failure, the kept dialog builds its view again.
            controller.recreate();
            // The recreated activity shows the same dialog, still in its failed state with the
            // finished panel hidden.
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.finishedContainer).getVisibility());
            dialog.findViewById(R.id.failedCloseButton).performClick();
            // Idling lets the dismissal take effect before isShowing is read.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
    }
}
