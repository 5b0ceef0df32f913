package com.zalrotia.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Pose;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import restmodule.models.LvgSettings;

/**
 * AR measuring (J29) as the camera and stream screens start it (ArStarter.onMeasurementsClick):
 * the ARCore stand-in's device stands 1.4 m above a floor, looking 30 degrees down, so the screen
 * centre meets the floor 2.42 m ahead; moving the device sideways moves the aim by the same length.
 */
@RunWith(RobolectricTestRunner.class)
public class ArMeasureTest {

    private static final int TICKET_ID = 103;

    private Claims claim;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // what the claim screens leave behind: the server settings (unit "imperial") and the claim
        LvgSettings settings = new LvgSettings();
        settings.setMeasurementsSystemUnit("imperial");
        CommonSingleton.getInstance().setServerSetting(settings);
        claim = new Claims();
        claim.setTicketId(TICKET_ID);
        claim.save();
        Claims.setSelectCurrentTicketId(TICKET_ID);
    }

    @After
    public void tearDown() {
        // the screens stop their frame loops and leave the event bus
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_INSTALLED);
        ArCoreApk.getInstance().setInstallStatus(ArCoreApk.InstallStatus.INSTALLED);
    }

    @Test
    public void distanceBetweenTwoPointsIsLabelledInTheClaimUnit() {
        ArActivity ar = openAr();
        measure(ar, 1.5f);
        assertEquals(List.of("~4ft 11in"), labels(ar));
        ar.onBackPressed();
        assertTrue(ar.isFinishing());

        claim.setMeasurementsSystemUnit("metric");
        claim.save();
        ar = openAr();
        measure(ar, 1.5f);
        assertEquals(List.of("~1m 50cm"), labels(ar));
    }

    @Test
    public void snapshotIsAnUploadWithThePlaneMetadata() {
        ArActivity ar = openAr();
        photoButton(ar).performClick();
        frames(20);

        List<UploadFiles> uploads = new Select().from(UploadFiles.class).execute();
        assertEquals(1, uploads.size());
        UploadFiles photo = uploads.get(0);
        assertEquals("#measurements", photo.getTitle());
        assertEquals(TICKET_ID, photo.getClaims().getTicketId());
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
    public void metresCarryWhenTheCentimetresRoundUp() {
        claim.setMeasurementsSystemUnit("metric");
        claim.save();
        ArActivity ar = openAr();
        measure(ar, 0.996f);
        assertEquals(List.of("~1m 0cm"), labels(ar));
    }

    @Test
    public void afterAPairTheFocusButtonBringsTheAimBackForTheNextLine() {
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
    public void withoutArTheMeasureButtonExplainsOrAsksToInstallArCore() {
        AppCompatActivity host = host();
        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE);
        ArStarter.onMeasurementsClick(host, WorkStatus.OFFLINE_MODE);
        frames(2);
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog unsupported = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.ar_error_phone), shadowOf(unsupported).getMessage().toString());
        unsupported.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);

        ArCoreApk.getInstance().setAvailability(ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED);
        ArCoreApk.getInstance().setInstallStatus(ArCoreApk.InstallStatus.INSTALL_REQUESTED);
        ArStarter.onMeasurementsClick(host, WorkStatus.OFFLINE_MODE);
        frames(2);
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.install), install.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(host.getString(R.string.ar_core_in_google_play), store.getDataString());
    }

    //region helpers

    /** A resumed camera or stream screen. */
    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> hostScreen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screens.add(hostScreen);
        return hostScreen.get();
    }

    /** The measure button of the camera and stream screens, on a resumed screen. */
    private static ArActivity openAr() {
        AppCompatActivity host = host();
        ArStarter.onMeasurementsClick(host, WorkStatus.OFFLINE_MODE);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ArActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ArActivity> arScreen = Robolectric.buildActivity(ArActivity.class, started).setup();
        screens.add(arScreen);
        ArActivity ar = arScreen.get();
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
