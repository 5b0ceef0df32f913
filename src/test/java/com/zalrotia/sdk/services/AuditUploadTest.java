package com.zalrotia.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalrotia.sdk.db.model.AuditFiles;
import com.zalrotia.sdk.inspector.Screens;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubs.example.PlayServicesShadow;
import stubs.server.StandIn;

/** With no uploads waiting, the job writes the audit rows to a file and puts it in the audit bucket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AuditUploadTest {

    @Test
    public void theJobSendsAuditFilesToTheAuditBucketPastAMissingOne() throws Exception {
        StandIn server = Screens.start();
        Screens.signIn();
        // a file an earlier pass registered, since removed from the device
        AuditFiles.add(new File(FileUtils.getAuditStorageDir(), "mobile-audit-removed.json").getAbsolutePath(), "mobile-audit");
        Audit.add(JSONAudit.create().eventType("create").objectType("ticket").objectId("101").level("tenant").eventStatus("success"));

        Robolectric.buildService(LvgUploadJobService.class).create().get().onStartJob(null);

        String folder = "claims-audit/mobile-audit/myClaim/" + new SimpleDateFormat("yyyy/M/d", Locale.US).format(new Date()) + "/mobile-audit-";
        Screens.waitFor("the audit file reaches the audit bucket", () -> audit(server, folder) != null);
        JsonArray rows = JsonParser.parseString(new String(audit(server, folder), StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(1, rows.size());
        assertEquals("101", rows.get(0).getAsJsonObject().get("item_id").getAsString());
        Screens.settle();
        assertTrue(AuditFiles.getAuditFiles().isEmpty());
        assertEquals(0, Audit.count());
    }

    private static byte[] audit(StandIn server, String prefix) {
        synchronized (server.store) {
            for (Map.Entry<String, byte[]> e : server.store.objects.entrySet()) {
                if (e.getKey().startsWith(prefix)) return e.getValue();
            }
        }
        return null;
    }
}
