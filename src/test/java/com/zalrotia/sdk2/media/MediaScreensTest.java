package com.zalrotia.sdk2.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgSlideshowActivity;
import com.zalrotia.sdk2.activities.LvgVideoViewActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.StandIn;
import uk.co.senab.photoview.PhotoView;

/**
 * The photo slideshow and the video screen, opened from the claim's main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private final TimeZone zone = TimeZone.getDefault();
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = SelfServiceStart.server();
    }

    @After
    public void tearDown() throws Exception {
        SelfServiceStart.closeScreens();
        TimeZone.setDefault(zone);
    }

    /** A photo or video of the claim as the server keeps it, its file in S3. */
    private JsonObject addMedia(String table, String name, byte[] bytes, String createdAt) {
        String object = "claims-uploads/" + table + "/" + name;
        JsonObject content = new JsonObject();
        content.addProperty("object", object);
        content.addProperty("token", "t" + Math.abs(name.hashCode()));
        content.addProperty("file_name", name);
        server.store.table("contents").add(content);
        server.store.objects.put(object, bytes);
        JsonObject row = new JsonObject();
        row.addProperty("ticket_id", SelfServiceStart.TICKET);
        row.addProperty("uuid_hash", name);
        row.addProperty("state", "uploaded");
        row.addProperty("created_at", createdAt);
        row.addProperty("taken_at", createdAt);
        row.add("content_id", content.get("id"));
        return server.store.table(table).add(row);
    }

    @Test
    public void photoOpensInTheSlideshow() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        addMedia("photos", "roof.jpg", jpeg.toByteArray(), "2024-05-05T10:00:00.000+0000");
        SelfServiceMainActivity main = SelfServiceStart.open(server, m -> SelfServiceStart.count(m, R.id.photoList) == 1);

        SelfServiceStart.clickItem(main, R.id.photoList, 0);
        Activity slideshow = SelfServiceStart.next();
        assertTrue(slideshow instanceof LvgSlideshowActivity);
        PhotoView photo = AddFilesTest.find(slideshow, PhotoView.class);
        // the picture, fetched from the server with the session headers
        SelfServiceStart.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(6, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void videoOfARecordingOpensWithItsPartsPlayedOneAfterTheOther() throws Exception {
        // lengths are durations: a zone on a half-hour offset does not move them
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        JsonObject first = addMedia("videos", "part1.mp4", new byte[]{1}, "2024-05-05T10:00:00.000+0000");
        first.addProperty("demonstration_id", 5);
        first.addProperty("duration", 75);
        JsonObject second = addMedia("videos", "part2.mp4", new byte[]{2}, "2024-05-05T10:01:15.000+0000");
        second.addProperty("demonstration_id", 5);
        second.addProperty("duration", 30);
        // two videos of no demonstration are an item each
        addMedia("videos", "basement.mp4", new byte[]{3}, "2024-05-05T11:00:00.000+0000");
        addMedia("videos", "garage.mp4", new byte[]{4}, "2024-05-05T12:00:00.000+0000");
        SelfServiceMainActivity main = SelfServiceStart.open(server, m -> SelfServiceStart.count(m, R.id.videoList) == 3);

        SelfServiceStart.clickItem(main, R.id.videoList, 0);
        Activity videoScreen = SelfServiceStart.next();
        assertTrue(videoScreen instanceof LvgVideoViewActivity);
        ListView parts = AddFilesTest.find(videoScreen, ListView.class);
        assertEquals(2, parts.getAdapter().getCount());
        View row = parts.getAdapter().getView(0, null, parts);
        assertEquals("CLM-1003", ((TextView) row.findViewById(R.id.customerN)).getText().toString());
        assertEquals("01:15", ((TextView) row.findViewById(R.id.length)).getText().toString());

        // the parts stream from the server with the session headers, one after the other
        VideoView video = AddFilesTest.find(videoScreen, VideoView.class);
        assertTrue(playing(video).endsWith("/download?t=t" + Math.abs("part1.mp4".hashCode())));
        assertTrue(((Map<?, ?>) field(video, "mHeaders")).containsKey("Zalrotia-Api-Token"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(playing(video).endsWith("/download?t=t" + Math.abs("part2.mp4".hashCode())));
    }

    /** What the VideoView was given (ShadowVideoView records only the one-argument setVideoURI). */
    private static String playing(VideoView video) throws Exception {
        return String.valueOf(field(video, "mUri"));
    }

    private static Object field(VideoView video, String name) throws Exception {
        Field field = VideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(video);
    }
}
