package restmodule.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrotia.sdk.APIServerConfiguration;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.db.DBConfiguration;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Consumer;

import restmodule.deeplink.BaseDeepLink;
import restmodule.deeplink.SelfServiceObject;
import restmodule.models.AuthService;
import restmodule.models.LvgSettings;
import restmodule.models.Pagination;
import restmodule.models.RestError;
import restmodule.models.Session;
import restmodule.models.TicketsCount;
import restmodule.models.ticket.Ticket;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.notes.Note;
import restmodule.net.rest.RestDeepLink;
import restmodule.net.rest.RestTicket;

import errors.RequestError;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StandIn;

/**
 * The REST client (RestManager and the RestX wrappers) against the stand-in server (stubs/server), with the
 * app's production settings: the host names lead to 127.0.0.1 through the pom's argLine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LvgApplication.class)
public class RestStandInTest {

    private static final String EMAIL = "inspector@example.com";
    private static final String PASSWORD = "Passw0rd!";
    private static final String CUSTOMER = "john.doe@example.com";

    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The server is reset for every test so each one starts from the same data. For example,
        // the outbox is empty and claim 101 has 2 notes.
        server.store.reset();
        // Production settings with the token "token". The class comment covers how the production
        // host names reach the local server.
        LvgConf.Environment env = LvgConf.Environment.PRODUCTION;
        APIServerConfiguration.ServerEnvironment serverEnv =
                APIServerConfiguration.getServerEnvironment(RuntimeEnvironment.getApplication(), "token", env);
        LvgConf conf = new LvgConf.Builder().setApiKey(serverEnv.token)
                .setEnvironment(env)
                .setAppName("myClaim")
                .setForceProductionMode(true)
                .setAPIServerConf(serverEnv.serverConf)
                .setAuthEnabled(true)
                .build();
        // the REST part of LvgBaseStream.init
        CommonSingleton.getInstance().init();
        CommonSingleton.getInstance().setLvgConf(conf);
        CommonSingleton.getInstance().setProduction(conf.isProduction());
        // Rest.init runs only after the conf and the production flag are set on CommonSingleton.
        Rest.init();
        CommonSingleton.getInstance().getAppSetting().setApiToken(conf.getApiKey());
        DBConfiguration.init();
    }

    @Test
    public void authLookUpUpdatesTheStoredEndPoint() {
        // No endpoint is stored before the lookup, so the equalities below show that the lookup
        // stored it.
        assertTrue(Rest.getEndPoint() == null || Rest.getEndPoint().isEmpty());
        Result<AuthService> found = await(cb -> RestManager.getRestAuthService().getCustomerEndPoint(CUSTOMER, cb));
        assertEquals(StandIn.API_URL, found.value.getEnv().getWorkUrl());
        // One lookup sets both the endpoint and the root endpoint to the work URL.
        assertEquals(StandIn.API_URL, Rest.getEndPoint());
        assertEquals(StandIn.API_URL, Rest.getRootEndPoint());

        Result<AuthService> unknown = await(cb -> RestManager.getRestAuthService().getEnterpriseEndPoint("nobody@example.com", cb));
        // An unknown user comes back as a failure with status 422, not as a success with an empty
        // value.
        assertEquals(422, unknown.error.getResponse().getStatus());
    }

    @Test
    public void logInAndWrongPassword() {
        // Login goes through the endpoint found by the lookup, so the lookup must come first.
        lookUpEndPoint();
        Result<Session> ok = await(cb -> RestManager.getPublic().login(EMAIL, PASSWORD, cb));
        assertEquals(Integer.valueOf(1), ok.value.getId());
        assertEquals("Ann", ok.value.getFirstName());
        assertFalse(ok.value.getToken().isEmpty());

        Result<Session> wrong = await(cb -> RestManager.getPublic().login(EMAIL, "wrong", cb));
        assertEquals(401, wrong.error.getResponse().getStatus());
        RestError error = Rest.toRestError(wrong.error);
        assertEquals(Rest.HTTP_UNAUTHORIZED, error.getErrorCode());
        assertEquals("Invalid email or password.", error.getError());
        // One wrong password leaves 4 attempts.
        assertEquals(4, error.getAttemptsLeft());
    }

    @Test
    public void settingsForUser() {
        Session session = logIn();
        Result<LvgSettings> settings = await(cb -> RestManager.getPublic().getSettings("user", session.getId(), cb));
        assertEquals("Claim", settings.value.getTicketLabel());
        assertEquals("claims-uploads", settings.value.getUploadingBucket());
        assertEquals("us-east-1", settings.value.getUploadingRegion());
    }

    @Test
    public void ticketListAndDetail() {
        logIn();
        // Sorted by date, page 1 of size 20. All 3 claims fit on one page, so it is the last page,
        // and 103 comes first.
        Result<Pagination> page = await(cb -> RestManager.getTicket().getTickets(RestTicket.Sort.SORT_BY_DATE, 1, 20, null, null, cb));
        @SuppressWarnings("unchecked") List<Ticket> tickets = page.value.getItems();
        assertEquals(3, tickets.size());
        assertEquals(Integer.valueOf(103), tickets.get(0).getId());
        assertTrue(page.value.isLastPage());

        Result<TicketDetailed> detail = await(cb -> RestManager.getTicket().getTicketDetailed(101, cb));
        assertEquals("CLM-1001", detail.value.getClaimNumber());
        assertEquals(CUSTOMER, detail.value.getCustomer().getEmail());
        assertEquals(2, detail.value.getNotes().size());
        assertTrue(detail.value.isAssignedToMe());
    }

    @Test
    public void selfServiceLinkCountAndTickets() throws Exception {
        lookUpEndPoint();
        Result<TicketsCount> count = await(cb -> RestManager.getPublic().sendDeepLink(CUSTOMER, cb));
        assertEquals(2, count.value.getTicketsCount());
        assertTrue(count.value.isSelfServiceEnabled());

        // sendDeepLink puts a message in the outbox, and the link URL is read from the first one.
        String url = server.store.outbox.get(0).get("url").getAsString();
        BaseDeepLink[] link = new BaseDeepLink[1];
        // This call answers through its own listener, not a Retrofit Callback, so await() does not
        // apply.
        RestManager.getDeepLink().getActionByDeepLink(url, new RestDeepLink.OnDeepLinkActionObjectListener() {
            @Override
            public void success(String response, BaseDeepLink baseDeepLink) {
                link[0] = baseDeepLink;
            }

            @Override
            public void failure(RequestError requestError) {
                throw new AssertionError(requestError);
            }
        });
        // Polls for up to 500 × 10 ms = 5 s. If there is still no answer, link[0] is null and the
        // next line fails.
        for (int i = 0; i < 500 && link[0] == null; i++) Thread.sleep(10);
        assertTrue(link[0].isAction(BaseDeepLink.ACTION_SELF_SERVICE));
        SelfServiceObject selfService = link[0].createObject(SelfServiceObject.class);

        Session session = new Session();
        session.setSelfServiceAuthId(selfService.getSelfServiceAuthId());
        session.setSelfServiceAuthKey(selfService.getSelfServiceAuthKey());
        session.setSelfServiceAuthToken(selfService.getSelfServiceAuthToken());
        session.setSelfServiceAuthExpiredAt(selfService.getSelfServiceAuthExpiredAt());
        // The self-service session is saved as well as passed to the call.
        SessionPrefs.saveSession(session);
        Result<List<Ticket>> mine = await(cb -> RestManager.getSelfServiceRestTicket().getSelfServiceTickets(session, cb));
        assertEquals(2, mine.value.size());

        // Only the token changes, so the 401 shows that the token itself is checked.
        session.setSelfServiceAuthToken("not-a-token");
        Result<List<Ticket>> refused = await(cb -> RestManager.getSelfServiceRestTicket().getSelfServiceTickets(session, cb));
        assertEquals(401, refused.error.getResponse().getStatus());
    }

    @Test
    public void createNote() {
        logIn();
        Result<Note> note = await(cb -> RestManager.getTicket().createNote(101, "Roof photos taken.", cb));
        assertEquals("Roof photos taken.", note.value.getContent());
        assertNotNull(note.value.getId());
        // 3 = the 2 notes claim 101 starts with, plus the one just created.
        assertEquals(3, server.store.table("notes").where("ticket_id", 101).size());
    }

    // helpers

    private void lookUpEndPoint() {
        Result<AuthService> found = await(cb -> RestManager.getRestAuthService().getEnterpriseEndPoint(EMAIL, cb));
        assertNull(found.error);
    }

    private Session logIn() {
        lookUpEndPoint();
        Result<Session> login = await(cb -> RestManager.getPublic().login(EMAIL, PASSWORD, cb));
        Session session = login.value;
        SessionPrefs.saveSession(session);
        return session;
    }

    /**
     * Holds one call's outcome. On success value is set, on failure error is set. done tells a
     * success with a null value apart from no answer yet.
     */
    static final class Result<T> {
        T value;
        RetrofitError error;
        boolean done;
    }

    /** Runs an asynchronous call and idles the main looper (where Retrofit posts callbacks) until it answers. */
    static <T> Result<T> await(Consumer<Callback<T>> call) {
        Result<T> result = new Result<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.value = t;
                result.done = true;
            }

            @Override
            public void failure(RetrofitError error) {
                result.error = error;
                result.done = true;
            }
        });
        // The deadline is 20 s. After it the loop stops and the assert below fails with its
        // message.
        long end = System.currentTimeMillis() + 20000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer from the stand-in server", result.done);
        return result;
    }
}
