package camera2;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.singletons.CommonSingleton;

/**
 * Starts a camera screen (a BaseCameraActivity) for a result, the way the stream screen is
 * started: the ticket and work status are stored first and the config rides on the intent.
 */
public class CameraLauncher {

    private final Class<? extends BaseCameraActivity> cameraActivityClass;

    public CameraLauncher(Class<? extends BaseCameraActivity> cameraActivityClass) {
        this.cameraActivityClass = cameraActivityClass;
    }

    public void start(AppCompatActivity activity, int requestCode, StreamActivityConf conf, Long roomId, WorkStatus workStatus) {
        // Stored before the activity starts, so the camera screen finds the ticket and status on
        // creation.
        Claims.setSelectCurrentTicketId(roomId);
        CommonSingleton.getInstance().setAppWorkStatus(workStatus);
        Intent intent = new Intent(activity, cameraActivityClass);

        if (conf != null) {
            // Without a conf the intent carries no configuration.
            conf.attachToIntent(intent);
        }

        // The screen counts photos and videos into this result; onBackPressed returns it.
        CommonSingleton.getInstance().setStreamActivityResult(new StreamActivityResult());
        activity.startActivityForResult(intent, requestCode);
    }
}
