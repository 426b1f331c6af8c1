/*
 * Sends this device's user profile or permission flags to the "mstAppUsers" entity through
 * TaskDispatcher, relaying each result to the callback when one is set. sendUserData builds the
 * full user data from AppPrefs values plus a live Bluetooth check and sends it by create.
 * sendUserUpdate sends a smaller update carrying only the three permission flags. That update
 * reads the Bluetooth flag from prefs, so it carries the value last stored there, which
 * buildUserData refreshes.
 */
package jp.co.norvania.app.web;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.data.MstAppUserData;
import jp.co.norvania.app.data.MstAppUserDetail;
import jp.co.norvania.app.data.MstAppUserUpdateItem;
import jp.co.norvania.app.data.MstAppUserUpdateSendItem;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher.CreateListener;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher.SendListener;

public class UserSync {

    private Context context;
    private ResponseCallback callback;

    public UserSync(Context context, ResponseCallback callback) {
        this.context  = context;
        this.callback = callback;
    }

    private MstAppUserData buildUserData(Context context) {

        MstAppUserData data = new MstAppUserData();
        MstAppUserDetail detail = new MstAppUserDetail();
        String pushCode           = AppPrefs.getPopinfoId(context);
        // Booleans become "1" for true and "0" for false, as in all three permission flags.
        String isPushPermission   = AppPrefs.isPushEnabled(context)?"1":"0";
        String isGpsPermission    = AppPrefs.isLocationEnabled(context)?"1":"0";

        // getDefaultAdapter returns null on a device without Bluetooth; the stored preference then
        // stays as it was, and the flag below uses that stored value.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetooth = false;
        if (btAdapter != null) {
            bluetooth = btAdapter.isEnabled();
            AppPrefs.setBtEnabled(context, bluetooth);
        }
        // Read from prefs, so the flag reflects the live state just stored when an adapter exists,
        // and the previously stored value otherwise.
        String isBluetoothPermission = AppPrefs.isBtEnabled(context)?"1":"0";
        int gender                = AppPrefs.getSegmentGender(context);
        int age                   = AppPrefs.getSegmentAge(context);
        int area                  = AppPrefs.getSegmentArea(context);
        int birth                 = AppPrefs.getSegmentBirthMonth(context);

        detail.setTargetPlatform(2);
        detail.setPushCode(pushCode);
        detail.setPushPermissionFlag(isPushPermission);
        detail.setGpsPermissionFlag(isGpsPermission);
        detail.setBtPermissionFlag(isBluetoothPermission);
        detail.setGender(gender);
        detail.setAge(age);
        detail.setArea(area);
        detail.setBirthMonth(birth);

        data.setUser(detail);

        return data;
    }

    private MstAppUserUpdateSendItem buildUpdateData(Context context) {

        MstAppUserUpdateSendItem send = new MstAppUserUpdateSendItem();
        MstAppUserUpdateItem update = new MstAppUserUpdateItem();

        String isPushPermission   = AppPrefs.isPushEnabled(context)?"1":"0";
        String isGpsPermission    = AppPrefs.isLocationEnabled(context)?"1":"0";
        // No live Bluetooth check here: the flag is the value last stored in prefs, which
        // buildUserData refreshes when an adapter exists.
        String isBlePermission    = AppPrefs.isBtEnabled(context)?"1":"0";

        update.setPushPermissionFlag(isPushPermission);
        update.setGpsPermissionFlag(isGpsPermission);
        update.setBluetoothPermissionFlag(isBlePermission);

        send.setUser(update);

        return send;
    }

    public void sendUserData() {

        // The data is built at call time, so prefs changed before the call are included.
        MstAppUserData data = buildUserData(context);

        TaskDispatcher dispatcher = new TaskDispatcher();
        dispatcher.startCreate(context,
                MstAppUserData.class,
                "mstAppUsers",
                data,
                new CreateListener() {
                    @Override
                    public void onCreateResult(Object entity, Object response, String error) {
                        // The result is dropped when no callback was given; the listener's
                        // arguments are passed on in their own order.
                        if (callback != null) {
                            callback.onResponse(entity, response, error);
                        }
                    }});
    }

    public void sendUserUpdate() {

        MstAppUserUpdateSendItem data = buildUpdateData(context);

        TaskDispatcher dispatcher = new TaskDispatcher();
        dispatcher.startSend(context,
                MstAppUserUpdateSendItem.class,
                "mstAppUsers",
                data,
                new SendListener() {
                    @Override
                    public void onSendResult(Object entity, Object response, String error) {
                        if (callback != null) {
                            callback.onResponse(entity, response, error);
                        }
                    }});
    }
}
