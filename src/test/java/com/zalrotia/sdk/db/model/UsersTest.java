package com.zalrotia.sdk.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.DBConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.Session;

/** After one online sign-in, the user signs in offline with the same password only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class UsersTest {

    @Before
    public void setUp() {
        DBConfiguration.init();
    }

    @After
    public void tearDown() {
        DBConfiguration.dispose();
    }

    @Test
    public void offlineLoginChecksTheStoredHash() {
        Session online = new Session();
        online.setId(7);
        online.setEmail("ann@example.com");
        online.setToken("token-7");
        // A single online sign-in stores the session together with the password's hash.
        Users.updateUserBySession(online, "secret");

        // Offline, the stored session comes back with its id and token.
        Session offline = Users.checkUser("ann@example.com", "secret");
        assertEquals(Integer.valueOf(7), offline.getId());
        assertEquals("token-7", offline.getToken());
        // A different password returns null, not a session.
        assertNull(Users.checkUser("ann@example.com", "wrong"));
    }
}
