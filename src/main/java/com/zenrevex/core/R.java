package com.zenrevex.core;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int scale_center = 0x7f010018;
        public static final int slide_from_left = 0x7f010019;
        public static final int slide_to_right = 0x7f01001a;

        private anim() {
        }
    }

    public static final class attr {
        public static final int font = 0x7f02007b;
        public static final int fontProviderAuthority = 0x7f02007d;
        public static final int fontProviderCerts = 0x7f02007e;
        public static final int fontProviderFetchStrategy = 0x7f02007f;
        public static final int fontProviderFetchTimeout = 0x7f020080;
        public static final int fontProviderPackage = 0x7f020081;
        public static final int fontProviderQuery = 0x7f020082;
        public static final int fontStyle = 0x7f020083;
        public static final int fontWeight = 0x7f020085;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;

        private bool() {
        }
    }

    public static final class color {
        public static final int background_light_dark = 0x7f04001f;
        public static final int black = 0x7f040023;
        public static final int bg_main_gray = 0x7f040022;
        public static final int colorAccent = 0x7f04002c;
        public static final int colorControlActivated = 0x7f04002d;
        public static final int colorPrimary = 0x7f04002e;
        public static final int colorPrimaryDark = 0x7f04002f;
        public static final int colorSplashBackground = 0x7f040030;
        public static final int colorToolbarText = 0x7f040031;
        public static final int colorTransparent = 0x7f040032;
        public static final int defaultDivisionLine = 0x7f040033;
        public static final int defaultHintText = 0x7f040034;
        public static final int defaultLinkText = 0x7f040035;
        public static final int defaultMainText = 0x7f040036;
        public static final int gray_dark = 0x7f04003f;
        public static final int gray_light = 0x7f040040;
        public static final int gray_line = 0x7f040041;
        public static final int green = 0x7f040042;
        public static final int light_black = 0x7f040045;
        public static final int notification_action_color_filter = 0x7f040052;
        public static final int notification_icon_bg_color = 0x7f040053;
        public static final int orange = 0x7f040054;
        public static final int orange2 = 0x7f040055;
        public static final int orange_100 = 0x7f040056;
        public static final int orange_red = 0x7f040057;
        public static final int primary_text_default_material_dark = 0x7f04005c;
        public static final int red = 0x7f040060;
        public static final int ripple_material_light = 0x7f040062;
        public static final int secondary_text_default_material_dark = 0x7f040063;
        public static final int secondary_text_default_material_light = 0x7f040064;
        public static final int switch_blue = 0x7f040067;
        public static final int trans_gray_dark = 0x7f040070;
        public static final int w1 = 0x7f040071;
        public static final int w2 = 0x7f040072;
        public static final int w3 = 0x7f040073;
        public static final int w4 = 0x7f040074;
        public static final int w5 = 0x7f040075;
        public static final int white = 0x7f040076;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f05004e;
        public static final int compat_button_inset_vertical_material = 0x7f05004f;
        public static final int compat_button_padding_horizontal_material = 0x7f050050;
        public static final int compat_button_padding_vertical_material = 0x7f050051;
        public static final int compat_control_corner_material = 0x7f050052;
        public static final int max_window_height = 0x7f05005e;
        public static final int max_window_width = 0x7f05005f;
        public static final int min_window_width = 0x7f050060;
        public static final int mohist_utility_large_pad_min_height = 0x7f050061;
        public static final int mohist_utility_large_pad_min_width = 0x7f050062;
        public static final int notification_action_icon_size = 0x7f050063;
        public static final int notification_action_text_size = 0x7f050064;
        public static final int notification_big_circle_margin = 0x7f050065;
        public static final int notification_content_margin_start = 0x7f050066;
        public static final int notification_large_icon_height = 0x7f050067;
        public static final int notification_large_icon_width = 0x7f050068;
        public static final int notification_main_column_padding_top = 0x7f050069;
        public static final int notification_media_narrow_margin = 0x7f05006a;
        public static final int notification_right_icon_size = 0x7f05006b;
        public static final int notification_right_side_padding_top = 0x7f05006c;
        public static final int notification_small_icon_background_padding = 0x7f05006d;
        public static final int notification_small_icon_size_as_large = 0x7f05006e;
        public static final int notification_subtext_size = 0x7f05006f;
        public static final int notification_top_pad = 0x7f050070;
        public static final int notification_top_pad_large_text = 0x7f050071;
        public static final int yy_activity_horizontal_margin = 0x7f05007a;
        public static final int yy_activity_vertical_margin = 0x7f05007b;
        public static final int yyc_float_icon_size = 0x7f05007c;
        public static final int yyc_window_width = 0x7f05007d;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ball_icon_hide_sel = 0x7f060058;
        public static final int ic_action_checked = 0x7f060061;
        public static final int ic_action_delete = 0x7f060062;
        public static final int ic_action_group = 0x7f060063;
        public static final int ic_action_me = 0x7f060064;
        public static final int ic_action_placeholder = 0x7f060065;
        public static final int ic_action_selected = 0x7f060066;
        public static final int ic_action_trip_origin = 0x7f060067;
        public static final int ic_action_trip_origin2 = 0x7f060068;
        public static final int ic_action_trip_origin_r = 0x7f060069;
        public static final int ic_action_trip_trans = 0x7f06006a;
        public static final int ic_action_uncheck = 0x7f06006b;
        public static final int ic_close_grey_900_24dp = 0x7f06006c;
        public static final int ic_float_inner_off_left = 0x7f06006d;
        public static final int ic_float_inner_off_right = 0x7f06006e;
        public static final int ic_guest = 0x7f06006f;
        public static final int ic_keyboard_arrow_down_grey_900_24dp = 0x7f060070;
        public static final int ic_keyboard_arrow_left_grey_900_24dp = 0x7f060071;
        public static final int ic_keyboard_arrow_right_grey_900_24dp = 0x7f060072;
        public static final int ic_keyboard_arrow_up_grey_900_24dp = 0x7f060073;
        public static final int ic_q = 0x7f060074;
        public static final int ic_refresh_black_18dp = 0x7f060075;
        public static final int ic_wechat = 0x7f060076;
        public static final int icon_avatar = 0x7f060077;
        public static final int icon_change_account = 0x7f060078;
        public static final int icon_custom_service = 0x7f060079;
        public static final int icon_feedback = 0x7f06007a;
        public static final int icon_group = 0x7f06007b;
        public static final int icon_idcard = 0x7f06007c;
        public static final int icon_menu_login = 0x7f06007d;
        public static final int icon_menu_phone = 0x7f06007e;
        public static final int icon_menu_pwd = 0x7f06007f;
        public static final int icon_menu_user = 0x7f060080;
        public static final int icon_orders = 0x7f060081;
        public static final int icon_p = 0x7f060082;
        public static final int icon_phone = 0x7f060083;
        public static final int icon_pwd = 0x7f060084;
        public static final int icon_qq = 0x7f060085;
        public static final int icon_select_no_selected_choose = 0x7f060086;
        public static final int icon_select_selected_choose = 0x7f060087;
        public static final int icon_service_sel = 0x7f060088;
        public static final int icon_wechat = 0x7f060089;
        public static final int notification_action_background = 0x7f06008a;
        public static final int notification_bg = 0x7f06008b;
        public static final int notification_bg_low = 0x7f06008c;
        public static final int notification_bg_low_normal = 0x7f06008d;
        public static final int notification_bg_low_pressed = 0x7f06008e;
        public static final int notification_bg_normal = 0x7f06008f;
        public static final int notification_bg_normal_pressed = 0x7f060090;
        public static final int notification_icon_background = 0x7f060091;
        public static final int notification_template_icon_bg = 0x7f060092;
        public static final int notification_template_icon_low_bg = 0x7f060093;
        public static final int notification_tile_bg = 0x7f060094;
        public static final int notify_panel_notification_icon_bg = 0x7f060095;
        public static final int phone = 0x7f060096;
        public static final int ppball_menu_left = 0x7f060097;
        public static final int ppball_menu_right = 0x7f060098;
        public static final int progressbar = 0x7f060099;
        public static final int recharge_icon_alipay = 0x7f06009a;
        public static final int recharge_icon_wechatpay = 0x7f06009b;
        public static final int sdk_icon_gift = 0x7f06009c;
        public static final int sdk_icon_recommend = 0x7f06009d;
        public static final int sdk_icon_service = 0x7f06009e;
        public static final int sdk_icon_user = 0x7f06009f;
        public static final int shape_ack_button_bg = 0x7f0600a0;
        public static final int shape_dialog = 0x7f0600a1;
        public static final int shape_dialog_ne = 0x7f0600a2;
        public static final int shape_dialog_po = 0x7f0600a3;
        public static final int shape_radius_bg = 0x7f0600a4;
        public static final int shape_radius_bg_30 = 0x7f0600a5;
        public static final int shape_radius_bg_gray = 0x7f0600a6;
        public static final int shape_radius_bg_pay1 = 0x7f0600a7;
        public static final int shape_radius_bg_pay2 = 0x7f0600a8;
        public static final int shape_radius_bg_red = 0x7f0600a9;
        public static final int shape_radius_bg_red100 = 0x7f0600aa;
        public static final int shape_radius_bg_red_press = 0x7f0600ab;
        public static final int shape_radius_bg_user_center = 0x7f0600ac;
        public static final int shape_radius_bg_white = 0x7f0600ad;
        public static final int shape_radius_trans_bg = 0x7f0600ae;
        public static final int switch_tradck = 0x7f0600af;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f07002e;
        public static final int action_divider = 0x7f070030;
        public static final int action_image = 0x7f070031;
        public static final int action_text = 0x7f070037;
        public static final int actions = 0x7f070038;
        public static final int async = 0x7f07003d;
        public static final int blocking = 0x7f07003f;
        public static final int bottom = 0x7f070040;
        public static final int bt_negative = 0x7f070041;
        public static final int bt_positive = 0x7f070042;
        public static final int btn_confirm = 0x7f070044;
        public static final int btn_neg = 0x7f070045;
        public static final int btn_pos = 0x7f070046;
        public static final int chronometer = 0x7f07004b;
        public static final int container = 0x7f07004d;
        public static final int csl_login_root = 0x7f070050;
        public static final int csv_h5 = 0x7f070051;
        public static final int empty_bg = 0x7f070059;
        public static final int end = 0x7f07005a;
        public static final int et_idcard = 0x7f07005b;
        public static final int et_newname = 0x7f07005c;
        public static final int et_newpwd = 0x7f07005d;
        public static final int et_phone = 0x7f07005e;
        public static final int et_real_name = 0x7f07005f;
        public static final int et_repwd = 0x7f070060;
        public static final int et_sms_code = 0x7f070061;
        public static final int fl = 0x7f070064;
        public static final int fl_bg = 0x7f070065;
        public static final int fl_dot = 0x7f070066;
        public static final int fl_view = 0x7f070067;
        public static final int forever = 0x7f070068;
        public static final int gv_user_menu = 0x7f07006b;
        public static final int icon = 0x7f07006e;
        public static final int icon_group = 0x7f07006f;
        public static final int info = 0x7f070072;
        public static final int italic = 0x7f070073;
        public static final int iv = 0x7f070074;
        public static final int iv_account_more = 0x7f070075;
        public static final int iv_agreement_check = 0x7f070076;
        public static final int iv_back = 0x7f070077;
        public static final int iv_close = 0x7f070078;
        public static final int iv_delete = 0x7f070079;
        public static final int iv_sdk = 0x7f07007a;
        public static final int iv_select = 0x7f07007b;
        public static final int iv_select_status = 0x7f07007c;
        public static final int iv_ss = 0x7f07007d;
        public static final int iv_urlimg = 0x7f07007e;
        public static final int line1 = 0x7f07007f;
        public static final int line3 = 0x7f070080;
        public static final int line_with_sms = 0x7f070081;
        public static final int ll_account = 0x7f070084;
        public static final int ll_ans = 0x7f070085;
        public static final int ll_go_group = 0x7f070086;
        public static final int ll_go_qq = 0x7f070087;
        public static final int ll_go_wechat = 0x7f070088;
        public static final int ll_idcard = 0x7f070089;
        public static final int ll_menu = 0x7f07008a;
        public static final int ll_progress = 0x7f07008b;
        public static final int ll_real_name = 0x7f07008c;
        public static final int ll_sms = 0x7f07008d;
        public static final int ll_toast_root = 0x7f07008e;
        public static final int loading = 0x7f07008f;
        public static final int login = 0x7f070090;
        public static final int lv_records = 0x7f070091;
        public static final int none = 0x7f070096;
        public static final int normal = 0x7f070097;
        public static final int notification_background = 0x7f070098;
        public static final int notification_main_column = 0x7f070099;
        public static final int notification_main_column_container = 0x7f07009a;
        public static final int pb_num = 0x7f07009e;
        public static final int right_icon = 0x7f0700a2;
        public static final int right_side = 0x7f0700a3;
        public static final int rv_pay_methods = 0x7f0700a4;
        public static final int sms_code = 0x7f0700b8;
        public static final int sv = 0x7f0700c0;
        public static final int tag_transition_group = 0x7f0700c7;
        public static final int text = 0x7f0700ca;
        public static final int text2 = 0x7f0700cb;
        public static final int textView = 0x7f0700ce;
        public static final int text_tip = 0x7f0700cf;
        public static final int time = 0x7f0700d6;
        public static final int title = 0x7f0700d7;
        public static final int tv_title = 0x7f070104;
        public static final int top = 0x7f0700db;
        public static final int tv = 0x7f0700dd;
        public static final int tvEmpty = 0x7f0700de;
        public static final int tv_account = 0x7f0700df;
        public static final int tv_account_name = 0x7f0700e0;
        public static final int tv_account_title = 0x7f0700e1;
        public static final int tv_alter = 0x7f0700e2;
        public static final int tv_bg = 0x7f0700e3;
        public static final int tv_change_account = 0x7f0700e4;
        public static final int tv_confirm = 0x7f0700e5;
        public static final int tv_desc = 0x7f0700e6;
        public static final int tv_detail = 0x7f0700e7;
        public static final int tv_device = 0x7f0700e8;
        public static final int tv_fee = 0x7f0700e9;
        public static final int tv_get = 0x7f0700ea;
        public static final int tv_get_code = 0x7f0700eb;
        public static final int tv_gift = 0x7f0700ec;
        public static final int tv_ip = 0x7f0700ed;
        public static final int tv_latest_login_time = 0x7f0700ee;
        public static final int tv_login_time = 0x7f0700ef;
        public static final int tv_name = 0x7f0700f0;
        public static final int tv_newname = 0x7f0700f1;
        public static final int tv_newpwd = 0x7f0700f2;
        public static final int tv_order_count = 0x7f0700f3;
        public static final int tv_order_id = 0x7f0700f4;
        public static final int tv_order_status = 0x7f0700f5;
        public static final int tv_order_time = 0x7f0700f6;
        public static final int tv_password_help = 0x7f0700f7;
        public static final int tv_pay_app = 0x7f0700f8;
        public static final int tv_pay_complete = 0x7f0700f9;
        public static final int tv_pay_confirm = 0x7f0700fa;
        public static final int tv_pay_hint = 0x7f0700fb;
        public static final int tv_pay_title = 0x7f0700fc;
        public static final int tv_percent = 0x7f0700fd;
        public static final int tv_phone_bind = 0x7f0700fe;
        public static final int tv_prompt_valid = 0x7f0700ff;
        public static final int tv_recommend = 0x7f070100;
        public static final int tv_register = 0x7f070101;
        public static final int tv_repwd = 0x7f070102;
        public static final int tv_service = 0x7f070103;
        public static final int tv_title_fwd = 0x7f070105;
        public static final int tv_title_login = 0x7f070106;
        public static final int tv_title_pwd = 0x7f070107;
        public static final int tv_user = 0x7f070108;
        public static final int tv_user_protocol = 0x7f070109;
        public static final int tv_visit = 0x7f07010a;
        public static final int tv_welcome = 0x7f07010b;
        public static final int username = 0x7f070110;
        public static final int webView = 0x7f070111;
        public static final int yy_new_account = 0x7f070114;
        public static final int yy_new_pwd = 0x7f070115;
        public static final int yy_re_pwd = 0x7f070116;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f080002;
        public static final int status_bar_notification_info_maxnum = 0x7f080004;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_simulate = 0x7f0a001c;
        public static final int activity_yi_login = 0x7f0a001e;
        public static final int dialog_my_alert = 0x7f0a0020;
        public static final int dialog_with_wv = 0x7f0a0021;
        public static final int fragment_account_change = 0x7f0a0022;
        public static final int fragment_announcement = 0x7f0a0023;
        public static final int fragment_custom_service = 0x7f0a0024;
        public static final int fragment_dot = 0x7f0a0025;
        public static final int fragment_gift_bag = 0x7f0a0026;
        public static final int fragment_h5 = 0x7f0a0027;
        public static final int fragment_h5_full = 0x7f0a0028;
        public static final int fragment_h5_totalfull = 0x7f0a0029;
        public static final int fragment_login = 0x7f0a002a;
        public static final int fragment_login_records = 0x7f0a002b;
        public static final int fragment_order_records = 0x7f0a002c;
        public static final int fragment_pay_main = 0x7f0a002d;
        public static final int fragment_pay_methods = 0x7f0a002e;
        public static final int fragment_user_center = 0x7f0a002f;
        public static final int item_account_history = 0x7f0a0030;
        public static final int item_gift_bag = 0x7f0a0031;
        public static final int item_login_record = 0x7f0a0032;
        public static final int item_menu = 0x7f0a0033;
        public static final int item_pay_method = 0x7f0a0034;
        public static final int item_record = 0x7f0a0035;
        public static final int layout_account_item = 0x7f0a0036;
        public static final int layout_empty = 0x7f0a0037;
        public static final int layout_toast = 0x7f0a0038;
        public static final int notification_action = 0x7f0a0039;
        public static final int notification_action_tombstone = 0x7f0a003a;
        public static final int notification_template_custom_big = 0x7f0a003b;
        public static final int notification_template_icon_group = 0x7f0a003c;
        public static final int notification_template_part_chronometer = 0x7f0a003d;
        public static final int notification_template_part_time = 0x7f0a003e;
        public static final int pop_menu_ = 0x7f0a003f;

        private layout() {
        }
    }

    public static final class string {
        public static final int account_name = 0x7f0b001b;
        public static final int account_upgrade = 0x7f0b001c;
        public static final int action_account_exist = 0x7f0b001d;
        public static final int action_agree_protocol = 0x7f0b001e;
        public static final int action_ask_sms = 0x7f0b001f;
        public static final int action_login_sms = 0x7f0b0020;
        public static final int action_phone_register = 0x7f0b0021;
        public static final int action_quick_register = 0x7f0b0022;
        public static final int action_register_short = 0x7f0b0023;
        public static final int action_register_submit = 0x7f0b0024;
        public static final int action_sign_in_short = 0x7f0b0025;
        public static final int alert_dialog_normal_title = 0x7f0b0026;
        public static final int app_name = 0x7f0b0027;
        public static final int auth_success = 0x7f0b0028;
        public static final int bind_phone = 0x7f0b0029;
        public static final int bind_success = 0x7f0b002a;
        public static final int cancel_and_exit = 0x7f0b002b;
        public static final int download_bg = 0x7f0b002d;
        public static final int fl_account = 0x7f0b002e;
        public static final int fl_phone = 0x7f0b002f;
        public static final int hello_blank_fragment = 0x7f0b0031;
        public static final int hours_ago = 0x7f0b0032;
        public static final int init_fail = 0x7f0b0033;
        public static final int initing = 0x7f0b0034;
        public static final int just_now = 0x7f0b0035;
        public static final int latest_login_time = 0x7f0b0036;
        public static final int logout_prompt = 0x7f0b0037;
        public static final int minutes_ago = 0x7f0b0038;
        public static final int next_time = 0x7f0b0039;
        public static final int pay_finish = 0x7f0b003a;
        public static final int pay_finish_prompt = 0x7f0b003b;
        public static final int pay_method_ali = 0x7f0b003c;
        public static final int pay_method_choose = 0x7f0b003d;
        public static final int pay_method_wechat = 0x7f0b003e;
        public static final int pay_not_finish = 0x7f0b003f;
        public static final int pay_rmb_amount = 0x7f0b0040;
        public static final int permissions_hint = 0x7f0b0041;
        public static final int place_the_order_failed = 0x7f0b0042;
        public static final int preferences_title_auth_valid = 0x7f0b0043;
        public static final int preferences_title_autologin = 0x7f0b0044;
        public static final int preferences_title_bind_phone = 0x7f0b0045;
        public static final int preferences_title_gift_bag = 0x7f0b0046;
        public static final int preferences_title_login_record = 0x7f0b0047;
        public static final int preferences_title_logout = 0x7f0b0048;
        public static final int preferences_title_nickname = 0x7f0b0049;
        public static final int preferences_title_passid = 0x7f0b004a;
        public static final int preferences_title_pwd_change = 0x7f0b004b;
        public static final int preferences_title_setting = 0x7f0b004c;
        public static final int preferences_title_unbind_phone = 0x7f0b004d;
        public static final int prompt_account = 0x7f0b004e;
        public static final int prompt_accounts_history = 0x7f0b004f;
        public static final int prompt_bind_phone = 0x7f0b0050;
        public static final int prompt_enter_idcard = 0x7f0b0051;
        public static final int prompt_enter_name = 0x7f0b0052;
        public static final int prompt_idcard = 0x7f0b0053;
        public static final int prompt_new_password = 0x7f0b0054;
        public static final int prompt_new_password_again = 0x7f0b0055;
        public static final int prompt_old_password = 0x7f0b0056;
        public static final int prompt_password = 0x7f0b0057;
        public static final int prompt_phone = 0x7f0b0058;
        public static final int prompt_phone_login = 0x7f0b0059;
        public static final int prompt_realname = 0x7f0b005a;
        public static final int prompt_refresh = 0x7f0b005b;
        public static final int prompt_sms_code = 0x7f0b005c;
        public static final int prompt_valid = 0x7f0b005d;
        public static final int pwd_changed = 0x7f0b005e;
        public static final int pwd_double_check = 0x7f0b005f;
        public static final int reset_changed = 0x7f0b0060;
        public static final int status_bar_notification_info_overflow = 0x7f0b0063;
        public static final int system_download_component_disable = 0x7f0b0064;
        public static final int title_find_account = 0x7f0b0065;
        public static final int title_new_password = 0x7f0b0066;
        public static final int title_old_password = 0x7f0b0067;
        public static final int title_user_protocol_prompt = 0x7f0b0068;
        public static final int user_agreement_and_privacy_policy = 0x7f0b0069;
        public static final int verified_by_real_name = 0x7f0b006a;
        public static final int version_title = 0x7f0b006b;
        public static final int visitors_account = 0x7f0b006c;
        public static final int yscl_h = 0x7f0b006d;
        public static final int yscl_n = 0x7f0b006e;
        public static final int yscl_y = 0x7f0b006f;
        public static final int yyc_action_call_custom_service = 0x7f0b0070;
        public static final int yyc_action_forget = 0x7f0b0071;
        public static final int yyc_action_register = 0x7f0b0072;
        public static final int yyc_action_sign_in = 0x7f0b0073;
        public static final int yyc_announce = 0x7f0b0074;
        public static final int yyc_bound_phone = 0x7f0b0075;
        public static final int yyc_cancel = 0x7f0b0076;
        public static final int yyc_change_account = 0x7f0b0077;
        public static final int yyc_confirm = 0x7f0b0078;
        public static final int yyc_confirm_pay = 0x7f0b0079;
        public static final int yyc_copyright = 0x7f0b007a;
        public static final int yyc_custom_service_ads = 0x7f0b007b;
        public static final int yyc_delete = 0x7f0b007c;
        public static final int yyc_delete_confirm = 0x7f0b007d;
        public static final int yyc_downloading = 0x7f0b007e;
        public static final int yyc_exit = 0x7f0b007f;
        public static final int yyc_find_account = 0x7f0b0080;
        public static final int yyc_find_pwd = 0x7f0b0081;
        public static final int yyc_goods_desc = 0x7f0b0082;
        public static final int yyc_ikonw = 0x7f0b0083;
        public static final int yyc_install = 0x7f0b0084;
        public static final int yyc_invalid_password = 0x7f0b0085;
        public static final int yyc_invalid_username = 0x7f0b0086;
        public static final int yyc_loading = 0x7f0b0087;
        public static final int yyc_login_failed = 0x7f0b0088;
        public static final int yyc_logining = 0x7f0b0089;
        public static final int yyc_order_records = 0x7f0b008a;
        public static final int yyc_price = 0x7f0b008b;
        public static final int yyc_prompt_visit = 0x7f0b008c;
        public static final int yyc_reset_pwd = 0x7f0b008d;
        public static final int yyc_reset_pwd_ = 0x7f0b008e;
        public static final int yyc_reset_pwd_code = 0x7f0b008f;
        public static final int yyc_retry = 0x7f0b0090;
        public static final int yyc_title_account = 0x7f0b0091;
        public static final int yyc_title_login = 0x7f0b0092;
        public static final int yyc_title_pay = 0x7f0b0093;
        public static final int yyc_title_phone_bind = 0x7f0b0094;
        public static final int yyc_title_pwd = 0x7f0b0095;
        public static final int yyc_title_sms = 0x7f0b0096;
        public static final int yyc_unbind_phone = 0x7f0b0097;
        public static final int yyc_upgrade = 0x7f0b0098;
        public static final int yyc_user_agreement = 0x7f0b0099;
        public static final int yyc_user_center = 0x7f0b009a;

        private string() {
        }
    }

    public static final class style {
        public static final int Dialog_Fullscreen = 0x7f0c00a2;
        public static final int TextAppearance_Compat_Notification = 0x7f0c00ee;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00ef;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00f0;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f1;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f2;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0160;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0161;
        public static final int yy_pop_menu_text = 0x7f0c0162;
        public static final int yycBaseTheme = 0x7f0c0163;
        public static final int yycDialog = 0x7f0c0164;
        public static final int yycFormLL = 0x7f0c0165;
        public static final int yycTransparentTheme = 0x7f0c0166;
        public static final int yyc_user_center_ll = 0x7f0c0167;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = { 0x7f02007d, 0x7f02007e, 0x7f02007f, 0x7f020080, 0x7f020081, 0x7f020082 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f02007b,
                0x7f020083, 0x7f020084, 0x7f020085, 0x7f020109 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f0e0000;

        private xml() {
        }
    }
}
