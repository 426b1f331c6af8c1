/*
 * Holds an app user's profile values as ints, and the push code, permission flags and OCPF user id
 * as strings. It has no logic: every getter returns its field unchanged and every setter stores
 * its argument.
 */
package jp.co.norvania.app.data;

public class MstAppUserDetail {
    /**
     * The int fields read as 0 until set, so 0 cannot be told apart from a missing value.
     */
    private int age;

    private int area;

    private int gender;

    private int birthMonth;

    private int targetPlatform;

    private String pushCode;

    /**
     * The permission flags are strings here, while MstUserDetail stores the same kind of flags as
     * single chars.
     */
    private String gpsPermissionFlag;

    private String pushPermissionFlag;

    /**
     * Read and written through getBtPermissionFlag and setBtPermissionFlag, not through accessors
     * named after the field.
     */
    private String bluetoothPermissionFlag;

    private String ocpfUserId;

    public int getAge() {
        return age;
    }

    public int getArea() {
        return area;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public String getBtPermissionFlag() {
        return bluetoothPermissionFlag;
    }

    public int getGender() {
        return gender;
    }

    public String getGpsPermissionFlag() {
        return gpsPermissionFlag;
    }

    public String getOcpfUserId() {
        return ocpfUserId;
    }

    public String getPushCode() {
        return pushCode;
    }

    public String getPushPermissionFlag() {
        return pushPermissionFlag;
    }

    public int getTargetPlatform() {
        return targetPlatform;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBtPermissionFlag(String bluetoothPermissionFlag) {
        this.bluetoothPermissionFlag = bluetoothPermissionFlag;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGpsPermissionFlag(String gpsPermissionFlag) {
        this.gpsPermissionFlag = gpsPermissionFlag;
    }

    public void setOcpfUserId(String ocpfUserId) {
        this.ocpfUserId = ocpfUserId;
    }

    public void setPushCode(String pushCode) {
        this.pushCode = pushCode;
    }

    public void setPushPermissionFlag(String pushPermissionFlag) {
        this.pushPermissionFlag = pushPermissionFlag;
    }

    public void setTargetPlatform(int targetPlatform) {
        this.targetPlatform = targetPlatform;
    }
}
