package com.sybevo.polaris;

public final class R {
    public static final class anim {
        public static final int polaris__grow_fade_in_from_bottom = 2130968579;
        public static final int polaris__shrink_fade_out_to_bottom = 2130968580;
    }

    public static final class color {
        public static final int polaris__cluster_spot_high = 2131689519;
        public static final int polaris__cluster_spot_low = 2131689520;
        public static final int polaris__cluster_spot_medium = 2131689521;
        public static final int polaris__ics_orange = 2131689522;
        public static final int polaris__ics_red = 2131689523;
        public static final int polaris__ics_yellow = 2131689524;
        public static final int polaris__primary = 2131689525;
        public static final int polaris__secondary = 2131689526;
    }

    public static final class dimen {
        public static final int polaris__cluster_spot_size_high = 2131427384;
        public static final int polaris__cluster_spot_size_low = 2131427385;
        public static final int polaris__cluster_spot_size_medium = 2131427386;
        public static final int polaris__font_size_normal = 2131427387;
        public static final int polaris__font_size_small = 2131427388;
        public static final int polaris__font_size_tiny = 2131427389;
        public static final int polaris__spacing_large = 2131427390;
        public static final int polaris__spacing_normal = 2131427391;
        public static final int polaris__spacing_small = 2131427392;
    }

    public static final class drawable {
        public static final int map_traffic_normal = 2130837716;
        public static final int map_traffic_press = 2130837717;
        public static final int polaris__arrow_to_right = 2130837757;
        public static final int polaris__btn_map_overlay = 2130837758;
        public static final int polaris__btn_map_overlay_focused = 2130837759;
        public static final int polaris__btn_map_overlay_normal = 2130837760;
        public static final int polaris__btn_map_overlay_pressed = 2130837761;
        public static final int polaris__circle_gradient_high = 2130837762;
        public static final int polaris__circle_gradient_low = 2130837763;
        public static final int polaris__circle_gradient_medium = 2130837764;
        public static final int polaris__ic_map_locate = 2130837765;
        public static final int polaris__ic_map_locate1 = 2130837766;
        public static final int polaris__ic_map_locate_normal = 2130837767;
        public static final int polaris__ic_map_locate_press = 2130837768;
        public static final int polaris__ic_map_traffic = 2130837769;
        public static final int polaris__map_callout_bottom_anchor = 2130837770;
        public static final int polaris__map_callout_bottom_anchor_focused = 2130837771;
        public static final int polaris__map_callout_bottom_anchor_normal = 2130837772;
        public static final int polaris__map_callout_bottom_anchor_pressed = 2130837773;
        public static final int polaris__map_callout_left_cap = 2130837774;
        public static final int polaris__map_callout_left_cap_focused = 2130837775;
        public static final int polaris__map_callout_left_cap_normal = 2130837776;
        public static final int polaris__map_callout_left_cap_pressed = 2130837777;
        public static final int polaris__map_callout_right_cap = 2130837778;
        public static final int polaris__map_callout_right_cap_focused = 2130837779;
        public static final int polaris__map_callout_right_cap_normal = 2130837780;
        public static final int polaris__map_callout_right_cap_pressed = 2130837781;
    }

    public static final class id {
        public static final int polaris__callout = 2131755299;
        public static final int polaris__content = 2131755301;
        public static final int polaris__content_container = 2131755300;
        public static final int polaris__disclosure = 2131755304;
        public static final int polaris__subtitle = 2131755303;
        public static final int polaris__title = 2131755302;
    }

    public static final class interpolator {
        public static final int polaris__decelerate_cubic = 2131034112;
        public static final int polaris__decelerate_quint = 2131034113;
    }

    public static final class layout {
        public static final int polaris__map_callout_view_merge = 2130903159;
        public static final int polaris__user_tracking_button = 2130903160;
        public static final int polaris_traffic_button = 2130903161;
    }

    public static final class plurals {
        public static final int polaris__cluster_snippet = 2131361792;
    }

    public static final class string {
        public static final int polaris__cluster_title = 2131230870;
        public static final int polaris__locate_myself = 2131230871;
        public static final int polaris__unable_to_locate_you = 2131230872;
    }

    public static final class style {
        public static final int TextAppearance_Polaris = 2131624016;
        public static final int TextAppearance_Polaris_Cluster = 2131624017;
        public static final int TextAppearance_Polaris_Cluster_Pin = 2131624018;
        public static final int TextAppearance_Polaris_MapCallout = 2131624019;
        public static final int TextAppearance_Polaris_MapCallout_Subtitle = 2131624020;
        public static final int TextAppearance_Polaris_MapCallout_Title = 2131624021;
    }
}
