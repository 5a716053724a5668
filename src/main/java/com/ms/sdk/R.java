package com.ms.sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int ad_bg_color_green = 2131099674;
        public static final int ad_inner_color_gray_dark = 2131099675;
        public static final int ad_inner_color_gray_light = 2131099676;
        public static final int ad_inner_color_line = 2131099677;
        public static final int debug_color_gray = 2131099788;
        public static final int debug_color_green = 2131099789;
        public static final int debug_text_color_blue = 2131099790;
        public static final int debug_text_color_dark = 2131099791;
        public static final int debug_text_color_gray = 2131099792;
        public static final int debug_text_color_light = 2131099793;
        public static final int debug_text_color_white = 2131099794;

        private color() {
        }
    }

    public static final class style {
        public static final int Theme_NendAd_Interstitial = 2131952127;
        public static final int UpAlertDialogStyle = 2131952149;
        public static final int UpDialogStyle = 2131952150;

        private style() {
        }
    }
}
