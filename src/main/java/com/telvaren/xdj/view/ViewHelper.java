/*
 * Chooses the bottom image of the launch screen from the app channel. Four known channel names map
 * to their own drawables, and any other value, including null, gets the default.
 */
package com.telvaren.xdj.view;

import android.content.Context;

import com.telvaren.xdj.R;
import com.telvaren.xdj.commons.util.CommonUtils;

/**
 * View辅助类
 *
 */

public class ViewHelper {

    /**
     * 获取启动页底部图片资源
     *
     * @param context 上下文
     * @return 图片资源id
     */
    public static int getLaunchBottomImage(Context context) {
        int res;
        String channel = CommonUtils.getAppChannel(context);
        // Putting the constant first means a null channel does not throw and falls through to the
        // default branch.
        if ("x360".equals(channel)) {
            res = R.drawable.launch_bottom_360;
        } else if ("yingyongbao".equals(channel)) {
            res = R.drawable.launch_bottom_yingyongbao2;
        } else if ("sougou".equals(channel)) {
            res = R.drawable.launch_bottom_sougou;
        } else if ("pp".equals(channel)) {
            res = R.drawable.launch_bottom_pp;
        } else {
            res = R.drawable.launch_bottom_default;
        }
        return res;
    }
}
