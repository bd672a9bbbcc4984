package uk.co.senab.photoview;

public final class R {

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = new int[] { R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery };
        public static final int[] FontFamilyFont = new int[] { R.attr.font, R.attr.fontStyle, R.attr.fontWeight };
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689732;
        public static final int TextAppearance_Compat_Notification_Info = 2131689733;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689734;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689735;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689736;
        public static final int TextAppearance_Compat_Notification_Media = 2131689737;
        public static final int TextAppearance_Compat_Notification_Time = 2131689738;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689739;
        public static final int TextAppearance_Compat_Notification_Title = 2131689740;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689741;
        public static final int Widget_Compat_NotificationActionContainer = 2131689858;
        public static final int Widget_Compat_NotificationActionText = 2131689859;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624003;
    }

    public static final class layout {
        public static final int notification_action = 2131427435;
        public static final int notification_action_tombstone = 2131427436;
        public static final int notification_media_action = 2131427437;
        public static final int notification_media_cancel_action = 2131427438;
        public static final int notification_template_big_media = 2131427439;
        public static final int notification_template_big_media_custom = 2131427440;
        public static final int notification_template_big_media_narrow = 2131427441;
        public static final int notification_template_big_media_narrow_custom = 2131427442;
        public static final int notification_template_custom_big = 2131427443;
        public static final int notification_template_icon_group = 2131427444;
        public static final int notification_template_lines_media = 2131427445;
        public static final int notification_template_media = 2131427446;
        public static final int notification_template_media_custom = 2131427447;
        public static final int notification_template_part_chronometer = 2131427448;
        public static final int notification_template_part_time = 2131427449;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class id {
        public static final int action0 = 2131296283;
        public static final int action_container = 2131296291;
        public static final int action_divider = 2131296293;
        public static final int action_image = 2131296294;
        public static final int action_text = 2131296300;
        public static final int actions = 2131296301;
        public static final int async = 2131296346;
        public static final int blocking = 2131296357;
        public static final int cancel_action = 2131296370;
        public static final int chronometer = 2131296390;
        public static final int end_padder = 2131296430;
        public static final int forever = 2131296447;
        public static final int icon = 2131296471;
        public static final int icon_group = 2131296472;
        public static final int info = 2131296480;
        public static final int italic = 2131296482;
        public static final int line1 = 2131296492;
        public static final int line3 = 2131296494;
        public static final int media_actions = 2131296541;
        public static final int normal = 2131296567;
        public static final int notification_background = 2131296568;
        public static final int notification_main_column = 2131296569;
        public static final int notification_main_column_container = 2131296570;
        public static final int right_icon = 2131296619;
        public static final int right_side = 2131296621;
        public static final int status_bar_latest_event_content = 2131296684;
        public static final int text = 2131296696;
        public static final int text2 = 2131296697;
        public static final int time = 2131296703;
        public static final int title = 2131296705;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230854;
        public static final int notification_bg = 2131230855;
        public static final int notification_bg_low = 2131230856;
        public static final int notification_bg_low_normal = 2131230857;
        public static final int notification_bg_low_pressed = 2131230858;
        public static final int notification_bg_normal = 2131230859;
        public static final int notification_bg_normal_pressed = 2131230860;
        public static final int notification_icon_background = 2131230861;
        public static final int notification_template_icon_bg = 2131230862;
        public static final int notification_template_icon_low_bg = 2131230863;
        public static final int notification_tile_bg = 2131230864;
        public static final int notify_panel_notification_icon_bg = 2131230865;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165261;
        public static final int compat_button_inset_vertical_material = 2131165262;
        public static final int compat_button_padding_horizontal_material = 2131165263;
        public static final int compat_button_padding_vertical_material = 2131165264;
        public static final int compat_control_corner_material = 2131165265;
        public static final int notification_action_icon_size = 2131165335;
        public static final int notification_action_text_size = 2131165336;
        public static final int notification_big_circle_margin = 2131165337;
        public static final int notification_content_margin_start = 2131165338;
        public static final int notification_large_icon_height = 2131165339;
        public static final int notification_large_icon_width = 2131165340;
        public static final int notification_main_column_padding_top = 2131165341;
        public static final int notification_media_narrow_margin = 2131165342;
        public static final int notification_right_icon_size = 2131165343;
        public static final int notification_right_side_padding_top = 2131165344;
        public static final int notification_small_icon_background_padding = 2131165345;
        public static final int notification_small_icon_size_as_large = 2131165346;
        public static final int notification_subtext_size = 2131165347;
        public static final int notification_top_pad = 2131165348;
        public static final int notification_top_pad_large_text = 2131165349;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099743;
        public static final int notification_icon_bg_color = 2131099744;
        public static final int notification_material_background_media_default_color = 2131099745;
        public static final int primary_text_default_material_dark = 2131099759;
        public static final int ripple_material_light = 2131099765;
        public static final int secondary_text_default_material_dark = 2131099766;
        public static final int secondary_text_default_material_light = 2131099767;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130968733;
        public static final int fontProviderAuthority = 2130968736;
        public static final int fontProviderCerts = 2130968737;
        public static final int fontProviderFetchStrategy = 2130968738;
        public static final int fontProviderFetchTimeout = 2130968739;
        public static final int fontProviderPackage = 2130968740;
        public static final int fontProviderQuery = 2130968741;
        public static final int fontStyle = 2130968742;
        public static final int fontWeight = 2130968743;
    }
}
