package com.sv.sms0302;

public final class R {
   public static final class anim {
      public static final int cycle = 2130771968;
      public static final int shake = 2130771969;
   }

   public static final class array {
      public static final int settings_array = 2130837504;
   }

   public static final class attr {
      public static final int font = 2130903040;
      public static final int fontProviderAuthority = 2130903041;
      public static final int fontProviderCerts = 2130903042;
      public static final int fontProviderFetchStrategy = 2130903043;
      public static final int fontProviderFetchTimeout = 2130903044;
      public static final int fontProviderPackage = 2130903045;
      public static final int fontProviderQuery = 2130903046;
      public static final int fontStyle = 2130903047;
      public static final int fontVariationSettings = 2130903048;
      public static final int fontWeight = 2130903049;
      public static final int ttcIndex = 2130903050;
   }

   public static final class bool {
      public static final int abc_action_bar_embed_tabs = 2130968576;
   }

   public static final class color {
      public static final int DarkGray = 2131034112;
      public static final int DarkSlateGray = 2131034113;
      public static final int lightGray = 2131034114;
      public static final int notification_action_color_filter = 2131034115;
      public static final int notification_icon_bg_color = 2131034116;
      public static final int red = 2131034117;
      public static final int ripple_material_light = 2131034118;
      public static final int secondary_text_default_material_light = 2131034119;
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131099648;
      public static final int compat_button_inset_vertical_material = 2131099649;
      public static final int compat_button_padding_horizontal_material = 2131099650;
      public static final int compat_button_padding_vertical_material = 2131099651;
      public static final int compat_control_corner_material = 2131099652;
      public static final int notification_action_icon_size = 2131099653;
      public static final int notification_action_text_size = 2131099654;
      public static final int notification_big_circle_margin = 2131099655;
      public static final int notification_content_margin_start = 2131099656;
      public static final int notification_large_icon_height = 2131099657;
      public static final int notification_large_icon_width = 2131099658;
      public static final int notification_main_column_padding_top = 2131099659;
      public static final int notification_media_narrow_margin = 2131099660;
      public static final int notification_right_icon_size = 2131099661;
      public static final int notification_right_side_padding_top = 2131099662;
      public static final int notification_small_icon_background_padding = 2131099663;
      public static final int notification_small_icon_size_as_large = 2131099664;
      public static final int notification_subtext_size = 2131099665;
      public static final int notification_top_pad = 2131099666;
      public static final int notification_top_pad_large_text = 2131099667;
   }

   public static final class drawable {
      public static final int alert_bg_selector = 2131165184;
      public static final int alertanimat = 2131165185;
      public static final int arrow_down = 2131165186;
      public static final int back = 2131165187;
      public static final int backbuttonstyle = 2131165188;
      public static final int backward = 2131165189;
      public static final int blank = 2131165190;
      public static final int calendar = 2131165191;
      public static final int clock = 2131165192;
      public static final int delete_site = 2131165193;
      public static final int down = 2131165194;
      public static final int edit_site = 2131165195;
      public static final int event_start = 2131165196;
      public static final int ff16x = 2131165197;
      public static final int ff1x = 2131165198;
      public static final int ff4x = 2131165199;
      public static final int ic_action_name_about = 2131165200;
      public static final int ic_action_name_alarms = 2131165201;
      public static final int ic_action_name_playback = 2131165202;
      public static final int ic_action_name_record = 2131165203;
      public static final int ic_action_name_settings = 2131165204;
      public static final int ic_action_name_video = 2131165205;
      public static final int ic_launcher = 2131165206;
      public static final int icon = 2131165207;
      public static final int left = 2131165208;
      public static final int main_header_selector = 2131165209;
      public static final int nextframe = 2131165210;
      public static final int noimage = 2131165211;
      public static final int notification_action_background = 2131165212;
      public static final int notification_bg = 2131165213;
      public static final int notification_bg_low = 2131165214;
      public static final int notification_bg_low_normal = 2131165215;
      public static final int notification_bg_low_pressed = 2131165216;
      public static final int notification_bg_normal = 2131165217;
      public static final int notification_bg_normal_pressed = 2131165218;
      public static final int notification_icon_background = 2131165219;
      public static final int notification_template_icon_bg = 2131165220;
      public static final int notification_template_icon_low_bg = 2131165221;
      public static final int notification_tile_bg = 2131165222;
      public static final int notify_panel_notification_icon_bg = 2131165223;
      public static final int pause = 2131165224;
      public static final int playsettings = 2131165225;
      public static final int prevframe = 2131165226;
      public static final int reconnect = 2131165227;
      public static final int right = 2131165228;
      public static final int rounded_corner = 2131165229;
      public static final int rw16x = 2131165230;
      public static final int rw1x = 2131165231;
      public static final int rw4x = 2131165232;
      public static final int server_connect = 2131165233;
      public static final int snapshot_live = 2131165234;
      public static final int snapshot_playback = 2131165235;
      public static final int spinner_border = 2131165236;
      public static final int start_record = 2131165237;
      public static final int stop_record = 2131165238;
      public static final int up = 2131165239;
      public static final int zoom_in = 2131165240;
      public static final int zoom_out = 2131165241;
   }

