/*
 * Checks the add-sequence form end to end under Robolectric: after the three fields are filled and
 * the button is pressed, the form must be finishing, must have started the details screen, and the
 * store must hold the new sequence with a single frame.
 */
package com.mitatix.stickfighter.activities;

import android.content.Intent;
import android.widget.EditText;

import com.mitatix.stickfighter.AppTest;
import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.figures.Sequence;
import com.mitatix.stickfighter.storage.GameRepositoryHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddSequenceFormTest extends AppTest {

    @Test
    public void formCreatesTheSequenceWithItsFirstFrameOpensItsDetailsAndCloses() {
        Intent intent = new Intent(StickFighterApplication.getAppContext(), AddSequenceActivity.class);
        AddSequenceActivity form = Robolectric.buildActivity(AddSequenceActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.titleEditText)).setText("Duel");
        ((EditText) form.findViewById(R.id.descriptionEditText)).setText("Two fighters");
        ((EditText) form.findViewById(R.id.creatorEditText)).setText("Ann");

        // No tasks are drained after the click, so the form must have closed and queued the
        // details screen by the time it returns.
        form.findViewById(R.id.fab).performClick();

        assertTrue(form.isFinishing());
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(SequenceDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Building the details screen from the started intent is what makes the sequence current,
        // from the id in its SequenceId extra.
        Robolectric.buildActivity(SequenceDetailsActivity.class, started).setup();
        assertEquals("Duel", Sequence.getCurrent().getName());
        // A count of one shows that the form stored a first frame along with the sequence.
        assertEquals(1, GameRepositoryHolder.getInstance().getFrameCount(Sequence.getCurrent().getId()));
    }
}
