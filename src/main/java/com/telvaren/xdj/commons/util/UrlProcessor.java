/*
 * Decides whether a url must be opened outside a plain web view, and opens it if so.
 * processSpecialUrl normalizes the url, then offers it first to openUrlForAli for Taobao-family
 * links and next to openUrlForJd for JD links. Failing both, it starts an ACTION_VIEW intent for
 * custom schemes. True means the url was handled; false leaves ordinary http(s) loading to the
 * caller. The static taoke fields supply promotion parameters to the Alibc trade SDK calls. The
 * Ali path opens from MyActivityManager's current activity, while the JD path uses the caller's
 * context.
 */
package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.baidu.mobstat.StatService;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.telvaren.xdj.commons.view.MyActivityManager;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class UrlProcessor {

    /**
     * These public, non-final promotion values are read on every openUrlForAli call: for the
     * default adzone and pid, the appkey extra param, and the pid rewritten into urls.
     */
    public static String taokeAppkey = "YOUR_TAOKE_APPKEY";
    public static String taokeAdzoneId = "YOUR_ADZONE_ID";
    public static String taokePid = "YOUR_TAOKE_PID";

    /**
     * Passed to every Kepler open call; its status callback is empty, so open status is not acted
     * on here.
     */
    static OpenAppAction mOpenAppAction = new OpenAppAction() {
        public void onStatus(int status) {
        }
    };

    /**
     * Same as the three-argument form with no urlParams, so no front-end pid or userTrackId is
     * applied.
     */
    public static boolean processSpecialUrl(Context context, String url) {
        return processSpecialUrl(context, url, null);
    }

    //统一处理不能直接打开的url,先交给淘宝、京东SDK,再处理特殊scheme
    public static boolean processSpecialUrl(Context context, String url, Map<String, Object> urlParams) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Protocol-relative urls get https so the SDK and scheme checks below see a scheme.
        if (url.startsWith("//")) {
            url = "https:" + url;
        }
        // 阿里百川SDK
        if (openUrlForAli(url, urlParams)) {
            return true;
        }
        // 京东SDK
        if (openUrlForJd(url, urlParams, context)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        // A url without a scheme, such as a relative path, goes to the generic branch below.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase().trim();

        if (scheme.equals("bq-custom")) {
            // The wrapped target is opened below like any other scheme, so a target that no app
            // handles gives false instead of an uncaught exception.
            uri = Uri.parse(url.substring(12));//bq-custom:// length is 12
        } else if (scheme.equals("bq-nothing")) {
            // bq-nothing urls count as handled without opening anything, so the caller loads
            // nothing further.
            return true;
        } else if (scheme.equals("http") || scheme.equals("https")) {
            //普通h5
            return false;
        }
        //处理特殊scheme
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only when the url is not an Alibaba-family link. Once a url matches, it is
     * always handed to the Alibc trade SDK and true is returned, whatever the SDK outcome.
     */
    private static boolean openUrlForAli(String url, Map<String, Object> urlParams) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // A web url qualifies only if the part before its query names one of the listed hosts, so
        // a host that appears only inside a query parameter does not match. A url whose Uri has no
        // scheme at all is null here, fails this test and is rejected by the else branch. Other
        // urls qualify only with a taobao, tmall or tbopen scheme.
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("", scheme)) {
            String urlPure = url;
            if (url.indexOf("?") > 0) {
                urlPure = url.substring(0, url.indexOf("?"));
            }
            if (!(urlPure.contains(".taobao.com") || urlPure.contains(".tmall.com") || urlPure.contains(".tmall.hk")
                    || urlPure.contains(".95095.com") || urlPure.contains("s.click.ele.me") || urlPure.contains(".alitrip.com"))) {
                return false;
            }
        } else if (!(TextUtils.equals("taobao", scheme) || TextUtils.equals("tmall", scheme) || TextUtils.equals("tbopen", scheme))) {
            return false;
        }
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");//回跳协议
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);// 设置H5降级时机，此处为未安装淘宝客户端
        // The taoke params stay empty for the coupon and merged links matched below, so those open
        // without a pid, adzone or appkey extra.
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        if (url.contains("shop.m.taobao.com/shop/coupon.htm")
                || url.contains("market.m.taobao.com/apps/aliyx/coupon/detail.html")
                || url.contains("taoquan.taobao.com/coupon") // 如果是优惠券，不加pid
                || url.contains("g.click.taobao.com") // 合并二合一链接，不加pid
                ) {
        } else {
            // The default adzone and pid are overridden in order: first by an alipid found in the
            // url, then by a pid from urlParams. When both exist, the front-end pid wins.
            taokeParams.setAdzoneid(taokeAdzoneId); //默认推广位
            taokeParams.setPid(taokePid);//注意这里可能和urlParams来的pid不一致
            //检测url中的alipid=mm_
            if (url.contains("alipid=mm_")) {
                // Example: for ...?id=1&alipid=mm_12_34_56&x=2, group 1 is "alipid=mm_12_34_56&".
                // The param and its & are removed from the url, pid becomes mm_12_34_56, and the
                // adzone becomes 56, the text after the last underscore.
                Pattern p = Pattern.compile("(alipid=mm_([0-9_]*&?))");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    String alipidParam = m.group(1);
                    if (m.group(1).endsWith("&")) {
                        url = url.replaceAll(alipidParam, "");
                        alipidParam = alipidParam.replace("&", "");
                    } else {
                        url = url.replaceAll("&" + alipidParam, "");
                    }
                    String pid = alipidParam.substring(7);
                    taokeParams.setAdzoneid(alipidParam.substring(alipidParam.lastIndexOf("_") + 1));
                    taokeParams.setPid(pid);
                }
            }
            String pid = null;
            //检测来自前端传来的pid
            if (urlParams != null && urlParams.size() > 0 && urlParams.get("pid") != null && (pid = "" + urlParams.get("pid")) != null && !"".equals(pid.trim())) {
                taokeParams.setAdzoneid(pid.substring(pid.lastIndexOf("_") + 1));
                taokeParams.setPid(pid);
            }
            //添加淘宝联盟KEY
            Map<String, String> extraParam = new HashMap<>();
            extraParam.put("taokeAppkey", taokeAppkey);
            // The shop branch below adds sellerId to this same map.
            taokeParams.extraParams = extraParam;
            //把url里的pid替换为自己的pid
            url = url.replaceAll("pid=mm_[0-9_]+", "pid=" + taokePid);
            //uland链接如果没有pid，加上自己的pid
            if (url.contains("//uland.taobao.com/") && !url.contains("pid=mm_")) {
                url += ("&pid=" + taokePid);
            }
        }
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", "example_isv");
        // These track params go with every open, including a test entry stamped with the local
        // time of the call.
        trackParams.put("test", "测试" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()));

        // 判断是否淘宝、天猫的详情页、店铺页
        String detail = "detail";
        String shop = "shop";
        String bcType = null;
        AlibcBasePage page = null;
        if (url.matches("^http(s)?://detail(\\.m)?\\.tmall\\.(com|hk|hk/hk)/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$")) {
            Matcher matcher = Pattern.compile("^http(s)?://detail(\\.m)?\\.tmall\\.(com|hk|hk/hk)/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$").matcher(url);
            if (matcher.find()) {
                String itemId = matcher.group(6);
                bcType = detail;
                page = new AlibcDetailPage(itemId);
            }
        }
        // Tried only when the Tmall detail pattern produced no page. It covers item.taobao.com and
        // item.tmall.com, with or without .m.
        if (page == null && url.matches("^http(s)?://item(\\.m)?\\.(tmall|taobao)\\.com/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$")) {
            Matcher matcher = Pattern.compile("^http(s)?://item(\\.m)?\\.(tmall|taobao)\\.com/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$").matcher(url);
            if (matcher.find()) {
                String itemId = matcher.group(6);
                bcType = detail;
                page = new AlibcDetailPage(itemId);
            }
        }
        if (page == null) {
            // For this exact prefix the query is parsed by hand. Pairs without = are ignored, and
            // the limit-2 split keeps any = inside a value. Both sellerId and shopId must be
            // non-empty to build a shop page; otherwise the url falls through to openByUrl.
            if (url.startsWith("https://www.tmall.com/shop-for-bq/?")) {
                String sellerId = null;
                String shopId = null;
                String[] parts = url.split("\\?", 2);
                if (parts.length == 2) {
                    String[] pps = parts[1].split("\\&");
                    for (String pp : pps) {
                        String[] p = pp.split("=", 2);
                        if (p.length == 2) {
                            if ("sellerId".equals(p[0])) {
                                sellerId = p[1];
                            } else if ("shopId".equals(p[0])) {
                                shopId = p[1];
                            } else if ("url".equals(p[0])) {
                                try {
                                    URLDecoder.decode(p[1], "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                if (!mtopsdk.common.util.StringUtils.isEmpty(sellerId) && !mtopsdk.common.util.StringUtils.isEmpty(shopId)) {
                    taokeParams.extraParams.put("sellerId", sellerId);
                    bcType = shop;
                    page = new AlibcShopPage(shopId);
                }
            }
        }
        // A matched page opens by biz code with the detail or shop type, and every other url opens
        // by url. Both callbacks report to StatService: success with the result type (cart, pay or
        // "-") and failure with the error code.
        if (page != null) {
            AlibcTrade.openByBizCode(MyActivityManager.getCurrentActivity(), page, null, null, null, bcType, showParams, taokeParams, trackParams, new AlibcTradeCallback() {
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    // 交易成功回调对象
                    String result = "-";
                    if (tradeResult.resultType == AlibcResultType.TYPECART) {
                        result = "加购物车";
                    } else if (tradeResult.resultType == AlibcResultType.TYPEPAY) {
                        result = "支付";
                    }
                    StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-success", result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-failed", "" + code);
                }
            });
        } else {
            AlibcTrade.openByUrl(MyActivityManager.getCurrentActivity(), "", url, null, null, null, showParams, taokeParams, trackParams, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    // 交易成功回调对象
                    String result = "-";
                    if (tradeResult.resultType == AlibcResultType.TYPECART) {
                        result = "加购物车";
                    } else if (tradeResult.resultType == AlibcResultType.TYPEPAY) {
                        result = "支付";
                    }
                    StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-success", result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-failed", "" + code);
                }
            });
        }
        // True is returned as soon as the SDK call is made; the outcome only reaches the
        // callbacks.
        return true;
    }

    // 打开京东连接
    private static boolean openUrlForJd(String url, Map<String, Object> urlParams, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("", scheme)) {
            String urlPure = url;
            if (url.indexOf("?") > 0) {
                urlPure = url.substring(0, url.indexOf("?"));
            }
            if (!(urlPure.contains(".jd.com") || urlPure.contains(".jd.hk"))) {
                return false;
            }
        } else if (!TextUtils.equals("openapp.jdmobile", scheme)) {
            return false;
        }
        // When userTrackId is given it is appended to the customer info, e.g. xdj|android|item|42
        // for id 42.
        String userTrackId = (urlParams != null && urlParams.get("userTrackId") != null) ? "" + urlParams.get("userTrackId") : null;
        KeplerAttachParameter keplerAttachParameter;
        if (url.matches("^http(s)?://(item\\.jd\\.com|item\\.jd\\.hk|item\\.m\\.jd\\.com|mitem\\.jd\\.hk)/(product/)?([0-9]+)\\.htm(l)(\\?.*)?$")) {
            Matcher itemIdMatcher = Pattern.compile("^http(s)?://(item\\.jd\\.com|item\\.jd\\.hk|item\\.m\\.jd\\.com|mitem\\.jd\\.hk)/(product/)?([0-9]+)\\.htm(l)(\\?.*)?$").matcher(url);
            String itemId = null;
            if (itemIdMatcher.find()) {
                itemId = itemIdMatcher.group(4);
                try {
                    keplerAttachParameter = new KeplerAttachParameter();
                    keplerAttachParameter.setCustomerInfo("xdj|android|item" + (userTrackId != null ? "|" + userTrackId : ""));
                    KeplerApiManager.getWebViewService().openItemDetailsPage(itemId, keplerAttachParameter, context, mOpenAppAction, 15000);
                    return true;
                } catch (KeplerBufferOverflowException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for non-product JD urls and whenever the detail open threw; the customer info
        // then ends in "url" instead of "item".
        try {
            keplerAttachParameter = new KeplerAttachParameter();
            keplerAttachParameter.setCustomerInfo("xdj|android|url" + (userTrackId != null ? "|" + userTrackId : ""));
            KeplerApiManager.getWebViewService().openJDUrlPage(url, keplerAttachParameter, context, mOpenAppAction, 15000);
            return true;
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
