package com.zalrotia.sdk.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.DBConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import restmodule.models.BaseModel;
import restmodule.models.ticket.Ticket;

/** A ticket stored as a claim is found again by its ticket id, with its values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class ClaimsTest {

    @Before
    public void setUp() {
        // Each test works on a freshly opened database, closed again in tearDown.
        DBConfiguration.init();
    }

    @After
    public void tearDown() {
        DBConfiguration.dispose();
    }

    @Test
    public void savedClaimIsFoundAgain() {
        // The ticket's id 42 becomes the claim's ticket id. The customer is nested and the
        // coordinates are doubles.
        Ticket ticket = BaseModel.getGson().fromJson("{\"id\":42,\"claim_number\":\"CL-42\",\"status\":200,"
                + "\"customer\":{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"city\":\"Oslo\"},"
                + "\"latitude\":59.9,\"longitude\":10.7}", Ticket.class);
        ticket.toLocalModel(0).save();

        // The int overload finds the claim by its ticket id.
        Claims claim = Claims.getClaimById(42);
        assertNotNull(claim);
        assertEquals("CL-42", claim.getClaimNumber());
        assertEquals("Lee", claim.getLastName());
        // The long overload finds the same row by its database id.
        assertEquals(claim.getTicketId(), Claims.getClaimById(claim.getId().longValue()).getTicketId());

        // fromLocal rebuilds a Ticket from the stored claim, down to the nested customer and the
        // coordinates.
        Ticket again = Claims.fromLocal(42);
        assertEquals(Integer.valueOf(200), again.getStatus());
        assertEquals("Oslo", again.getCustomer().getCity());
        assertEquals(59.9, again.getLatitude(), 1e-9);
    }
}
