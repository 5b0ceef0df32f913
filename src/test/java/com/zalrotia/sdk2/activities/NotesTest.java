package com.zalrotia.sdk2.activities;

import static com.zalrotia.sdk2.activities.SelfServiceStart.find;
import static com.zalrotia.sdk2.activities.SelfServiceStart.layout;
import static com.zalrotia.sdk2.activities.SelfServiceStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.LvgSelfServiceNotesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandIn;

/** The notes of a claim, from its main screen. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
    }

    @After
    public void tearDown() {
        SelfServiceStart.closeScreens();
    }

    @Test
    public void notesListAndANewNote() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        Activity notes = openNotes();
        RecyclerView list = find(notes.getWindow().getDecorView(), RecyclerView.class);
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // newest first; a note of the customer carries the customer's name
        assertEquals("John Doe (guest)", text(list.getChildAt(0), R.id.tvContactName));
        assertEquals("The side gate is open.", text(list.getChildAt(0), R.id.tvMessage));
        assertTrue(text(list.getChildAt(0), R.id.tvNoteDate).endsWith("ago"));
        assertEquals("Ann Carter", text(list.getChildAt(1), R.id.tvContactName));

        send(notes, "Photos of the roof sent.");
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("Photos of the roof sent.", text(list.getChildAt(0), R.id.tvMessage));
        assertEquals("just now", text(list.getChildAt(0), R.id.tvNoteDate));
        assertEquals("Photos of the roof sent.", server.store.table("notes").where("ticket_id", 101).get(2).get("content").getAsString());
    }

    @Test
    public void pagesLoadMoreAndPullToRefresh() {
        for (int i = 1; i <= 12; i++) addNote(101, "Note " + i);
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        Activity notes = openNotes();
        RecyclerView list = find(notes.getWindow().getDecorView(), RecyclerView.class);
        // a page is 10 notes (and the load-more row); scrolled to its end the list asks for the next page
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 5000);
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, -50000);
        layout(list);
        assertEquals("Note 12", text(list.getChildAt(0), R.id.tvMessage));

        addNote(101, "Note 13");
        drag(list, 600);
        // a refresh loads the first page again
        LvgSelfServiceNotesAdapter adapter = (LvgSelfServiceNotesAdapter) list.getAdapter();
        SelfServiceStart.waitFor(() -> adapter.getItems().size() == 10 && adapter.getItem(0).getContent().equals("Note 13"));
    }

    @Test
    public void offlineANoteIsKeptAndSentWhenTheConnectionIsBack() {
        SelfServiceStart.openLinkOf(server, SelfServiceStart.CUSTOMER);
        Activity notes = openNotes();
        RecyclerView list = find(notes.getWindow().getDecorView(), RecyclerView.class);
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<JsonObject> link = SelfServiceStart.offline(server);
        send(notes, "Written offline.");
        SelfServiceStart.waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("Written offline.", text(list.getChildAt(0), R.id.tvMessage));
        assertEquals("John Doe", text(list.getChildAt(0), R.id.tvContactName));
        assertEquals(1, SyncTasks.getAllTasksCount());

        // back online, the claim's screen sends the kept note before it loads the claim
        StandIn back = SelfServiceStart.online(link);
        notes.finish();
        SelfServiceStart.openClaim(1);
        SelfServiceStart.waitFor(() -> SyncTasks.getAllTasksCount() == 0);
        List<JsonObject> onServer = back.store.table("notes").where("ticket_id", 101);
        assertEquals("Written offline.", onServer.get(onServer.size() - 1).get("content").getAsString());
    }

    private static Activity openNotes() {
        SelfServiceMainActivity main = SelfServiceStart.openClaim(1);
        main.findViewById(R.id.noteButton).performClick();
        return SelfServiceStart.next();
    }

    private static void send(Activity notes, String note) {
        find(notes.getWindow().getDecorView(), EditText.class).setText(note);
        find(notes.getWindow().getDecorView(), Button.class).performClick();
    }

    private void addNote(int ticketId, String content) {
        JsonObject note = new JsonObject();
        note.addProperty("ticket_id", ticketId);
        note.addProperty("author_id", 1);
        note.addProperty("content", content);
        note.addProperty("created_at", "2024-05-06T10:00:00.000+0000");
        note.addProperty("updated_at", "2024-05-06T10:00:00.000+0000");
        server.store.table("notes").add(note);
    }

    /** A finger pulls the list down by the given pixels and lets go. */
    private static void drag(View view, int pixels) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 100; y <= 100 + pixels; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 100 + pixels, 0));
    }
}
