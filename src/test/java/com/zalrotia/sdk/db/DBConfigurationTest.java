package com.zalrotia.sdk.db;

import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.constants.ApplicationType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** init() opens the database file that the application type selects, with the model tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class DBConfigurationTest {

    @After
    public void tearDown() {
        // Closes the database so the next test's init() opens it again.
        DBConfiguration.dispose();
    }

    @Test
    public void selfServiceAppOpensTheBetaDatabase() {
        // The application type must be set before init(), which picks the database file from it.
        ApplicationType.setApplicationType(5);
        DBConfiguration.init();

        assertTrue(ActiveAndroid.getDatabase().getPath().endsWith("zalrotia_beta.db"));
        // The opened database carries the Claims columns, including these two.
        assertTrue(DBConfiguration.isFieldExistInTable("ticketId", com.zalrotia.sdk.db.model.Claims.class));
        assertTrue(DBConfiguration.isFieldExistInTable("assistance_json", com.zalrotia.sdk.db.model.Claims.class));
    }
}
