package android.support.v7.recyclerview;

public final class R {

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165921;
        public static final int compat_button_inset_vertical_material = 2131165922;
        public static final int compat_button_padding_horizontal_material = 2131165923;
        public static final int compat_button_padding_vertical_material = 2131165924;
        public static final int compat_control_corner_material = 2131165925;
        public static final int fastscroll_default_thickness = 2131165966;
        public static final int fastscroll_margin = 2131165967;
        public static final int fastscroll_minimum_range = 2131165968;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165977;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165978;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165979;
        public static final int notification_action_icon_size = 2131165984;
        public static final int notification_action_text_size = 2131165985;
        public static final int notification_big_circle_margin = 2131165986;
        public static final int notification_content_margin_start = 2131165987;
        public static final int notification_large_icon_height = 2131165988;
        public static final int notification_large_icon_width = 2131165989;
        public static final int notification_main_column_padding_top = 2131165990;
        public static final int notification_media_narrow_margin = 2131165991;
        public static final int notification_right_icon_size = 2131165992;
        public static final int notification_right_side_padding_top = 2131165993;
        public static final int notification_small_icon_background_padding = 2131165994;
        public static final int notification_small_icon_size_as_large = 2131165995;
        public static final int notification_subtext_size = 2131165996;
        public static final int notification_top_pad = 2131165997;
        public static final int notification_top_pad_large_text = 2131165998;
    }

    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] CoordinatorLayout = {2130968766, 2130968908};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968769, 2130968770, 2130968771, 2130968815, 2130968824, 2130968825};
        public static final int[] FontFamily = {2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968731, 2130968739, 2130968740};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] RecyclerView = {16842948, 16842993, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968768, 2130968879, 2130968898, 2130968904};
    }

}
