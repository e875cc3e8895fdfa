package com.meldanex.sweetprincesshairsalon;

public final class R {
    public static final class anim {
        public static final int lbad_dialog_ani_enter=0x7f040000;
        public static final int lbad_dialog_ani_exit=0x7f040001;
        public static final int lbmoregame_dialog_ani_enter=0x7f040002;
        public static final int lbmoregame_dialog_ani_exit=0x7f040003;
    }
    public static final class attr {
        public static final int adSize=0x7f01000e;
        public static final int adSizes=0x7f01000f;
        public static final int adUnitId=0x7f010010;
        public static final int imageAspectRatioAdjust=0x7f010011;
        public static final int imageAspectRatio=0x7f010012;
        public static final int circleCrop=0x7f010013;
        public static final int cameraBearing=0x7f010015;
        public static final int cameraTargetLat=0x7f010016;
        public static final int cameraTargetLng=0x7f010017;
        public static final int cameraTilt=0x7f010018;
        public static final int cameraZoom=0x7f010019;
        public static final int liteMode=0x7f01001a;
        public static final int mapType=0x7f010014;
        public static final int uiCompass=0x7f01001b;
        public static final int uiRotateGestures=0x7f01001c;
        public static final int uiScrollGestures=0x7f01001d;
        public static final int uiTiltGestures=0x7f01001e;
        public static final int uiZoomControls=0x7f01001f;
        public static final int uiZoomGestures=0x7f010020;
        public static final int useViewLifecycle=0x7f010021;
        public static final int zOrderOnTop=0x7f010022;
        public static final int uiMapToolbar=0x7f010023;
        public static final int appTheme=0x7f010024;
        public static final int environment=0x7f010025;
        public static final int fragmentStyle=0x7f010026;
        public static final int fragmentMode=0x7f010027;
        public static final int buyButtonAppearance=0x7f01002b;
        public static final int buyButtonText=0x7f01002a;
        public static final int buyButtonWidth=0x7f010029;
        public static final int buyButtonHeight=0x7f010028;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f01002d;
        public static final int maskedWalletDetailsTextAppearance=0x7f01002c;
        public static final int maskedWalletDetailsBackground=0x7f01002e;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f01002f;
        public static final int maskedWalletDetailsButtonBackground=0x7f010030;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010031;
        public static final int maskedWalletDetailsLogoImageType=0x7f010032;
        public static final int windowTransitionStyle=0x7f010033;
        public static final int pwText=0x7f010000;
        public static final int pwTextColor=0x7f010001;
        public static final int pwTextSize=0x7f010002;
        public static final int pwBarColor=0x7f010003;
        public static final int pwRimColor=0x7f010004;
        public static final int pwRimWidth=0x7f010005;
        public static final int pwSpinSpeed=0x7f010006;
        public static final int pwDelayMillis=0x7f010007;
        public static final int pwCircleColor=0x7f010008;
        public static final int pwRadius=0x7f010009;
        public static final int pwBarWidth=0x7f01000a;
        public static final int pwBarLength=0x7f01000b;
        public static final int pwContourColor=0x7f01000c;
        public static final int pwContourSize=0x7f01000d;
    }
    public static final class color {
        public static final int common_signin_btn_dark_text_default=0x7f090000;
        public static final int common_signin_btn_dark_text_pressed=0x7f090001;
        public static final int common_signin_btn_dark_text_disabled=0x7f090002;
        public static final int common_signin_btn_dark_text_focused=0x7f090003;
        public static final int common_signin_btn_light_text_default=0x7f090004;
        public static final int common_signin_btn_light_text_pressed=0x7f090005;
        public static final int common_signin_btn_light_text_disabled=0x7f090006;
        public static final int common_signin_btn_light_text_focused=0x7f090007;
        public static final int common_action_bar_splitter=0x7f090009;
        public static final int common_signin_btn_text_dark=0x7f090018;
        public static final int common_signin_btn_text_light=0x7f090019;
        public static final int transparent=0x7f090017;
        public static final int wallet_bright_foreground_holo_dark=0x7f09000a;
        public static final int wallet_dim_foreground_holo_dark=0x7f09000b;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f09000c;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f09000d;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f09000e;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f09000f;
        public static final int wallet_bright_foreground_holo_light=0x7f090010;
        public static final int wallet_hint_foreground_holo_light=0x7f090011;
        public static final int wallet_hint_foreground_holo_dark=0x7f090012;
        public static final int wallet_highlighted_text_holo_light=0x7f090013;
        public static final int wallet_highlighted_text_holo_dark=0x7f090014;
        public static final int wallet_link_text_light=0x7f090016;
        public static final int wallet_holo_blue_light=0x7f090015;
        public static final int wallet_primary_text_holo_light=0x7f09001a;
        public static final int wallet_secondary_text_holo_dark=0x7f09001b;
        public static final int common_signin_btn_default_background=0x7f090008;
    }
    public static final class drawable {
        public static final int award_backbutton_selector=0x7f020000;
        public static final int award_button_back=0x7f020001;
        public static final int award_button_back_selected=0x7f020002;
        public static final int award_toolbar=0x7f020003;
        public static final int award_toolbar_repeat=0x7f020004;
        public static final int bdp_update_bg_dialog_btn=0x7f020005;
        public static final int bdp_update_bg_dialog_content=0x7f020006;
        public static final int bdp_update_bg_dialog_title=0x7f020007;
        public static final int bdp_update_logo=0x7f020008;
        public static final int bdp_update_progress_download=0x7f020009;
        public static final int camera_backbutton_selector=0x7f02000a;
        public static final int camera_backfront=0x7f02000b;
        public static final int camera_button_back=0x7f02000c;
        public static final int camera_button_back_selected=0x7f02000d;
        public static final int camera_button_done=0x7f02000e;
        public static final int camera_button_done_selected=0x7f02000f;
        public static final int camera_button_frame=0x7f020010;
        public static final int camera_button_frame_selected=0x7f020011;
        public static final int camera_button_take=0x7f020012;
        public static final int camera_button_take_selected=0x7f020013;
        public static final int camera_donebutton_selector=0x7f020014;
        public static final int camera_framebutton_selector=0x7f020015;
        public static final int camera_gesture=0x7f020016;
        public static final int camera_takebutton_selector=0x7f020017;
        public static final int camera_toolbar=0x7f020018;
        public static final int camera_toolbar_repeat=0x7f020019;
        public static final int common_full_open_on_phone=0x7f02001a;
        public static final int common_ic_googleplayservices=0x7f02001b;
        public static final int common_signin_btn_icon_dark=0x7f02001c;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02001d;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02001e;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02001f;
        public static final int common_signin_btn_icon_disabled_light=0x7f020020;
        public static final int common_signin_btn_icon_focus_dark=0x7f020021;
        public static final int common_signin_btn_icon_focus_light=0x7f020022;
        public static final int common_signin_btn_icon_light=0x7f020023;
        public static final int common_signin_btn_icon_normal_dark=0x7f020024;
        public static final int common_signin_btn_icon_normal_light=0x7f020025;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020026;
        public static final int common_signin_btn_icon_pressed_light=0x7f020027;
        public static final int common_signin_btn_text_dark=0x7f020028;
        public static final int common_signin_btn_text_disabled_dark=0x7f020029;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02002a;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02002b;
        public static final int common_signin_btn_text_disabled_light=0x7f02002c;
        public static final int common_signin_btn_text_focus_dark=0x7f02002d;
        public static final int common_signin_btn_text_focus_light=0x7f02002e;
        public static final int common_signin_btn_text_light=0x7f02002f;
        public static final int common_signin_btn_text_normal_dark=0x7f020030;
        public static final int common_signin_btn_text_normal_light=0x7f020031;
        public static final int common_signin_btn_text_pressed_dark=0x7f020032;
        public static final int common_signin_btn_text_pressed_light=0x7f020033;
        public static final int ic_plusone_medium_off_client=0x7f020034;
        public static final int ic_plusone_small_off_client=0x7f020035;
        public static final int ic_plusone_standard_off_client=0x7f020036;
        public static final int ic_plusone_tall_off_client=0x7f020037;
        public static final int icon=0x7f020038;
        public static final int itemclicksound=0x7f020039;
        public static final int lbad_close=0x7f02003a;
        public static final int lbmoregame_dialog_divider_v_line=0x7f02003b;
        public static final int lbmoregame_view_divider_h_line=0x7f02003c;
        public static final int moregame_bg_kf=0x7f02003d;
        public static final int moregame_defaultbutton=0x7f02003e;
        public static final int moregame_defaultbutton_text=0x7f02003f;
        public static final int moregame_defaultbutton_text_black=0x7f020040;
        public static final int moregame_dialog_close=0x7f020041;
        public static final int moregame_dialog_close2=0x7f020042;
        public static final int moregame_dialog_continue=0x7f020043;
        public static final int moregame_dialog_download=0x7f020044;
        public static final int moregame_dialog_get=0x7f020045;
        public static final int moregame_dialog_install=0x7f020046;
        public static final int moregame_dialog_open=0x7f020047;
        public static final int moregame_dot_gray=0x7f020048;
        public static final int moregame_dot_white=0x7f020049;
        public static final int moregame_listitem_blank=0x7f02004a;
        public static final int moregame_listitem_kf=0x7f02004b;
        public static final int moregameclose=0x7f02004c;
        public static final int moregamepopup=0x7f02004d;
        public static final int powered_by_google_dark=0x7f02004e;
        public static final int powered_by_google_light=0x7f02004f;
        public static final int test_510887885=0x7f020050;
    }
    public static final class id {
        public static final int adjust_height=0x7f080002;
        public static final int adjust_width=0x7f080001;
        public static final int none=0x7f080000;
        public static final int normal=0x7f080003;
        public static final int satellite=0x7f080004;
        public static final int terrain=0x7f080005;
        public static final int hybrid=0x7f080006;
        public static final int holo_dark=0x7f080007;
        public static final int holo_light=0x7f080008;
        public static final int production=0x7f080009;
        public static final int sandbox=0x7f08000a;
        public static final int strict_sandbox=0x7f08000b;
        public static final int match_parent=0x7f08000e;
        public static final int wrap_content=0x7f08000f;
        public static final int book_now=0x7f080012;
        public static final int buy_now=0x7f080011;
        public static final int buy_with_google=0x7f080010;
        public static final int donate_with_google=0x7f080013;
        public static final int classic=0x7f080014;
        public static final int grayscale=0x7f080015;
        public static final int monochrome=0x7f080016;
        public static final int slide=0x7f080017;
        public static final int selectionDetails=0x7f08000d;
        public static final int buyButton=0x7f08000c;
        public static final int txt_title=0x7f08001d;
        public static final int txt_main_tip=0x7f08001e;
        public static final int txt_minor_tip=0x7f08001f;
        public static final int txt_action_2=0x7f080022;
        public static final int txt_action_3=0x7f080023;
        public static final int lin_other_btns=0x7f080021;
        public static final int btn_action_1=0x7f080020;
        public static final int appinstall_app_icon=0x7f080018;
        public static final int appinstall_headline=0x7f08001a;
        public static final int appinstall_body=0x7f08001b;
        public static final int appinstall_button_owner=0x7f080019;
        public static final int appinstall_call_to_action=0x7f08001c;
        public static final int lbad_image=0x7f080024;
        public static final int lbad_close_button=0x7f080025;
        public static final int lbmoregame_button_image=0x7f080026;
        public static final int lbmoregame_button_text_image=0x7f080027;
        public static final int lbmoregame_dialog_close_button=0x7f080028;
        public static final int lbmoregame_dialog_view=0x7f080029;
        public static final int lbmoregame_view_app_icon=0x7f08002a;
        public static final int lbmoregame_view_app_title=0x7f08002b;
        public static final int lbmoregame_view_app_download=0x7f08002c;
        public static final int lbmoregame_view_app_desc=0x7f08002d;
        public static final int lbmoregame_dialog_listview=0x7f08002e;
        public static final int lbmoregame_view_banner_scrollview=0x7f08002f;
        public static final int adsRl=0x7f080030;
        public static final int cameraPreviewPanel=0x7f080036;
        public static final int btnCameraSwitch=0x7f080038;
        public static final int cameraContent=0x7f080035;
        public static final int imageViewCameraGesture=0x7f080037;
        public static final int camera_frame_image=0x7f080039;
        public static final int toolbarCameraBottom=0x7f08003a;
        public static final int imageViewCameraToolbar=0x7f08003b;
        public static final int btnCameraBack=0x7f08003c;
        public static final int btnCameraDone=0x7f08003d;
        public static final int btnCameraTake=0x7f08003e;
        public static final int btnCameraFrame=0x7f08003f;
        public static final int camera_frame_scrollview=0x7f080040;
        public static final int camera_frame_layout=0x7f080041;
        public static final int webViewAward=0x7f080034;
        public static final int textAwardTitle=0x7f080033;
        public static final int imageViewAwardToolbar=0x7f080031;
        public static final int btnAwardBack=0x7f080032;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int baidu_nativead_layout=0x7f030000;
        public static final int bdp_update_activity_confirm_dialog=0x7f030001;
        public static final int lbad_interstitial_layout=0x7f030002;
        public static final int lbmoregame_button_layout=0x7f030003;
        public static final int lbmoregame_dialog_layout=0x7f030004;
        public static final int lbmoregame_view_apps_list_col_layout=0x7f030005;
        public static final int lbmoregame_view_apps_list_row_layout=0x7f030006;
        public static final int lbmoregame_view_layout=0x7f030007;
        public static final int lbmoregame_view_top_banner_layout=0x7f030008;
        public static final int rsplash=0x7f030009;
        public static final int wjaward_layout=0x7f03000a;
        public static final int wjcamera_layout=0x7f03000b;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f050000;
    }
    public static final class string {
        public static final int lbad_notifi_title=0x7f060000;
        public static final int lbad_notifi_title_suffix=0x7f060001;
        public static final int app_name=0x7f060002;
        public static final int moregame_dialog_playitnow=0x7f060003;
        public static final int moregame_dialog_later=0x7f060004;
        public static final int moregame_notifi_title=0x7f060005;
        public static final int moregame_notifi_title_suffix=0x7f060006;
        public static final int store_picture_message=0x7f060008;
        public static final int store_picture_title=0x7f060007;
        public static final int accept=0x7f060009;
        public static final int decline=0x7f06000a;
        public static final int create_calendar_title=0x7f06000b;
        public static final int create_calendar_message=0x7f06000c;
        public static final int auth_client_using_bad_version_title=0x7f06000d;
        public static final int auth_client_needs_enabling_title=0x7f06000e;
        public static final int auth_client_needs_installation_title=0x7f06000f;
        public static final int auth_client_needs_update_title=0x7f060010;
        public static final int auth_client_play_services_err_notification_msg=0x7f060011;
        public static final int auth_client_requested_by_msg=0x7f060012;
        public static final int common_google_play_services_notification_ticker=0x7f060013;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f060014;
        public static final int common_google_play_services_notification_needs_update_title=0x7f060015;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f060018;
        public static final int common_google_play_services_needs_enabling_title=0x7f060017;
        public static final int common_google_play_services_install_title=0x7f060019;
        public static final int common_google_play_services_install_text_phone=0x7f06001a;
        public static final int common_google_play_services_install_text_tablet=0x7f06001b;
        public static final int common_google_play_services_install_button=0x7f06001c;
        public static final int common_google_play_services_enable_title=0x7f06001d;
        public static final int common_google_play_services_enable_text=0x7f06001e;
        public static final int common_google_play_services_enable_button=0x7f06001f;
        public static final int common_google_play_services_update_title=0x7f060020;
        public static final int common_google_play_services_update_text=0x7f060022;
        public static final int common_android_wear_update_title=0x7f060021;
        public static final int common_android_wear_update_text=0x7f060023;
        public static final int common_android_wear_notification_needs_update_text=0x7f060016;
        public static final int common_google_play_services_network_error_title=0x7f060024;
        public static final int common_google_play_services_network_error_text=0x7f060025;
        public static final int common_google_play_services_invalid_account_title=0x7f060026;
        public static final int common_google_play_services_invalid_account_text=0x7f060027;
        public static final int common_google_play_services_unknown_issue=0x7f060028;
        public static final int common_google_play_services_unsupported_title=0x7f060029;
        public static final int common_google_play_services_unsupported_text=0x7f06002a;
        public static final int common_google_play_services_update_button=0x7f06002b;
        public static final int common_signin_button_text=0x7f06002c;
        public static final int common_signin_button_text_long=0x7f06002d;
        public static final int common_open_on_phone=0x7f06002e;
        public static final int commono_google_play_services_api_unavailable_text=0x7f06002f;
        public static final int common_google_play_services_sign_in_failed_title=0x7f060030;
        public static final int common_google_play_services_sign_in_failed_text=0x7f060031;
        public static final int no_camera=0x7f060033;
        public static final int wallet_buy_button_place_holder=0x7f060032;
        public static final int quit_dialog_title=0x7f060034;
        public static final int quit_dialog_text=0x7f060035;
        public static final int rate_dialog_text=0x7f060038;
        public static final int rate_dialog_rateitnow=0x7f060039;
        public static final int rate_dialog_later=0x7f06003a;
        public static final int rate_dialog_nothanks=0x7f06003b;
        public static final int dialog_button_yes=0x7f060036;
        public static final int dialog_button_no=0x7f060037;
        public static final int savetoalbum_msg=0x7f06003c;
        public static final int bdp_update_request_net_error=0x7f06003d;
        public static final int bdp_update_title_download=0x7f06003e;
        public static final int bdp_update_title_install=0x7f06003f;
        public static final int bdp_update_title_as=0x7f060040;
        public static final int bdp_update_download_main_tip=0x7f060041;
        public static final int bdp_update_install_main_tip=0x7f060042;
        public static final int bdp_update_minor_tip=0x7f060043;
        public static final int bdp_update_action_download=0x7f060044;
        public static final int bdp_update_action_install=0x7f060045;
        public static final int bdp_update_not_now=0x7f060046;
        public static final int bdp_update_ignore=0x7f060047;
        public static final int bdp_update_new_download=0x7f060048;
        public static final int bdp_update_download_complete=0x7f060049;
        public static final int bdp_update_as_notify_title=0x7f06004a;
        public static final int bdp_update_as_notify_tip=0x7f06004b;
        public static final int bdp_update_as_download_complete=0x7f06004c;
        public static final int bdp_update_as_install_tip=0x7f06004d;
        public static final int bdp_update_as_action_install=0x7f06004e;
        public static final int bdp_update_as_action_cancel=0x7f06004f;
        public static final int shotPic_name=0x7f060050;
        public static final int award_content=0x7f060052;
        public static final int feedback_content=0x7f060051;
        public static final int mail_content=0x7f060053;
        public static final int award_subject=0x7f060054;
        public static final int rate_msg=0x7f060055;
        public static final int rate_btn_rateItNow=0x7f060056;
        public static final int rate_btn_remindMeLater=0x7f060057;
        public static final int rate_btn_noThanks=0x7f060058;
        public static final int iap_wait=0x7f060059;
        public static final int iap_purchaseFailMsg=0x7f06005a;
        public static final int iap_purchaseSuccessMsg=0x7f06005b;
        public static final int iap_purchaseOwnedMsg=0x7f06005c;
        public static final int iap_restoreFailMsg=0x7f06005d;
        public static final int iap_restoreNoneMsg=0x7f06005e;
        public static final int iap_restoreSuccessMsg=0x7f06005f;
        public static final int exit_title=0x7f060060;
        public static final int exit_msg=0x7f060061;
        public static final int startover_title=0x7f060062;
        public static final int startover_msg=0x7f060063;
        public static final int reset_title=0x7f060064;
        public static final int reset_msg=0x7f060065;
        public static final int photo_saved=0x7f060066;
        public static final int app_saved=0x7f060067;
        public static final int share_choose=0x7f060068;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f070004;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f070005;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f070006;
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f070007;
        public static final int WalletFragmentDefaultStyle=0x7f070008;
        public static final int lbad_dialog_style=0x7f070000;
        public static final int lbad_dialog_style_anim=0x7f070001;
        public static final int lbmoregame_dialog_style=0x7f070002;
        public static final int lbmoregame_dialog_anim=0x7f070003;
        public static final int LBGameAppTheme=0x7f070009;
        public static final int wjmoregame_dialog_style=0x7f07000a;
        public static final int wj_dialog_style=0x7f07000b;
        public static final int bdp_update_dialog_style=0x7f07000c;
        public static final int bdp_update_dialog_style_fullscreen=0x7f07000d;
        public static final int bdp_update_progress_download=0x7f07000e;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
                0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] CustomWalletTheme={
                0x7f010033
        };
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        public static final int[] LoadingImageView={
                0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs={
                0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
                0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
        };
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
        public static final int[] ProgressWheel={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d
        };
        public static final int ProgressWheel_pwBarColor = 3;
        public static final int ProgressWheel_pwBarLength = 11;
        public static final int ProgressWheel_pwBarWidth = 10;
        public static final int ProgressWheel_pwCircleColor = 8;
        public static final int ProgressWheel_pwContourColor = 12;
        public static final int ProgressWheel_pwContourSize = 13;
        public static final int ProgressWheel_pwDelayMillis = 7;
        public static final int ProgressWheel_pwRadius = 9;
        public static final int ProgressWheel_pwRimColor = 4;
        public static final int ProgressWheel_pwRimWidth = 5;
        public static final int ProgressWheel_pwSpinSpeed = 6;
        public static final int ProgressWheel_pwText = 0;
        public static final int ProgressWheel_pwTextColor = 1;
        public static final int ProgressWheel_pwTextSize = 2;
        public static final int[] WalletFragmentOptions={
                0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027
        };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int[] WalletFragmentStyle={
                0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
                0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
                0x7f010030, 0x7f010031, 0x7f010032
        };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }
}
