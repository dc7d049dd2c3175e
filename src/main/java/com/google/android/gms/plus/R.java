package com.google.android.gms.plus;

public final class R {
  public static final class attr {
    public static final int adSize = 2130772000;

    public static final int adSizes = 2130772001;

    public static final int adUnitId = 2130772002;

    public static final int circleCrop = 2130772212;
    public static final int imageAspectRatio = 2130772211;
    public static final int imageAspectRatioAdjust = 2130772210;
  }
  public static final class color {
    public static final int common_action_bar_splitter = 2131493091;
    public static final int common_signin_btn_dark_text_default = 2131493092;
    public static final int common_signin_btn_dark_text_disabled = 2131493093;
    public static final int common_signin_btn_dark_text_focused = 2131493094;
    public static final int common_signin_btn_dark_text_pressed = 2131493095;
    public static final int common_signin_btn_default_background = 2131493096;
    public static final int common_signin_btn_light_text_default = 2131493097;
    public static final int common_signin_btn_light_text_disabled = 2131493098;
    public static final int common_signin_btn_light_text_focused = 2131493099;
    public static final int common_signin_btn_light_text_pressed = 2131493100;
    public static final int common_signin_btn_text_dark = 2131493201;
    public static final int common_signin_btn_text_light = 2131493202;
  }
  public static final class drawable {
    public static final int common_full_open_on_phone = 2130837637;
    public static final int common_ic_googleplayservices = 2130837638;
    public static final int common_signin_btn_icon_dark = 2130837639;
    public static final int common_signin_btn_icon_disabled_dark = 2130837640;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837641;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837642;
    public static final int common_signin_btn_icon_disabled_light = 2130837643;
    public static final int common_signin_btn_icon_focus_dark = 2130837644;
    public static final int common_signin_btn_icon_focus_light = 2130837645;
    public static final int common_signin_btn_icon_light = 2130837646;
    public static final int common_signin_btn_icon_normal_dark = 2130837647;
    public static final int common_signin_btn_icon_normal_light = 2130837648;
    public static final int common_signin_btn_icon_pressed_dark = 2130837649;
    public static final int common_signin_btn_icon_pressed_light = 2130837650;
    public static final int common_signin_btn_text_dark = 2130837651;
    public static final int common_signin_btn_text_disabled_dark = 2130837652;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837653;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837654;
    public static final int common_signin_btn_text_disabled_light = 2130837655;
    public static final int common_signin_btn_text_focus_dark = 2130837656;
    public static final int common_signin_btn_text_focus_light = 2130837657;
    public static final int common_signin_btn_text_light = 2130837658;
    public static final int common_signin_btn_text_normal_dark = 2130837659;
    public static final int common_signin_btn_text_normal_light = 2130837660;
    public static final int common_signin_btn_text_pressed_dark = 2130837661;
    public static final int common_signin_btn_text_pressed_light = 2130837662;
    public static final int ic_plusone_medium_off_client = 2130837737;
    public static final int ic_plusone_small_off_client = 2130837738;
    public static final int ic_plusone_standard_off_client = 2130837739;
    public static final int ic_plusone_tall_off_client = 2130837740;
  }
  public static final class id {
    public static final int adjust_height = 2131623995;
    public static final int adjust_width = 2131623996;
    public static final int none = 2131623959;
    public static final int normal = 2131623955;
    public static final int wrap_content = 2131623969;
  }
  public static final class integer {
    public static final int google_play_services_version = 2131427337;
  }
  public static final class raw {
  }
  public static final class string {
    public static final int accept = 2131165532;
    public static final int auth_google_play_services_client_facebook_display_name = 2131165534;
    public static final int auth_google_play_services_client_google_display_name = 2131165535;
    public static final int common_android_wear_notification_needs_update_text = 2131165220;
    public static final int common_android_wear_update_text = 2131165221;
    public static final int common_android_wear_update_title = 2131165222;
    public static final int common_google_play_services_api_unavailable_text = 2131165223;
    public static final int common_google_play_services_enable_button = 2131165224;
    public static final int common_google_play_services_enable_text = 2131165225;
    public static final int common_google_play_services_enable_title = 2131165226;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165227;
    public static final int common_google_play_services_install_button = 2131165228;
    public static final int common_google_play_services_install_text_phone = 2131165229;
    public static final int common_google_play_services_install_text_tablet = 2131165230;
    public static final int common_google_play_services_install_title = 2131165231;
    public static final int common_google_play_services_invalid_account_text = 2131165232;
    public static final int common_google_play_services_invalid_account_title = 2131165233;
    public static final int common_google_play_services_needs_enabling_title = 2131165234;
    public static final int common_google_play_services_network_error_text = 2131165235;
    public static final int common_google_play_services_network_error_title = 2131165236;
    public static final int common_google_play_services_notification_needs_update_title = 2131165237;
    public static final int common_google_play_services_notification_ticker = 2131165238;
    public static final int common_google_play_services_sign_in_failed_text = 2131165239;
    public static final int common_google_play_services_sign_in_failed_title = 2131165240;
    public static final int common_google_play_services_unknown_issue = 2131165241;
    public static final int common_google_play_services_unsupported_text = 2131165242;
    public static final int common_google_play_services_unsupported_title = 2131165243;
    public static final int common_google_play_services_update_button = 2131165244;
    public static final int common_google_play_services_update_text = 2131165245;
    public static final int common_google_play_services_update_title = 2131165246;
    public static final int common_google_play_services_updating_text = 2131165247;
    public static final int common_google_play_services_updating_title = 2131165248;
    public static final int common_open_on_phone = 2131165249;
    public static final int common_signin_button_text = 2131165539;
    public static final int common_signin_button_text_long = 2131165540;
    public static final int create_calendar_message = 2131165541;
    public static final int create_calendar_title = 2131165542;
    public static final int decline = 2131165543;
    public static final int store_picture_message = 2131165558;
    public static final int store_picture_title = 2131165559;
  }
  public static final class style {
    /**  Theme for IAP */
    public static final int Theme_IAPTheme = 2131362113;
  }
  public static final class styleable {
    public static final int[] AdsAttrs = {
      0x7f010020, 0x7f010021, 0x7f010022
    };

    public static final int AdsAttrs_adSize = 0;

    public static final int AdsAttrs_adSizes = 1;

    public static final int AdsAttrs_adUnitId = 2;

    public static final int[] LoadingImageView = {
      0x7f0100f2, 0x7f0100f3, 0x7f0100f4
    };

    public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    public static final int LoadingImageView_imageAspectRatio = 1;

    public static final int LoadingImageView_circleCrop = 2;
  }
}
