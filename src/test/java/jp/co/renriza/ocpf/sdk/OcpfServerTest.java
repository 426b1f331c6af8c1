package jp.co.renriza.ocpf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.renriza.ocpf.sdk.data.ErrorDetail;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.task.QueryTask;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import stubs.StandInServerProcess;

/** The SDK's query, create and update calls, as the app makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OcpfServerTest {

    /** Result classes in the shape of the app's data classes (MstAppMenusData, CouponUsersData ...). */
    static class MenusData { List<MenuData> mstAppMenus; }
    static class MenuData { Detail mstAppMenu; }
    static class UserData { Detail mstAppUser; }
    static class CouponUsersData { List<CouponUserData> couponUsers = new ArrayList<>(); }
    static class CouponUserData { Detail couponUser; }
    static class Detail { long mstAppMenuId, couponUserId, couponId, usedCount; String menuName, ocpfUserId; }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskDispatcher dispatcher = new TaskDispatcher();
    private Object result, error;
    private String status;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServerProcess.start();
    }

    private void got(Object result, Object error, String status) {
        this.result = result;
        this.error = error;
        this.status = status;
    }

    /** Lets the task run on its background thread and its result reach the main looper. */
    private <T> T run(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        @SuppressWarnings("unchecked")
        T t = (T) result;
        return t;
    }

    private ErrorDetail errorDetail() {
        assertEquals("NG", status);
        return ((ErrorData) error).getError();
    }

    private Bundle settings() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void queryReturnsTheSeededRecords() throws Exception {
        MenusData menus = run(dispatcher.startQuery(app, MenusData.class, "mstAppMenus", this::got));
        assertEquals("OK", status);
        assertEquals(6, menus.mstAppMenus.size());
        assertEquals(1, menus.mstAppMenus.get(0).mstAppMenu.mstAppMenuId);
        assertEquals("Members", menus.mstAppMenus.get(0).mstAppMenu.menuName);

        // The seeded user's coupons on display: the one whose display period has ended is left out.
        PreferenceHelper.saveUserId(app, "1000");
        CouponUsersData shown = run(dispatcher.startQuery(app, CouponUsersData.class, "couponUsers?select=display", this::got));
        assertEquals(4, shown.couponUsers.size());
        assertEquals(9001, shown.couponUsers.get(0).couponUser.couponUserId);
    }

    @Test
    public void createdUserGetsItsWelcomeCouponAndUsingItCounts() throws Exception {
        UserData user = run(dispatcher.startCreate(app, UserData.class, "mstAppUsers",
                Map.of("mstAppUser", Map.of("targetPlatform", 2, "pushPermissionFlag", "1")), this::got));
        assertEquals("OK", status);
        assertNotNull(user.mstAppUser.ocpfUserId);
        PreferenceHelper.saveUserId(app, user.mstAppUser.ocpfUserId);

        CouponUsersData created = run(dispatcher.startCreate(app, CouponUsersData.class, "couponUsers",
                Map.of("couponUser", Map.of("coupon", Map.of())), this::got));
        assertEquals("OK", status);
        Detail welcome = created.couponUsers.get(0).couponUser;
        assertEquals(501, welcome.couponId);

        CouponUsersData shown = run(dispatcher.startQuery(app, CouponUsersData.class, "couponUsers?select=display", this::got));
        assertEquals(1, shown.couponUsers.size());
        assertEquals(welcome.couponUserId, shown.couponUsers.get(0).couponUser.couponUserId);

        // O3: using the coupon (an update) changes what the next query returns.
        Map<String, Object> use = Map.of("couponUsers", List.of(Map.of("couponUser", Map.of("couponUserId", welcome.couponUserId))));
        CouponUserData used = run(dispatcher.startSend(app, CouponUserData.class, "couponUsers", use, this::got));
        assertEquals("OK", status);
        assertEquals(1, used.couponUser.usedCount);
        CouponUserData again = run(dispatcher.startQuery(app, CouponUserData.class, "couponUsersCf/" + welcome.couponUserId, this::got));
        assertEquals(1, again.couponUser.usedCount);

        // The welcome coupon may be used once: the server refuses a second use.
        run(dispatcher.startSend(app, CouponUserData.class, "couponUsers", use, this::got));
        assertEquals(409, errorDetail().getCode());
    }

    @Test
    public void settingsThatDoNotMatchTheServerAreRefused() throws Exception {
        settings().putString("OCPF_AUTH_TOKEN", "another-token");
        run(dispatcher.startQuery(app, MenusData.class, "mstAppMenus", this::got));
        assertEquals(401, errorDetail().getCode());
        assertEquals("OCPF-401-02", errorDetail().getMsgId());

        settings().putString("OCPF_COMPANY_ID", "another-company");
        run(dispatcher.startQuery(app, MenusData.class, "mstAppMenus", this::got));
        assertEquals("OCPF-401-01", errorDetail().getMsgId());

        settings().remove("OCPF_AUTH_TOKEN");
        run(dispatcher.startQuery(app, MenusData.class, "mstAppMenus", this::got));
        assertEquals(500, errorDetail().getCode());
        assertEquals("SDK-00-08", errorDetail().getMsgId());
    }

    @Test
    public void cancelledTaskCallsBackNothing() throws Exception {
        QueryTask task = dispatcher.startQuery(app, MenusData.class, "mstAppMenus", this::got);
        task.cancelTask();
        run(task);
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertNull(status);
    }
}
