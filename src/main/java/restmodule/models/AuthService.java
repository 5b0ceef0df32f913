/*
 * Pairs an Env holding work and root URLs with a reset-data flag. The two-argument constructor
 * builds a fresh Env and starts the flag as false, while the no-arg one leaves env null for Gson
 * to fill.
 */
package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthService {
    @Expose
    @SerializedName("env")
    private Env env;

    private boolean isResetData;

    public AuthService() {
    }

    public AuthService(String workUrl, String rootUrl) {
        this.isResetData = false;
        this.env = new Env();
        this.env.setRootUrl(rootUrl);
        this.env.setWorkUrl(workUrl);
    }

    public Env getEnv() {
        return env;
    }

    public boolean isNeedResetData() {
        return isResetData;
    }

    public void setNeedResetData(boolean needResetData) {
        isResetData = needResetData;
    }
}
