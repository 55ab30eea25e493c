package com.google.android.gms.fitness;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130772309;
        public static final int buttonSize = 2130772504;
        public static final int cameraBearing = 2130772294;
        public static final int cameraTargetLat = 2130772295;
        public static final int cameraTargetLng = 2130772296;
        public static final int cameraTilt = 2130772297;
        public static final int cameraZoom = 2130772298;
        public static final int circleCrop = 2130772292;
        public static final int colorScheme = 2130772505;
        public static final int imageAspectRatio = 2130772291;
        public static final int imageAspectRatioAdjust = 2130772290;
        public static final int liteMode = 2130772299;
        public static final int mapType = 2130772293;
        public static final int scopeUris = 2130772506;
        public static final int uiCompass = 2130772300;
        public static final int uiMapToolbar = 2130772308;
        public static final int uiRotateGestures = 2130772301;
        public static final int uiScrollGestures = 2130772302;
        public static final int uiTiltGestures = 2130772303;
        public static final int uiZoomControls = 2130772304;
        public static final int uiZoomGestures = 2130772305;
        public static final int useViewLifecycle = 2130772306;
        public static final int zOrderOnTop = 2130772307;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131689597;
        public static final int common_google_signin_btn_text_dark = 2131690084;
        public static final int common_google_signin_btn_text_dark_default = 2131689598;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689599;
        public static final int common_google_signin_btn_text_dark_focused = 2131689600;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689601;
        public static final int common_google_signin_btn_text_light = 2131690085;
        public static final int common_google_signin_btn_text_light_default = 2131689602;
        public static final int common_google_signin_btn_text_light_disabled = 2131689603;
        public static final int common_google_signin_btn_text_light_focused = 2131689604;
        public static final int common_google_signin_btn_text_light_pressed = 2131689605;
        public static final int common_plus_signin_btn_text_dark = 2131690086;
        public static final int common_plus_signin_btn_text_dark_default = 2131689606;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131689607;
        public static final int common_plus_signin_btn_text_dark_focused = 2131689608;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131689609;
        public static final int common_plus_signin_btn_text_light = 2131690087;
        public static final int common_plus_signin_btn_text_light_default = 2131689610;
        public static final int common_plus_signin_btn_text_light_disabled = 2131689611;
        public static final int common_plus_signin_btn_text_light_focused = 2131689612;
        public static final int common_plus_signin_btn_text_light_pressed = 2131689613;
        public static final int place_autocomplete_prediction_primary_text = 2131689913;
        public static final int place_autocomplete_prediction_primary_text_highlight = 2131689914;
        public static final int place_autocomplete_prediction_secondary_text = 2131689915;
        public static final int place_autocomplete_search_hint = 2131689916;
        public static final int place_autocomplete_search_text = 2131689917;
        public static final int place_autocomplete_separator = 2131689918;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 2131427681;
        public static final int place_autocomplete_powered_by_google_height = 2131427682;
        public static final int place_autocomplete_powered_by_google_start = 2131427683;
        public static final int place_autocomplete_prediction_height = 2131427684;
        public static final int place_autocomplete_prediction_horizontal_margin = 2131427685;
        public static final int place_autocomplete_prediction_primary_text = 2131427686;
        public static final int place_autocomplete_prediction_secondary_text = 2131427687;
        public static final int place_autocomplete_progress_horizontal_margin = 2131427688;
        public static final int place_autocomplete_progress_size = 2131427689;
        public static final int place_autocomplete_separator_start = 2131427690;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone
        = 2130837638;
        public static final int common_google_signin_btn_icon_dark
                = 2130837639;
        public static final int common_google_signin_btn_icon_dark_disabled
                = 2130837640;
        public static final int common_google_signin_btn_icon_dark_focused
                = 2130837641;
        public static final int common_google_signin_btn_icon_dark_normal
                = 2130837642;
        public static final int common_google_signin_btn_icon_dark_pressed
                = 2130837643;
        public static final int common_google_signin_btn_icon_light =
                2130837644;
        public static final int common_google_signin_btn_icon_light_disabled =
                2130837645;
        public static final int common_google_signin_btn_icon_light_focused =
                2130837646;
        public static final int common_google_signin_btn_icon_light_normal =
                2130837647;
        public static final int common_google_signin_btn_icon_light_pressed =
                2130837648;
        public static final int common_google_signin_btn_text_dark =
                2130837649;
        public static final int common_google_signin_btn_text_dark_disabled =
                2130837650;
        public static final int common_google_signin_btn_text_dark_focused =
                2130837651;
        public static final int common_google_signin_btn_text_dark_normal =
                2130837652;
        public static final int common_google_signin_btn_text_dark_pressed =
                2130837653;
        public static final int common_google_signin_btn_text_light =
                2130837654;
        public static final int common_google_signin_btn_text_light_disabled =
                2130837655;
        public static final int common_google_signin_btn_text_light_focused =
                2130837656;
        public static final int common_google_signin_btn_text_light_normal =
                2130837657;
        public static final int common_google_signin_btn_text_light_pressed =
                2130837658;
        public static final int common_ic_googleplayservices =
                2130837659;
        public static final int common_plus_signin_btn_icon_dark =
                2130837660;
        public static final int common_plus_signin_btn_icon_dark_disabled =
                2130837661;
        public static final int common_plus_signin_btn_icon_dark_focused =
                2130837662;
        public static final int common_plus_signin_btn_icon_dark_normal =
                2130837663;
        public static final int common_plus_signin_btn_icon_dark_pressed =
                2130837664;
        public static final int common_plus_signin_btn_icon_light =
                2130837665;
        public static final int common_plus_signin_btn_icon_light_disabled =
                2130837666;
        public static final int common_plus_signin_btn_icon_light_focused =
                2130837667;
        public static final int common_plus_signin_btn_icon_light_normal =
                2130837668;
        public static final int common_plus_signin_btn_icon_light_pressed =
                2130837669;
        public static final int common_plus_signin_btn_text_dark =
                2130837670;
        public static final int common_plus_signin_btn_text_dark_disabled =
                2130837671;
        public static final int common_plus_signin_btn_text_dark_focused =
                2130837672;
        public static final int common_plus_signin_btn_text_dark_normal =
                2130837673;
        public static final int common_plus_signin_btn_text_dark_pressed =
                2130837674;
        public static final int common_plus_signin_btn_text_light =
                2130837675;
        public static final int common_plus_signin_btn_text_light_disabled =
                2130837676;
        public static final int common_plus_signin_btn_text_light_focused =
                2130837677;
        public static final int common_plus_signin_btn_text_light_normal =
                2130837678;
        public static final int common_plus_signin_btn_text_light_pressed =
                2130837679;
        public static final int places_ic_clear = 2130838091;
        public static final int places_ic_search = 2130838092;
        public static final int powered_by_google_dark = 2130838093;
        public static final int powered_by_google_light = 2130838094;
    }

    public static final class id {
        public static final int adjust_height = 2131755271;
        public static final int adjust_width = 2131755272;
        public static final int auto = 2131755296;
        public static final int dark = 2131755297;
        public static final int hybrid = 2131755273;
        public static final int icon_only = 2131755293;
        public static final int light = 2131755298;
        public static final int none = 2131755228;
        public static final int normal = 2131755224;
        public static final int place_autocomplete_clear_button = 2131756007;
        public static final int place_autocomplete_powered_by_google = 2131756009;
        public static final int place_autocomplete_prediction_primary_text =
                2131756011;
        public static final int place_autocomplete_prediction_secondary_text =
                2131756012;
        public static final int place_autocomplete_progress = 2131756010;
        public static final int place_autocomplete_search_button = 2131756005;
        public static final int place_autocomplete_search_input = 2131756006;
        public static final int place_autocomplete_separator = 2131756008;
        public static final int satellite = 2131755274;
        public static final int standard = 2131755294;
        public static final int terrain = 2131755275;
        public static final int wide = 2131755295;
        public static final int wrap_content = 2131755305;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623944;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 2130903313;
        public static final int place_autocomplete_item_powered_by_google
                = 2130903314;
        public static final int place_autocomplete_item_prediction =
                2130903315;
        public static final int place_autocomplete_progress = 2130903316;
    }

    public static final class raw {
    }

    public static final class string {
        public static final int accept = 2131230792;
        public static final int auth_google_play_services_client_facebook_display_name
                = 2131231719;
        public static final int auth_google_play_services_client_google_display_name
                = 2131231720;
        public static final int common_google_play_services_api_unavailable_text
                = 2131230757;
        public static final int common_google_play_services_enable_button =
                2131230758;
        public static final int common_google_play_services_enable_text =
                2131230759;
        public static final int common_google_play_services_enable_title =
                2131230760;
        public static final int common_google_play_services_install_button
                = 2131230761;
        public static final int common_google_play_services_install_text_phone
                = 2131230762;
        public static final int common_google_play_services_install_text_tablet
                = 2131230763;
        public static final int common_google_play_services_install_title =
                2131230764;
        public static final int common_google_play_services_invalid_account_text
                = 2131230765;
        public static final int common_google_play_services_invalid_account_title
                = 2131230766;
        public static final int common_google_play_services_network_error_text
                = 2131230767;
        public static final int common_google_play_services_network_error_title
                = 2131230768;
        public static final int common_google_play_services_notification_ticker
                = 2131230769;
        public static final int common_google_play_services_restricted_profile_text
                = 2131230770;
        public static final int common_google_play_services_restricted_profile_title
                = 2131230771;
        public static final int common_google_play_services_sign_in_failed_text
                = 2131230772;
        public static final int common_google_play_services_sign_in_failed_title
                = 2131230773;
        public static final int common_google_play_services_unknown_issue =
                2131230774;
        public static final int common_google_play_services_unsupported_text
                = 2131230775;
        public static final int common_google_play_services_unsupported_title
                = 2131230776;
        public static final int common_google_play_services_update_button =
                2131230777;
        public static final int common_google_play_services_update_text =
                2131230778;
        public static final int common_google_play_services_update_title =
                2131230779;
        public static final int common_google_play_services_updating_text =
                2131230780;
        public static final int common_google_play_services_updating_title =
                2131230781;
        public static final int common_google_play_services_wear_update_text
                = 2131230782;
        public static final int common_open_on_phone = 2131230783;
        public static final int common_signin_button_text = 2131230784;
        public static final int common_signin_button_text_long = 2131230785;
        public static final int place_autocomplete_clear_button =
                2131230787;
        public static final int place_autocomplete_search_hint = 2131230788;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {
                2130772290, 2130772291, 2130772292
        };
        public static final int[] MapAttrs = {
                2130772293,
                2130772294,
                2130772295,
                2130772296,
                2130772297,
                2130772298,
                2130772299,
                2130772300,
                2130772301,
                2130772302,
                2130772303,
                2130772304,
                2130772305,
                2130772306,
                2130772307,
                2130772308,
                2130772309
        };
        public static final int[] SignInButton = {
                2130772504,
                2130772505,
                2130772506
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust
                = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public styleable() {
        }
    }
}
