package com.telvaren.xdj.umeng;

public final class R {
    public static final class color {
        public static final int color_primary = 0x7f050046;
        public static final int color_primary_dark = 0x7f050047;

        private color() {}
    }
    public static final class drawable {
        public static final int retry_btn_default = 0x7f0700ff;
        public static final int retry_btn_press = 0x7f070100;
        public static final int retry_btn_selector = 0x7f070101;
        public static final int umeng_socialize_back_icon = 0x7f07012e;
        public static final int umeng_socialize_btn_bg = 0x7f07012f;
        public static final int umeng_socialize_copy = 0x7f070130;
        public static final int umeng_socialize_copyurl = 0x7f070131;
        public static final int umeng_socialize_delete = 0x7f070132;
        public static final int umeng_socialize_edit_bg = 0x7f070133;
        public static final int umeng_socialize_fav = 0x7f070134;
        public static final int umeng_socialize_menu_default = 0x7f070135;
        public static final int umeng_socialize_more = 0x7f070136;
        public static final int umeng_socialize_qq = 0x7f070137;
        public static final int umeng_socialize_qzone = 0x7f070138;
        public static final int umeng_socialize_share_music = 0x7f070139;
        public static final int umeng_socialize_share_video = 0x7f07013a;
        public static final int umeng_socialize_share_web = 0x7f07013b;
        public static final int umeng_socialize_sina = 0x7f07013c;
        public static final int umeng_socialize_wechat = 0x7f07013d;
        public static final int umeng_socialize_wxcircle = 0x7f07013e;
        public static final int weibosdk_common_shadow_top = 0x7f07015f;
        public static final int weibosdk_empty_failed = 0x7f070160;

        private drawable() {}
    }
    public static final class id {
        public static final int progress_bar_parent = 0x7f080171;
        public static final int root = 0x7f080185;
        public static final int socialize_image_view = 0x7f0801b8;
        public static final int socialize_text_view = 0x7f0801b9;
        public static final int umeng_back = 0x7f08021e;
        public static final int umeng_del = 0x7f08021f;
        public static final int umeng_image_edge = 0x7f080220;
        public static final int umeng_share_btn = 0x7f080221;
        public static final int umeng_share_icon = 0x7f080222;
        public static final int umeng_socialize_follow = 0x7f080223;
        public static final int umeng_socialize_follow_check = 0x7f080224;
        public static final int umeng_socialize_share_bottom_area = 0x7f080225;
        public static final int umeng_socialize_share_edittext = 0x7f080226;
        public static final int umeng_socialize_share_titlebar = 0x7f080227;
        public static final int umeng_socialize_share_word_num = 0x7f080228;
        public static final int umeng_socialize_titlebar = 0x7f080229;
        public static final int umeng_title = 0x7f08022a;
        public static final int umeng_web_title = 0x7f08022b;
        public static final int webView = 0x7f080240;

        private id() {}
    }
    public static final class layout {
        public static final int socialize_share_menu_item = 0x7f0b0081;
        public static final int umeng_socialize_oauth_dialog = 0x7f0b008c;
        public static final int umeng_socialize_share = 0x7f0b008d;

        private layout() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0f005a;
        public static final int umeng_socialize_sharetodouban = 0x7f0f0128;
        public static final int umeng_socialize_sharetolinkin = 0x7f0f0129;
        public static final int umeng_socialize_sharetorenren = 0x7f0f012a;
        public static final int umeng_socialize_sharetosina = 0x7f0f012b;
        public static final int umeng_socialize_sharetotencent = 0x7f0f012c;
        public static final int umeng_socialize_sharetotwitter = 0x7f0f012d;

        private string() {}
    }
    public static final class style {
        public static final int Theme_UMDefault = 0x7f10018a;
        public static final int umeng_socialize_popup_dialog = 0x7f100230;

        private style() {}
    }
    public static final class xml {
        public static final int filepaths = 0x7f120003;

        private xml() {}
    }

    private R() {}
}
