/*
 * Records mobile connectivity events as JSON audit entries under the "mobile-connectivity-audit"
 * category: stream start, stop and quality changes, VoIP and phone calls, foreground and
 * background moves, snapshots and speed tests. Each public method first asks
 * isPerformConnectivityAudit and returns without recording when it is false, so nothing is logged
 * until a server setting exists and enables the audit. Simple events go through addAuditEvent with
 * only a type, while the others also set a message or reason.
 */
package com.zalrotia.sdk.log.audit3.mobile;

import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.singletons.CommonSingleton;

public class AuditMobileConnectivityLog {

    public static void startStream() {
        addAuditEvent("start_stream");
    }

    /**
     * The connecting time is sent as the entry's message, not as a separate field.
     */
    public static void stopStream(String socketConnectingTime) {
        if (!isPerformConnectivityAudit()) {
            return;
        }
        Audit.add(JSONAudit.create()
                .type("stop_stream")
                .message(socketConnectingTime), "mobile-connectivity-audit");
    }

    public static void startVOIPCall() {
        addAuditEvent("start_voip_call");
    }

    public static void stopVOIPCall() {
        addAuditEvent("stop_voip_call");
    }

    public static void startPhoneCall() {
        addAuditEvent("start_phone_call");
    }

    public static void stopPhoneCall() {
        addAuditEvent("stop_phone_call");
    }

    public static void adjustStream(String message) {
        if (!isPerformConnectivityAudit()) {
            return;
        }
        Audit.add(JSONAudit.create()
                .type("adjust_broadcast_quality")
                .message("Adjusting streaming quality")
                .reason(message), "mobile-connectivity-audit");
    }

    public static void enterToForeground() {
        addAuditEvent("enter_foreground");
    }

    public static void enterToBackground() {
        addAuditEvent("enter_background");
    }

    public static void takeSnapshot() {
        addAuditEvent("take_photo");
    }

    /**
     * SpeedTest audit
     */
    public static void speedTest(String message, String connectToWOWZAServer) {
        // The second argument is sent as the quality result, and the server-connection field is
        // always set to "1".
        if (!isPerformConnectivityAudit()) {
            return;
        }
        Audit.add(JSONAudit.create()
                .type("speed_test")
                .message(message)
                .connectToWOWZAServer("1")
                .qualityResult(connectToWOWZAServer), "mobile-connectivity-audit");
    }

    private static void addAuditEvent(String eventName) {
        if (!isPerformConnectivityAudit()) {
            return;
        }

        Audit.add(JSONAudit.create()
                .type(eventName), "mobile-connectivity-audit");
    }


    /**
     * Returns false both when the server setting is null and when reading it throws
     * LvgSettingIsNull, so a missing setting turns the audit off instead of failing the caller.
     */
    private static boolean isPerformConnectivityAudit() {
        try {
            return CommonSingleton.getInstance().getServerSetting() != null && CommonSingleton.getInstance().getServerSetting().isPerformConnectivityAudit();
        } catch (LvgSettingIsNull lvgSettingIsNull) {
        }
        return false;
    }
}
