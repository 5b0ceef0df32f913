package com.zalrotia.sdk2.report;

import static com.zalrotia.sdk2.activities.SelfServiceStart.next;
import static com.zalrotia.sdk2.activities.SelfServiceStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.woxthebox.draglistview.DragListView;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk.db.model.SyncTasks;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.services.UploadOfflineFileService;
import com.zalrotia.sdk2.activities.LvgBaseReportActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;
import com.zalrotia.sdk2.activities.camera2.Sdk3CameraActivity;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StandIn;

/**
 * The report builder from the claim's main screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = ClaimFlow.server();
    }

    @After
    public void tearDown() {
        ClaimFlow.forgetFileRoots();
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
        EditText title = titles.getChildAt(0).findViewById(R.id.etTitle);
        title.setText("x".repeat(648));
        assertEquals("Description is too long (maximum length is 650 characters)", ShadowToast.getTextOfLatestToast());
        title.setText("North slope");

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
        // named as the server's download names it
        assertEquals("Report #" + ClaimFlow.TICKET + ".pdf", stream.getLastPathSegment());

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

    /** On from the photo, order and title screens as they stand, to the type screen. */
    static View typeScreen(LvgBaseReportActivity report) {
        for (String tag : new String[]{LvgBaseReportActivity.SELECT_SCREEN, LvgBaseReportActivity.DRAG_DROP_SCREEN,
                LvgBaseReportActivity.TITLE_SCREEN}) {
            screen(report, tag);
            shadowOf(report).clickMenuItem(1);
        }
        return screen(report, LvgBaseReportActivity.TYPE_SCREEN);
    }

    @Test
    public void offlineReportIsDrawnAndQueued() throws Exception {
        SelfServiceMainActivity main = ClaimFlow.open(server);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.reportButton).performClick();
        LvgBaseReportActivity report = next();

        // no photos yet: the builder offers the offline camera
        waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("report_no_content") != null);
        Dialog alert = ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag("report_no_content")).getDialog();
        alert.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(Sdk3CameraActivity.class.getName(), camera.getComponent().getClassName());
        // the camera saves two pictures of the claim as it does for its snapshots, then returns
        for (String name : new String[]{"a", "b"}) {
            File picture = new File(main.getFilesDir(), name + ".jpg");
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            UploadFiles.savePhotoAsUploadFile(picture.getPath(), UploadFiles.TYPE_PHOTO, picture.getPath(), "", null, null, null);
        }
        waitFor(() -> UploadFiles.getClaimPhotos(ClaimFlow.TICKET).size() == 2);
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent());

        View typeScreen = typeScreen(report);
        ((AutoCompleteTextView) typeScreen.findViewById(R.id.autoCompleteTextView)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView answers = typeScreen.findViewById(R.id.recyclerView);
        waitFor(() -> answers.getChildCount() >= 2);
        // an answer longer than a page: the PDF leaves it out
        ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText("Two tiles missing" + "\nand more".repeat(300));
        ((EditText) answers.getChildAt(1).findViewById(R.id.etQuestion)).setText("Gutter bent");
        shadowOf(report).clickMenuItem(1);

        // drawn on the device and queued for upload as the claim's document
        waitFor(() -> UploadFiles.getClaimAttachments(ClaimFlow.TICKET).size() == 1);
        UploadFiles queued = UploadFiles.getClaimAttachments(ClaimFlow.TICKET).get(0);
        assertEquals("application/pdf", queued.getMimeType());
        String text = new String(Files.readAllBytes(new File(queued.getFilePath()).toPath()), StandardCharsets.ISO_8859_1);
        // one page of answers, one of the two photos; every page counts them right
        assertEquals(2, text.split("/Type /Page ").length - 1);
        assertTrue(text.contains("(Page 1 of 2)"));
        assertTrue(text.contains("(Page 2 of 2)"));
        assertTrue(text.contains("(Gutter bent)"));
        assertTrue(text.contains("(Claim number:)"));

        // then shown: pdfium can't load here, so the screen hands the PDF to a viewer app
        waitFor(report::isFinishing);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(new File(queued.getFilePath()).getName(), view.getData().getLastPathSegment());

        // the network comes back: the upload job sends the report to the server as the claim's document, and its pictures
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        ServiceController<UploadOfflineFileService> upload = Screens.startedUploadService();
        try {
            waitFor(() -> server.store.table("attachments").first("state", "uploaded") != null
                    && server.store.table("photos").where("state", "uploaded").size() == 2);
        } finally {
            upload.destroy();
        }
        JsonObject sent = server.store.table("attachments").first("state", "uploaded");
        assertEquals(ClaimFlow.TICKET, sent.get("ticket_id").getAsInt());
        assertArrayEquals(Files.readAllBytes(new File(queued.getFilePath()).toPath()),
                server.store.objects.get("claims-uploads/" + sent.get("uploading_key").getAsString()));
    }

    @Test
    public void requiredAnswersAreCheckedBeforeTheReportIsSent() {
        ClaimFlow.serverPhoto(server, "Roof");
        SelfServiceMainActivity main = ClaimFlow.open(server);
        main.findViewById(R.id.reportButton).performClick();
        LvgBaseReportActivity report = next();
        View typeScreen = typeScreen(report);

        // no type chosen
        shadowOf(report).clickMenuItem(1);
        waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("report_type") != null);
        ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag("report_type")).getDialog()
                .findViewById(android.R.id.button1).performClick();

        // the required question empty, then blank: marked, nothing sent
        ((AutoCompleteTextView) typeScreen.findViewById(R.id.autoCompleteTextView)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView answers = typeScreen.findViewById(R.id.recyclerView);
        waitFor(() -> answers.getChildCount() >= 2);
        for (String answer : new String[]{"", "   "}) {
            ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText(answer);
            shadowOf(report).clickMenuItem(1);
            waitFor(() -> answers.getChildAt(0).findViewById(R.id.tvRequired).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, answers.getChildAt(1).findViewById(R.id.tvRequired).getVisibility());
            assertTrue(server.store.table("reports").all().isEmpty());
            assertEquals(LvgBaseReportActivity.TYPE_SCREEN, ReportPresenter.getInstance().currentScreen);
        }

        // answered: the optional one may stay empty
        ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText("Sound");
        shadowOf(report).clickMenuItem(1);
        waitFor(() -> server.store.table("reports").all().size() == 1);
        assertEquals("Sound", server.store.table("reports").all().get(0).getAsJsonArray("answers")
                .get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void narrowedDropdownsAndAnOtherAnswerAreQueuedAsPicked() {
        server.store.reportSettings.getAsJsonArray("ticket_report_types").add(JsonParser.parseString(
                "{\"id\": 2, \"name\": \"Water damage\", \"priority\": 2, \"questionnaire_units\": [{\"id\": 21, \"name\": \"Growth\","
                        + " \"priority\": 1, \"required\": false, \"question_type\": \"Dropdown\", \"type\": \"Question\","
                        + " \"options\": [{\"id\": 31, \"name\": \"Moss\"}, {\"id\": 32, \"name\": \"Other\", \"other\": true}]}]}"));
        ClaimFlow.serverPhoto(server, "Roof");
        SelfServiceMainActivity main = ClaimFlow.open(server);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.reportButton).performClick();
        LvgBaseReportActivity report = next();
        View typeScreen = typeScreen(report);

        // letters typed into a dropdown narrow it: the first suggestion left is the one picked
        AutoCompleteTextView type = typeScreen.findViewById(R.id.autoCompleteTextView);
        type.setText("Wa");
        waitFor(() -> type.getAdapter().getCount() == 1);
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView answers = typeScreen.findViewById(R.id.recyclerView);
        waitFor(() -> answers.getChildCount() >= 1);
        AutoCompleteTextView growth = answers.getChildAt(0).findViewById(R.id.filled_exposed_dropdown);
        growth.setText("Ot");
        waitFor(() -> growth.getAdapter().getCount() == 1);
        growth.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> answers.getChildAt(0).findViewById(R.id.etQuestion).getVisibility() == View.VISIBLE);
        ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText("Lichen");
        shadowOf(report).clickMenuItem(1);

        // drawn into the PDF, then queued: the typed text follows the picked option once
        waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("report_sending") != null);
        JsonObject queued = JsonParser.parseString(new Select().from(SyncTasks.class)
                .where("type=?", SyncTasks.Type.OFFLINE_REPORT).<SyncTasks>executeSingle().getJson()).getAsJsonObject();
        assertEquals(2, queued.get("report_type_id").getAsInt());
        assertEquals("Other: Lichen", queued.getAsJsonArray("answers").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void offlineReportWithServerPhotosIsQueuedForSending() {
        ClaimFlow.serverPhoto(server, "Roof");
        SelfServiceMainActivity main = ClaimFlow.open(server);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.reportButton).performClick();
        LvgBaseReportActivity report = next();
        View typeScreen = typeScreen(report);
        ((AutoCompleteTextView) typeScreen.findViewById(R.id.autoCompleteTextView)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView answers = typeScreen.findViewById(R.id.recyclerView);
        waitFor(() -> answers.getChildCount() >= 2);
        ((EditText) answers.getChildAt(0).findViewById(R.id.etQuestion)).setText("Two tiles missing");
        shadowOf(report).clickMenuItem(1);

        // the report waits for the connection; the settings' end message says so
        waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("report_sending") != null);
        // the report is queued; the mail about it is sent on its own thread and may be gone already
        assertEquals(1, new Select().from(SyncTasks.class).where("type=?", SyncTasks.Type.OFFLINE_REPORT).count());
        ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag("report_sending")).getDialog()
                .findViewById(android.R.id.button1).performClick();
        waitFor(report::isFinishing);
    }
}
