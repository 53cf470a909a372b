package com.ralreno.analytics;

public final class R {

    public static final class color {
        public static final int notification_action_color_filter = 2131099897;
        public static final int notification_icon_bg_color = 2131099898;
        public static final int notification_material_background_media_default_color = 2131099899;
        public static final int primary_text_default_material_dark = 2131099915;
        public static final int ripple_material_light = 2131099940;
        public static final int secondary_text_default_material_dark = 2131099942;
        public static final int secondary_text_default_material_light = 2131099943;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968797, 2130968805, 2130968806};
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
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231952;
        public static final int notification_bg = 2131231953;
        public static final int notification_bg_low = 2131231954;
        public static final int notification_bg_low_normal = 2131231955;
        public static final int notification_bg_low_pressed = 2131231956;
        public static final int notification_bg_normal = 2131231957;
        public static final int notification_bg_normal_pressed = 2131231958;
        public static final int notification_icon_background = 2131231959;
        public static final int notification_template_icon_bg = 2131231960;
        public static final int notification_template_icon_low_bg = 2131231961;
        public static final int notification_tile_bg = 2131231962;
        public static final int notify_panel_notification_icon_bg = 2131231963;
    }

    public static final class id {
        public static final int action0 = 2131296334;
        public static final int action_container = 2131296343;
        public static final int action_divider = 2131296345;
        public static final int action_image = 2131296346;
        public static final int action_text = 2131296355;
        public static final int actions = 2131296356;
        public static final int async = 2131296558;
        public static final int blocking = 2131296640;
        public static final int cancel_action = 2131296748;
        public static final int chronometer = 2131296808;
        public static final int end_padder = 2131297203;
        public static final int forever = 2131297355;
        public static final int icon = 2131297583;
        public static final int icon_group = 2131297585;
        public static final int info = 2131297783;
        public static final int italic = 2131297823;
        public static final int line1 = 2131297907;
        public static final int line3 = 2131297909;
        public static final int media_actions = 2131298104;
        public static final int normal = 2131298418;
        public static final int notification_background = 2131298423;
        public static final int notification_main_column = 2131298424;
        public static final int notification_main_column_container = 2131298425;
        public static final int right_icon = 2131298731;
        public static final int right_side = 2131298733;
        public static final int status_bar_latest_event_content = 2131299137;
        public static final int tag_transition_group = 2131299190;
        public static final int text = 2131299205;
        public static final int text2 = 2131299206;
        public static final int time = 2131299247;
        public static final int title = 2131299267;
        // The test screen's buttons; res/values/public.xml gives them these ids.
        public static final int reportException = 2131299600;
        public static final int reportError = 2131299601;
        public static final int reportEvent = 2131299602;
        public static final int upload = 2131299603;
        public static final int deviceinfo = 2131299604;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131691871;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755317;
        public static final int TextAppearance_Compat_Notification_Info = 2131755318;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755319;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755320;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755321;
        public static final int TextAppearance_Compat_Notification_Media = 2131755322;
        public static final int TextAppearance_Compat_Notification_Time = 2131755323;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755324;
        public static final int TextAppearance_Compat_Notification_Title = 2131755325;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755326;
        public static final int Widget_Compat_NotificationActionContainer = 2131755457;
        public static final int Widget_Compat_NotificationActionText = 2131755458;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165294;
        public static final int compat_button_inset_vertical_material = 2131165295;
        public static final int compat_button_padding_horizontal_material = 2131165296;
        public static final int compat_button_padding_vertical_material = 2131165297;
        public static final int compat_control_corner_material = 2131165298;
        public static final int notification_action_icon_size = 2131165552;
        public static final int notification_action_text_size = 2131165553;
        public static final int notification_big_circle_margin = 2131165554;
        public static final int notification_content_margin_start = 2131165555;
        public static final int notification_large_icon_height = 2131165556;
        public static final int notification_large_icon_width = 2131165557;
        public static final int notification_main_column_padding_top = 2131165558;
        public static final int notification_media_narrow_margin = 2131165559;
        public static final int notification_right_icon_size = 2131165560;
        public static final int notification_right_side_padding_top = 2131165561;
        public static final int notification_small_icon_background_padding = 2131165562;
        public static final int notification_small_icon_size_as_large = 2131165563;
        public static final int notification_subtext_size = 2131165564;
        public static final int notification_top_pad = 2131165565;
        public static final int notification_top_pad_large_text = 2131165566;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361805;
    }

    public static final class layout {
        // The test screen; res/values/public.xml gives it this id.
        public static final int a_test = 2131428096;
        public static final int notification_action = 2131427933;
        public static final int notification_action_tombstone = 2131427934;
        public static final int notification_media_action = 2131427935;
        public static final int notification_media_cancel_action = 2131427936;
        public static final int notification_template_big_media = 2131427937;
        public static final int notification_template_big_media_custom = 2131427938;
        public static final int notification_template_big_media_narrow = 2131427939;
        public static final int notification_template_big_media_narrow_custom = 2131427940;
        public static final int notification_template_custom_big = 2131427941;
        public static final int notification_template_icon_group = 2131427942;
        public static final int notification_template_lines_media = 2131427943;
        public static final int notification_template_media = 2131427944;
        public static final int notification_template_media_custom = 2131427945;
        public static final int notification_template_part_chronometer = 2131427946;
        public static final int notification_template_part_time = 2131427947;
    }

    public static final class attr {
        public static final int font = 2130968797;
        public static final int fontProviderAuthority = 2130968799;
        public static final int fontProviderCerts = 2130968800;
        public static final int fontProviderFetchStrategy = 2130968801;
        public static final int fontProviderFetchTimeout = 2130968802;
        public static final int fontProviderPackage = 2130968803;
        public static final int fontProviderQuery = 2130968804;
        public static final int fontStyle = 2130968805;
        public static final int fontWeight = 2130968806;
    }
}
