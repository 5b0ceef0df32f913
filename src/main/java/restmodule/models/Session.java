/*
 * Models the user's session as sent by the server and supplies static checks built on the session
 * stored in SessionPrefs. The validation methods fetch that stored session and compare its id with
 * the user attached to photo or upload records, and each of them passes outright when the
 * application type is 5. Two converters map a Session onto a LocalSession row found by sessionId,
 * and clearSession wipes the stored session and the demonstration state.
 */
package restmodule.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.LocalSession;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.DateUtilities;

import java.util.Date;

public class Session {

    @Expose
    private String email;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    /**
     * id is an Integer and may be null; both LocalSession converters look rows up by it.
     */
    @Expose
    private Integer id;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    /**
     * Read from self_service_auth_expired_at; isSelfServiceSessionActive treats a null value as no
     * active self-service session.
     */
    @Expose
    @SerializedName("self_service_auth_expired_at")
    private Date selfServiceAuthExpiredAt;
    @Expose
    @SerializedName("self_service_auth_id")
    private Integer selfServiceAuthId;
    @Expose
    @SerializedName("self_service_auth_key")
    private String selfServiceAuthKey;
    @Expose
    @SerializedName("self_service_auth_token")
    private String selfServiceAuthToken;
    @Expose
    @SerializedName("authentication_token")
    private String authenticationToken;

    public Session() {
    }

    /**
     * Returns false without a stored session or expiry date; with a date, it compares against the
     * current time only when online and otherwise assumes the session is still active. For
     * example, an expiry one hour ago gives false online but true offline.
     */
    public static boolean isSelfServiceSessionActive() {
        Session session = SessionPrefs.getSession();
        if (session != null) {
            if (session.getSelfServiceAuthExpiredAt() != null) {
                if (CommonUtils.isHasInternetConnection()) {
                    // check online
                    return session.getSelfServiceAuthExpiredAt()
                            .after(DateUtilities.getCurrentDateAsDate());
                }
                return true;
            }
        }
        return false;
    }

    public static boolean sessionAndUserValidation(PhotoFiles photoFiles) {
        if (ApplicationType.getApplicationType() == 5) {
            return true;
        }

        // Every link must exist: no claims, no claim user or no stored session each give false.
        if (photoFiles.getClaims() != null) {
            Claims claims = photoFiles.getClaims();

            if (claims.getUser() != null) {
                Users user = claims.getUser();
                Session session = SessionPrefs.getSession();
                if (session != null) {
                    return userValidation(user, session);
                }
            }
        }
        return false;
    }

    public static boolean sessionAndUserValidation(UploadFiles uploadFiles) {
        if (ApplicationType.getApplicationType() == 5) {
            return true;
        }

        // Unlike the PhotoFiles overload, a record with no user returns true; only a user without
        // a stored session fails.
        if (uploadFiles.getUser() != null) {
            Users user = uploadFiles.getUser();

            Session session = SessionPrefs.getSession();

            if (session != null) {
                return userValidation(user, session);
            }
            return false;
        }
        return true;
    }

    public static boolean sessionValidation() {
        if (ApplicationType.getApplicationType() == 5) {
            return true;
        }
        // Outside type 5, validity depends only on whether SessionPrefs holds a session.
        return SessionPrefs.isSession();
    }

    /**
     * Requires a non-null session, since session.id is read directly. A found row is returned
     * unchanged even if the server data differs; only a new LocalSession gets the fields copied,
     * and nothing is saved here.
     */
    @NonNull
    public static LocalSession toLocalSession(Session session) {
        LocalSession localSession = new Select().from(LocalSession.class)
                .where("sessionId=?", session.id)
                .executeSingle();

        if (localSession == null) {
            localSession = new LocalSession();

            localSession.setSessionId(session.id);
            localSession.setFirstName(session.firstName);
            localSession.setLastName(session.lastName);
            localSession.setEmail(session.email);
            localSession.setAuthenticationToken(session.authenticationToken);
            localSession.setSelfServiceAuthId(session.selfServiceAuthId);
            localSession.setSelfServiceAuthKey(session.selfServiceAuthKey);
            localSession.setSelfServiceAuthToken(session.selfServiceAuthToken);
            localSession.setSelfServiceAuthExpiredAt(session.selfServiceAuthExpiredAt);
        }
        return localSession;
    }

    /**
     * Unlike toLocalSession, copies every field onto the found or new row, so a stale row is
     * refreshed; nothing here saves the result.
     */
    public static LocalSession updateLocalSession(Session session) {
        LocalSession localSession = new Select().from(LocalSession.class)
                .where("sessionId=?", session.id)
                .executeSingle();

        if (localSession == null) {
            localSession = new LocalSession();
        }

        localSession.setSessionId(session.id);
        localSession.setFirstName(session.firstName);
        localSession.setLastName(session.lastName);
        localSession.setEmail(session.email);
        localSession.setAuthenticationToken(session.authenticationToken);
        localSession.setSelfServiceAuthId(session.selfServiceAuthId);
        localSession.setSelfServiceAuthKey(session.selfServiceAuthKey);
        localSession.setSelfServiceAuthToken(session.selfServiceAuthToken);
        localSession.setSelfServiceAuthExpiredAt(session.selfServiceAuthExpiredAt);

        return localSession;
    }

    public static boolean userValidation(Users user, Session session) {
        if (ApplicationType.getApplicationType() == 5) {
            return true;
        }

        if (user != null && session != null) {
            // Matches the user's id against the session id; a null user or session gives false.
            return user.getUserId() == session.getId();
        }
        return false;
    }

    public static void clearSession(Context context) {
        // Clears the stored session first, then resets the demonstration held by CommonSingleton.
        SessionPrefs.clear();

        CommonSingleton.getInstance().setDemonstration(null);
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getSelfServiceAuthExpiredAt() {
        return selfServiceAuthExpiredAt;
    }

    public Integer getSelfServiceAuthId() {
        return selfServiceAuthId;
    }

    public String getSelfServiceAuthKey() {
        return selfServiceAuthKey;
    }

    public String getSelfServiceAuthToken() {
        return selfServiceAuthToken;
    }


    /**
     * getToken and setToken read and write authenticationToken, which maps to the
     * authentication_token JSON key.
     */
    public String getToken() {
        return authenticationToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSelfServiceAuthExpiredAt(Date selfServiceAuthExpiredAt) {
        this.selfServiceAuthExpiredAt = selfServiceAuthExpiredAt;
    }

    public void setSelfServiceAuthId(Integer selfServiceAuthId) {
        this.selfServiceAuthId = selfServiceAuthId;
    }

    public void setSelfServiceAuthKey(String selfServiceAuthKey) {
        this.selfServiceAuthKey = selfServiceAuthKey;
    }

    public void setSelfServiceAuthToken(String selfServiceAuthToken) {
        this.selfServiceAuthToken = selfServiceAuthToken;
    }

    public void setToken(String token) {
        this.authenticationToken = token;
    }
}
