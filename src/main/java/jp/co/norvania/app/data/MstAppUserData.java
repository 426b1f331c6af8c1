/*
 * Wraps one MstAppUserDetail. Its accessors are named getUser and setUser, while the field is
 * named mstAppUser.
 */
package jp.co.norvania.app.data;

public class MstAppUserData {
    private MstAppUserDetail mstAppUser;

    public MstAppUserDetail getUser() {
        return mstAppUser;
    }

    public void setUser(MstAppUserDetail mstAppUser) {
        this.mstAppUser = mstAppUser;
    }
}
