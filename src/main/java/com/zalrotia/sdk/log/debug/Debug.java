/*
 * Holds the debug switches for simulated network errors: which NetworkError to fake and how often.
 * getInstance builds one shared instance on its first call from the app setting. Each setter
 * writes its value back into that setting, so the instance and the setting stay in step.
 * isThrowError is a counter that fires once every errorFrequency calls.
 */
package com.zalrotia.sdk.log.debug;

import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.ArrayList;
import java.util.List;

import restmodule.net.RestManager;

public class Debug {

    public static final int DEFAULT_ERROR_FREQUENCY = 7;
    private NetworkError error;
    private int errorCounter = 0;
    private int errorFrequency = DEFAULT_ERROR_FREQUENCY;
    /**
     * Candidate frequencies 7 through 15, nine values, filled by the constructor.
     */
    private final List<Integer> frequencyValues = new ArrayList<>();
    private boolean isEnabledHeartbeatNetworkError = false;
    private boolean isHeartbeatEnable = true;
    private static Debug sDebug;

    public static Debug getInstance() {
        if (sDebug == null) {
            sDebug = new Debug();
            sDebug.setIsDebuggable(CommonSingleton.getInstance().getAppSetting().isDebug());

            if (CommonSingleton.getInstance().getAppSetting().getDebugNetworkError() != null) {
                // valueOf takes the constant name, which matches setError storing name() rather
                // than the toString label; an unknown stored name throws IllegalArgumentException.
                sDebug.setError(NetworkError.valueOf(CommonSingleton.getInstance().getAppSetting().getDebugNetworkError()));
                sDebug.setErrorFrequency(CommonSingleton.getInstance().getAppSetting().getDebugNetworkErrorFrequency());
                // A stored frequency of 0 is replaced by 7.
                if (sDebug.getErrorFrequency() == 0) {
                    sDebug.setErrorFrequency(DEFAULT_ERROR_FREQUENCY);
                }
            } else {
                sDebug.setError(NetworkError.BAD_REQUEST);
                // With no stored error the defaults are BAD_REQUEST and the first candidate, 7,
                // and the setters write both into the app setting.
                sDebug.setErrorFrequency(sDebug.getFrequencyValues().get(0));
            }
        }
        return sDebug;
    }

    private Debug() {
        fillFrequencyValues();
    }

    private void fillFrequencyValues() {
        for (int i = DEFAULT_ERROR_FREQUENCY; i <= DEFAULT_ERROR_FREQUENCY + 8; i++) {
            frequencyValues.add(i);
        }
    }

    public void setError(NetworkError error) {
        this.error = error;
        CommonSingleton.getInstance().getAppSetting().setDebugNetworkError(error.name());
    }

    public void setErrorFrequency(int errorFrequency) {
        this.errorFrequency = errorFrequency;
        CommonSingleton.getInstance().getAppSetting().setDebugNetworkErrorFrequency(this.errorFrequency);
    }

    public NetworkError getError() {
        return error;
    }

    public int getErrorFrequency() {
        return errorFrequency;
    }

    public void setHeartbeatEnable(boolean heartbeatEnable) {
        isHeartbeatEnable = heartbeatEnable;
    }

    /**
     * Counts calls and returns true on every errorFrequency-th one, then resets the count. With
     * frequency 7, calls 1 to 6 return false, call 7 returns true, and the cycle restarts. A
     * frequency of 1 or less makes every call return true.
     */
    public boolean isThrowError() {
        errorCounter++;
        if (errorCounter >= errorFrequency) {
            errorCounter = 0;
            return true;
        }
        return false;
    }

    public List<Integer> getFrequencyValues() {
        return frequencyValues;
    }

    public void setIsDebuggable(boolean isDebug) {
        RestManager.setDebug(isDebug);
        CommonSingleton.getInstance().getAppSetting().setDebug(isDebug);

    }

    /**
     * Unlike the flag set by setIsDebuggable, this also requires a non-production build.
     */
    public boolean isDebuggable() {
        return !CommonSingleton.getInstance().isProduction() && CommonSingleton.getInstance().getAppSetting().isDebug();
    }

    public boolean isEnabledHeartbeatNetworkError() {
        return isDebuggable() && isEnabledHeartbeatNetworkError;
    }

    public boolean isHeartbeatEnable() {
        return isHeartbeatEnable;
    }

}
