package com.telvaren.xdj;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Asks WeChat to open a mini program; false when WeChat did not take the request.
     */
    public static boolean openMiniProgram(Context context, String userName, String path, int miniProgramType) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniProgramType;
        return api.sendReq(req);
    }
}
