package jp.co.renriza.ocpf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvania.app.data.CouponUserData;
import jp.co.norvania.app.data.CouponUserDetail;
import jp.co.norvania.app.data.CouponUsersData;
import jp.co.norvania.app.data.MstAppMenusData;
import jp.co.norvania.app.data.MstAppUserData;
import jp.co.renriza.ocpf.sdk.data.ErrorDetail;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.task.QueryTask;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import stubs.StandInServerProcess;

/** The SDK's query, create and update calls, as the app makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OcpfServerTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh dispatcher but the same
     * application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskDispatcher dispatcher = new TaskDispatcher();
    /**
     * Filled only by got; status holds "OK" or "NG" as the tests assert, and a null status means
     * no callback arrived.
     */
    private Object result, error;
    private String status;

    /**
     * Static and run once, so every test in the class talks to the same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServerProcess.start();
    }

    /**
     * Matches the callback shape passed as this::got and only records its three values.
     */
    private void got(Object result, Object error, String status) {
        this.result = result;
        this.error = error;
        this.status = status;
    }

    /** Lets the task run on its background thread and its result (not the last call's) reach the main looper. */
    private <T> T run(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // The task has already been started when run is called, so clearing here leaves status
        // null if the callback never comes, which the cancel test depends on.
        result = error = status = null;
        // Polls until the AsyncTask reports FINISHED; a false return means the wait ran out and
        // fails with this message.
        assertTrue("the call did not end", jp.quavalor.popinfo.sdk.common.TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        // T comes from the caller's assignment, so a wrong type shows up as a ClassCastException
        // at the caller, not here.
        @SuppressWarnings("unchecked")
        T t = (T) result;
        return t;
    }

    /**
     * Checks for NG before the cast, so a call that succeeded fails on the status instead of on a
     * ClassCastException.
     */
    private ErrorDetail errorDetail() {
        assertEquals("NG", status);
        return ((ErrorData) error).getError();
    }

    @Test
    public void queryReturnsTheSeededRecords() throws Exception {
        // The seeded data holds six menus, the first with id 1 and the name "Members".
        MstAppMenusData menus = run(dispatcher.startQuery(app, MstAppMenusData.class, "mstAppMenus", this::got));
        assertEquals("OK", status);
        assertEquals(6, menus.getMstAppMenus().size());
        assertEquals(1, menus.getMstAppMenus().get(0).getMstAppMenu().getMstAppMenuId());
        assertEquals("Members", menus.getMstAppMenus().get(0).getMstAppMenu().getMenuName());
    }

    /** One client used for a second request reads that request's body and bytes, not the first one's. */
    @Test
    public void reusedClientReadsEachResponseOfItsOwn() throws Exception {
        // One client fetches two URLs twice each; the first ads body is kept so it can later be
        // compared with the byte form of a repeat fetch.
        HttpRequestClient client = new HttpRequestClient();
        client.get("https://contents.example/mk2/resources/json/ads_v2.json");
        String ads = client.getBody();
        client.get("https://banner.example/mk2/jsp/pointMember/banner");
        assertTrue(client.getBody().contains("getMemberInfo"));
        client.get("https://contents.example/mk2/resources/json/ads_v2.json");
        assertEquals(ads, new String(client.getBodyBytes(), "UTF-8"));
        client.get("https://banner.example/mk2/jsp/pointMember/banner");
        assertTrue(new String(client.getBodyBytes(), "UTF-8").contains("getMemberInfo"));
    }

    @Test
    public void createdUserGetsItsWelcomeCouponAndUsingItCounts() throws Exception {
        // Creates a user with targetPlatform 2 and pushPermissionFlag "1"; the returned ocpfUserId
        // must be present and is saved before any coupon call.
        MstAppUserData user = run(dispatcher.startCreate(app, MstAppUserData.class, "mstAppUsers",
                Map.of("mstAppUser", Map.of("targetPlatform", 2, "pushPermissionFlag", "1")), this::got));
        assertEquals("OK", status);
        assertNotNull(user.getUser().getOcpfUserId());
        PreferenceHelper.saveUserId(app, user.getUser().getOcpfUserId());

        // A create with an empty coupon map comes back with the welcome coupon, id 501, first in
        // the list.
        CouponUsersData created = run(dispatcher.startCreate(app, CouponUsersData.class, "couponUsers",
                Map.of("couponUser", Map.of("coupon", Map.of())), this::got));
        assertEquals("OK", status);
        CouponUserDetail welcome = created.getCouponUsers().get(0).getCouponUser();
        assertEquals(501, welcome.getCouponId());

        // The display select returns exactly one coupon user, the one just created.
        CouponUsersData shown = run(dispatcher.startQuery(app, CouponUsersData.class, "couponUsers?select=display", this::got));
        assertEquals(1, shown.getCouponUsers().size());
        assertEquals(welcome.getCouponUserId(), shown.getCouponUsers().get(0).getCouponUser().getCouponUserId());

        // Using the coupon (an update) changes what the next query returns.
        Map<String, Object> use = Map.of("couponUsers", List.of(Map.of("couponUser", Map.of("couponUserId", welcome.getCouponUserId()))));
        // The body wraps one couponUser, keyed by its id, in a couponUsers list; the answer is a
        // single record with usedCount 1.
        CouponUserData used = run(dispatcher.startSend(app, CouponUserData.class, "couponUsers", use, this::got));
        assertEquals("OK", status);
        assertEquals(1, (int) used.getCouponUser().getUsedCount());
        // Reads that record back by id, so the count of 1 is confirmed as stored and not only
        // echoed.
        CouponUserData again = run(dispatcher.startQuery(app, CouponUserData.class, "couponUsersCf/" + welcome.getCouponUserId(), this::got));
        assertEquals(1, (int) again.getCouponUser().getUsedCount());

        // The welcome coupon may be used once: the server refuses a second use.
        run(dispatcher.startSend(app, CouponUserData.class, "couponUsers", use, this::got));
        assertEquals(409, errorDetail().getCode());
    }

    @Test
    public void cancelledTaskCallsBackNothing() throws Exception {
        // The task is cancelled right after it starts; run still waits for FINISHED, and the null
        // status shows got was never called.
        QueryTask task = dispatcher.startQuery(app, MstAppMenusData.class, "mstAppMenus", this::got);
        task.cancelTask();
        run(task);
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertNull(status);
    }
}
