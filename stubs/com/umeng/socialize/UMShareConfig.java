// Stand-in for the Umeng share and sign-in SDK (no registry serves it; the sign-in services cannot
// be had here): share options.
package com.umeng.socialize;

public class UMShareConfig {
    public boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
