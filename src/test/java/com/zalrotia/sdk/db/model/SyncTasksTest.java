package com.zalrotia.sdk.db.model;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.DBConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.BaseModel;
import restmodule.models.ticket.notes.Note;
import restmodule.models.ticket.notes.NoteListRequest;

/** Notes written offline wait in one CREATE_NOTE task of their claim, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class SyncTasksTest {

    @Before
    public void setUp() {
        DBConfiguration.init();
    }

    @After
    public void tearDown() {
        DBConfiguration.dispose();
    }

    @Test
    public void offlineNotesAreQueuedForTheirClaim() {
        // The claim is saved first, so the tasks can refer to a stored row.
        Claims claim = new Claims();
        claim.setTicketId(5);
        claim.save();

        SyncTasks.addTask(claim, note("first"));
        SyncTasks.addTask(claim, note("second"));

        // Two notes for one claim share a single CREATE_NOTE task instead of adding a second.
        assertEquals(1, SyncTasks.getAllTasksCount());
        SyncTasks task = new Select().from(SyncTasks.class).executeSingle();
        assertEquals(SyncTasks.Type.CREATE_NOTE, task.getType());
        assertEquals(5, task.getClaim().getTicketId());
        // The task's JSON is a NoteListRequest holding every queued note.
        NoteListRequest queued = BaseModel.getGson().fromJson(task.getJson(), NoteListRequest.getReflectType());
        // The newest note is at index 0: "second" comes before "first".
        assertEquals("second", queued.notes.get(0).getContent());
        assertEquals("first", queued.notes.get(1).getContent());
    }

    private static Note note(String content) {
        Note note = new Note();
        note.setContent(content);
        return note;
    }
}