   public static final class id {
      public static final int AppPassword = 2131230720;
      public static final int ButtonEditPorts = 2131230721;
      public static final int ButtonPortFwdDone = 2131230722;
      public static final int CheckBox_PlaySound = 2131230723;
      public static final int CheckBox_ShowAlarm = 2131230724;
      public static final int EditHTTPPort = 2131230725;
      public static final int EditPassword = 2131230726;
      public static final int EditRTCPPort = 2131230727;
      public static final int EditRTPPort = 2131230728;
      public static final int EditRTSPPort = 2131230729;
      public static final int EditTCPPort1 = 2131230730;
      public static final int EditTextIP = 2131230731;
      public static final int EditUser = 2131230732;
      public static final int PortFrwdLayout = 2131230733;
      public static final int ScrollView01 = 2131230734;
      public static final int TextView_EventMsg = 2131230735;
      public static final int TextView_EventSettings = 2131230736;
      public static final int action_container = 2131230737;
      public static final int action_divider = 2131230738;
      public static final int action_image = 2131230739;
      public static final int action_text = 2131230740;
      public static final int actions = 2131230741;
      public static final int alarmsPageLayout = 2131230742;
      public static final int appPasswordError = 2131230743;
      public static final int async = 2131230744;
      public static final int blocking = 2131230745;
      public static final int bottomtext = 2131230746;
      public static final int btn_stop = 2131230747;
      public static final int buttonBack = 2131230748;
      public static final int buttonCancel = 2131230749;
      public static final int buttonChange = 2131230750;
      public static final int buttonDismiss = 2131230751;
      public static final int buttonGo = 2131230752;
      public static final int buttonOK = 2131230753;
      public static final int buttonRecordStart = 2131230754;
      public static final int buttonRecordStop = 2131230755;
      public static final int buttonReplay = 2131230756;
      public static final int buttonSettings = 2131230757;
      public static final int buttonShowVideo = 2131230758;
      public static final int buttonSnapshot = 2131230759;
      public static final int buttonStart = 2131230760;
      public static final int calendarID = 2131230761;
      public static final int chronometer = 2131230762;
      public static final int companyName = 2131230763;
      public static final int companyWebsite = 2131230764;
      public static final int confirmPassword = 2131230765;
      public static final int enablePortFwd = 2131230766;
      public static final int enableSite = 2131230767;
      public static final int eventImageView = 2131230768;
      public static final int eventVideoPlayback = 2131230769;
      public static final int eventsList = 2131230770;
      public static final int forever = 2131230771;
      public static final int icon = 2131230772;
      public static final int iconImg = 2131230773;
      public static final int icon_group = 2131230774;
      public static final int imageBack = 2131230775;
      public static final int imageButtonAlarms = 2131230776;
      public static final int imageButtonPlayback = 2131230777;
      public static final int imageButtonRecord = 2131230778;
      public static final int imageButtonSettings = 2131230779;
      public static final int imageButtonVideo = 2131230780;
      public static final int imageConnectSite = 2131230781;
      public static final int imageDeleteSite = 2131230782;
      public static final int imageEditSite = 2131230783;
      public static final int imgViewAlert = 2131230784;
      public static final int info = 2131230785;
      public static final int italic = 2131230786;
      public static final int layout = 2131230787;
      public static final int layoutAlert = 2131230788;
      public static final int layoutLoginButtons = 2131230789;
      public static final int layoutNoAlert = 2131230790;
      public static final int line1 = 2131230791;
      public static final int line3 = 2131230792;
      public static final int linearLayoutButtons = 2131230793;
      public static final int loginLayout = 2131230794;
      public static final int middletext = 2131230795;
      public static final int myLayout = 2131230796;
      public static final int newPassword = 2131230797;
      public static final int noSiteLayout = 2131230798;
      public static final int noSiteText = 2131230799;
      public static final int noeventstext = 2131230800;
      public static final int normal = 2131230801;
      public static final int notification_background = 2131230802;
      public static final int notification_main_column = 2131230803;
      public static final int notification_main_column_container = 2131230804;
      public static final int okButton = 2131230805;
      public static final int oldPassword = 2131230806;
      public static final int passwordError = 2131230807;
      public static final int playbackControlsLayout = 2131230808;
      public static final int playbackFFwd = 2131230809;
      public static final int playbackFFwd16x = 2131230810;
      public static final int playbackFFwd4x = 2131230811;
      public static final int playbackNextFrame = 2131230812;
      public static final int playbackPager = 2131230813;
      public static final int playbackPause = 2131230814;
      public static final int playbackPrevFrame = 2131230815;
      public static final int playbackRwnd = 2131230816;
      public static final int playbackRwnd16x = 2131230817;
      public static final int playbackRwnd4x = 2131230818;
      public static final int playbackVideo = 2131230819;
      public static final int playbackVideoLayout = 2131230820;
      public static final int playbkTitle = 2131230821;
      public static final int plbkParentFrameLayout = 2131230822;
      public static final int plyabckButtonLayout1 = 2131230823;
      public static final int plyabckButtonLayout2 = 2131230824;
      public static final int poweredBy = 2131230825;
      public static final int ptzLayout = 2131230826;
      public static final int ptzdown = 2131230827;
      public static final int ptzleft = 2131230828;
      public static final int ptzright = 2131230829;
      public static final int ptzup = 2131230830;
      public static final int ptzzoomin = 2131230831;
      public static final int ptzzoomout = 2131230832;
      public static final int recordPageLayout = 2131230833;
      public static final int right_icon = 2131230834;
      public static final int right_side = 2131230835;
      public static final int serverList = 2131230836;
      public static final int settingsList = 2131230837;
      public static final int settingsPageLayout = 2131230838;
      public static final int siteConnectStatus = 2131230839;
      public static final int siteIP = 2131230840;
      public static final int siteNameServer = 2131230841;
      public static final int siteNameText = 2131230842;
      public static final int siteStatus = 2131230843;
      public static final int snapshotButton = 2131230844;
      public static final int spinnerChannel = 2131230845;
      public static final int spinnerLayout = 2131230846;
      public static final int spinnerSite = 2131230847;
      public static final int spinnerVideoCams = 2131230848;
      public static final int startDate = 2131230849;
      public static final int startTime = 2131230850;
      public static final int tag_transition_group = 2131230851;
      public static final int text = 2131230852;
      public static final int text2 = 2131230853;
      public static final int textNoSite = 2131230854;
      public static final int textRecordTime = 2131230855;
      public static final int textSnapshotDir = 2131230856;
      public static final int textViewStatus = 2131230857;
      public static final int time = 2131230858;
      public static final int title = 2131230859;
      public static final int toptext = 2131230860;
      public static final int tv_state = 2131230861;
      public static final int txtTitle = 2131230862;
      public static final int txtViewEventCamId = 2131230863;
      public static final int txtViewEventSite = 2131230864;
      public static final int txtViewEventSiteCamera = 2131230865;
      public static final int txtViewEventTime = 2131230866;
      public static final int txtViewEventType = 2131230867;
      public static final int txtViewSite = 2131230868;
      public static final int videoLayout = 2131230869;
      public static final int videoPageLayout = 2131230870;
      public static final int videoParentFrameLayout = 2131230871;
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131296256;
   }

