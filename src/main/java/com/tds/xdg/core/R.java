package com.tds.xdg.core;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}

        /**
         * 弹窗进场动画
         */
        public static final int animate_dialog_bottom_enter = 2130771980;

        /**
         * 弹窗退场动画
         */
        public static final int animate_dialog_bottom_exit = 2130771981;

        public static final int tds_loading = 2130772004;
    }

    public static final class color {
        private color() {}

        public static final int tds_account_login_dis_color = 2131099799;
        public static final int tds_bg_light_gray = 2131099800;
        public static final int tds_font_black = 2131099801;
        public static final int tds_font_gray = 2131099802;
        public static final int tds_font_green = 2131099803;
        public static final int tds_font_loading = 2131099804;
        public static final int tds_font_white = 2131099805;
        public static final int tds_input_error = 2131099806;
    }

    public static final class dimen {
        private dimen() {}
        public static final int tds_account_item_height = 2131165338;
        public static final int tds_account_item_padding_ver = 2131165339;
        public static final int tds_account_login_cir = 2131165340;
        public static final int tds_account_login_cir_hor = 2131165341;
        public static final int tds_account_login_cir_margin_top = 2131165342;
        public static final int tds_account_login_cir_ver = 2131165343;
        public static final int tds_account_login_dis_height = 2131165344;
        public static final int tds_account_login_dis_padding = 2131165345;
        public static final int tds_account_login_height = 2131165346;
        public static final int tds_account_login_layout_height = 2131165347;
        public static final int tds_account_login_padding = 2131165348;
        public static final int tds_account_login_width = 2131165349;
        public static final int tds_account_network_error = 2131165350;
        public static final int tds_account_safe_font = 2131165351;
        public static final int tds_account_safe_font_min = 2131165352;
        public static final int tds_account_safe_id_padding = 2131165353;
        public static final int tds_account_safe_margin_edit_hor = 2131165354;
        public static final int tds_account_safe_margin_start = 2131165355;
        public static final int tds_account_safe_title = 2131165356;
        public static final int tds_account_safe_title_back_padding = 2131165357;
        public static final int tds_account_safe_title_drawable_padding = 2131165358;
        public static final int tds_account_safe_title_height = 2131165359;
        public static final int tds_account_safe_title_image_padding = 2131165360;
        public static final int tds_alert_bottom = 2131165361;
        public static final int tds_alert_button_divider = 2131165362;
        public static final int tds_alert_button_height = 2131165363;
        public static final int tds_alert_button_padding = 2131165364;
        public static final int tds_alert_button_width = 2131165365;
        public static final int tds_alert_dialog_width = 2131165366;
        public static final int tds_alert_input_content = 2131165367;
        public static final int tds_alert_simple_margin_hor = 2131165368;
        public static final int tds_alert_simple_top = 2131165369;
        public static final int tds_alert_title_top = 2131165370;
        public static final int tds_confirm_input_error_bottom = 2131165371;
        public static final int tds_confirm_input_margin_bottom = 2131165372;
        public static final int tds_confirm_input_margin_top = 2131165373;
        public static final int tds_font_little = 2131165374;
        public static final int tds_privacy_dialog_width = 2131165375;
        public static final int tds_privacy_radio_margin_top = 2131165376;
        public static final int tds_privacy_view_inner_height = 2131165377;
        public static final int tds_privacy_view_outer_height = 2131165378;
        public static final int tds_promotion_alert_title_top_margin = 2131165379;
        public static final int tds_safe_margin_top = 2131165380;
        public static final int tds_simple_content_height = 2131165381;
        public static final int tds_toast_padding_hor = 2131165382;
        public static final int tds_toast_padding_ver = 2131165383;
        public static final int tds_unbind_content_bottom = 2131165384;
        public static final int tds_unbind_hor = 2131165385;
        public static final int tds_unbind_top = 2131165386;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notify_icon = 2131230873;
        public static final int shape_solid_fafafa_corner_top_6dp = 2131230879;
        public static final int tds_account_bg = 2131230967;
        public static final int tds_account_facebook = 2131230968;
        public static final int tds_account_facebook_cir = 2131230969;
        public static final int tds_account_google = 2131230970;
        public static final int tds_account_google_cir = 2131230971;
        public static final int tds_account_guest = 2131230972;
        public static final int tds_account_guest_cir = 2131230973;
        public static final int tds_account_line = 2131230974;
        public static final int tds_account_line_cir = 2131230975;
        public static final int tds_account_more_cir = 2131230976;
        public static final int tds_account_right = 2131230977;
        public static final int tds_account_right_gray = 2131230978;
        public static final int tds_account_safe_copy = 2131230979;
        public static final int tds_account_taptap = 2131230980;
        public static final int tds_account_taptap_cir = 2131230981;
        public static final int tds_account_twitter = 2131230982;
        public static final int tds_account_twitter_cir = 2131230983;
        public static final int tds_account_xd_logo = 2131230984;
        public static final int tds_alert_bg = 2131230985;
        public static final int tds_alert_input_error = 2131230986;
        public static final int tds_alert_negative_bg = 2131230987;
        public static final int tds_alert_negative_gray_bg = 2131230988;
        public static final int tds_alert_positive_bg = 2131230989;
        public static final int tds_back = 2131230990;
        public static final int tds_bg_gray_radius_10dp = 2131230991;
        public static final int tds_bg_white_radius_16dp = 2131230992;
        public static final int tds_close = 2131230993;
        public static final int tds_error = 2131230999;
        public static final int tds_et_clear = 2131231000;
        public static final int tds_loading_toast = 2131231001;
        public static final int tds_logo_account_bg = 2131231002;
        public static final int tds_radiobox_selected = 2131231003;
        public static final int tds_radiobox_unselected = 2131231004;
        public static final int tds_safe_loading = 2131231005;
        public static final int tds_safe_loading_cir = 2131231006;
        public static final int tds_toast = 2131231007;
    }

    public static final class id {
        private id() {}
        public static final int et_alert_confirm = 2131296381;
        public static final int fl_toast_loading = 2131296390;
        public static final int ic_error = 2131296398;
        public static final int iv_input_clear = 2131296412;
        public static final int iv_right = 2131296414;
        public static final int iv_safe_back = 2131296415;
        public static final int iv_safe_close = 2131296416;
        public static final int iv_toast_loading = 2131296417;
        public static final int ll_bind_container = 2131296425;
        public static final int ll_login_dis_layout = 2131296427;
        public static final int ll_login_entries_cir_layout = 2131296428;
        public static final int ll_login_entries_layout = 2131296429;
        public static final int ll_root = 2131296430;
        public static final int ns_account_safe = 2131296453;
        public static final int rl_input_layout = 2131296482;
        public static final int tds_fl_content = 2131296566;
        public static final int tv_account_item_logo = 2131296581;
        public static final int tv_account_item_value = 2131296582;
        public static final int tv_account_safe_delete = 2131296583;
        public static final int tv_account_unbind = 2131296584;
        public static final int tv_alert_button_container = 2131296585;
        public static final int tv_alert_confirm_content = 2131296586;
        public static final int tv_alert_confirm_title = 2131296587;
        public static final int tv_alert_input_error = 2131296589;
        public static final int tv_alert_negative = 2131296590;
        public static final int tv_alert_positive = 2131296591;
        public static final int tv_alert_un_attach_content = 2131296593;
        public static final int tv_alert_un_attach_title = 2131296594;
        public static final int tv_bind_title = 2131296595;
        public static final int tv_error = 2131296600;
        public static final int tv_safe_account = 2131296609;
        public static final int tv_safe_current_login = 2131296610;
        public static final int tv_safe_current_login_info = 2131296611;
        public static final int tv_safe_title = 2131296612;
        public static final int tv_toast_message = 2131296614;
        public static final int tv_version = 2131296615;
        public static final int v_divider_2 = 2131296623;
        public static final int californiaPolicyTextView = 2131296336;
        public static final int confirmAgreementTextView = 2131296360;
        public static final int containerWebView = 2131296364;
        public static final int customServiceTextView = 2131296369;
        public static final int extraAgreementLinearLayout = 2131296384;
        public static final int extraArgreementTextView = 2131296385;
        public static final int extraRadioboxImageView = 2131296386;
        public static final int iosRefundRemindTextView = 2131296407;
        public static final int iv_close = 2131296411;
        public static final int ll_web_error = 2131296431;
        public static final int netErrorTextView = 2131296444;
        public static final int netErrorView = 2131296445;
        public static final int orderIdTextView = 2131296457;
        public static final int priceTextView = 2131296464;
        public static final int privacyPolicyArgreementTextView = 2131296465;
        public static final int privacyPolicyRadioboxImageView = 2131296466;
        public static final int privacyPolicyTDSWebView = 2131296467;
        public static final int refundListRecyclerView = 2131296473;
        public static final int repayFrameLayout = 2131296477;
        public static final int repayTextView = 2131296478;
        public static final int serviceTermAgreementTextView = 2131296512;
        public static final int serviceTermRadioboxImageView = 2131296513;
        public static final int serviceTermTDSWebView = 2131296514;
        public static final int subTitleTextView = 2131296542;
        public static final int titleTextView = 2131296576;
        public static final int tv_cancel_button = 2131296597;
        public static final int tv_confirm_button = 2131296598;
        public static final int tv_content = 2131296599;
        public static final int tv_error_tips = 2131296601;
        public static final int tv_title = 2131296613;
        public static final int webBackImageView = 2131296628;
        public static final int webCloseImageView = 2131296629;
        public static final int webTitleTextView = 2131296630;
        public static final int web_container = 2131296631;
    }

    public static final class layout {
        private layout() {}

        public static final int dialog_inline_web_pay = 2131492901;
        public static final int dialog_payment_result_confirm = 2131492902;
        public static final int tds_account_safe_fragment = 2131492930;
        public static final int tds_account_sign_in_dialog = 2131492931;
        public static final int tds_account_type_item = 2131492932;
        public static final int tds_alert = 2131492933;
        public static final int tds_alert_confirm_content = 2131492934;
        public static final int tds_common_webview_fullscreen = 2131492937;
        public static final int tds_itemview_ios_refund_remind = 2131492938;
        public static final int tds_itemview_refund_product = 2131492939;
        public static final int tds_itemview_single_ios_refund_remind = 2131492940;
        public static final int tds_network_error = 2131492941;
        public static final int tds_promotion_exchange_content = 2131492942;
        public static final int tds_toast = 2131492943;
        public static final int tds_tv_alert_unattach_content = 2131492944;
        public static final int tds_view_privacy = 2131492945;
        public static final int tds_view_repay_list = 2131492946;
    }

    public static final class string {
        private string() {}

        public static final int tds_account_bind_info = 2131689825;
        public static final int tds_account_format = 2131689826;
        public static final int tds_account_info = 2131689827;
        public static final int tds_account_safe_info = 2131689828;
        public static final int tds_authorization_cancel = 2131689829;
        public static final int tds_authorization_failed = 2131689830;
        public static final int tds_bind = 2131689831;
        public static final int tds_bind_error = 2131689832;
        public static final int tds_bind_error_reason_format = 2131689833;
        public static final int tds_bind_success = 2131689834;
        public static final int tds_button_confirm = 2131689835;
        public static final int tds_california_agreement = 2131689836;
        public static final int tds_cancel = 2131689837;
        public static final int tds_cancel_bind = 2131689838;
        public static final int tds_cancel_claim = 2131689839;
        public static final int tds_confirm = 2131689840;
        public static final int tds_confirm_agreement = 2131689841;
        public static final int tds_copy_success = 2131689842;
        public static final int tds_current_account_prefix = 2131689843;
        public static final int tds_current_id = 2131689844;
        public static final int tds_custom_service = 2131689845;
        public static final int tds_delete = 2131689846;
        public static final int tds_delete_account = 2131689847;
        public static final int tds_delete_account_sure = 2131689848;
        public static final int tds_delete_account_sure_title = 2131689849;
        public static final int tds_delete_account_title = 2131689850;
        public static final int tds_delete_confirm_content = 2131689851;
        public static final int tds_delete_content = 2131689852;
        public static final int tds_guest = 2131689853;
        public static final int tds_input_error = 2131689854;
        public static final int tds_input_error_re = 2131689855;
        public static final int tds_ios_restricted_payment_description = 2131689856;
        public static final int tds_ios_restricted_payment_title = 2131689857;
        public static final int tds_is_adult_agreement = 2131689858;
        public static final int tds_loading = 2131689859;
        public static final int tds_loading_error_retry = 2131689860;
        public static final int tds_login_button_title = 2131689861;
        public static final int tds_login_cancel = 2131689862;
        public static final int tds_login_failed = 2131689863;
        public static final int tds_login_success = 2131689864;
        public static final int tds_logout = 2131689865;
        public static final int tds_network_error_login = 2131689866;
        public static final int tds_network_error_retry = 2131689867;
        public static final int tds_network_error_safe_retry = 2131689868;
        public static final int tds_pay_cancel = 2131689869;
        public static final int tds_pay_fail = 2131689870;
        public static final int tds_pay_net_fail = 2131689871;
        public static final int tds_pay_success = 2131689872;
        public static final int tds_payment_center = 2131689873;
        public static final int tds_product_not_exists = 2131689874;
        public static final int tds_promotion_exchange_desc = 2131689875;
        public static final int tds_promotion_exchange_title = 2131689876;
        public static final int tds_purchase_processing = 2131689877;
        public static final int tds_push_agreement = 2131689878;
        public static final int tds_refund_action = 2131689879;
        public static final int tds_refund_android_pay_tip = 2131689880;
        public static final int tds_refund_cancel = 2131689881;
        public static final int tds_refund_contact_custom_service = 2131689882;
        public static final int tds_refund_custom_service_tip = 2131689883;
        public static final int tds_refund_custom_service_tip_tail = 2131689884;
        public static final int tds_refund_fail = 2131689885;
        public static final int tds_refund_ios_pay_tip = 2131689886;
        public static final int tds_refund_login_restrict_sub_title = 2131689887;
        public static final int tds_refund_login_restrict_title = 2131689888;
        public static final int tds_refund_net_fail = 2131689889;
        public static final int tds_refund_success = 2131689890;
        public static final int tds_service_terms_agreement = 2131689891;
        public static final int tds_terms_agreement = 2131689892;
        public static final int tds_unbind = 2131689893;
        public static final int tds_unbind_account = 2131689894;
        public static final int tds_unbind_account_button = 2131689895;
        public static final int tds_unbind_account_title = 2131689896;
        public static final int tds_unbind_confirm_Content = 2131689897;
        public static final int tds_unbind_content = 2131689898;
        public static final int tds_unbind_delete_content = 2131689899;
        public static final int tds_unbind_delete_success_return_sign = 2131689900;
        public static final int tds_unbind_error = 2131689901;
        public static final int tds_unbind_guest_return = 2131689902;
        public static final int tds_unbind_success = 2131689903;
        public static final int tds_unbind_success_return_sign = 2131689904;
        public static final int xdg_confirm_purchase_complete = 2131689928;
        public static final int xdg_no_product_for_sale = 2131689929;
        public static final int xdg_purchase_completed = 2131689930;
        public static final int xdg_purchase_incomplete_tips = 2131689931;
        public static final int xdg_purchase_result_confirm = 2131689932;
        public static final int xdg_submit_order = 2131689933;
    }

    public static final class style {
        private style() {}

        public static final int tds_DialogTheme = 2131755389;
        public static final int tds_Theme_AppCompat_Translucent = 2131755390;
        public static final int theme_bottom_in_and_out_full_screen_dialog = 2131755394;
        public static final int theme_full_screen_dialog = 2131755395;
    }
}
