package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Pose;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotia.ar.ArActivity;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * AR measuring as the app starts it: the stream screen's Measure button on Mary's claim, whose measuring is on
 * in the stand-in data (the server's unit "imperial"). The ARCore stand-in's device stands 1.4 m above a floor,
 * looking 30 degrees down, so the screen centre meets the floor 2.42 m ahead; moving the device sideways moves the
 * aim by the same length.
 */
@RunWith(RobolectricTestRunner.class)
public class ArMeasureTest {

    @After
    public void tearDown() {
        Capture.endProcess();
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_INSTALLED);
        ArCoreApk.getInstance().setInstallStatus(ArCoreApk.InstallStatus.INSTALLED);
    }

    @Test
    public void distanceBetweenTwoPointsIsLabelledInTheServerUnit() throws Exception {
        Capture.customerOnHerClaim();
        ArActivity ar = openAr();
        measure(ar, 1.5f);
        assertEquals(List.of("~4ft 11in"), labels(ar));
        ar.onBackPressed();
        assertTrue(ar.isFinishing());
    }

    @Test
    public void snapshotIsAnUploadWithThePlaneMetadata() throws Exception {
        Capture.customerOnHerClaim();
        ArActivity ar = openAr();
        photoButton(ar).performClick();
        frames(20);
        // the row is saved on the upload files thread
        Capture.idleUntil("the photo's upload row", () -> !new Select().from(UploadFiles.class).execute().isEmpty());

        List<UploadFiles> uploads = new Select().from(UploadFiles.class).execute();
        assertEquals(1, uploads.size());
        UploadFiles photo = uploads.get(0);
        assertEquals("#measurements", photo.getTitle());
        assertEquals(Capture.TICKET, photo.getClaims().getTicketId());
        JsonObject meta = JsonParser.parseString(photo.getMeasurementsMetadata()).getAsJsonObject();
        View scene = ar.getArSceneView();
        assertEquals(scene.getWidth(), meta.get("imageWidthInPx").getAsInt());
        assertEquals(scene.getHeight(), meta.get("imageHeightInPx").getAsInt());
        assertEquals("1.0.0", meta.getAsJsonObject("metaData").get("algorithmVersion").getAsString());
        JsonObject plane = meta.getAsJsonArray("planes").get(0).getAsJsonObject();
        // the floor the stand-in detects: 8 x 8 m around (0, -1.4, -2.4)
        assertVector(0, -1.4f, -2.4f, plane.getAsJsonObject("worldCenter"));
        JsonArray polygon = plane.getAsJsonArray("worldPolygon");
        assertEquals(4, polygon.size());
        assertVector(-4, -1.4f, -6.4f, polygon.get(0).getAsJsonObject());
        assertVector(4, -1.4f, 1.6f, polygon.get(2).getAsJsonObject());
        JsonObject screenCenter = plane.getAsJsonObject("screenCenter");
        assertEquals(scene.getWidth() / 2f, screenCenter.get("x").getAsFloat(), 0.5f);
        assertTrue(screenCenter.get("y").getAsFloat() > scene.getHeight() / 2f);
        assertEquals(4, plane.getAsJsonObject("referenceObject").getAsJsonArray("worldPolygon").size());
    }

    @Test
    public void metresCarryWhenTheCentimetresRoundUp() throws Exception {
        // the claim's own unit comes before the server's
        Capture.customerOnHerClaim(store -> store.table("tickets").get(Capture.TICKET).addProperty("measurements_system_unit", "metric"));
        ArActivity ar = openAr();
        measure(ar, 0.996f);
        assertEquals(List.of("~1m 0cm"), labels(ar));
    }

    @Test
    public void afterAPairTheFocusButtonBringsTheAimBackForTheNextLine() throws Exception {
        Capture.customerOnHerClaim();
        ArActivity ar = openAr();
        measure(ar, 1.5f);
        View focus = focusButton(ar);
        // the pair is done: the aim is off and the button looks inactive, yet stays tappable
        assertTrue(focus.isEnabled());
        tap(focus);
        tap(focus);
        moveDevice(ar, 2.5f);
        tap(focus);
        assertEquals(List.of("~3ft 3in", "~4ft 11in"), sorted(labels(ar)));

        tap(clearButton(ar));
        assertEquals(List.of(), labels(ar));
    }

    @Test
    public void withoutArTheMeasureButtonIsHiddenOrAsksToInstallArCore() throws Exception {
        Capture.customerOnHerClaim();
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE);
        StreamActivityPRO stream = Capture.openStreamScreen();
        Capture.idle(500);
        assertEquals(View.GONE, stream.findViewById(R.id.measurement_box).getVisibility());

        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED);
        ArCoreApk.getInstance().setInstallStatus(ArCoreApk.InstallStatus.INSTALL_REQUESTED);
        stream = measureButtonShown();
        Capture.tap(stream, R.id.measurement_box);
        Capture.idleUntil("the install dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(stream.getString(R.string.install), install.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);
        Intent store = shadowOf(stream).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(stream.getString(R.string.ar_core_in_google_play), store.getDataString());
    }

    //region helpers

    /** The stream screen on the customer's claim, once it shows the Measure button. */
    private static StreamActivityPRO measureButtonShown() {
        StreamActivityPRO stream = Capture.openStreamScreen();
        Capture.idleUntil("the Measure button", () -> stream.findViewById(R.id.measurement_box).isShown());
        return stream;
    }

    /** The AR screen that the stream screen's Measure button opens, past its tutorial. */
    private static ArActivity openAr() {
        StreamActivityPRO stream = measureButtonShown();
        Capture.tap(stream, R.id.measurement_box);
        // the screens the link opened before it are still asked for
        Intent[] started = new Intent[1];
        Capture.idleUntil("the AR screen", () -> (started[0] = shadowOf(stream).getNextStartedActivity()) != null
                && ArActivity.class.getName().equals(started[0].getComponent().getClassName()));
        ArActivity ar = SelfServiceStart.start(started[0]);
        frames(10);
        View close = ar.findViewById(R.id.btnExit);
        if (close != null && close.isShown()) {
            close.performClick();
        }
        return ar;
    }

    /** A point where the device looks, then another after moving it sideways by the given metres. */
    private static void measure(ArActivity ar, float metres) {
        moveDevice(ar, 0);
        tap(focusButton(ar));
        moveDevice(ar, metres);
        tap(focusButton(ar));
    }

    private static void moveDevice(ArActivity ar, float x) {
        double half = Math.toRadians(-30) / 2;
        ar.getSession().setCameraPose(new Pose(new float[]{x, 0, 0}, new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half)}));
        frames(5);
    }

    private static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        frames(5);
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    private static View focusButton(ArActivity ar) {
        return withText(ar.getWindow().getDecorView(), "+");
    }

    private static View clearButton(ArActivity ar) {
        return withText(ar.getWindow().getDecorView(), "\u2715");
    }

    /** The bar holds clear, focus, photo and record. */
    private static View photoButton(ArActivity ar) {
        return ((ViewGroup) focusButton(ar).getParent()).getChildAt(2);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The distance labels of the lines drawn over the camera picture. */
    private static List<String> labels(ArActivity ar) {
        List<String> labels = new ArrayList<>();
        ViewGroup scene = (ViewGroup) ar.getArSceneView().getParent();
        collectLabels(scene, labels);
        return labels;
    }

    private static void collectLabels(View view, List<String> labels) {
        if (view.getContentDescription() != null && view.getParent() != null) {
            labels.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }

    private static void assertVector(float x, float y, float z, JsonObject vector) {
        assertNotNull(vector);
        assertEquals(x, vector.get("x").getAsFloat(), 0.01f);
        assertEquals(y, vector.get("y").getAsFloat(), 0.01f);
        assertEquals(z, vector.get("z").getAsFloat(), 0.01f);
    }

    //endregion
}
