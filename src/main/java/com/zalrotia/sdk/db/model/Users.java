/*
 * Stores local user accounts with their login state, token and cached JSON profile, and maps them
 * to and from Session objects. checkUser matches an email and password hash to rebuild a Session
 * offline. updateUserBySession creates or refreshes a row keyed by email and marks it logged in,
 * and removeUser clears that flag. Lookups by session match on user_id, while the update and
 * logout paths match on email.
 */
package com.zalrotia.sdk.db.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.utils.FileUtils;

import java.lang.reflect.Type;
import java.util.List;

import restmodule.models.BaseModel;
import restmodule.models.Session;
import restmodule.models.profile.UserProfile;

@Table(name = "users", id = "_id")
public class Users extends Model {
    @Column(name = "user_id")
    private int userId;

    @Column(name = "email")
    private String email;

    @Column(name = "first_name")
    private String firstName;

    @Column(name = "last_name")
    private String lastName;

    @Column(name = "hash")
    private String hash;

    @Column(name = "authentication_token")
    private String token;

    @Column(name = "is_login")
    private boolean isLogin = false;

    @Column(name = "inspector_available_json")
    private String InspectorAvailableJson;

    /**
     * Raw Gson text of the UserProfile, converted by getUserProfile and setUserProfile; null means
     * no profile is cached.
     */
    @Column(name = "profile_json")
    private String profileJson;

    @Deprecated
    public static boolean checkFileLogin(Users oldUser, Session userSession) {
        if (oldUser == null || userSession == null)
            return false;
        return oldUser.getUserId() == userSession.getId();
    }

    /**
     * Compares the hash of the given password with the stored hash, so a row whose hash was never
     * set cannot match. On success five identity fields are copied into a fresh Session; otherwise
     * it returns null.
     */
    public static Session checkUser(String email, String password) {
        Users user = new Select().from(Users.class).where("email=? and hash=?", email, FileUtils.getMD5Hash(password)).executeSingle();
        if (user != null) {
            Session session = new Session();
            session.setId(user.getUserId());
            session.setEmail(user.getEmail());
            session.setToken(user.getToken());
            session.setFirstName(user.getFirstName());
            session.setLastName(user.getLastName());
            return session;
        }
        return null;
    }

    @NonNull
    public static List<Users> getAllUsers() {
        return new Select().from(Users.class).execute();
    }

    public static Users getCurrentUserLogin() {
        return getUserBySession(SessionPrefs.getSession());
    }

    /**
     * Returns null for a null session or when no row has the session's user_id.
     */
    public static Users getUserBySession(Session userSession) {
        if (userSession == null) return null;
        return new Select().from(Users.class).where("user_id=?", userSession.getId()).executeSingle();
    }

    /**
     * Two nulls count as the same user and one null as different; otherwise userId decides, so
     * rows with different _id values but both with userId 7 are the same user.
     */
    public static boolean isDifferentUsers(Users users1, Users users2) {
        if ((users1 == null && users2 != null) || (users1 != null && users2 == null))
            return true;
        else {
            if (users1 == null)
                return false;
            return users1.getUserId() != users2.getUserId();
        }
    }

    public static boolean isTheSameUser(Users users1, Users users2) {
        return !isDifferentUsers(users1, users2);
    }

    /**
     * True only when a row with the session's user_id exists and its is_login flag is set.
     */
    public static boolean isUserLoginBySession(Session userSession) {
        if (null == userSession) return false;
        Users user = new Select().from(Users.class).where("user_id=?", userSession.getId()).executeSingle();
        return user != null && user.isLogin();
    }

    /**
     * Logout keeps the row, including its hash and token, and only clears is_login, so checkUser
     * can still match it later.
     */
    public static void removeUser(Session userSession) {
        Users user = new Select().from(Users.class).where("email=?", userSession.getEmail()).executeSingle();
        if (user != null) {
            user.setLogin(false);
            user.save();
        }
    }

    /**
     * Finds the row by email and overwrites its identity fields, or builds a new row if none
     * exists. An empty or null password leaves the hash as it was: an existing row keeps its old
     * hash and a new one has none. The token and login flag are set in both cases before the
     * single save.
     */
    public static Users updateUserBySession(Session userSession, String password) {
        Users user = new Select().from(Users.class).where("email=?", userSession.getEmail()).executeSingle();
        if (user != null) {
            user.setUserId(userSession.getId());
            user.setEmail(userSession.getEmail());
            user.setFirstName(userSession.getFirstName());
            user.setLastName(userSession.getLastName());
            if (!TextUtils.isEmpty(password))
                user.setHash(FileUtils.getMD5Hash(password));
        } else {
            user = new Users();
            user.setUserId(userSession.getId());
            user.setEmail(userSession.getEmail());
            user.setFirstName(userSession.getFirstName());
            user.setLastName(userSession.getLastName());
            if (!TextUtils.isEmpty(password))
                user.setHash(FileUtils.getMD5Hash(password));
        }
        user.setToken(userSession.getToken());
        user.setLogin(true);
        user.save();
        return user;
    }

    /**
     * Loads the Claims rows whose Users column refers to this row's _id.
     */
    public List<Claims> getClaims() {
        return getMany(Claims.class, "Users");
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHash() {
        return hash;
    }

    public String getInspectorAvailableJson() {
        return InspectorAvailableJson;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    @Nullable
    public UserProfile getUserProfile() {
        Type type = new TypeToken<UserProfile>() {
        }.getType();
        return profileJson == null ? null : (UserProfile) BaseModel.getGson().fromJson(profileJson, type);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setInspectorAvailableJson(String inspectorAvailableJson) {
        InspectorAvailableJson = inspectorAvailableJson;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Serializes and saves at once, so any other unsaved field changes on this object are written
     * along with it; passing null clears the cached profile.
     */
    public void setUserProfile(UserProfile userProfileModel) {
        Type type = new TypeToken<UserProfile>() {
        }.getType();
        profileJson = userProfileModel == null ? null : BaseModel.getGson().toJson(userProfileModel, type);
        save();
    }


}
