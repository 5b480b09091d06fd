package com.dratetia.support.cloperationview;

public final class R {
    public static final class anim {
        public static final int cloperation_anim_in = 0x7f01001d;
        public static final int cloperation_anim_out = 0x7f01001e;
        public static final int cloperation_view_anim_in = 0x7f01001f;
    }

    public static final class attr {
        public static final int cloperationview_anim = 0x7f040072;
        public static final int cloperationview_anim_in = 0x7f040073;
        public static final int cloperationview_anim_out = 0x7f040074;
        public static final int cloperationview_default_width = 0x7f040075;
        public static final int cloperationview_icon_id = 0x7f040076;
        public static final int cloperationview_provider = 0x7f040077;
    }

    public static final class drawable {
        public static final int cloperation_checkbox = 0x7f080098;
        public static final int cloperation_checkbox_button = 0x7f080099;
        public static final int cloperation_checkbox_checked = 0x7f08009a;
        public static final int cloperation_disable_ad_bg = 0x7f08009b;
        public static final int cloperation_ic_cancel = 0x7f08009c;
        public static final int cloperation_ic_close = 0x7f08009d;
    }

    public static final class id {
        public static final int cloperation_disable_ad = 0x7f09008b;
        public static final int cloperation_disable_checkbox = 0x7f09008c;
        public static final int cloperation_disable_text = 0x7f09008d;
        public static final int ivAd = 0x7f09014f;
        public static final int ivBanner = 0x7f090150;
        public static final int ivCancel = 0x7f090151;
        public static final int ivClose = 0x7f090152;
    }

    public static final class layout {
        public static final int cloperation_ad_dialog = 0x7f0b0035;
        public static final int cloperation_banner = 0x7f0b0036;
    }

    public static final class style {
        public static final int cloperationview_operationDialog = 0x7f0f01a4;
    }

    public static final class styleable {
        public static final int ClOperationView_AdView_cloperationview_anim = 0;
        public static final int ClOperationView_AdView_cloperationview_anim_in = 1;
        public static final int ClOperationView_AdView_cloperationview_anim_out = 2;
        public static final int ClOperationView_AdView_cloperationview_default_width = 3;
        public static final int ClOperationView_AdView_cloperationview_icon_id = 4;
        public static final int ClOperationView_AdView_cloperationview_provider = 5;
        public static final int[] ClOperationView_AdView = {R.attr.cloperationview_anim, R.attr.cloperationview_anim_in, R.attr.cloperationview_anim_out, R.attr.cloperationview_default_width, R.attr.cloperationview_icon_id, R.attr.cloperationview_provider};
    }
}
