// Stand-in for the Alibaba Baichuan trade SDK (no registry serves it; the trade and login services
// cannot be had here): Taobao sign-in. Nobody is signed in:
// isLogin answers false, the session is empty and sign-in and sign-out fail.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin sInstance = new AlibcLogin();
    private final Session session = new Session();

    public static AlibcLogin getInstance() {
        return sInstance;
    }

    public boolean isLogin() {
        return false;
    }

    public Session getSession() {
        return session;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "not logged in");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onFailure(-1, "not logged in");
    }

    public static class Session {
        public String openId;
        public String nick;
    }
}
