package com.zalrotia.sdk.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrotia.sdk.LvgApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.Session;

/** The signed-in session is kept until sign-out clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class SessionPrefsTest {

    /**
     * Saving makes a session present. Clearing leaves none, and getSession then returns null
     * rather than an empty Session.
     */
    @Test
    public void sessionIsKeptAndCleared() {
        Session session = new Session();
        session.setId(3);
        session.setEmail("bob@example.com");
        session.setToken("t-3");
        SessionPrefs.saveSession(session);

        assertTrue(SessionPrefs.isSession());
        // The token is read back to show the saved fields are kept, not only a presence flag.
        assertEquals("t-3", SessionPrefs.getSession().getToken());

        SessionPrefs.clear();
        assertFalse(SessionPrefs.isSession());
        assertNull(SessionPrefs.getSession());
    }
}
