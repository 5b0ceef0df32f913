package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalrotia.sdk.activities.events.BatteryEvent;
import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.managers.EventHeadsetState;
import com.zalrotia.sdk.services.Events.EventPhoneCallState;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.voip.VoipController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The receivers and managers that the app and its screens register turn system broadcasts into state and events. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Events events = new Events();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the customer started the app (the launcher ran) and is on her claim
        Capture.customerOnHerClaim();
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        Capture.endProcess();
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void networkChangesUpdateTheNetworkStatePlanTheJobAndTheStreamScreenReportsTheWifiLevel() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        Screens.network(ConnectivityManager.TYPE_WIFI);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();

        // the launcher subscribed the connectivity receiver
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectivityManager.TYPE_WIFI, CommonSingleton.getNetworkInfo().getNetworkType());
        assertEquals("\"Home\"", CommonSingleton.getNetworkInfo().getWiFiSSID());
        assertNotNull("the upload job is planned again", jobs.getPendingJob(1));

        // the stream screen watches the Wi-Fi level while it is shown
        Capture.openStreamScreen();
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiManager.calculateSignalLevel(-55, 101), events.wifiLevel, 0.0);
    }

    @Test
    public void callsTheStreamScreensBatteryAndHeadsetArePostedAsEvents() {
        // registered by the Application: an incoming call that rings and stops is a rejected call
        Intent phone = new Intent("android.intent.action.PHONE_STATE");
        phone.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        phone.putExtra("incoming_number", "+15555550199");
        app.sendBroadcast(phone);
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15555550199");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "+15555550199");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(EventPhoneCallState.CALL_STATE_IDLE, EventPhoneCallState.CALL_STATE_RINGING,
                EventPhoneCallState.INCOMING_CALL_WAS_REJECTED), events.callStates);

        // the stream screen watches the battery while it is shown
        Capture.openStreamScreen();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.battery.isCharging);
        assertEquals(90, events.battery.level);

        // the Application listens to the headset jack and turns the speaker off for a headset
        VoipController.setSpeakerOn(true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.headset.isHeadsetConnected());
        assertFalse(VoipController.isSpeakerOn());
    }

    public static class Events {
        final List<Integer> callStates = new ArrayList<>();
        double wifiLevel = -1;
        BatteryEvent battery;
        EventHeadsetState headset;

        @Subscribe
        public void on(EventPhoneCallState event) {
            callStates.add(event.getCurrentState());
        }

        @Subscribe
        public void on(EventDebugLog event) {
            if (event.getValue() == EventDebugLog.Value.VALUE_WIFI_SIGNAL) wifiLevel = event.getWiFiSignalLevel();
        }

        @Subscribe
        public void on(BatteryEvent event) {
            battery = event;
        }

        @Subscribe
        public void on(EventHeadsetState event) {
            headset = event;
        }
    }
}
