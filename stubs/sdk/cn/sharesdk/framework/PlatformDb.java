// Stand-in for the ShareSDK sign-in/share SDK: the account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {

    String platformName;
    String userId;
    String userName;
    String userIcon;

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
