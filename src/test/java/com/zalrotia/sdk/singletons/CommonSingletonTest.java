package com.zalrotia.sdk.singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.DBConfiguration;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.preferences.SessionPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.BaseModel;
import restmodule.models.LvgSettings;
import restmodule.models.Session;

/** Server settings cached for the signed-in user are read back; with none cached there are none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class CommonSingletonTest {

    @Before
    public void setUp() {
        DBConfiguration.init();
        CommonSingleton.getInstance().init();
    }

    @After
    public void tearDown() {
        DBConfiguration.dispose();
    }

    @Test
    public void settingsAreCachedAndReadBack() {
        try {
            CommonSingleton.getInstance().getServerSetting();
            fail("no settings are cached yet");
        } catch (LvgSettingIsNull expected) {
            // nothing stored
        }

        Session session = new Session();
        session.setId(9);
        SessionPrefs.saveSession(session);
        LvgSettings settings = BaseModel.getGson().fromJson("{\"tenant_name\":\"Acme\",\"checkin_timeout\":5}", LvgSettings.class);
        Settings.updateSetting("user", 9, settings);

        // a check-in's expiry reads them too, before anything else has
        CommonSingleton.getInstance().updateCheckInTimestamp();
        assertFalse(CommonSingleton.getInstance().isExpireCheckInTimestamp());
        assertEquals("Acme", CommonSingleton.getInstance().getServerSetting().getTenantName());
    }
}