   public static final class layout {
      public static final int about_application_layout = 2131361792;
      public static final int activity_main = 2131361793;
      public static final int add_server_layout = 2131361794;
      public static final int alarms_layout = 2131361795;
      public static final int app_password_layout = 2131361796;
      public static final int calendar_layout = 2131361797;
      public static final int change_password_layout = 2131361798;
      public static final int event_alert_dialog = 2131361799;
      public static final int event_notification = 2131361800;
      public static final int event_settings_layout = 2131361801;
      public static final int loginstatus_layout = 2131361802;
      public static final int main_header_selector = 2131361803;
      public static final int notification = 2131361804;
      public static final int notification_action = 2131361805;
      public static final int notification_action_tombstone = 2131361806;
      public static final int notification_template_custom_big = 2131361807;
      public static final int notification_template_icon_group = 2131361808;
      public static final int notification_template_part_chronometer = 2131361809;
      public static final int notification_template_part_time = 2131361810;
      public static final int plaback_setting_layout = 2131361811;
      public static final int playback_event_layout = 2131361812;
      public static final int playback_layout = 2131361813;
      public static final int row = 2131361814;
      public static final int server_list_layout = 2131361815;
      public static final int server_row_layout = 2131361816;
      public static final int snapshot_activity_layout = 2131361817;
      public static final int video_layout = 2131361818;
   }

   public static final class raw {
      public static final int alertsound = 2131427328;
   }

   public static final class string {
      public static final int app_name = 2131492864;
      public static final int menu_settings = 2131492865;
      public static final int powered_by = 2131492866;
      public static final int status_bar_notification_info_overflow = 2131492867;
      public static final int text_name_notification = 2131492868;
   }

   public static final class style {
      public static final int AppBaseTheme = 2131558400;
      public static final int AppTheme = 2131558401;
      public static final int TextAppearance_Compat_Notification = 2131558402;
      public static final int TextAppearance_Compat_Notification_Info = 2131558403;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131558404;
      public static final int TextAppearance_Compat_Notification_Time = 2131558405;
      public static final int TextAppearance_Compat_Notification_Title = 2131558406;
      public static final int Widget_Compat_NotificationActionContainer = 2131558407;
      public static final int Widget_Compat_NotificationActionText = 2131558408;
   }

   public static final class styleable {
      public static final int[] FontFamily = new int[]{2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046};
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
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903040, 2130903047, 2130903048, 2130903049, 2130903050};
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
   }
}
