package com.peldevo.gps;

public final class R {
  private R() {}

  public static final class anim {
    public static int blink=2130771983;
    public static int bounce=2130771984;
    public static int fade_in=2130772001;
    public static int fade_out=2130772002;
    public static int flip=2130772003;
    public static int grow_from_bottom=2130772005;
    public static int grow_from_bottomleft_to_topright=2130772006;
    public static int grow_from_bottomright_to_topleft=2130772007;
    public static int grow_from_top=2130772008;
    public static int grow_from_topleft_to_bottomright=2130772009;
    public static int grow_from_topright_to_bottomleft=2130772010;
    public static int move=2130772021;
    public static int rail=2130772025;
    public static int rotate=2130772026;
    public static int sequential=2130772027;
    public static int shrink_from_bottom=2130772028;
    public static int shrink_from_bottomleft_to_topright=2130772029;
    public static int shrink_from_bottomright_to_topleft=2130772030;
    public static int shrink_from_top=2130772031;
    public static int shrink_from_topleft_to_bottomright=2130772032;
    public static int shrink_from_topright_to_bottomleft=2130772033;
    public static int slide_down=2130772034;
    public static int slide_up=2130772035;
    public static int together=2130772036;
    public static int zoom_in=2130772037;
    public static int zoom_out=2130772038;

    private anim() {}
  }

  public static final class array {
    public static int history_count_text=2130903040;
    public static int history_count_value=2130903041;
    public static int joystick_distance_text=2130903042;
    public static int joystick_distance_value=2130903043;
    public static int left_menu=2130903044;
    public static int map_duration_text=2130903045;
    public static int map_duration_value=2130903046;
    public static int mock_update_time_text=2130903047;
    public static int mock_update_time_value=2130903048;

    private array() {}
  }

  public static final class attr {
    public static int appcode=2130968647;
    public static int bannerHeight=2130968690;
    public static int dynamicReloadInterval=2130969018;
    public static int effect=2130969023;
    public static int enableDefaultBannerAd=2130969030;
    public static int reloadInterval=2130969571;
    public static int threadPriority=2130969802;

    private attr() {}
  }

  public static final class color {
    public static int intro_background=2131099767;
    public static int tab_text_color=2131100414;

    private color() {}
  }

  public static final class drawable {
    public static int ab_background_textured_apptheme=2131230760;
    public static int ab_bottom_solid_apptheme=2131230761;
    public static int ab_solid_apptheme=2131230762;
    public static int ab_stacked_solid_apptheme=2131230763;
    public static int ab_texture_tile_apptheme=2131230764;
    public static int ab_transparent_apptheme=2131230765;
    public static int action_search=2131230845;
    public static int btn_cab_done_apptheme=2131230877;
    public static int btn_cab_done_default_apptheme=2131230878;
    public static int btn_cab_done_focused_apptheme=2131230879;
    public static int btn_cab_done_pressed_apptheme=2131230880;
    public static int button_round=2131230899;
    public static int cab_background_bottom_apptheme=2131230900;
    public static int cab_background_top_apptheme=2131230901;
    public static int drawer_shadow=2131230928;
    public static int ic_add_s=2131230932;
    public static int ic_cloud_upload_s=2131230937;
    public static int ic_delete_s=2131230938;
    public static int ic_download_s=2131230939;
    public static int ic_drawer=2131230940;
    public static int ic_edit_s=2131230941;
    public static int ic_favorite_s=2131230942;
    public static int ic_heart_s=2131230943;
    public static int ic_import_export_black_24dp=2131230944;
    public static int ic_info_s=2131230945;
    public static int ic_launcher=2131230947;
    public static int ic_launcher_top=2131230948;
    public static int ic_location_s=2131230949;
    public static int ic_logout_s=2131230950;
    public static int ic_mail_s=2131230954;
    public static int ic_map_n=2131230955;
    public static int ic_map_p=2131230956;
    public static int ic_pause_s=2131230961;
    public static int ic_play_s=2131230962;
    public static int ic_search_n=2131230964;
    public static int ic_search_p=2131230965;
    public static int ic_secret_s=2131230966;
    public static int ic_settings_s=2131230967;
    public static int ic_tab_favorite_gray_s=2131230968;
    public static int ic_tab_favorite_s=2131230969;
    public static int ic_tab_location_gray_s=2131230970;
    public static int ic_tab_location_s=2131230971;
    public static int ic_time_s=2131230972;
    public static int ic_zoom_s=2131230973;
    public static int list_focused_apptheme=2131230974;
    public static int list_pressed_apptheme=2131230975;
    public static int menu_dropdown_panel_apptheme=2131230997;
    public static int naver_open_api=2131231035;
    public static int progress_bg_apptheme=2131231052;
    public static int progress_horizontal_apptheme=2131231053;
    public static int progress_primary_apptheme=2131231054;
    public static int progress_secondary_apptheme=2131231055;
    public static int quickaction_arrow_down=2131231056;
    public static int quickaction_arrow_up=2131231057;
    public static int quickaction_bottom_frame=2131231058;
    public static int quickaction_slider_background=2131231059;
    public static int quickaction_slider_btn=2131231060;
    public static int quickaction_slider_btn_normal=2131231061;
    public static int quickaction_slider_btn_on=2131231062;
    public static int quickaction_slider_btn_pressed=2131231063;
    public static int quickaction_slider_btn_selected=2131231064;
    public static int quickaction_slider_grip_left=2131231065;
    public static int quickaction_slider_grip_right=2131231066;
    public static int quickaction_top_frame=2131231067;
    public static int quickcontact_drop_shadow=2131231068;
    public static int selectable_background_apptheme=2131231069;
    public static int selector_location_search=2131231070;
    public static int selector_map_search=2131231071;
    public static int spinner_ab_default_apptheme=2131231072;
    public static int spinner_ab_disabled_apptheme=2131231073;
    public static int spinner_ab_focused_apptheme=2131231074;
    public static int spinner_ab_pressed_apptheme=2131231075;
    public static int spinner_background_ab_apptheme=2131231076;
    public static int tab_img_color_1=2131231077;
    public static int tab_img_color_2=2131231078;
    public static int tab_indicator_ab_apptheme=2131231079;
    public static int tab_selected_apptheme=2131231080;
    public static int tab_selected_focused_apptheme=2131231081;
    public static int tab_selected_pressed_apptheme=2131231082;
    public static int tab_unselected_apptheme=2131231083;
    public static int tab_unselected_focused_apptheme=2131231084;
    public static int tab_unselected_pressed_apptheme=2131231085;

