/*
 * Wraps one MstAppUserUpdateItem in a field named mstAppUser, read and written through getUser and
 * setUser.
 */
package jp.co.norvania.app.data;

public class MstAppUserUpdateSendItem {
    private MstAppUserUpdateItem mstAppUser;

    public MstAppUserUpdateItem getUser() {
        return mstAppUser;
    }

    public void setUser(MstAppUserUpdateItem mstAppUserData) {
        this.mstAppUser = mstAppUserData;
    }
}
