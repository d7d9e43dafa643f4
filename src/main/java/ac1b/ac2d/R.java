package ac1b.ac2d;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}

        public static final int coordinatorLayoutStyle = 0x7f010000;
        public static final int font = 0x7f010001;
        public static final int fontProviderAuthority = 0x7f010002;
        public static final int fontProviderCerts = 0x7f010003;
        public static final int fontProviderFetchStrategy = 0x7f010004;
        public static final int fontProviderFetchTimeout = 0x7f010005;
        public static final int fontProviderPackage = 0x7f010006;
        public static final int fontProviderQuery = 0x7f010007;
        public static final int fontStyle = 0x7f010008;
        public static final int fontWeight = 0x7f010009;
        public static final int keylines = 0x7f01000a;
        public static final int layout_anchor = 0x7f01000b;
        public static final int layout_anchorGravity = 0x7f01000c;
        public static final int layout_behavior = 0x7f01000d;
        public static final int layout_dodgeInsetEdges = 0x7f01000e;
        public static final int layout_insetEdge = 0x7f01000f;
        public static final int layout_keyline = 0x7f010010;
        public static final int statusBarBackground = 0x7f010011;
    }
    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f020000;
    }
    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f030000;
        public static final int notification_icon_bg_color = 0x7f030001;
        public static final int notification_material_background_media_default_color = 0x7f030002;
        public static final int primary_text_default_material_dark = 0x7f030003;
        public static final int ripple_material_light = 0x7f030004;
        public static final int secondary_text_default_material_dark = 0x7f030005;
        public static final int secondary_text_default_material_light = 0x7f030006;
    }
    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f040000;
        public static final int compat_button_inset_vertical_material = 0x7f040001;
        public static final int compat_button_padding_horizontal_material = 0x7f040002;
        public static final int compat_button_padding_vertical_material = 0x7f040003;
        public static final int compat_control_corner_material = 0x7f040004;
        public static final int notification_action_icon_size = 0x7f040005;
        public static final int notification_action_text_size = 0x7f040006;
        public static final int notification_big_circle_margin = 0x7f040007;
        public static final int notification_content_margin_start = 0x7f040008;
        public static final int notification_large_icon_height = 0x7f040009;
        public static final int notification_large_icon_width = 0x7f04000a;
        public static final int notification_main_column_padding_top = 0x7f04000b;
        public static final int notification_media_narrow_margin = 0x7f04000c;
        public static final int notification_right_icon_size = 0x7f04000d;
        public static final int notification_right_side_padding_top = 0x7f04000e;
        public static final int notification_small_icon_background_padding = 0x7f04000f;
        public static final int notification_small_icon_size_as_large = 0x7f040010;
        public static final int notification_subtext_size = 0x7f040011;
        public static final int notification_top_pad = 0x7f040012;
        public static final int notification_top_pad_large_text = 0x7f040013;
    }
    public static final class drawable {
        private drawable() {}

        public static final int icon = 0x7f050000;
        public static final int notification_action_background = 0x7f050001;
        public static final int notification_bg = 0x7f050002;
        public static final int notification_bg_low = 0x7f050003;
        public static final int notification_bg_low_normal = 0x7f050004;
        public static final int notification_bg_low_pressed = 0x7f050005;
        public static final int notification_bg_normal = 0x7f050006;
        public static final int notification_bg_normal_pressed = 0x7f050007;
        public static final int notification_icon_background = 0x7f050008;
        public static final int notification_template_icon_bg = 0x7f050009;
        public static final int notification_template_icon_low_bg = 0x7f05000a;
        public static final int notification_tile_bg = 0x7f05000b;
        public static final int notify_panel_notification_icon_bg = 0x7f05000c;
    }
    public static final class id {
        private id() {}

        public static final int TextView01 = 0x7f060000;
        public static final int action0 = 0x7f060001;
        public static final int action_container = 0x7f060002;
        public static final int action_divider = 0x7f060003;
        public static final int action_image = 0x7f060004;
        public static final int action_text = 0x7f060005;
        public static final int actions = 0x7f060006;
        public static final int all = 0x7f060007;
        public static final int async = 0x7f060008;
        public static final int blocking = 0x7f060009;
        public static final int bottom = 0x7f06000a;
        public static final int btnAcSend = 0x7f06000b;
        public static final int btnAccept = 0x7f06000c;
        public static final int btnBid = 0x7f06000d;
        public static final int btnClear = 0x7f06000e;
        public static final int btnCloseLogStat = 0x7f06000f;
        public static final int btnSaveD12 = 0x7f060010;
        public static final int btnSetPrefs = 0x7f060011;
        public static final int btnSpeak = 0x7f060012;
        public static final int btnSubmitBid = 0x7f060013;
        public static final int btnSubmitD12 = 0x7f060014;
        public static final int btnSubmitJC = 0x7f060015;
        public static final int btnSubmitLogin = 0x7f060016;
        public static final int btnWithdraw = 0x7f060017;
        public static final int cancel_action = 0x7f060018;
        public static final int center = 0x7f060019;
        public static final int center_horizontal = 0x7f06001a;
        public static final int center_vertical = 0x7f06001b;
        public static final int chbGetEmails = 0x7f06001c;
        public static final int chbNj1 = 0x7f06001d;
        public static final int chbNj2 = 0x7f06001e;
        public static final int chbNj3 = 0x7f06001f;
        public static final int chbNj4 = 0x7f060020;
        public static final int chbNj5 = 0x7f060021;
        public static final int chbNj6 = 0x7f060022;
        public static final int chbNj7 = 0x7f060023;
        public static final int chbNj8 = 0x7f060024;
        public static final int chronometer = 0x7f060025;
        public static final int clip_horizontal = 0x7f060026;
        public static final int clip_vertical = 0x7f060027;
        public static final int ebxAcAmt = 0x7f060028;
        public static final int ebxAcApprove = 0x7f060029;
        public static final int ebxAcExplain = 0x7f06002a;
        public static final int ebxBid = 0x7f06002b;
        public static final int ebxDriver = 0x7f06002c;
        public static final int ebxMinPrice = 0x7f06002d;
        public static final int ebxPassword = 0x7f06002e;
        public static final int ebxPieces = 0x7f06002f;
        public static final int ebxPod = 0x7f060030;
        public static final int ebxVTT = 0x7f060031;
        public static final int ebxWeight = 0x7f060032;
        public static final int end = 0x7f060033;
        public static final int end_padder = 0x7f060034;
        public static final int fill = 0x7f060035;
        public static final int fill_horizontal = 0x7f060036;
        public static final int fill_vertical = 0x7f060037;
        public static final int forever = 0x7f060038;
        public static final int icon = 0x7f060039;
        public static final int icon_group = 0x7f06003a;
        public static final int info = 0x7f06003b;
        public static final int italic = 0x7f06003c;
        public static final int lblConnectivity = 0x7f06003d;
        public static final int lblFreeSpace = 0x7f06003e;
        public static final int lblG2 = 0x7f06003f;
        public static final int lblGpsFix = 0x7f060040;
        public static final int lblJobDetl = 0x7f060041;
        public static final int lblJobDetl2 = 0x7f060042;
        public static final int lblLogStat = 0x7f060043;
        public static final int lblLoginErrStr = 0x7f060044;
        public static final int lblNetFix = 0x7f060045;
        public static final int lblVer = 0x7f060046;
        public static final int left = 0x7f060047;
        public static final int line1 = 0x7f060048;
        public static final int line3 = 0x7f060049;
        public static final int media_actions = 0x7f06004a;
        public static final int none = 0x7f06004b;
        public static final int normal = 0x7f06004c;
        public static final int notification_background = 0x7f06004d;
        public static final int notification_main_column = 0x7f06004e;
        public static final int notification_main_column_container = 0x7f06004f;
        public static final int right = 0x7f060050;
        public static final int right_icon = 0x7f060051;
        public static final int right_side = 0x7f060052;
        public static final int spnAcType = 0x7f060053;
        public static final int start = 0x7f060054;
        public static final int status_bar_latest_event_content = 0x7f060055;
        public static final int tag_transition_group = 0x7f060056;
        public static final int text = 0x7f060057;
        public static final int text2 = 0x7f060058;
        public static final int time = 0x7f060059;
        public static final int title = 0x7f06005a;
        public static final int top = 0x7f06005b;
    }
    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f070000;
        public static final int status_bar_notification_info_maxnum = 0x7f070001;
    }
    public static final class layout {
        private layout() {}

        public static final int accform = 0x7f080000;
        public static final int bidform = 0x7f080001;
        public static final int bidsubform = 0x7f080002;
        public static final int cjform = 0x7f080003;
        public static final int cjsubform = 0x7f080004;
        public static final int d12form = 0x7f080005;
        public static final int list_item = 0x7f080006;
        public static final int loadjobform = 0x7f080007;
        public static final int loginform = 0x7f080008;
        public static final int loginstatus = 0x7f080009;
        public static final int logsubform = 0x7f08000a;
        public static final int notification_action = 0x7f08000b;
        public static final int notification_action_tombstone = 0x7f08000c;
        public static final int notification_media_action = 0x7f08000d;
        public static final int notification_media_cancel_action = 0x7f08000e;
        public static final int notification_template_big_media = 0x7f08000f;
        public static final int notification_template_big_media_custom = 0x7f080010;
        public static final int notification_template_big_media_narrow = 0x7f080011;
        public static final int notification_template_big_media_narrow_custom = 0x7f080012;
        public static final int notification_template_custom_big = 0x7f080013;
        public static final int notification_template_icon_group = 0x7f080014;
        public static final int notification_template_lines_media = 0x7f080015;
        public static final int notification_template_media = 0x7f080016;
        public static final int notification_template_media_custom = 0x7f080017;
        public static final int notification_template_part_chronometer = 0x7f080018;
        public static final int notification_template_part_time = 0x7f080019;
        public static final int refjobform = 0x7f08001a;
        public static final int settingsform = 0x7f08001b;
        public static final int simple_spinner_item = 0x7f08001c;
        public static final int viewjobform = 0x7f08001d;
        public static final int viewopenjob = 0x7f08001e;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f090000;
        public static final int status_bar_notification_info_overflow = 0x7f090001;
    }
    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f0a0000;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0a0001;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0a0002;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0a0003;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0a0004;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0a0005;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0a0006;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0a0007;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0a0008;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0a0009;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0a000a;
        public static final int Widget_Compat_NotificationActionText = 0x7f0a000b;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0a000c;
        public static final int _AppTheme = 0x7f0a000d;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] CoordinatorLayout = { 0x7f01000a, 0x7f010011 };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = { 0x10100b3, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x7f010001, 0x7f010008, 0x7f010009 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