    private drawable() {}
  }

  public static final class id {
    public static int action_search=2131296323;
    public static int adView=2131296328;
    public static int ad_mob=2131296329;
    public static int adfit=2131296332;
    public static int admob_template=2131296339;
    public static int adview=2131296340;
    public static int arrow_down=2131296353;
    public static int arrow_up=2131296354;
    public static int btnClose=2131296379;
    public static int btn_close=2131296380;
    public static int btn_exit=2131296381;
    public static int btn_map=2131296382;
    public static int btn_search=2131296383;
    public static int config=2131296409;
    public static int drawer_layout=2131296455;
    public static int footer=2131296488;
    public static int header2=2131296502;
    public static int imageView=2131296519;
    public static int iv_icon=2131296528;
    public static int iw_icon=2131296529;
    public static int iw_layout=2131296530;
    public static int iw_snippet=2131296531;
    public static int iw_title=2131296532;
    public static int joystickView=2131296533;
    public static int layout_exit=2131296538;
    public static int left_drawer=2131296541;
    public static int map=2131296552;
    public static int map_layout=2131296553;
    public static int pager=2131296644;
    public static int scroll=2131296686;
    public static int secret_button=2131296716;
    public static int tracks=2131296801;
    public static int tv_text1=2131296810;
    public static int tv_text2=2131296811;
    public static int tv_text3=2131296812;
    public static int tv_title=2131296813;

    private id() {}
  }

  public static final class layout {
    public static int action_item=2131492892;
    public static int activity_banner=2131492893;
    public static int activity_config=2131492894;
    public static int activity_intro=2131492897;
    public static int activity_main=2131492898;
    public static int activity_secret=2131492899;
    public static int dialog_exit=2131492927;
    public static int drawer_list_item=2131492928;
    public static int fragment_bookmark=2131492930;
    public static int fragment_map=2131492931;
    public static int info_window_layout=2131492935;
    public static int joystick=2131492936;
    public static int list_item_bookmark=2131492937;
    public static int list_item_history=2131492938;
    public static int quickaction=2131493012;

    private layout() {}
  }

  public static final class menu {
    public static int main=2131623936;

    private menu() {}
  }

