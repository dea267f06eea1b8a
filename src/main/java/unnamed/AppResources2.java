/*
 * Holds a fixed table of 759 named int constants in the nested Id class, so other code can refer
 * to each number by name instead of by its raw digits. There is no state, no method and no
 * required call order: every member is a public static final int set from a literal, so each one
 * is a compile-time constant. The values start at 2131361792 and rise by exactly one per
 * declaration down to 2131362550, with no gaps and no repeats. Because they are constant
 * expressions, javac copies the numbers into any class that reads them, so a changed value reaches
 * only the code that is recompiled against it.
 */
package unnamed;

/**
 * Outer holder with no fields or methods of its own. It is final, so it cannot be subclassed, and
 * its only member is the nested Id class. A constant is reached as AppResources2.Id.name, or
 * through a static import of Id's members, and no instance of either class is needed.
 */
public final class AppResources2 {
    /**
     * Static nested, so its constants belong to the class and not to any outer instance; final, so
     * no subclass can add or hide members. All 759 fields keep one rule: each value is one more
     * than the value declared just before it. A field's value is therefore 2131361792 plus its
     * zero-based position in this list, and no two fields share a value. Worked example: SYM sits
     * at position 5, so its value is 2131361792 + 5 = 2131361797.
     */
    public static final class Id {
        /**
         * First and smallest value, the base of the whole sequence. The six upper-case names take
         * 2131361792 through 2131361797 before any lower-case name begins, which also matches
         * character-code order, since 'A' to 'Z' come before 'a' to 'z'. Subtracting ALT from any
         * other field gives that field's position in the list: CTRL - ALT = 1 and SHIFT - ALT = 4.
         */
        public static final int ALT = 2131361792;
        public static final int CTRL = 2131361793;
        public static final int FUNCTION = 2131361794;
        public static final int META = 2131361795;
        public static final int SHIFT = 2131361796;
        public static final int SYM = 2131361797;
        /**
         * Lower-case names start here at position 6, directly after SYM at 2131361797, so there is
         * no gap between the two groups. action, action0 and actionBarLayout share a stem but take
         * 2131361798, 2131361799 and 2131361800. A comparison written against the wrong one of
         * these look-alike names fails quietly, because the values differ by only one each and
         * none is an alias of another.
         */
        public static final int action = 2131361798;
        public static final int action0 = 2131361799;
        /**
         * actionBarLayout is declared before action_bar because 'B' has a lower character code
         * than '_'. The declaration order, and no rule about the names, decides the values:
         * actionBarLayout is 2131361800 and action_bar is 2131361801.
         */
        public static final int actionBarLayout = 2131361800;
        public static final int action_bar = 2131361801;
        public static final int action_bar_activity_content = 2131361802;
        public static final int action_bar_container = 2131361803;
        public static final int action_bar_root = 2131361804;
        public static final int action_bar_spinner = 2131361805;
        public static final int action_bar_subtitle = 2131361806;
        public static final int action_bar_title = 2131361807;
        public static final int action_container = 2131361808;
        public static final int action_context_bar = 2131361809;
        public static final int action_divider = 2131361810;
        public static final int action_image = 2131361811;
        public static final int action_menu_divider = 2131361812;
        public static final int action_menu_presenter = 2131361813;
        public static final int action_mode_bar = 2131361814;
        public static final int action_mode_bar_stub = 2131361815;
        public static final int action_mode_close_button = 2131361816;
        public static final int action_settings = 2131361817;
        public static final int action_text = 2131361818;
        public static final int actions = 2131361819;
        public static final int activity_chooser_view_content = 2131361820;
        public static final int adchoices_viewholder = 2131361821;
        public static final int add = 2131361822;
        public static final int adjust_height = 2131361823;
        public static final int adjust_width = 2131361824;
        /**
         * Each value here is a constant expression, so any of these fields can serve as a case
         * label in a switch on an int. javac rejects two labels that carry the same value, but
         * that cannot happen within this list because no value repeats. For example, cases for
         * adsConsentTitle (2131361829) and advancedLink (2131361830) compile as labels exactly one
         * apart.
         */
        public static final int adsConsentContainer = 2131361825;
        public static final int adsConsentContentLayout = 2131361826;
        public static final int adsConsentDesc1 = 2131361827;
        public static final int adsConsentDesc2 = 2131361828;
        public static final int adsConsentTitle = 2131361829;
        public static final int advancedLink = 2131361830;
        public static final int alertTitle = 2131361831;
        public static final int all = 2131361832;
        public static final int always = 2131361833;
        /**
         * Four names with a shared stem take four neighbouring values, 2131361834 to 2131361837.
         * Any arithmetic that reaches a sibling by adding an offset to app_checkbox depends on
         * this adjacency, and that holds only while no declaration sits between them.
         */
        public static final int app_checkbox = 2131361834;
        public static final int app_checkbox_browser_history = 2131361835;
        public static final int app_checkbox_call_logs = 2131361836;
        public static final int app_checkbox_clipboard_data = 2131361837;
        public static final int app_icon = 2131361838;
        public static final int app_name = 2131361839;
        public static final int app_name_header = 2131361840;
        public static final int apps_list = 2131361841;
        public static final int async = 2131361842;
        public static final int authLayout = 2131361843;
        public static final int auth_button = 2131361844;
        public static final int auto = 2131361845;
        public static final int automatic = 2131361846;
        public static final int av_cross_promo = 2131361847;
        /**
         * Values follow declaration order even where the names do not sort: brarilia_icon is
         * declared first and gets 2131361848, and background follows with 2131361849. Reordering
         * these lines without also changing their literals would break the one-step rule that the
         * rest of the list keeps.
         */
        public static final int brarilia_icon = 2131361848;
        public static final int background = 2131361849;
        public static final int barrier = 2131361850;
        public static final int battery_gauge = 2131361851;
        /**
         * The digit in each of these names plays no part in its value. bd_pro_benefit1_title is
         * 2131361852 only because it sits at position 60, and benefit2, benefit3 and benefit4
         * follow at 2131361853, 2131361854 and 2131361855.
         */
        public static final int bd_pro_benefit1_title = 2131361852;
        public static final int bd_pro_benefit2_title = 2131361853;
        public static final int bd_pro_benefit3_title = 2131361854;
        public static final int bd_pro_benefit4_title = 2131361855;
        public static final int bd_pro_buy_button = 2131361856;
        public static final int bd_pro_price_layout = 2131361857;
        public static final int bd_pro_price_loading_bar = 2131361858;
        public static final int bd_pro_price_value = 2131361859;
        public static final int bd_pro_title = 2131361860;
        public static final int bd_pro_trial_button = 2131361861;
        public static final int beginning = 2131361862;
        public static final int black_screen_layout = 2131361863;
        public static final int blocking = 2131361864;
        public static final int bottom = 2131361865;
        public static final int box_count = 2131361866;
        public static final int browser_actions_header_text = 2131361867;
        public static final int browser_actions_menu_item_icon = 2131361868;
        public static final int browser_actions_menu_item_text = 2131361869;
        public static final int browser_actions_menu_items = 2131361870;
        public static final int browser_actions_menu_view = 2131361871;
        public static final int browser_history_info = 2131361872;
        public static final int btn_allow_permission = 2131361873;
        public static final int btn_back = 2131361874;
        public static final int btn_boost = 2131361875;
        public static final int btn_clear = 2131361876;
        public static final int btn_divider1 = 2131361877;
        public static final int btn_divider2 = 2131361878;
        public static final int btn_icon = 2131361879;
        public static final int btn_middle = 2131361880;
        public static final int btn_negative = 2131361881;
        public static final int btn_positive = 2131361882;
        public static final int btn_text = 2131361883;
        /**
         * Adding two of these values overflows int. button + button is 4262723768 in exact
         * arithmetic, which is above 2147483647, so Java wraps the sum to 4262723768 - 4294967296
         * = -32243528. Code that sums or averages these values needs to widen to long first, or
         * subtract first as in a + (b - a) / 2. Differences are safe, because no two values here
         * are more than 758 apart.
         */
        public static final int button = 2131361884;
        public static final int buttonBack = 2131361885;
        public static final int buttonContinueOtp = 2131361886;
        public static final int buttonDone = 2131361887;
        public static final int buttonLayout = 2131361888;
        public static final int buttonPanel = 2131361889;
        public static final int buttonTogglePocket = 2131361890;
        public static final int button_appAd_call_to_action = 2131361891;
        public static final int button_contentAd_content_cta = 2131361892;
        public static final int button_force_close = 2131361893;
        public static final int call_log_info = 2131361894;
        public static final int cancel_action = 2131361895;
        public static final int cancel_button = 2131361896;
        public static final int cb_dialog = 2131361897;
        public static final int center = 2131361898;
        public static final int center_horizontal = 2131361899;
        public static final int center_vertical = 2131361900;
        public static final int chains = 2131361901;
        public static final int check = 2131361902;
        public static final int checkbox = 2131361903;
        public static final int checkboxTrustDevice = 2131361904;
        public static final int checkbox_group = 2131361905;
        public static final int checkbox_select_app = 2131361906;
        public static final int chronometer = 2131361907;
        public static final int clean_on_sleep_settings_group = 2131361908;
        public static final int clip_horizontal = 2131361909;
        public static final int clip_vertical = 2131361910;
        public static final int clipboard_info = 2131361911;
        public static final int collapseActionView = 2131361912;
        /**
         * Ten names with one shared prefix run from 2131361913 to 2131361922. Nine more with a
         * different shared prefix follow directly, ending at 2131361931. A prefix does not reserve
         * a block of values; the numbers come only from where each name falls in the list.
         */
        public static final int com_facebook_body_frame = 2131361913;
        public static final int com_facebook_button_xout = 2131361914;
        public static final int com_facebook_device_auth_instructions = 2131361915;
        public static final int com_facebook_fragment_container = 2131361916;
        public static final int com_facebook_login_fragment_progress_bar = 2131361917;
        public static final int com_facebook_smart_instructions_0 = 2131361918;
        public static final int com_facebook_smart_instructions_or = 2131361919;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361920;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131361921;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361922;
        public static final int com_mixpanel_android_button_exit_wrapper = 2131361923;
        public static final int com_mixpanel_android_image_close = 2131361924;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 2131361925;
        public static final int com_mixpanel_android_notification_button = 2131361926;
        public static final int com_mixpanel_android_notification_gradient = 2131361927;
        public static final int com_mixpanel_android_notification_image = 2131361928;
        public static final int com_mixpanel_android_notification_second_button = 2131361929;
        public static final int com_mixpanel_android_notification_subtext = 2131361930;
        public static final int com_mixpanel_android_notification_title = 2131361931;
        public static final int confirmation_code = 2131361932;
        public static final int container = 2131361933;
        public static final int content = 2131361934;
        public static final int contentPanel = 2131361935;
        /**
         * content_desc and its numbered siblings content_desc1, content_desc2 and content_desc3
         * are four separate values, 2131361936 to 2131361939. The bare name is not an alias for
         * the first numbered one, and code that treats them as interchangeable would compare
         * against a different number.
         */
        public static final int content_desc = 2131361936;
        public static final int content_desc1 = 2131361937;
        public static final int content_desc2 = 2131361938;
        public static final int content_desc3 = 2131361939;
        public static final int content_divider = 2131361940;
        public static final int content_layout = 2131361941;
        public static final int control = 2131361942;
        public static final int coordinator = 2131361943;
        public static final int cos_setting_clean_memory = 2131361944;
        public static final int cos_setting_clean_private_data = 2131361945;
        public static final int cos_setting_optimize_storage = 2131361946;
        public static final int custom = 2131361947;
        public static final int customIcon = 2131361948;
        public static final int customPanel = 2131361949;
        public static final int custom_drawer_layout_id = 2131361950;
        public static final int custom_drawer_stub = 2131361951;
        public static final int dark = 2131361952;
        public static final int dashboard_achievements_divider = 2131361953;
        public static final int debug_clear_purchases = 2131361954;
        public static final int decor_content_parent = 2131361955;
        public static final int default_activity_button = 2131361956;
        public static final int default_drawer_layout_id = 2131361957;
        public static final int default_drawer_stub = 2131361958;
        public static final int desc = 2131361959;
        public static final int description = 2131361960;
        public static final int design_bottom_sheet = 2131361961;
        public static final int design_menu_item_action_area = 2131361962;
        public static final int design_menu_item_action_area_stub = 2131361963;
        public static final int design_menu_item_text = 2131361964;
        public static final int design_navigation_view = 2131361965;
        public static final int deviceAdminAlertLayout = 2131361966;
        public static final int dialogTitleIcon = 2131361967;
        public static final int dialogTitleTextView = 2131361968;
        public static final int dialog_btn_negative = 2131361969;
        public static final int dialog_btn_positive = 2131361970;
        public static final int dialog_container = 2131361971;
        public static final int dialog_content = 2131361972;
        public static final int dialog_special_action_layout = 2131361973;
        public static final int dialog_special_action_text_view = 2131361974;
        public static final int dialog_title = 2131361975;
        public static final int dimensions = 2131361976;
        public static final int direct = 2131361977;
        public static final int disableHome = 2131361978;
        public static final int display_always = 2131361979;
        public static final int divider = 2131361980;
        public static final int divider_bottom = 2131361981;
        public static final int divider_get_av = 2131361982;
        public static final int divider_top = 2131361983;
        public static final int doNotShowAgainBtn = 2131361984;
        public static final int dontShowCheckbox = 2131361985;
        public static final int dontShowTxt = 2131361986;
        /**
         * The nine drawer-prefixed names run from 2131361987 to 2131361995, with drawer itself at
         * position 195. A test for whether a value belongs to this group by range would need both
         * ends updated if a field were ever added or removed nearby.
         */
        public static final int drawer = 2131361987;
        public static final int drawer_back = 2131361988;
        public static final int drawer_bottom = 2131361989;
        public static final int drawer_container = 2131361990;
        public static final int drawer_content = 2131361991;
        public static final int drawer_divider_layout_top = 2131361992;
        public static final int drawer_item_layout_top = 2131361993;
        public static final int drawer_layout = 2131361994;
        public static final int drawer_stub_holder = 2131361995;
        public static final int editTextOtp = 2131361996;
        public static final int edit_query = 2131361997;
        public static final int edit_text_profile_name = 2131361998;
        public static final int elv_detection_list = 2131361999;
        /**
         * Position 208 gives 2131361792 + 208 = 2131362000. The step from elv_detection_list at
         * 2131361999 is still exactly one, so the change in the leading decimal digits here does
         * not mark a group boundary. The values are plain consecutive integers throughout.
         */
        public static final int emailTextInputLayout = 2131362000;
        public static final int end = 2131362001;
        public static final int end_padder = 2131362002;
        public static final int enterAlways = 2131362003;
        public static final int enterAlwaysCollapsed = 2131362004;
        public static final int exitUntilCollapsed = 2131362005;
        public static final int expand_activities_button = 2131362006;
        public static final int expandable_list = 2131362007;
        public static final int expanded_menu = 2131362008;
        public static final int fab_add_battery_profile = 2131362009;
        public static final int fbDesc = 2131362010;
        public static final int fbIcon = 2131362011;
        public static final int fbNotnowBtn = 2131362012;
        public static final int fbSubmitBtn = 2131362013;
        public static final int fbTitle = 2131362014;
        public static final int fb_dialog_container = 2131362015;
        public static final int features_toolbar_layout = 2131362016;
        public static final int features_toolbar_menu_btn = 2131362017;
        public static final int ffwd = 2131362018;
        public static final int fill = 2131362019;
        public static final int fill_horizontal = 2131362020;
        public static final int fill_vertical = 2131362021;
        public static final int filled = 2131362022;
        public static final int fit = 2131362023;
        public static final int fixed = 2131362024;
        public static final int fixed_height = 2131362025;
        public static final int fixed_width = 2131362026;
        public static final int forever = 2131362027;
        public static final int forgotPasswordAction = 2131362028;
        public static final int ftuBottomLayout = 2131362029;
        public static final int ftuButtonsLayout = 2131362030;
        public static final int ftuContentLayout = 2131362031;
        public static final int ftuDesc = 2131362032;
        public static final int ftuGifView = 2131362033;
        public static final int ftuNegativeButton = 2131362034;
        public static final int ftuPageIndicatorLayout = 2131362035;
        public static final int ftuPositiveButton = 2131362036;
        public static final int ftuSwipeHintView = 2131362037;
        public static final int ftuTitle = 2131362038;
        public static final int ftuViewPager = 2131362039;
        public static final int gdprAction = 2131362040;
        public static final int genericAdsLink = 2131362041;
        public static final int generic_ad_ctabutton = 2131362042;
        public static final int generic_ad_image = 2131362043;
        public static final int generic_ad_subtitle = 2131362044;
        public static final int generic_ad_title = 2131362045;
        public static final int generic_ads_banner_bottom = 2131362046;
        public static final int ghost_view = 2131362047;
        public static final int gl1 = 2131362048;
        public static final int gone = 2131362049;
        public static final int gotItBtn = 2131362050;
        public static final int group_divider = 2131362051;
        public static final int group_divider_horizontal = 2131362052;
        public static final int groups = 2131362053;
        /**
         * guideline17 and guideline20 sit next to each other at 2131362054 and 2131362055. The
         * numbers inside the names have nothing to do with their distance apart, which is one.
         */
        public static final int guideline17 = 2131362054;
        public static final int guideline20 = 2131362055;
        public static final int header_background = 2131362056;
        public static final int home = 2131362057;
        public static final int homeAsUp = 2131362058;
        public static final int icon = 2131362059;
        /**
         * As with brarilia_icon earlier, declaration order wins over name order here. iconBrarilia
         * is declared before iconBoostInfoItem and gets the lower value, 2131362060, against
         * 2131362061.
         */
        public static final int iconBrarilia = 2131362060;
        public static final int iconBoostInfoItem = 2131362061;
        public static final int iconBoostOnSleep = 2131362062;
        public static final int iconGesture = 2131362063;
        public static final int iconLowBatteryProfileActivation = 2131362064;
        public static final int iconPocketInfoItem = 2131362065;
        public static final int iconTableInfoItem = 2131362066;
        public static final int iconWaveInfoItem = 2131362067;
        public static final int iconWifiProfileActivation = 2131362068;
        public static final int icon_about_brarilia_boost = 2131362069;
        public static final int icon_brarilia = 2131362070;
        public static final int icon_fragment_privacy = 2131362071;
        public static final int icon_group = 2131362072;
        public static final int icon_only = 2131362073;
        public static final int ifRoom = 2131362074;
        public static final int image = 2131362075;
        public static final int imageMountain = 2131362076;
        public static final int image_appAd = 2131362077;
        public static final int image_app_icon = 2131362078;
        public static final int image_app_icon_browser_history = 2131362079;
        public static final int image_app_icon_call_logs = 2131362080;
        public static final int image_app_icon_clipboard_data = 2131362081;
        public static final int image_arrow = 2131362082;
        public static final int image_battery_profile_icon = 2131362083;
        public static final int image_contentAd = 2131362084;
        public static final int image_contentAd_advertiser_logo = 2131362085;
        public static final int image_edit_name = 2131362086;
        public static final int image_facebook = 2131362087;
        public static final int image_google_plus = 2131362088;
        public static final int image_phone_optimized = 2131362089;
        public static final int image_section_info = 2131362090;
        public static final int image_twitter = 2131362091;
        public static final int image_wifi_icon = 2131362092;
        public static final int img_auto_activation_click_indicator = 2131362093;
        public static final int img_boost_info = 2131362094;
        public static final int img_dashboard_background = 2131362095;
        public static final int img_meter = 2131362096;
        public static final int img_pocket_info = 2131362097;
        public static final int img_screen_sleep_click_indicator = 2131362098;
        public static final int indicator = 2131362099;
        public static final int info = 2131362100;
        public static final int inline = 2131362101;
        public static final int invisible = 2131362102;
        public static final int italic = 2131362103;
        public static final int item_touch_helper_previous_elevation = 2131362104;
        public static final int iv_dialog = 2131362105;
        public static final int key_child_position = 2131362106;
        public static final int key_group_position = 2131362107;
        public static final int label = 2131362108;
        public static final int labeled = 2131362109;
        public static final int large = 2131362110;
        public static final int largeLabel = 2131362111;
        public static final int layout = 2131362112;
        public static final int layoutAdBanner = 2131362113;
        public static final int layoutBoostInfoItem = 2131362114;
        public static final int layoutBoostItems = 2131362115;
        public static final int layoutBoostOnSleep = 2131362116;
        public static final int layoutBrowserHistoryDeleted = 2131362117;
        public static final int layoutCallLogsRemoved = 2131362118;
        public static final int layoutClipboardEmptied = 2131362119;
        public static final int layoutExplainNotification = 2131362120;
        public static final int layoutGesture = 2131362121;
        public static final int layoutLowBatteryProfileActivation = 2131362122;
        public static final int layoutMemoryCleaned = 2131362123;
        public static final int layoutPocketInfoItem = 2131362124;
        public static final int layoutPocketNotifInfo = 2131362125;
        public static final int layoutStorageCleaned = 2131362126;
        public static final int layoutTableInfoItem = 2131362127;
        public static final int layoutWaveInfoItem = 2131362128;
        public static final int layoutWifiProfileActivation = 2131362129;
        /**
         * The layout_ block runs for 56 declarations, from 2131362130 here to
         * layout_support_content at 2131362185. The difference 2131362185 - 2131362130 = 55 is one
         * less than the count, as it should be when every step adds one.
         */
        public static final int layout_activate_via_battery_percent = 2131362130;
        public static final int layout_appAd_cta_and_store = 2131362131;
        public static final int layout_auto_activation = 2131362132;
        public static final int layout_battery_fragment = 2131362133;
        public static final int layout_battery_status = 2131362134;
        public static final int layout_boost_battery = 2131362135;
        public static final int layout_boost_toggle = 2131362136;
        public static final int layout_bottom_ad_banner = 2131362137;
        public static final int layout_browser_history = 2131362138;
        public static final int layout_buttons = 2131362139;
        public static final int layout_call_logs = 2131362140;
        public static final int layout_center_ad_banner = 2131362141;
        public static final int layout_clean_memory = 2131362142;
        public static final int layout_clean_storage = 2131362143;
        public static final int layout_clipboard_data = 2131362144;
        public static final int layout_contentAd_advertiser = 2131362145;
        public static final int layout_contentAd_cta_and_advertiser = 2131362146;
        public static final int layout_contentAd_headline_and_body = 2131362147;
        public static final int layout_dashboard_achievements = 2131362148;
        public static final int layout_dashboard_freed_space = 2131362149;
        public static final int layout_dashboard_header = 2131362150;
        public static final int layout_dashboard_header_content = 2131362151;
        public static final int layout_dashboard_memory_cleaned = 2131362152;
        public static final int layout_dashboard_menu = 2131362153;
        public static final int layout_drawer_about = 2131362154;
        public static final int layout_drawer_feedback = 2131362155;
        public static final int layout_drawer_help = 2131362156;
        public static final int layout_drawer_more_brarilia = 2131362157;
        public static final int layout_drawer_settings = 2131362158;
        public static final int layout_drawer_support = 2131362159;
        public static final int layout_explain_notification = 2131362160;
        public static final int layout_free_app_item_root = 2131362161;
        public static final int layout_get_av = 2131362162;
        public static final int layout_group_root = 2131362163;
        public static final int layout_header = 2131362164;
        public static final int layout_icon_toggles_row1 = 2131362165;
        public static final int layout_icon_toggles_row2 = 2131362166;
        public static final int layout_icons = 2131362167;
        public static final int layout_list_content = 2131362168;
        public static final int layout_list_section = 2131362169;
        public static final int layout_lock_with_gestures = 2131362170;
        public static final int layout_manage_apps = 2131362171;
        public static final int layout_manual_clean_apps = 2131362172;
        public static final int layout_phone_optimizable = 2131362173;
        public static final int layout_pocket_toggle = 2131362174;
        public static final int layout_private_data = 2131362175;
        public static final int layout_profile_name = 2131362176;
        public static final int layout_profile_title = 2131362177;
        public static final int layout_profiles_progress = 2131362178;
        public static final int layout_request_usage_access = 2131362179;
        public static final int layout_ringer_vibration = 2131362180;
        public static final int layout_screen_brightness = 2131362181;
        public static final int layout_screen_sleep = 2131362182;
        public static final int layout_section = 2131362183;
        public static final int layout_stoppable_apps_header = 2131362184;
        public static final int layout_support_content = 2131362185;
        /**
         * A check midway through the list: left is the 395th declaration, so its position is 394,
         * and 2131361792 + 394 = 2131362186. The rule that holds at both ends also holds here.
         */
        public static final int left = 2131362186;
        public static final int light = 2131362187;
        public static final int line1 = 2131362188;
        public static final int line3 = 2131362189;
        public static final int listMode = 2131362190;
        public static final int list_brarilia_apps = 2131362191;
        public static final int list_item = 2131362192;
        public static final int ll_custom_content = 2131362193;
        public static final int loader = 2131362194;
        /**
         * The login-prefixed group has 11 fields, from 2131362195 to loginTermsAndConditions at
         * 2131362205. Its matching register-prefixed group further down has 14 fields, so the two
         * groups do not pair up by offset. For instance, loginAction + 103 gives registerAction,
         * but that same offset does not map the other members one to one.
         */
        public static final int loginAction = 2131362195;
        public static final int loginEmailError = 2131362196;
        public static final int loginEmailField = 2131362197;
        public static final int loginError = 2131362198;
        public static final int loginFacebookAction = 2131362199;
        public static final int loginGoogleLogin = 2131362200;
        public static final int loginLayout = 2131362201;
        public static final int loginPasswordError = 2131362202;
        public static final int loginPasswordField = 2131362203;
        public static final int loginTab = 2131362204;
        public static final int loginTermsAndConditions = 2131362205;
        public static final int lv_popup_menu = 2131362206;
        public static final int masked = 2131362207;
        public static final int media_actions = 2131362208;
        public static final int mediacontroller_progress = 2131362209;
        public static final int menu_create_shortcut = 2131362210;
        public static final int menu_delete_profile = 2131362211;
        public static final int menu_item_icon = 2131362212;
        public static final int menu_item_name = 2131362213;
        public static final int message = 2131362214;
        public static final int messenger_send_button = 2131362215;
        public static final int middle = 2131362216;
        public static final int mini = 2131362217;
        public static final int moreAppsLayout = 2131362218;
        public static final int mtrl_child_content_container = 2131362219;
        public static final int mtrl_internal_children_alpha_tag = 2131362220;
        public static final int multilineTitle = 2131362221;
        public static final int multiply = 2131362222;
        public static final int native_app_install_ad_view = 2131362223;
        public static final int native_content_ad_view = 2131362224;
        public static final int navigation_header_container = 2131362225;
        public static final int never = 2131362226;
        public static final int never_display = 2131362227;
        public static final int next = 2131362228;
        public static final int noAdsImage = 2131362229;
        public static final int noAdsImageLayout = 2131362230;
        public static final int noTksBtn = 2131362231;
        public static final int none = 2131362232;
        public static final int normal = 2131362233;
        public static final int notification_background = 2131362234;
        public static final int notification_main_column = 2131362235;
        public static final int notification_main_column_container = 2131362236;
        public static final int notnowBtn = 2131362237;
        public static final int open_graph = 2131362238;
        public static final int optimizer_cross_promo = 2131362239;
        public static final int outline = 2131362240;
        public static final int packed = 2131362241;
        public static final int page = 2131362242;
        public static final int pageIndicatorPlaceHolder = 2131362243;
        public static final int pager = 2131362244;
        public static final int parallax = 2131362245;
        public static final int parent = 2131362246;
        public static final int parentPanel = 2131362247;
        public static final int parent_matrix = 2131362248;
        public static final int passwordTextInputLayout = 2131362249;
        public static final int percent = 2131362250;
        public static final int pin = 2131362251;
        public static final int play = 2131362252;
        public static final int popup_menu_list_view = 2131362253;
        public static final int prev = 2131362254;
        public static final int pro_result_btn_go = 2131362255;
        public static final int pro_result_desc = 2131362256;
        public static final int pro_result_image = 2131362257;
        public static final int pro_result_layout = 2131362258;
        public static final int pro_result_title = 2131362259;
        /**
         * productIcon and product_icon are distinct fields, 2131362260 and 2131362262, with
         * productTitle at 2131362261 between them. Names that differ only by camel case versus an
         * underscore never share a value in this list, so each must be picked by its exact
         * spelling.
         */
        public static final int productIcon = 2131362260;
        public static final int productTitle = 2131362261;
        public static final int product_icon = 2131362262;
        public static final int profile_email = 2131362263;
        public static final int profile_name = 2131362264;
        public static final int profile_pic = 2131362265;
        public static final int progress = 2131362266;
        public static final int progressBarSupport = 2131362267;
        public static final int progress_bar = 2131362268;
        public static final int progress_bar_content = 2131362269;
        public static final int progress_bar_profiles = 2131362270;
        public static final int progress_circular = 2131362271;
        public static final int progress_horizontal = 2131362272;
        public static final int promo_item_holder = 2131362273;
        public static final int promo_marker = 2131362274;
        public static final int pwm_cross_promo = 2131362275;
        /**
         * The pxlistview and pxscrollview names form 15 consecutive values, from 2131362276 to
         * 2131362290. Each name is used exactly as spelled here, and a reference must match that
         * spelling letter for letter or it will not compile.
         */
        public static final int pxlistview_bottom_overscroll_bg_view = 2131362276;
        public static final int pxlistview_dashboard_container = 2131362277;
        public static final int pxlistview_elastic_listview = 2131362278;
        public static final int pxlistview_nofitication_bar_stub = 2131362279;
        public static final int pxlistview_toolbar_stub = 2131362280;
        public static final int pxlistview_top_overscroll_bg_stub = 2131362281;
        public static final int pxscrollview_bottom_overscsroll_bg_view = 2131362282;
        public static final int pxscrollview_content_stub = 2131362283;
        public static final int pxscrollview_dashboard_container = 2131362284;
        public static final int pxscrollview_elastic_scrollview = 2131362285;
        public static final int pxscrollview_header_container = 2131362286;
        public static final int pxscrollview_header_stub = 2131362287;
        public static final int pxscrollview_nofitication_bar_stub = 2131362288;
        public static final int pxscrollview_toolbar_stub = 2131362289;
        public static final int pxscrollview_top_overscroll_bg_stub = 2131362290;
        public static final int qrscanner_cross_promo = 2131362291;
        public static final int radio = 2131362292;
        public static final int radio_button_ssid = 2131362293;
        public static final int rating_appAd_stars = 2131362294;
        public static final int recycler_view_battery_profiles = 2131362295;
        public static final int recycler_view_battery_usage_items = 2131362296;
        public static final int recycler_view_wifi_ssid = 2131362297;
        /**
         * The 14 register-prefixed names run from 2131362298 to registerTermsAndConditions at
         * 2131362311. Together with the login group, they show that groups of related names are
         * interleaved with unrelated ones by name order and are not packed into reserved ranges.
         */
        public static final int registerAction = 2131362298;
        public static final int registerBtn = 2131362299;
        public static final int registerEmailError = 2131362300;
        public static final int registerEmailField = 2131362301;
        public static final int registerError = 2131362302;
        public static final int registerFacebookAction = 2131362303;
        public static final int registerFullNameError = 2131362304;
        public static final int registerFullNameField = 2131362305;
        public static final int registerGoogleAction = 2131362306;
        public static final int registerLayout = 2131362307;
        public static final int registerPasswordError = 2131362308;
        public static final int registerPasswordField = 2131362309;
        public static final int registerTab = 2131362310;
        public static final int registerTermsAndConditions = 2131362311;
        public static final int resendText = 2131362312;
        public static final int restore_button = 2131362313;
        public static final int rew = 2131362314;
        public static final int right = 2131362315;
        public static final int right_icon = 2131362316;
        public static final int right_side = 2131362317;
        public static final int save_image_matrix = 2131362318;
        public static final int save_non_transition_alpha = 2131362319;
        public static final int save_scale_type = 2131362320;
        public static final int scaleRatingBar = 2131362321;
        public static final int screen = 2131362322;
        public static final int scroll = 2131362323;
        public static final int scrollIndicatorDown = 2131362324;
        public static final int scrollIndicatorUp = 2131362325;
        public static final int scrollView = 2131362326;
        public static final int scroll_content = 2131362327;
        public static final int scrollable = 2131362328;
        public static final int search_badge = 2131362329;
        public static final int search_bar = 2131362330;
        public static final int search_button = 2131362331;
        public static final int search_close_btn = 2131362332;
        public static final int search_edit_frame = 2131362333;
        public static final int search_go_btn = 2131362334;
        public static final int search_mag_icon = 2131362335;
        public static final int search_plate = 2131362336;
        public static final int search_src_text = 2131362337;
        public static final int search_voice_btn = 2131362338;
        public static final int seekbar_manual_brightness = 2131362339;
        public static final int select_dialog_listview = 2131362340;
        public static final int selected = 2131362341;
        public static final int setting_clean_memory = 2131362342;
        public static final int setting_clean_on_sleep = 2131362343;
        public static final int setting_clean_private_data = 2131362344;
        public static final int setting_optimization_notification = 2131362345;
        public static final int setting_optimize_storage = 2131362346;
        public static final int setting_scroll_view = 2131362347;
        public static final int shortcut = 2131362348;
        public static final int showCustom = 2131362349;
        public static final int showHome = 2131362350;
        public static final int showTitle = 2131362351;
        public static final int shutter = 2131362352;
        public static final int small = 2131362353;
        public static final int smallLabel = 2131362354;
        public static final int snackbar_action = 2131362355;
        public static final int snackbar_text = 2131362356;
        public static final int snap = 2131362357;
        public static final int snapMargins = 2131362358;
        public static final int spacer = 2131362359;
        public static final int spinnerLanguage = 2131362360;
        public static final int split_action_bar = 2131362361;
        public static final int sponsored_label = 2131362362;
        public static final int spread = 2131362363;
        public static final int spread_inside = 2131362364;
        public static final int src_atop = 2131362365;
        public static final int src_in = 2131362366;
        public static final int src_over = 2131362367;
        public static final int standard = 2131362368;
        public static final int start = 2131362369;
        public static final int status_bar_latest_event_content = 2131362370;
        public static final int status_bar_overlay = 2131362371;
        public static final int stretch = 2131362372;
        public static final int submenuarrow = 2131362373;
        public static final int submitBtn = 2131362374;
        public static final int submit_area = 2131362375;
        public static final int subtitle = 2131362376;
        public static final int subtitleFeatures = 2131362377;
        public static final int subtitleResendEmail = 2131362378;
        public static final int subtitleTextView = 2131362379;
        public static final int subtitles = 2131362380;
        /**
         * The six switch_-prefixed names run from 2131362381 to 2131362386. Using any of them as a
         * case label in a Java switch works like any other field here, because the prefix is only
         * part of the identifier.
         */
        public static final int switch_activate_via_battery_percent = 2131362381;
        public static final int switch_activate_via_wifi = 2131362382;
        public static final int switch_battery_profile = 2131362383;
        public static final int switch_layout = 2131362384;
        public static final int switch_ringer_vibration = 2131362385;
        public static final int switch_screen_brightness = 2131362386;
        public static final int tabMode = 2131362387;
        public static final int tabTitle = 2131362388;
        public static final int tabsLayout = 2131362389;
        public static final int tag_transition_group = 2131362390;
        public static final int tag_unhandled_key_event_manager = 2131362391;
        public static final int tag_unhandled_key_listeners = 2131362392;
        public static final int targetedAdsButton = 2131362393;
        /**
         * text and text2 are separate values, 2131362394 and 2131362395. Because the list has no
         * field named text1, text2 sits directly after text rather than two steps later.
         */
        public static final int text = 2131362394;
        public static final int text2 = 2131362395;
        public static final int textAskConfirmation = 2131362396;
        public static final int textBoostInfoItem = 2131362397;
        public static final int textBoostOnSleep = 2131362398;
        public static final int textBrowserHistoryDeleted = 2131362399;
        public static final int textCallLogsRemoved = 2131362400;
        public static final int textClipboardEmptied = 2131362401;
        public static final int textGesture = 2131362402;
        public static final int textLegalNotice = 2131362403;
        public static final int textLowBatteryProfileActivation = 2131362404;
        public static final int textManifest = 2131362405;
        public static final int textMemoryCleaned = 2131362406;
        public static final int textPocketInfoItem = 2131362407;
        public static final int textPocketSettingsTitle = 2131362408;
        public static final int textSpacerNoButtons = 2131362409;
        public static final int textSpacerNoTitle = 2131362410;
        public static final int textStart = 2131362411;
        public static final int textStorageCleaned = 2131362412;
        public static final int textTableInfoItem = 2131362413;
        public static final int textTitle = 2131362414;
        public static final int textView = 2131362415;
        public static final int textViewOtpDescription = 2131362416;
        public static final int textViewOtpError = 2131362417;
        public static final int textViewOtpTitle = 2131362418;
        public static final int textWarningDescription = 2131362419;
        public static final int textWaveInfoItem = 2131362420;
        public static final int textWifiProfileActivation = 2131362421;
        /**
         * The longest run with one prefix starts here: text_ names take 80 declarations, from
         * 2131362422 to text_wifi_toggle at 2131362501, a spread of 79. The textinput_ names that
         * follow come after them because '_' has a lower character code than 'i'.
         */
        public static final int text_activate_via_battery_percent = 2131362422;
        public static final int text_activate_via_wifi = 2131362423;
        public static final int text_appAd_attribution = 2131362424;
        public static final int text_appAd_body = 2131362425;
        public static final int text_appAd_headline = 2131362426;
        public static final int text_appAd_store = 2131362427;
        public static final int text_app_name = 2131362428;
        public static final int text_app_name_browser_history = 2131362429;
        public static final int text_app_name_call_logs = 2131362430;
        public static final int text_app_name_clipboard_data = 2131362431;
        public static final int text_app_size = 2131362432;
        public static final int text_app_usage_percent = 2131362433;
        public static final int text_auto_activation_title = 2131362434;
        public static final int text_brarilia_mobile_speedup = 2131362435;
        public static final int text_battery_percentage = 2131362436;
        public static final int text_battery_profile_desc = 2131362437;
        public static final int text_battery_profile_name = 2131362438;
        public static final int text_battery_time_left = 2131362439;
        public static final int text_battery_title = 2131362440;
        public static final int text_bluetooth_toggle = 2131362441;
        public static final int text_boost_toggle = 2131362442;
        public static final int text_clean_cache_manually = 2131362443;
        public static final int text_clean_sensitive_info = 2131362444;
        public static final int text_contentAd_advertiser = 2131362445;
        public static final int text_contentAd_attribution = 2131362446;
        public static final int text_contentAd_body = 2131362447;
        public static final int text_contentAd_headline = 2131362448;
        public static final int text_content_title = 2131362449;
        public static final int text_dashboard_header_title = 2131362450;
        public static final int text_data_toggle = 2131362451;
        public static final int text_delete_profile = 2131362452;
        public static final int text_empty_section = 2131362453;
        public static final int text_enable_permission_manually = 2131362454;
        public static final int text_force_close = 2131362455;
        public static final int text_freed_space = 2131362456;
        public static final int text_freed_space_amount = 2131362457;
        public static final int text_group_name = 2131362458;
        public static final int text_group_selected_amount = 2131362459;
        public static final int text_help_your_friends = 2131362460;
        public static final int text_input_password_toggle = 2131362461;
        public static final int text_layout = 2131362462;
        public static final int text_license_info = 2131362463;
        public static final int text_memory_cleaned = 2131362464;
        public static final int text_memory_cleaned_amount = 2131362465;
        public static final int text_new_label = 2131362466;
        public static final int text_notification_setting_title = 2131362467;
        public static final int text_off = 2131362468;
        public static final int text_on = 2131362469;
        public static final int text_permission_rationale = 2131362470;
        public static final int text_pocket_toggle = 2131362471;
        public static final int text_pro_label = 2131362472;
        public static final int text_profile_description = 2131362473;
        public static final int text_profile_menu = 2131362474;
        public static final int text_profile_name = 2131362475;
        public static final int text_progress_status = 2131362476;
        public static final int text_reset_to_default = 2131362477;
        public static final int text_ringer_vibration = 2131362478;
        public static final int text_rotate_toggle = 2131362479;
        public static final int text_screen_brightness = 2131362480;
        public static final int text_screen_sleep_value = 2131362481;
        public static final int text_section_title = 2131362482;
        public static final int text_select_all = 2131362483;
        public static final int text_select_none = 2131362484;
        public static final int text_ssid_name = 2131362485;
        public static final int text_status_browser_history = 2131362486;
        public static final int text_status_call_logs = 2131362487;
        public static final int text_status_clipboard_data = 2131362488;
        public static final int text_status_number_browser_history = 2131362489;
        public static final int text_status_number_call_logs = 2131362490;
        public static final int text_status_number_clipboard_data = 2131362491;
        public static final int text_stoppable_apps_title = 2131362492;
        public static final int text_to_be_cleaned = 2131362493;
        public static final int text_trial_label = 2131362494;
        public static final int text_usage_statistics = 2131362495;
        public static final int text_version = 2131362496;
        public static final int text_wifi_activation_desc = 2131362497;
        public static final int text_wifi_activation_off = 2131362498;
        public static final int text_wifi_activation_on = 2131362499;
        public static final int text_wifi_ssid_name = 2131362500;
        public static final int text_wifi_toggle = 2131362501;
        public static final int textinput_counter = 2131362502;
        public static final int textinput_error = 2131362503;
        public static final int textinput_helper_text = 2131362504;
        public static final int thirdPartyLoginLayout = 2131362505;
        public static final int time = 2131362506;
        public static final int time_current = 2131362507;
        public static final int title = 2131362508;
        public static final int titleDividerNoCustom = 2131362509;
        public static final int titleTxt = 2131362510;
        public static final int title_template = 2131362511;
        public static final int toolbar = 2131362512;
        public static final int toolbar_placeholder = 2131362513;
        public static final int toolbar_title = 2131362514;
        public static final int top = 2131362515;
        public static final int topPanel = 2131362516;
        public static final int touch_outside = 2131362517;
        public static final int transition_current_scene = 2131362518;
        public static final int transition_layout_save = 2131362519;
        public static final int transition_position = 2131362520;
        public static final int transition_scene_layoutid_cache = 2131362521;
        public static final int transition_transform = 2131362522;
        public static final int tv_dialog = 2131362523;
        public static final int uniform = 2131362524;
        public static final int unknown = 2131362525;
        public static final int unlabeled = 2131362526;
        public static final int up = 2131362527;
        /**
         * upgradeButton and upgrade_button are two different fields, 2131362528 and 2131362529,
         * and neither is an alias of the other. Choosing the wrong spelling still compiles, but it
         * compares against a different number.
         */
        public static final int upgradeButton = 2131362528;
        public static final int upgrade_button = 2131362529;
        public static final int usage_stats_info_layout = 2131362530;
        public static final int useLogo = 2131362531;
        public static final int used_meter = 2131362532;
        public static final int user_profile_header = 2131362533;
        public static final int video_frame = 2131362534;
        public static final int viewSwitcher = 2131362535;
        public static final int view_dashboard_header_extra_paddingTop = 2131362536;
        public static final int view_offset_helper = 2131362537;
        public static final int visible = 2131362538;
        public static final int vpn_cross_promo = 2131362539;
        public static final int webView = 2131362540;
        public static final int webViewSupportNumber = 2131362541;
        public static final int wide = 2131362542;
        public static final int widget_settings_group = 2131362543;
        public static final int widget_settings_title = 2131362544;
        public static final int wifi_activation_text_layout = 2131362545;
        public static final int wifi_pro_label = 2131362546;
        public static final int wifi_trial_label = 2131362547;
        public static final int withText = 2131362548;
        public static final int wrap = 2131362549;
        /**
         * Last and largest value, at position 758, which gives 759 fields in total.
         * Integer.MAX_VALUE minus this value leaves 16121097, so values can be appended after it
         * without leaving the positive int range. A new field that keeps the one-step rule would
         * take 2131362551. Inserting one in the middle instead would mean shifting every later
         * literal by one, or else giving up the rule.
         */
        public static final int wrap_content = 2131362550;
    }
}
