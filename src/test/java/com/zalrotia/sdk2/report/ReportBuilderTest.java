package com.zalrotia.sdk2.report;

import static com.zalrotia.sdk2.report.ClaimFlow.next;
import static com.zalrotia.sdk2.report.ClaimFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.woxthebox.draglistview.DragListView;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgBaseReportActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

/**
 * J13: the report builder from the claim's main screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = ClaimFlow.server();
    }

    @Test
    public void onlineReportIsPostedDownloadedAndShared() throws Exception {
        String roof = ClaimFlow.serverPhoto(server, "Roof");
        ClaimFlow.serverPhoto(server, "Porch");
        SelfServiceMainActivity main = ClaimFlow.open(server);
        main.findViewById(R.id.reportButton).performClick();
        LvgBaseReportActivity report = next();
        ReportPresenter presenter = ReportPresenter.getInstance();

        // all photos start selected; a tap toggles one
        RecyclerView grid = ((DragListView) screen(report, LvgBaseReportActivity.SELECT_SCREEN).findViewById(R.id.drag_list_view)).getRecyclerView();
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(2, presenter.getSelectedPhotoCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_status).getVisibility() == View.GONE);
        assertEquals(1, presenter.getSelectedPhotoCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_status).getVisibility() == View.VISIBLE);
        assertEquals(2, presenter.getSelectedPhotoCount());

        // order: the second photo is deleted
        shadowOf(report).clickMenuItem(1);
        RecyclerView sorted = ((DragListView) screen(report, LvgBaseReportActivity.DRAG_DROP_SCREEN).findViewById(R.id.drag_list_view)).getRecyclerView();
        waitFor(() -> sorted.getChildCount() == 2);
        sorted.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlDelete).performClick();
        waitFor(() -> presenter.sortedPhotos.size() == 1 && presenter.getSelectedPhotoCount() == 1);

        // a title for the remaining photo
        shadowOf(report).clickMenuItem(1);
        RecyclerView titles = screen(report, LvgBaseReportActivity.TITLE_SCREEN).findViewById(R.id.recyclerView);
        waitFor(() -> titles.getChildCount() == 1);
        ((EditText) titles.getChildAt(0).findViewById(R.id.etTitle)).setText("North slope");

        // type and answers, then generate
        shadowOf(report).clickMenuItem(1);
        View typeScreen = screen(report, LvgBaseReportActivity.TYPE_SCREEN);
        AutoCompleteTextView type = typeScreen.findViewById(R.id.autoCompleteTextView);
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView answers = typeScreen.findViewById(R.id.recyclerView);
        waitFor(() -> answers.getChildCount() >= 2);
        ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText("Two tiles missing");
        // the PDF view's rendering (pdfium, native) waits until the share below is done
        List<Runnable> rendering = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(rendering::add);
        shadowOf(report).clickMenuItem(1);

        // the share screen downloads the PDF the server made
        waitFor(() -> presenter.pdfFilePath != null);
        JsonObject posted = server.store.table("reports").all().get(0);
        assertEquals(ClaimFlow.TICKET, posted.get("ticket_id").getAsInt());
        assertEquals(roof, posted.getAsJsonArray("content_attributes").get(0).getAsJsonObject().get("uuid_hash").getAsString());
        String pdf = new String(Files.readAllBytes(new File(presenter.pdfFilePath).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Roof condition: Two tiles missing"));
        assertTrue(pdf.contains("North slope"));

        shadowOf(report).clickMenuItem(R.id.menuShare);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), stream.getAuthority());

        // pdfium can't load here: the screen falls back to a PDF viewer app and closes
        ShadowPausedAsyncTask.overrideExecutor(null);
        rendering.forEach(task -> new Thread(task).start());
        waitFor(report::isFinishing);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), view.getData().getAuthority());
    }


    /** The view of the builder's screen once that fragment is resumed. */
    static View screen(LvgBaseReportActivity report, String tag) {
        waitFor(() -> {
            Fragment fragment = report.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed();
        });
        return report.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
