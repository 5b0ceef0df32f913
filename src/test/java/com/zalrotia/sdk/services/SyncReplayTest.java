package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.inspector.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.notes.Note;
import restmodule.net.wrappers.AcceptArrivalWrapper;
import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** What was queued offline (a new claim, notes, a job complete, an arrival) is sent when the job finds the network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SyncReplayTest {

    @Test
    public void tasksQueuedOfflineAreReplayedByTheJob() throws Exception {
        StandIn server = Screens.start();
        Screens.signIn();
        Claims claim = Screens.claim(101);
        SyncTasks.addTask(claim, note("The roof was checked."));
        SyncTasks.addTask(SyncTasks.Type.JOB_COMPLETE, Claims.toTicket(claim), claim);
        SyncTasks.addTask(SyncTasks.Type.CONFIRM_ARRIVAL, AcceptArrivalWrapper.getDefault(101));
        // the server refuses this arrival for now: its ticket is away
        JsonObject away = server.store.table("tickets").remove(102);
        SyncTasks.addTask(SyncTasks.Type.CONFIRM_ARRIVAL, AcceptArrivalWrapper.getDefault(102));
        Claims local = new Claims();
        local.setUser(Users.getCurrentUserLogin());
        local.setIsLocal(true);
        local.setTicketId(-4242);
        local.setFirstName("Rita");
        local.setLastName("Stone");
        local.setClaimNumber("NEW-77");
        local.setReferenceUID("NEW-77");
        local.save();
        SyncTasks.addTask(local, note("Water in the basement."));

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);

        JsonObject ticket = server.store.table("tickets").get(101);
        Screens.waitFor("every other task is sent", () -> SyncTasks.getAllTasksCount() == 1 && ticket.has("arrival_confirmed_at"));
        assertNotNull(ticket.get("job_completed_at"));
        assertTrue(notes(server, 101).contains("The roof was checked."));
        JsonObject created = server.store.table("tickets").first("reference_uid", "NEW-77");
        assertEquals("Rita Stone", created.get("display_name").getAsString());
        assertEquals(List.of("Water in the basement."), notes(server, created.get("id").getAsInt()));
        assertTrue(Claims.getAllLocalClaims().isEmpty());
        assertNotNull(Claims.getClaimById(created.get("id").getAsInt()));

        // the refused arrival stayed queued, and the next run sends it
        assertEquals(1, SyncTasks.getAllTasksCount());
        server.store.table("tickets").add(away);
        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);
        Screens.waitFor("the kept arrival is sent", () -> SyncTasks.getAllTasksCount() == 0 && away.has("arrival_confirmed_at"));
    }

    private static Note note(String content) {
        Note note = new Note();
        note.setContent(content);
        return note;
    }

    private static List<String> notes(StandIn server, int ticketId) {
        List<String> out = new ArrayList<>();
        for (JsonObject n : server.store.table("notes").where("ticket_id", ticketId)) out.add(n.get("content").getAsString());
        return out;
    }
}