  public static final class string {
    public static int action_search=2131755035;
    public static int add=2131755036;
    public static int adfit_ad_key=2131755037;
    public static int adfit_client_id=2131755038;
    public static int admob_banner_ad_unit_id=2131755059;
    public static int app_exit=2131755061;
    public static int app_exit_message=2131755062;
    public static int app_exit_title=2131755063;
    public static int app_loading=2131755064;
    public static int app_name=2131755065;
    public static int app_permission_message=2131755066;
    public static int app_permission_title=2131755067;
    public static int app_start=2131755068;
    public static int bookmark=2131755070;
    public static int bookmark_add_title=2131755071;
    public static int bookmark_check_message=2131755072;
    public static int bookmark_check_title=2131755073;
    public static int bookmark_delete_failure=2131755074;
    public static int bookmark_delete_message=2131755075;
    public static int bookmark_delete_success=2131755076;
    public static int bookmark_delete_title=2131755077;
    public static int bookmark_edit_title=2131755078;
    public static int bookmark_insert_failure=2131755079;
    public static int bookmark_insert_success=2131755080;
    public static int bookmark_update_failure=2131755081;
    public static int bookmark_update_success=2131755082;
    public static int cancel=2131755089;
    public static int cauly_app_code=2131755090;
    public static int close=2131755095;
    public static int comma=2131755096;
    public static int coordinates=2131755115;
    public static int count=2131755118;
    public static int delete=2131755119;
    public static int download_faileur=2131755120;
    public static int download_message=2131755121;
    public static int download_title=2131755122;
    public static int drawer_close=2131755123;
    public static int drawer_open=2131755124;
    public static int edit=2131755125;
    public static int empty=2131755126;
    public static int empty_list=2131755127;
    public static int err_joystick_message=2131755128;
    public static int err_joystick_title=2131755129;
    public static int err_not_found_address_listener=2131755130;
    public static int err_not_found_map=2131755131;
    public static int error_init_message=2131755134;
    public static int error_permission_message=2131755135;
    public static int exit=2131755136;
    public static int failure_find_address=2131755141;
    public static int failure_sql=2131755142;
    public static int file=2131755146;
    public static int google_maps_key=2131755147;
    public static int gps_setting_message=2131755148;
    public static int gps_setting_title=2131755149;
    public static int history_default_title=2131755151;
    public static int history_list_title=2131755152;
    public static int history_not_found_message=2131755153;
    public static int history_not_found_title=2131755154;
    public static int http_error_message=2131755155;
    public static int key_bookmark_delete=2131755158;
    public static int key_bookmark_export=2131755159;
    public static int key_bookmark_import=2131755160;
    public static int key_bookmark_share=2131755161;
    public static int key_history_count=2131755162;
    public static int key_joystick_category=2131755163;
    public static int key_joystick_distance=2131755164;
    public static int key_mock_update_time=2131755165;
    public static int key_service_accuracy=2131755166;
    public static int key_service_altitude=2131755167;
    public static int key_service_bearing=2131755168;
    public static int key_service_duration=2131755169;
    public static int key_service_latitude=2131755170;
    public static int key_service_longitude=2131755171;
    public static int key_service_tilt=2131755172;
    public static int key_service_zoom=2131755173;
    public static int map_marker_snippet=2131755189;
    public static int map_marker_title=2131755190;
    public static int map_marker_title_start=2131755191;
    public static int map_marker_title_start_fixed=2131755192;
    public static int map_marker_title_start_move=2131755193;
    public static int map_marker_title_stop=2131755194;
    public static int menu_text_bookmark=2131755217;
    public static int menu_text_fixed_location=2131755218;
    public static int menu_text_joystick_loaction=2131755219;
    public static int menu_text_start=2131755220;
    public static int menu_text_stop=2131755221;
    public static int mock_setting_message=2131755222;
    public static int mock_setting_title=2131755223;
    public static int next=2131755289;
    public static int not_found_search=2131755290;
    public static int not_fount_result=2131755291;
    public static int notification_none_text=2131755293;
    public static int notification_none_title=2131755294;
    public static int notification_pause_text=2131755295;
    public static int notification_pause_ticker=2131755296;
    public static int notification_pause_title=2131755297;
    public static int notification_start_text=2131755298;
    public static int notification_start_ticker=2131755299;
    public static int notification_start_title=2131755300;
    public static int number=2131755304;
    public static int ok=2131755312;
    public static int open=2131755313;
    public static int please_input=2131755319;
    public static int please_input_latitude=2131755320;
    public static int please_input_longitude=2131755321;
    public static int please_wait=2131755322;
    public static int preference_category_title_backup=2131755323;
    public static int preference_category_title_history=2131755324;
    public static int preference_category_title_joystick=2131755325;
    public static int preference_category_title_service=2131755326;
    public static int preference_dialog_history_count=2131755328;
    public static int preference_dialog_joystick_distance=2131755329;
    public static int preference_dialog_map_duration=2131755330;
    public static int preference_dialog_mock_update_time=2131755331;
    public static int preference_summary_delete=2131755332;
    public static int preference_summary_history_count=2131755333;
    public static int preference_summary_joystick_distance=2131755334;
    public static int preference_summary_map_duration=2131755335;
    public static int preference_summary_mock_update_time=2131755336;
    public static int preference_summary_share=2131755337;
    public static int preference_title_delete=2131755338;
    public static int preference_title_export=2131755339;
    public static int preference_title_history_count=2131755340;
    public static int preference_title_import=2131755341;
    public static int preference_title_joystick_distance=2131755342;
    public static int preference_title_map_duration=2131755343;
    public static int preference_title_mock_update_time=2131755344;
    public static int preference_title_share=2131755345;
    public static int prev=2131755346;
    public static int quick_action_delete=2131755347;
    public static int quick_action_edit=2131755348;
    public static int quick_action_map=2131755349;
    public static int quick_action_select=2131755350;
    public static int sample_text=2131755358;
    public static int save=2131755359;
    public static int search=2131755360;
    public static int search_coordinates_title=2131755361;
    public static int search_location_title=2131755362;
    public static int search_result=2131755364;
    public static int search_select_title=2131755365;
    public static int search_view_hint=2131755366;
    public static int secret_button=2131755370;
    public static int secret_mode=2131755371;
    public static int secret_mode_activated=2131755372;
    public static int secret_mode_code=2131755373;
    public static int secret_mode_code_hint=2131755374;
    public static int secret_mode_config_error_message=2131755375;
    public static int secret_mode_config_error_title=2131755376;
    public static int secret_mode_not_activated=2131755377;
    public static int secret_mode_password=2131755378;
    public static int secret_mode_password_error_message=2131755379;
    public static int secret_mode_password_error_title=2131755380;
    public static int secret_mode_password_hint=2131755381;
    public static int setting=2131755382;
    public static int success=2131755386;
    public static int tab_title_bookmark=2131755388;
    public static int tab_title_map=2131755389;
    public static int title_config=2131755390;
    public static int update=2131755391;

