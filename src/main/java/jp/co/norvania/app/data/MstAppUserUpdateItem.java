/*
 * Carries only an app user's three permission flags, as strings. MstAppUserUpdateSendItem wraps
 * this in its mstAppUser field. Unlike MstAppUserDetail, the Bluetooth accessors here use the full
 * field name.
 */
package jp.co.norvania.app.data;

public class MstAppUserUpdateItem {
    private String gpsPermissionFlag;

    private String pushPermissionFlag;

    private String bluetoothPermissionFlag;

    public String getBluetoothPermissionFlag() {
        return bluetoothPermissionFlag;
    }

    public String getGpsPermissionFlag() {
        return gpsPermissionFlag;
    }

    public String getPushPermissionFlag() {
        return pushPermissionFlag;
    }

    public void setBluetoothPermissionFlag(String bluetoothPermissionFlag) {
        this.bluetoothPermissionFlag = bluetoothPermissionFlag;
    }

    public void setGpsPermissionFlag(String gpsPermissionFlag) {
        this.gpsPermissionFlag = gpsPermissionFlag;
    }

    public void setPushPermissionFlag(String pushPermissionFlag) {
        this.pushPermissionFlag = pushPermissionFlag;
    }
}