    private string() {}
  }

  public static final class style {
    public static int ActionBarTabStyle_Apptheme=2131820546;
    public static int ActionBarTabTextStyle_Apptheme=2131820547;
    public static int ActionBar_Solid_Apptheme=2131820544;
    public static int ActionBar_Transparent_Apptheme=2131820545;
    public static int ActionButton_CloseMode_Apptheme=2131820548;
    public static int Animations=2131820559;
    public static int Animations_PopDownMenu=2131820560;
    public static int Animations_PopDownMenu_Center=2131820561;
    public static int Animations_PopDownMenu_Left=2131820562;
    public static int Animations_PopDownMenu_Right=2131820563;
    public static int Animations_PopUpMenu=2131820564;
    public static int Animations_PopUpMenu_Center=2131820565;
    public static int Animations_PopUpMenu_Left=2131820566;
    public static int Animations_PopUpMenu_Right=2131820567;
    public static int DropDownListView_Apptheme=2131820844;
    public static int DropDownNav_Apptheme=2131820845;
    public static int Intro=2131820846;
    public static int NewDialog=2131820867;
    public static int PopupMenu_Apptheme=2131820882;
    public static int ProgressBar_Apptheme=2131820914;
    public static int ThemeAd=2131821216;
    public static int Theme_Apptheme=2131821133;
    public static int Theme_Apptheme_Widget=2131821134;

    private style() {}
  }

  public static final class styleable {
    public static int[] com_cauly_android_ad_AdView=new int[]{
      2130968647, 2130968690, 2130969018, 2130969023, 2130969030, 2130969571, 2130969802
    };
    public static int com_cauly_android_ad_AdView_appcode=0;
    public static int com_cauly_android_ad_AdView_bannerHeight=1;
    public static int com_cauly_android_ad_AdView_dynamicReloadInterval=2;
    public static int com_cauly_android_ad_AdView_effect=3;
    public static int com_cauly_android_ad_AdView_enableDefaultBannerAd=4;
    public static int com_cauly_android_ad_AdView_reloadInterval=5;
    public static int com_cauly_android_ad_AdView_threadPriority=6;

    private styleable() {}
  }

  public static final class xml {
    public static int config_preference=2131951616;
    public static int network_security_config=2131951619;
    public static int searchable=2131951620;

    private xml() {}
  }
}
