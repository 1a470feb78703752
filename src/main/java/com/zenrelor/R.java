package com.zenrelor;

/** @noinspection ALL*/
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int blink = 0x7f02000c;

    public static int popup_hide = 0x7f020031;

    public static int popup_show = 0x7f020032;

    public static int popup_slide_from_bottom = 0x7f020033;

    public static int popup_slide_from_left = 0x7f020034;

    public static int popup_slide_from_right = 0x7f020035;

    public static int popup_slide_from_top = 0x7f020036;

    public static int popup_slide_to_bottom = 0x7f020037;

    public static int popup_slide_to_left = 0x7f020038;

    public static int popup_slide_to_right = 0x7f020039;

    public static int popup_slide_to_top = 0x7f02003a;
  }

  public static final class array {
    private array() {}

    public static int strategy_mode_array = 0x7f030000;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;

    public static int btn_focused = 0x7f06002c;

    public static int btn_normal = 0x7f06002d;

    public static int btn_pressed = 0x7f06002e;

    public static int button_color = 0x7f06002f;

    public static int buy_color = 0x7f060032;

    public static int graph_hand_on_graph_color = 0x7f060073;

    public static int graph_info_footer_color = 0x7f060074;

    public static int graph_info_header_color = 0x7f060075;

    public static int halo_color = 0x7f060076;

    public static int header_color = 0x7f060077;

    public static int link_color = 0x7f06007b;

    public static int loss_color = 0x7f06007c;

    public static int macro_graph_actual_line_color = 0x7f060230;

    public static int macro_graph_filter_item_background_1 = 0x7f060231;

    public static int macro_graph_filter_item_background_2 = 0x7f060232;

    public static int macro_graph_forecast_line_color = 0x7f060233;

    public static int pattern_engulfing_buy_line_color = 0x7f060314;

    public static int pattern_engulfing_sell_line_color = 0x7f060315;

    public static int pattern_fractal_line_color = 0x7f060316;

    public static int pattern_testaspalle_line_color = 0x7f060317;

    public static int pattern_testaspalleneckline_line_color = 0x7f060318;

    public static int payment_in_progress_color = 0x7f060319;

    public static int payment_scheduled_color = 0x7f06031a;

    public static int popup_bg_color = 0x7f06031b;

    public static int popup_text_color = 0x7f06031c;

    public static int profit_color = 0x7f060325;

    public static int progress_background_color = 0x7f060326;

    public static int purple_200 = 0x7f060327;

    public static int purple_500 = 0x7f060328;

    public static int purple_700 = 0x7f060329;

    public static int selected_color = 0x7f060330;

    public static int sell_color = 0x7f060331;

    public static int separator_color = 0x7f060332;

    public static int status_bar_color = 0x7f060333;

    public static int status_bar_color_not_connected = 0x7f060334;

    public static int teal_200 = 0x7f060380;

    public static int teal_700 = 0x7f060381;

    public static int text_color = 0x7f060382;

    public static int text_disabled_color = 0x7f060383;

    public static int text_logo_color = 0x7f060384;

    public static int thumb_color = 0x7f060385;

    public static int title_color = 0x7f060386;

    public static int title_disabled = 0x7f060387;

    public static int touching_color = 0x7f06038a;

    public static int track_color = 0x7f06038b;

    public static int transparent = 0x7f06038c;

    public static int tucchio_color = 0x7f06038e;

    public static int white = 0x7f06039e;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f070051;

    public static int activity_vertical_margin = 0x7f070052;
  }

  public static final class drawable {
    private drawable() {}

    public static int account_border_disabled = 0x7f08007a;

    public static int account_border_in_progress = 0x7f08007b;

    public static int account_border_touching = 0x7f08007c;

    public static int account_is_active_border = 0x7f08007d;

    public static int account_summary_border = 0x7f08007e;

    public static int account_summary_link_border = 0x7f08007f;

    public static int account_summary_link_border_touching = 0x7f080080;

    public static int add = 0x7f080081;

    public static int add_macro_border = 0x7f080082;

    public static int add_touching = 0x7f080083;

    public static int alert = 0x7f080084;

    public static int arrow_down_expand_collapse = 0x7f080085;

    public static int arrow_down_expand_collapse_blue = 0x7f080086;

    public static int arrow_up_expand_collapse = 0x7f080087;

    public static int arrow_up_expand_collapse_blue = 0x7f080088;

    public static int autoscale = 0x7f080089;

    public static int back = 0x7f08008c;

    public static int black_dotted_line = 0x7f08008d;

    public static int border = 0x7f08008e;

    public static int brokeroffline = 0x7f08008f;

    public static int bubble = 0x7f080098;

    public static int calendar = 0x7f080099;

    public static int cestino = 0x7f08009a;

    public static int check_in_progress = 0x7f08009b;

    public static int check_not_selected = 0x7f08009c;

    public static int check_selected = 0x7f08009d;

    public static int close = 0x7f08009e;

    public static int close_black = 0x7f08009f;

    public static int close_touched = 0x7f0800a0;

    public static int closed_operation_expand_collapse_border = 0x7f0800a1;

    public static int closed_operation_expand_collapse_border_touching = 0x7f0800a2;

    public static int closed_operation_expand_collapse_selected_border = 0x7f0800a3;

    public static int closed_operation_link_border = 0x7f0800a4;

    public static int closed_operation_link_border_touching = 0x7f0800a5;

    public static int closed_operation_player_border = 0x7f0800a6;

    public static int closed_operation_player_border_disabled = 0x7f0800a7;

    public static int closed_operation_player_border_touching = 0x7f0800a8;

    public static int closed_operation_summary_border = 0x7f0800a9;

    public static int confirm_stretched = 0x7f0800bf;

    public static int confirm_stretched_disabled = 0x7f0800c0;

    public static int cross_border_disabled = 0x7f0800c1;

    public static int cross_signal_type_title = 0x7f0800c2;

    public static int cross_summary_border = 0x7f0800c3;

    public static int cross_summary_border_highlighted = 0x7f0800c4;

    public static int cross_summary_border_highlighted_touching = 0x7f0800c5;

    public static int cross_summary_border_selected = 0x7f0800c6;

    public static int cross_summary_border_selected_touching = 0x7f0800c7;

    public static int cross_summary_link_border = 0x7f0800c8;

    public static int cross_summary_link_border_touching = 0x7f0800c9;

    public static int cross_summary_link_transparent = 0x7f0800ca;

    public static int decrement = 0x7f0800cb;

    public static int detail_account_layout_border = 0x7f0800d1;

    public static int details_cross_layout_border = 0x7f0800d2;

    public static int details_cross_layout_border_touching = 0x7f0800d3;

    public static int dollar_symbol = 0x7f0800d4;

    public static int doppia_freccia_sx = 0x7f0800d5;

    public static int edit = 0x7f0800d6;

    public static int edit_text_border = 0x7f0800d7;

    public static int ema1 = 0x7f0800d8;

    public static int ema2 = 0x7f0800d9;

    public static int fatture = 0x7f0800da;

    public static int features = 0x7f0800db;

    public static int flag_au = 0x7f0800dc;

    public static int flag_ca = 0x7f0800dd;

    public static int flag_ch = 0x7f0800de;

    public static int flag_de = 0x7f0800df;

    public static int flag_es = 0x7f0800e0;

    public static int flag_eu = 0x7f0800e1;

    public static int flag_fr = 0x7f0800e2;

    public static int flag_gb = 0x7f0800e3;

    public static int flag_it = 0x7f0800e4;

    public static int flag_jp = 0x7f0800e5;

    public static int flag_nz = 0x7f0800e6;

    public static int flag_us = 0x7f0800e7;

    public static int fractal_down = 0x7f0800e8;

    public static int fractal_down_disabled = 0x7f0800e9;

    public static int fractal_up = 0x7f0800ea;

    public static int freccia_order_asc = 0x7f0800eb;

    public static int freccia_order_desc = 0x7f0800ec;

    public static int freccia_pattern_title = 0x7f0800ed;

    public static int frecciagiu = 0x7f0800ee;

    public static int frecciagiu_border = 0x7f0800ef;

    public static int freccianormal = 0x7f0800f0;

    public static int frecciasu = 0x7f0800f1;

    public static int frecciasu_border = 0x7f0800f2;

    public static int gotonext = 0x7f0800f5;

    public static int graph = 0x7f0800f6;

    public static int graph_min_profit_settings_border = 0x7f0800f7;

    public static int graph_timeframe_border = 0x7f0800f8;

    public static int graph_toolbar_border = 0x7f0800f9;

    public static int hand = 0x7f0800fa;

    public static int hand_clicked = 0x7f0800fb;

    public static int ic_action_undo = 0x7f0800fc;

    public static int ic_dashboard_black_24dp = 0x7f080106;

    public static int ic_home_black_24dp = 0x7f080107;

    public static int ic_launcher_background = 0x7f08010a;

    public static int ic_launcher_foreground = 0x7f08010b;

    public static int ic_media_play_blue = 0x7f08010f;

    public static int ic_media_play_white = 0x7f080110;

    public static int ic_media_play_yellow = 0x7f080111;

    public static int ic_notifications_black_24dp = 0x7f080116;

    public static int increment = 0x7f080119;

    public static int linechart = 0x7f08011b;

    public static int lock = 0x7f08011c;

    public static int lock_2 = 0x7f08011d;

    public static int logo_trading_eyes_rotondo = 0x7f08011e;

    public static int logout = 0x7f08011f;

    public static int logout_touching = 0x7f080120;

    public static int macro = 0x7f08012c;

    public static int macro_disabled = 0x7f08012d;

    public static int macro_expand_collapse_border = 0x7f08012e;

    public static int macro_expand_collapse_selected_border = 0x7f08012f;

    public static int macro_graph_forecast_border = 0x7f080130;

    public static int macro_graph_popup_border = 0x7f080131;

    public static int macro_graph_title_border = 0x7f080132;

    public static int macro_graph_values_border = 0x7f080133;

    public static int macro_graph_values_forecast_container_border = 0x7f080134;

    public static int macro_graph_values_forecast_container_border_selected = 0x7f080135;

    public static int macro_popup_border = 0x7f080136;

    public static int macro_summary_border = 0x7f080137;

    public static int macro_summary_link_border = 0x7f080138;

    public static int macro_summary_link_border_touching = 0x7f080139;

    public static int messages = 0x7f080144;

    public static int messages_touching = 0x7f080145;

    public static int minus = 0x7f080146;

    public static int minus_touching = 0x7f080147;

    public static int move = 0x7f080148;

    public static int move_blue = 0x7f080149;

    public static int mpfx_notification = 0x7f08014a;

    public static int networkdown = 0x7f080171;

    public static int news = 0x7f080172;

    public static int notification = 0x7f080173;

    public static int notification_sound = 0x7f08017d;

    public static int notification_sound_touching = 0x7f08017e;

    public static int notification_toolbar_border_alert = 0x7f080182;

    public static int notification_toolbar_border_empty = 0x7f080183;

    public static int notification_toolbar_border_noalert = 0x7f080184;

    public static int notification_toolbar_border_panel = 0x7f080185;

    public static int notification_toolbar_border_pattern = 0x7f080186;

    public static int onoff = 0x7f080188;

    public static int open_operation_border = 0x7f080189;

    public static int operationbackward = 0x7f08018a;

    public static int operationbackward_disabled = 0x7f08018b;

    public static int operationbackward_touching = 0x7f08018c;

    public static int operationend = 0x7f08018d;

    public static int operationend_disabled = 0x7f08018e;

    public static int operationend_touching = 0x7f08018f;

    public static int operationforward = 0x7f080190;

    public static int operationforward_disabled = 0x7f080191;

    public static int operationforward_touching = 0x7f080192;

    public static int operationpause = 0x7f080193;

    public static int operationpause_disabled = 0x7f080194;

    public static int operationpause_touching = 0x7f080195;

    public static int operationplay = 0x7f080196;

    public static int operationplay_disabled = 0x7f080197;

    public static int operationplay_touching = 0x7f080198;

    public static int operationstart = 0x7f080199;

    public static int operationstart_disabled = 0x7f08019a;

    public static int operationstart_touching = 0x7f08019b;

    public static int orario = 0x7f08019c;

    public static int orario_highlighted = 0x7f08019d;

    public static int overtime = 0x7f08019e;

    public static int package_analysis_pro = 0x7f08019f;

    public static int package_base = 0x7f0801a0;

    public static int package_base_selected = 0x7f0801a1;

    public static int package_operate = 0x7f0801a2;

    public static int package_strategy = 0x7f0801a3;

    public static int pattern = 0x7f0801a4;

    public static int pattern_disabled = 0x7f0801a5;

    public static int pause = 0x7f0801a6;

    public static int payment = 0x7f0801a7;

    public static int payment_summary_content = 0x7f0801a8;

    public static int payment_summary_expand_collapse_border = 0x7f0801a9;

    public static int play = 0x7f0801aa;

    public static int popup_bg = 0x7f0801ab;

    public static int profile = 0x7f0801ac;

    public static int profile_deactivate = 0x7f0801ad;

    public static int range_slider_thumb = 0x7f0801ae;

    public static int real = 0x7f0801af;

    public static int replay = 0x7f0801b0;

    public static int return_to_login = 0x7f0801b1;

    public static int ribbon_account_selected = 0x7f0801b2;

    public static int search = 0x7f0801b3;

    public static int search_touched = 0x7f0801b4;

    public static int selected_border = 0x7f0801b5;

    public static int settings = 0x7f0801b6;

    public static int simulation = 0x7f0801b7;

    public static int spinner_filter_border = 0x7f0801b8;

    public static int star = 0x7f0801b9;

    public static int statistics = 0x7f0801ba;

    public static int statistics_2 = 0x7f0801bb;

    public static int statistics_3 = 0x7f0801bc;

    public static int stop = 0x7f0801bd;

    public static int title = 0x7f080223;

    public static int toleft = 0x7f080224;

    public static int toolbarnotification = 0x7f080225;

    public static int toolbarnotification_disabled = 0x7f080226;

    public static int toolbarnotification_disabled_hard = 0x7f080227;

    public static int toolbarnotification_red = 0x7f080228;

    public static int toolbarnotification_title = 0x7f080229;

    public static int toolbarnotification_yellow = 0x7f08022a;

    public static int toright = 0x7f08022d;

    public static int trade_graph_alert_border = 0x7f08022e;

    public static int trade_graph_alert_container_border = 0x7f08022f;

    public static int trade_graph_alert_tooltip_border = 0x7f080230;

    public static int trade_graph_cross_lines_border = 0x7f080231;

    public static int trade_graph_cross_name_border_loss = 0x7f080232;

    public static int trade_graph_cross_name_border_noop = 0x7f080233;

    public static int trade_graph_cross_name_border_profit = 0x7f080234;

    public static int trade_graph_macro_container_border = 0x7f080235;

    public static int trade_graph_macro_flag_border = 0x7f080236;

    public static int trade_graph_macro_fragment_container_border = 0x7f080237;

    public static int trade_graph_pattern_title_border_buy = 0x7f080238;

    public static int trade_graph_pattern_title_border_sell = 0x7f080239;

    public static int trade_graph_vertical_bar_border = 0x7f08023a;

    public static int trade_graph_vertical_bar_border_disabled = 0x7f08023b;

    public static int trade_graph_vertical_bar_border_touching = 0x7f08023c;

    public static int trade_graph_vertical_scale_border = 0x7f08023d;

    public static int trade_operation_list_switch_thumb = 0x7f08023e;

    public static int trade_operation_list_switch_track = 0x7f08023f;

    public static int trend = 0x7f080240;

    public static int trend_switch_thumb = 0x7f080241;

    public static int trend_switch_track = 0x7f080242;

    public static int trigger = 0x7f080243;

    public static int trigger_white = 0x7f080244;

    public static int trigger_yellow = 0x7f080245;

    public static int undo_btn_bg = 0x7f080246;

    public static int undo_btn_bg_focused = 0x7f080247;

    public static int undo_btn_bg_pressed = 0x7f080248;

    public static int updateinprogress = 0x7f080249;

    public static int vertical_zoom = 0x7f08024a;

    public static int welcome_summary_border = 0x7f08024b;

    public static int welcome_summary_border_2 = 0x7f08024c;

    public static int white_dotted_line = 0x7f08024d;

    public static int wireless = 0x7f08024e;

    public static int wireless_white = 0x7f08024f;

    public static int yellow_dotted_line = 0x7f080250;

    public static int youtube_link = 0x7f080251;

    public static int youtube_link_selected = 0x7f080252;
  }

  public static final class id {
    private id() {}

    public static int AlertPersistencyEditText = 0x7f090001;

    public static int AlertPersistencyLinearLayout = 0x7f090002;

    public static int AlertPersistencySaveButton = 0x7f090003;

    public static int AutomatedSignalNotificationLinearLayout = 0x7f090004;

    public static int AutomatedSignalNotificationSoundImageView = 0x7f090005;

    public static int AutomatedSignalNotificationTextView = 0x7f090006;

    public static int AutomaticMinProfitPartialCloseLinearLayout = 0x7f090007;

    public static int AutomaticMinProfitPartialCloseNotAvailable = 0x7f090008;

    public static int AutomaticMinProfitPartialCloseSwitch = 0x7f090009;

    public static int AutomaticStopLossEnabledNotAvailable = 0x7f09000a;

    public static int AutomaticStopLossEnabledSettingsLinearLayout = 0x7f09000b;

    public static int AutomaticStopLossEnabledSwitch = 0x7f09000c;

    public static int AutomaticSuggestionForAutomatedSignalsLinearLayout = 0x7f09000d;

    public static int AutomaticSuggestionForAutomatedSignalsNotAvailable = 0x7f09000e;

    public static int AutomaticSuggestionForAutomatedSignalsSwitch = 0x7f09000f;

    public static int AutomaticSuggestionForManualSignalsLinearLayout = 0x7f090010;

    public static int AutomaticSuggestionForManualSignalsNotAvailable = 0x7f090011;

    public static int AutomaticSuggestionForManualSignalsSwitch = 0x7f090012;

    public static int BollingerNotificationLinearLayout = 0x7f090015;

    public static int BollingerNotificationNotAvailable = 0x7f090016;

    public static int BollingerNotificationSoundImageView = 0x7f090017;

    public static int BollingerNotificationSwitch = 0x7f090018;

    public static int BollingerNotificationTextView = 0x7f090019;

    public static int BruciaturaNotificationLinearLayout = 0x7f09001a;

    public static int BruciaturaNotificationNotAvailable = 0x7f09001b;

    public static int BruciaturaNotificationSoundImageView = 0x7f09001c;

    public static int BruciaturaNotificationSwitch = 0x7f09001d;

    public static int BruciaturaNotificationTextView = 0x7f09001e;

    public static int ButtonLayout = 0x7f09001f;

    public static int CapitaleTitleTextView = 0x7f090021;

    public static int CloseAppButton = 0x7f090022;

    public static int CloseOperationNotificationLinearLayout = 0x7f090023;

    public static int CloseOperationNotificationNotAvailable = 0x7f090024;

    public static int CloseOperationNotificationSoundImageView = 0x7f090025;

    public static int CloseOperationNotificationSwitch = 0x7f090026;

    public static int CloseOperationNotificationTextView = 0x7f090027;

    public static int CompletionPatternNotificationTextView = 0x7f090028;

    public static int CrossManualStatisticsEnabledSwitch = 0x7f090029;

    public static int CrossRealImageView = 0x7f09002a;

    public static int CrossSimulationImageView = 0x7f09002b;

    public static int CrossSimulationLinearLayout = 0x7f09002c;

    public static int CrossTradingEnabledSwitch = 0x7f09002d;

    public static int EngulfingNotificationLinearLayout = 0x7f09002e;

    public static int EngulfingNotificationNotAvailable = 0x7f09002f;

    public static int EngulfingNotificationSoundImageView = 0x7f090030;

    public static int EngulfingNotificationSwitch = 0x7f090031;

    public static int EngulfingNotificationTextView = 0x7f090032;

    public static int EngulfingSfondamentoSupportoNotificationLinearLayout = 0x7f090033;

    public static int EngulfingSfondamentoSupportoNotificationNotAvailable = 0x7f090034;

    public static int EngulfingSfondamentoSupportoNotificationSoundImageView = 0x7f090035;

    public static int EngulfingSfondamentoSupportoNotificationSwitch = 0x7f090036;

    public static int EngulfingSfondamentoSupportoNotificationTextView = 0x7f090037;

    public static int GraphCrossRealImageView = 0x7f090039;

    public static int GraphCrossSimulationImageView = 0x7f09003a;

    public static int GraphCrossSimulationRealLinearLayout = 0x7f09003b;

    public static int GraphTrendSwitchBuyCheckedBuyTextView = 0x7f09003c;

    public static int GraphTrendSwitchBuyCheckedSellTextView = 0x7f09003d;

    public static int GraphTrendSwitchCross = 0x7f09003e;

    public static int GraphTrendSwitchRelativeLayout = 0x7f09003f;

    public static int GraphTrendSwitchSellCheckedBuyTextView = 0x7f090040;

    public static int GraphTrendSwitchSellCheckedSellTextView = 0x7f090041;

    public static int GrowingOverAverageNotificationLinearLayout = 0x7f090042;

    public static int GrowingOverAverageNotificationNotAvailable = 0x7f090043;

    public static int GrowingOverAverageNotificationSoundImageView = 0x7f090044;

    public static int GrowingOverAverageNotificationSwitch = 0x7f090045;

    public static int GrowingOverAverageNotificationTextView = 0x7f090046;

    public static int IsOpenedBuyOperationView = 0x7f090047;

    public static int IsOpenedSellOperationView = 0x7f090048;

    public static int IsPartialOperationView = 0x7f090049;

    public static int LossAndProfitTitleTextView = 0x7f09004b;

    public static int MacroNotificationLinearLayout = 0x7f09004d;

    public static int MacroNotificationSoundImageView = 0x7f09004e;

    public static int MacroNotificationTextView = 0x7f09004f;

    public static int MancatoSfondamentoNotificationLinearLayout = 0x7f090050;

    public static int MancatoSfondamentoNotificationNotAvailable = 0x7f090051;

    public static int MancatoSfondamentoNotificationSoundImageView = 0x7f090052;

    public static int MancatoSfondamentoNotificationSwitch = 0x7f090053;

    public static int MancatoSfondamentoNotificationTextView = 0x7f090054;

    public static int MessageStartDateTextView = 0x7f090055;

    public static int MessageTextTextView = 0x7f090056;

    public static int MessagesCountTextView = 0x7f090057;

    public static int MessagesImageView = 0x7f090058;

    public static int MessagesListView = 0x7f090059;

    public static int MessagesRelativeLayout = 0x7f09005a;

    public static int MinProfitPartialCloseEditText = 0x7f09005b;

    public static int MinProfitPartialClosePercentageLinearLayout = 0x7f09005c;

    public static int MinProfitPartialClosePercentageSaveButton = 0x7f09005d;

    public static int MinProfitReachedNotificationLinearLayout = 0x7f09005e;

    public static int MinProfitReachedNotificationNotAvailable = 0x7f09005f;

    public static int MinProfitReachedNotificationSoundImageView = 0x7f090060;

    public static int MinProfitReachedNotificationSwitch = 0x7f090061;

    public static int MinProfitReachedNotificationTextView = 0x7f090062;

    public static int OfflineReasonTextView = 0x7f090064;

    public static int OpenOperationAverageNotificationTextView = 0x7f090065;

    public static int OpenOperationNotificationLinearLayout = 0x7f090066;

    public static int OpenOperationNotificationNotAvailable = 0x7f090067;

    public static int OpenOperationNotificationSoundImageView = 0x7f090068;

    public static int OpenOperationNotificationSwitch = 0x7f090069;

    public static int PartialCloseOperationNotificationLinearLayout = 0x7f09006a;

    public static int PartialCloseOperationNotificationNotAvailable = 0x7f09006b;

    public static int PartialCloseOperationNotificationSoundImageView = 0x7f09006c;

    public static int PartialCloseOperationNotificationSwitch = 0x7f09006d;

    public static int PartialCloseOperationNotificationTextView = 0x7f09006e;

    public static int PatternEngulfingEnabledLinearLayout = 0x7f09006f;

    public static int PatternEngulfingEnabledNotAvailable = 0x7f090070;

    public static int PatternEngulfingEnabledSwitch = 0x7f090071;

    public static int PatternFractalEnabledLinearLayout = 0x7f090072;

    public static int PatternFractalEnabledNotAvailable = 0x7f090073;

    public static int PatternFractalEnabledSwitch = 0x7f090074;

    public static int PatternNotificationLinearLayout = 0x7f090075;

    public static int PatternNotificationSoundImageView = 0x7f090076;

    public static int PatternNotificationTextView = 0x7f090077;

    public static int PatternPersistencyEditText = 0x7f090078;

    public static int PatternPersistencyLinearLayout = 0x7f090079;

    public static int PatternPersistencySaveButton = 0x7f09007a;

    public static int PatternTestaSpalleEnabledLinearLayout = 0x7f09007b;

    public static int PatternTestaSpalleEnabledNotAvailable = 0x7f09007c;

    public static int PatternTestaSpalleEnabledSwitch = 0x7f09007d;

    public static int PatternTimeframeNotAvailable = 0x7f09007e;

    public static int PatternTimeframeSettingsLinearLayout = 0x7f09007f;

    public static int PatternTimeframeSpinner = 0x7f090080;

    public static int ResistenceNotificationTextView = 0x7f090081;

    public static int SfondamentoPocNotificationLinearLayout = 0x7f090087;

    public static int SfondamentoPocNotificationNotAvailable = 0x7f090088;

    public static int SfondamentoPocNotificationSoundImageView = 0x7f090089;

    public static int SfondamentoPocNotificationSwitch = 0x7f09008a;

    public static int SfondamentoPocNotificationTextView = 0x7f09008b;

    public static int SignalPersistencyEditText = 0x7f09008c;

    public static int SignalPersistencyLinearLayout = 0x7f09008d;

    public static int SignalPersistencySaveButton = 0x7f09008e;

    public static int SizeSettingsFixedSizeEditText = 0x7f09008f;

    public static int SizeSettingsFixedSizeLinearLayout = 0x7f090090;

    public static int SizeSettingsFixedSizeSaveButton = 0x7f090091;

    public static int SizeSettingsMaxEurEditText = 0x7f090092;

    public static int SizeSettingsMaxEurLinearLayout = 0x7f090093;

    public static int SizeSettingsMaxEurSaveButton = 0x7f090094;

    public static int SizeSettingsTypeLinearLayout = 0x7f090095;

    public static int SizeSettingsTypeSpinner = 0x7f090096;

    public static int StatisticsFirstRowLinearLayout = 0x7f090097;

    public static int StatisticsSecondRowLinearLayout = 0x7f090098;

    public static int StatisticsStartDateCalendarImageView = 0x7f090099;

    public static int StatisticsStartDateLinearLayout = 0x7f09009a;

    public static int StatisticsStartDateNotAvailable = 0x7f09009b;

    public static int StatisticsStartDateTextView = 0x7f09009c;

    public static int StatisticsThirdRowLinearLayout = 0x7f09009d;

    public static int StatisticsTitleTextView = 0x7f09009e;

    public static int SuperamentoLimiteNotificationLinearLayout = 0x7f09009f;

    public static int SuperamentoLimiteNotificationNotAvailable = 0x7f0900a0;

    public static int SuperamentoLimiteNotificationSoundImageView = 0x7f0900a1;

    public static int SuperamentoLimiteNotificationSwitch = 0x7f0900a2;

    public static int SuperamentoLimiteNotificationTextView = 0x7f0900a3;

    public static int TestaSpalleConLimiteNotificationLinearLayout = 0x7f0900a6;

    public static int TestaSpalleConLimiteNotificationNotAvailable = 0x7f0900a7;

    public static int TestaSpalleConLimiteNotificationSoundImageView = 0x7f0900a8;

    public static int TestaSpalleConLimiteNotificationSwitch = 0x7f0900a9;

    public static int TestaSpalleConLimiteNotificationTextView = 0x7f0900aa;

    public static int TestaSpalleDopoPrimoTentativoNotificationLinearLayout = 0x7f0900ab;

    public static int TestaSpalleDopoPrimoTentativoNotificationNotAvailable = 0x7f0900ac;

    public static int TestaSpalleDopoPrimoTentativoNotificationSoundImageView = 0x7f0900ad;

    public static int TestaSpalleDopoPrimoTentativoNotificationSwitch = 0x7f0900ae;

    public static int TestaSpalleDopoPrimoTentativoNotificationTextView = 0x7f0900af;

    public static int TestaSpalleSfondamentoNeckLineNotificationLinearLayout = 0x7f0900b0;

    public static int TestaSpalleSfondamentoNeckLineNotificationNotAvailable = 0x7f0900b1;

    public static int TestaSpalleSfondamentoNeckLineNotificationSoundImageView = 0x7f0900b2;

    public static int TestaSpalleSfondamentoNeckLineNotificationSwitch = 0x7f0900b3;

    public static int TestaSpalleSfondamentoNeckLineNotificationTextView = 0x7f0900b4;

    public static int ToccatoPocNotificationLinearLayout = 0x7f0900b5;

    public static int ToccatoPocNotificationNotAvailable = 0x7f0900b6;

    public static int ToccatoPocNotificationSoundImageView = 0x7f0900b7;

    public static int ToccatoPocNotificationSwitch = 0x7f0900b8;

    public static int ToccatoPocNotificationTextView = 0x7f0900b9;

    public static int TradeOperationSwitch = 0x7f0900ba;

    public static int TradeOperationSwitchCheckedCloseOperationsTextView = 0x7f0900bb;

    public static int TradeOperationSwitchCheckedOpenOperationsTextView = 0x7f0900bc;

    public static int TradeOperationSwitchNotCheckedClosedOperationsTextView = 0x7f0900bd;

    public static int TradeOperationSwitchNotCheckedOpenOperationsTextView = 0x7f0900be;

    public static int TradeOperationSwitchRelativeLayout = 0x7f0900bf;

    public static int TradingEnabledNotAvailable = 0x7f0900c0;

    public static int TradingEnabledSettingsLinearLayout = 0x7f0900c1;

    public static int TradingEnabledSwitch = 0x7f0900c2;

    public static int TradingTimeRangesLinearLayout = 0x7f0900c3;

    public static int TradingTimeframeNotAvailable = 0x7f0900c4;

    public static int TradingTimeframeSettingsLinearLayout = 0x7f0900c5;

    public static int TradingTimeframeSpinner = 0x7f0900c6;

    public static int TrendSwitchBuyCheckedBuyTextView = 0x7f0900c7;

    public static int TrendSwitchBuyCheckedSellTextView = 0x7f0900c8;

    public static int TrendSwitchCross = 0x7f0900c9;

    public static int TrendSwitchSellCheckedBuyTextView = 0x7f0900ca;

    public static int TrendSwitchSellCheckedSellTextView = 0x7f0900cb;

    public static int UserInfoLayout = 0x7f0900cc;

    public static int VolumiNotificationTitleTextView = 0x7f0900cd;

    public static int accountAverageElapsedAll = 0x7f0900f0;

    public static int accountAverageElapsedLoss = 0x7f0900f1;

    public static int accountAverageElapsedProfit = 0x7f0900f2;

    public static int accountAverageRRRTextView = 0x7f0900f3;

    public static int accountAverageSizeTextView = 0x7f0900f4;

    public static int accountBalance = 0x7f0900f5;

    public static int accountClosedPositionTextView = 0x7f0900f6;

    public static int accountCurrentProfit = 0x7f0900f7;

    public static int accountDayPositionCount = 0x7f0900f8;

    public static int accountDayProfit = 0x7f0900f9;

    public static int accountDayProfitLinearLayout = 0x7f0900fa;

    public static int accountEquity = 0x7f0900fb;

    public static int accountFeatures = 0x7f0900fc;

    public static int accountFeaturesImageView = 0x7f0900fd;

    public static int accountFeaturesTextView = 0x7f0900fe;

    public static int accountHeaderLinearLayout = 0x7f0900ff;

    public static int accountLinearLayout = 0x7f090100;

    public static int accountList = 0x7f090101;

    public static int accountLogoutImageView = 0x7f090102;

    public static int accountLogoutLinearLayout = 0x7f090103;

    public static int accountLogoutTextView = 0x7f090104;

    public static int accountMaxDrawDownEur = 0x7f090105;

    public static int accountMaxDrawDownEurGiornaliero = 0x7f090106;

    public static int accountMaxDrawDownEurGiornalieroLinearLayout = 0x7f090107;

    public static int accountMaxProfitEur = 0x7f090108;

    public static int accountMaxProfitEurGiornaliero = 0x7f090109;

    public static int accountMaxProfitEurGiornalieroLinearLayout = 0x7f09010a;

    public static int accountMessagesLinearLayout = 0x7f09010b;

    public static int accountNumberTextView = 0x7f09010c;

    public static int accountStatisticsFirstRowLinearLayout = 0x7f09010d;

    public static int accountStatisticsSecondRowLinearLayout = 0x7f09010e;

    public static int accountStatisticsThirdRowLinearLayout = 0x7f09010f;

    public static int accountTotalProfit = 0x7f090110;

    public static int accountTrendLineChart = 0x7f090111;

    public static int accountTrendLineChartLegendLinearLayout = 0x7f090112;

    public static int accountWinRate = 0x7f090113;

    public static int action_splash_to_trade = 0x7f09012c;

    public static int activateActivateAccountImageView = 0x7f09012f;

    public static int activateActivateAccountLinearLayout = 0x7f090130;

    public static int activateActivateAccountTextView = 0x7f090131;

    public static int activateDeleteAccountImageView = 0x7f090132;

    public static int activateDeleteAccountLinearLayout = 0x7f090133;

    public static int activateDeleteAccountTextView = 0x7f090134;

    public static int activateEndOfSubscriptionPeriodTextView = 0x7f090135;

    public static int activateLogoutImageView = 0x7f090136;

    public static int activateLogoutLinearLayout = 0x7f090137;

    public static int activateLogoutTextView = 0x7f090138;

    public static int activateRecessoTextView = 0x7f090139;

    public static int activateResendMail = 0x7f09013a;

    public static int activateTitle = 0x7f09013b;

    public static int activateTutorialImageView = 0x7f09013c;

    public static int addCrossImageView = 0x7f09013f;

    public static int addCrossSpinner = 0x7f090140;

    public static int addCrossTimeRangeLinearLayout = 0x7f090141;

    public static int addMacroCountryEventImageView = 0x7f090142;

    public static int addMacroCountryEventTextView = 0x7f090143;

    public static int addMacroCountryTextView = 0x7f090144;

    public static int addPaymentMethodLinearLayout = 0x7f090145;

    public static int addTradingTimeRangeImageView = 0x7f090146;

    public static int alertStatusPOCDown = 0x7f090151;

    public static int alertStatusPOCNormal = 0x7f090152;

    public static int alertStatusPOCUp = 0x7f090153;

    public static int autoscaleGraphImageView = 0x7f09016b;

    public static int autoscaleMacroTradeGraphChartFocusImageView = 0x7f09016c;

    public static int billingInfoAddressEditText = 0x7f090173;

    public static int billingInfoAddressLinearLayout = 0x7f090174;

    public static int billingInfoCapEditText = 0x7f090175;

    public static int billingInfoCapLinearLayout = 0x7f090176;

    public static int billingInfoCityEditText = 0x7f090177;

    public static int billingInfoCityLinearLayout = 0x7f090178;

    public static int billingInfoCompletedImageView = 0x7f090179;

    public static int billingInfoFiscalCodeEditText = 0x7f09017a;

    public static int billingInfoFiscalCodeLinearLayout = 0x7f09017b;

    public static int billingInfoHeader = 0x7f09017c;

    public static int billingInfoNameEditText = 0x7f09017d;

    public static int billingInfoNameLinearLayout = 0x7f09017e;

    public static int billingInfoPhoneEditText = 0x7f09017f;

    public static int billingInfoPhoneLinearLayout = 0x7f090180;

    public static int billingInfoRegionEditText = 0x7f090181;

    public static int billingInfoRegionLinearLayout = 0x7f090182;

    public static int billingInfoSurnameEditText = 0x7f090183;

    public static int billingInfoSurnameLinearLayout = 0x7f090184;

    public static int billsHeader = 0x7f090189;

    public static int brokerNameTextView = 0x7f090196;

    public static int buttonCloseAllFromGraphNo = 0x7f09019e;

    public static int buttonCloseAllFromGraphYes = 0x7f09019f;

    public static int buttonCloseOperationFromGraph = 0x7f0901a0;

    public static int buttonDeleteTradingTimeRange = 0x7f0901a1;

    public static int buttonOpenOperationBuy = 0x7f0901a2;

    public static int buttonOpenOperationBuyConfirm = 0x7f0901a3;

    public static int buttonOpenOperationFromGraph = 0x7f0901a4;

    public static int buttonOpenOperationSell = 0x7f0901a5;

    public static int buttonOpenOperationSellConfirm = 0x7f0901a6;

    public static int buttonOperationCancelLimit = 0x7f0901a7;

    public static int buttonOperationCloseTicket = 0x7f0901a8;

    public static int buttonOperationCloseTicketLinearLayout = 0x7f0901a9;

    public static int buttonOperationRemoveLimit = 0x7f0901aa;

    public static int buttonOperationSetLimit = 0x7f0901ab;

    public static int buttonSaveTradingTimeRange = 0x7f0901ad;

    public static int buttonSetCancelLimitLinearLayout = 0x7f0901ae;

    public static int buy = 0x7f0901b0;

    public static int closeAllFromGraphLinearLayout = 0x7f0901dc;

    public static int closeGraphLinearLayout = 0x7f0901dd;

    public static int closeMacroGraphAddCrossPanel = 0x7f0901de;

    public static int closeMacroGraphAddMacroPanel = 0x7f0901df;

    public static int closeMacroGraphLinearLayout = 0x7f0901e0;

    public static int closeMacroLinearLayout = 0x7f0901e1;

    public static int closeMacroTradeGraphChartFocus = 0x7f0901e2;

    public static int closeOpenOperationPanel = 0x7f0901e3;

    public static int closeSearchImageView = 0x7f0901e4;

    public static int closedOperationCollapseImageView = 0x7f0901e5;

    public static int closedOperationCrossLinearLayout = 0x7f0901e6;

    public static int closedOperationCrossTextView = 0x7f0901e7;

    public static int closedOperationDetailsLayout = 0x7f0901e8;

    public static int closedOperationElapsed = 0x7f0901e9;

    public static int closedOperationExpandCollapseDetails = 0x7f0901ea;

    public static int closedOperationExpandCollapseFilters = 0x7f0901eb;

    public static int closedOperationExpandImageView = 0x7f0901ec;

    public static int closedOperationFilterCalendarImageView = 0x7f0901ed;

    public static int closedOperationFilterCrossSpinner = 0x7f0901ee;

    public static int closedOperationFilterOnlyRealPositions = 0x7f0901ef;

    public static int closedOperationFilterOnlyRealPositionsLinearLayout = 0x7f0901f0;

    public static int closedOperationFilterPeriod = 0x7f0901f1;

    public static int closedOperationFilterPositionTypeSpinner = 0x7f0901f2;

    public static int closedOperationFilters = 0x7f0901f3;

    public static int closedOperationFiltersCollapseImageView = 0x7f0901f4;

    public static int closedOperationFiltersExpandImageView = 0x7f0901f5;

    public static int closedOperationFromDate = 0x7f0901f6;

    public static int closedOperationFromTime = 0x7f0901f7;

    public static int closedOperationLinearLayout = 0x7f0901f8;

    public static int closedOperationMaxDDAfterTime = 0x7f0901f9;

    public static int closedOperationMaxDDEur = 0x7f0901fa;

    public static int closedOperationMaxDDPip = 0x7f0901fb;

    public static int closedOperationMaxProfitEur = 0x7f0901fc;

    public static int closedOperationMaxProfitPip = 0x7f0901fd;

    public static int closedOperationMaxProfitTimeAfter = 0x7f0901fe;

    public static int closedOperationOnlyRealLinearLayout = 0x7f0901ff;

    public static int closedOperationOnlyRealTextView = 0x7f090200;

    public static int closedOperationOpenGraphImageView = 0x7f090201;

    public static int closedOperationOpenGraphLinearLayout = 0x7f090202;

    public static int closedOperationOpenStatisticsImageView = 0x7f090203;

    public static int closedOperationOpenStatisticsLinearLayout = 0x7f090204;

    public static int closedOperationOrderAscCross = 0x7f090205;

    public static int closedOperationOrderAscPeriod = 0x7f090206;

    public static int closedOperationOrderAscPositionType = 0x7f090207;

    public static int closedOperationOrderDescCross = 0x7f090208;

    public static int closedOperationOrderDescPeriod = 0x7f090209;

    public static int closedOperationOrderDescPositionType = 0x7f09020a;

    public static int closedOperationPeriodLinearLayout = 0x7f09020b;

    public static int closedOperationPeriodTextView = 0x7f09020c;

    public static int closedOperationPlayerLinearLayout = 0x7f09020d;

    public static int closedOperationPlayerOperationBackward = 0x7f09020e;

    public static int closedOperationPlayerOperationForward = 0x7f09020f;

    public static int closedOperationPlayerOperationGotoEnd = 0x7f090210;

    public static int closedOperationPlayerOperationPause = 0x7f090211;

    public static int closedOperationPlayerOperationPlay = 0x7f090212;

    public static int closedOperationPlayerOperationReturnToStart = 0x7f090213;

    public static int closedOperationPositionTypeLinearLayout = 0x7f090214;

    public static int closedOperationPositionTypeTextView = 0x7f090215;

    public static int closedOperationProfitEurTextView = 0x7f090216;

    public static int closedOperationProfitPipTextView = 0x7f090217;

    public static int closedOperationRRRActualTextView = 0x7f090218;

    public static int closedOperationRRRForecastTextView = 0x7f090219;

    public static int closedOperationReal = 0x7f09021a;

    public static int closedOperationSLPip = 0x7f09021b;

    public static int closedOperationSendMail = 0x7f09021c;

    public static int closedOperationSendMailButton = 0x7f09021d;

    public static int closedOperationSendMailDescription = 0x7f09021e;

    public static int closedOperationSendMailResult = 0x7f09021f;

    public static int closedOperationSimulation = 0x7f090220;

    public static int closedOperationStatisticsLinearLayout = 0x7f090221;

    public static int closedOperationSuggestedSLPip = 0x7f090222;

    public static int closedOperationSuggestedTPMinPip = 0x7f090223;

    public static int closedOperationSuggestedTPPip = 0x7f090224;

    public static int closedOperationSummaryLinearLayout = 0x7f090225;

    public static int closedOperationSummaryMaxDrawDownTextView = 0x7f090226;

    public static int closedOperationSummaryMaxProfitTextView = 0x7f090227;

    public static int closedOperationSummaryProfitTextView = 0x7f090228;

    public static int closedOperationTPPip = 0x7f090229;

    public static int closedOperationToDate = 0x7f09022a;

    public static int closedOperationToTime = 0x7f09022b;

    public static int closedOperationsList = 0x7f09022c;

    public static int closedPositionCountTextView = 0x7f09022d;

    public static int closedPositionTypeTextView = 0x7f09022e;

    public static int closedSymbolLinearLayout = 0x7f09022f;

    public static int closedSymbolTextView = 0x7f090230;

    public static int connectionInProgressRelativeLayout = 0x7f09023a;

    public static int container = 0x7f09023c;

    public static int content_billing = 0x7f09023f;

    public static int content_bills = 0x7f090240;

    public static int content_paymentMethod = 0x7f090241;

    public static int content_privacy = 0x7f090242;

    public static int content_summary = 0x7f090243;

    public static int content_terms = 0x7f090244;

    public static int crossAutomaticSignalsCollapseImageView = 0x7f09024f;

    public static int crossAutomaticSignalsDetailsLayout = 0x7f090250;

    public static int crossAutomaticSignalsExpandCollapseFilters = 0x7f090251;

    public static int crossAutomaticSignalsExpandImageView = 0x7f090252;

    public static int crossAutomaticSignalsTitleTextView = 0x7f090253;

    public static int crossAverageElapsedAll = 0x7f090254;

    public static int crossAverageElapsedData = 0x7f090255;

    public static int crossAverageElapsedLinearLayout = 0x7f090256;

    public static int crossAverageElapsedLoss = 0x7f090257;

    public static int crossAverageElapsedProfit = 0x7f090258;

    public static int crossAverageElapsedUpdateInProgress = 0x7f090259;

    public static int crossAverageRRRTextView = 0x7f09025a;

    public static int crossAverageRRRUpdateInProgress = 0x7f09025b;

    public static int crossAverageSize = 0x7f09025c;

    public static int crossAverageSizeUpdateInProgress = 0x7f09025d;

    public static int crossBrokerOfflineImageView = 0x7f09025e;

    public static int crossCurrentDayPositionCount = 0x7f09025f;

    public static int crossCurrentDayProfit = 0x7f090260;

    public static int crossCurrentDayProfitData = 0x7f090261;

    public static int crossCurrentDayProfitLinearLayout = 0x7f090262;

    public static int crossCurrentDayProfitTitle = 0x7f090263;

    public static int crossCurrentDayProfitUpdateInProgress = 0x7f090264;

    public static int crossCurrentProfit = 0x7f090265;

    public static int crossCurrentProfitData = 0x7f090266;

    public static int crossCurrentProfitUpdateInProgress = 0x7f090267;

    public static int crossDisabledImageView = 0x7f090268;

    public static int crossEnabledImageView = 0x7f090269;

    public static int crossFilterSymbol = 0x7f09026a;

    public static int crossInfoHeaderLinearLayout = 0x7f09026b;

    public static int crossInfoSuggestedTrend = 0x7f09026c;

    public static int crossLayout = 0x7f09026d;

    public static int crossLinearLayout = 0x7f09026e;

    public static int crossList = 0x7f09026f;

    public static int crossLockedImageView = 0x7f090270;

    public static int crossMacroContainerLinearLayout = 0x7f090271;

    public static int crossMacroFlag1ImageView = 0x7f090272;

    public static int crossMacroFlag2ImageView = 0x7f090273;

    public static int crossMacroFlag3ImageView = 0x7f090274;

    public static int crossMacroFlag4ImageView = 0x7f090275;

    public static int crossMacroLayout = 0x7f090276;

    public static int crossMacroLinearLayout = 0x7f090277;

    public static int crossMacroTextView = 0x7f090278;

    public static int crossMacroTimeTextView = 0x7f090279;

    public static int crossMaxDrawDownEur = 0x7f09027a;

    public static int crossMaxDrawDownEurData = 0x7f09027b;

    public static int crossMaxDrawDownEurUpdateInProgress = 0x7f09027c;

    public static int crossMaxDrawDownLinearLayout = 0x7f09027d;

    public static int crossMaxDrawDownTitle = 0x7f09027e;

    public static int crossMaxPeakLinearLayout = 0x7f09027f;

    public static int crossMaxPeakTitle = 0x7f090280;

    public static int crossMaxProfitEur = 0x7f090281;

    public static int crossMaxProfitEurData = 0x7f090282;

    public static int crossMaxProfitEurUpdateInProgress = 0x7f090283;

    public static int crossOpenPosition = 0x7f090284;

    public static int crossOvertimeImageView = 0x7f090285;

    public static int crossPositionCount = 0x7f090286;

    public static int crossSetUserPositionTypeRelativeLayout = 0x7f090287;

    public static int crossSignalEnabledSwitch = 0x7f090288;

    public static int crossSignalLayout = 0x7f090289;

    public static int crossSignalManualStatisticsSettingLinearLayout = 0x7f09028a;

    public static int crossSignalManualStatisticsSettingTitleTextView = 0x7f09028b;

    public static int crossSignalNameTextView = 0x7f09028c;

    public static int crossSignalOnlyNotificationImageView = 0x7f09028d;

    public static int crossSignalRealImageView = 0x7f09028e;

    public static int crossSignalSimulationImageView = 0x7f09028f;

    public static int crossSignalSimulationLinearLayout = 0x7f090290;

    public static int crossSignalSymbolTextView = 0x7f090291;

    public static int crossSignalTimeRangesContainerLinearLayout = 0x7f090292;

    public static int crossSignalsList = 0x7f090293;

    public static int crossSignalsTimeRangesSeparator = 0x7f090294;

    public static int crossSuggestedStopLoss = 0x7f090295;

    public static int crossSuggestedTakeProfit = 0x7f090296;

    public static int crossSuggestedTakeProfitMin = 0x7f090297;

    public static int crossSuggestedTakeProfitMinLinearLayout = 0x7f090298;

    public static int crossSuggestionsData = 0x7f090299;

    public static int crossSuggestionsUpdateInProgress = 0x7f09029a;

    public static int crossSymbolTextView = 0x7f09029b;

    public static int crossSymbolTrendLabelTextView = 0x7f09029c;

    public static int crossSymbolTrendTextView = 0x7f09029d;

    public static int crossTimeRangesCollapseImageView = 0x7f09029e;

    public static int crossTimeRangesDetailsLayout = 0x7f09029f;

    public static int crossTimeRangesExpandCollapseFilters = 0x7f0902a0;

    public static int crossTimeRangesExpandImageView = 0x7f0902a1;

    public static int crossTimeRangesOrarioImageView = 0x7f0902a2;

    public static int crossTimeRangesTitleTextView = 0x7f0902a3;

    public static int crossTotalProfit = 0x7f0902a4;

    public static int crossTotalProfitData = 0x7f0902a5;

    public static int crossTotalProfitLinearLayout = 0x7f0902a6;

    public static int crossTotalProfitTitle = 0x7f0902a7;

    public static int crossTotalProfitUpdateInProgress = 0x7f0902a8;

    public static int crossTradingEnabledImageView = 0x7f0902a9;

    public static int crossTradingEnabledTextView = 0x7f0902aa;

    public static int crossTradingNotEnabledImageView = 0x7f0902ab;

    public static int crossTrendLineChart = 0x7f0902ac;

    public static int crossTrendLineChartData = 0x7f0902ad;

    public static int crossTrendLineChartLegendLinearLayout = 0x7f0902ae;

    public static int crossTrendLineChartUpdateInProgress = 0x7f0902af;

    public static int crossViewOvertimeBrokerOfflineDividerView = 0x7f0902b0;

    public static int crossWinRate = 0x7f0902b1;

    public static int crossWinRateUpdateInProgress = 0x7f0902b2;

    public static int cross_macro_details_fragment_container = 0x7f0902b3;

    public static int currentProfitTextView = 0x7f0902b4;

    public static int dayProfitTextView = 0x7f0902c6;

    public static int deactivateActivateAccountImageView = 0x7f0902c7;

    public static int deactivateActivateAccountLinearLayout = 0x7f0902c8;

    public static int deactivateActivateAccountTextView = 0x7f0902c9;

    public static int deactivateBackLinearLayout = 0x7f0902ca;

    public static int deactivateDeleteAccountButton = 0x7f0902cb;

    public static int deactivateDeleteAccountLinearLayout = 0x7f0902cc;

    public static int deactivateDeleteAccountStatusTextView = 0x7f0902cd;

    public static int deactivateLogoutImageView = 0x7f0902ce;

    public static int deactivateLogoutLinearLayout = 0x7f0902cf;

    public static int deactivateLogoutTextView = 0x7f0902d0;

    public static int deactivateTermsAndConditionsTextView = 0x7f0902d1;

    public static int decrementTimeFromImageView = 0x7f0902d5;

    public static int decrementTimeToImageView = 0x7f0902d6;

    public static int deleteSaveLinearLayout = 0x7f0902d8;

    public static int delete_lay = 0x7f0902d9;

    public static int descriptionTextView = 0x7f0902dd;

    public static int ema1PeriodEditText = 0x7f090306;

    public static int ema2PeriodEditText = 0x7f090307;

    public static int emaPeriodsSaveImageView = 0x7f090308;

    public static int emaPeriodsSelectionLayout = 0x7f090309;

    public static int equityTextView = 0x7f090312;

    public static int featureBackLinearLayout = 0x7f09032a;

    public static int featureDeleteAccount = 0x7f09032b;

    public static int featureDeleteAccountImageView = 0x7f09032c;

    public static int featureDeleteAccountSeparatorView = 0x7f09032d;

    public static int featureDeleteAccountTextView = 0x7f09032e;

    public static int featureDescriptionLinearLayout = 0x7f09032f;

    public static int featureDescriptionTextView = 0x7f090330;

    public static int featureIsUserCheckedCheckBox = 0x7f090331;

    public static int featureLinearLayout = 0x7f090332;

    public static int featurePackageImageView = 0x7f090333;

    public static int featurePriceTextView = 0x7f090334;

    public static int featureSummaryLinearLayout = 0x7f090335;

    public static int featureTitleTextView = 0x7f090336;

    public static int featureTutorialLinkImageView = 0x7f090337;

    public static int featuresContinueButton = 0x7f090338;

    public static int featuresLogoutImageView = 0x7f090339;

    public static int featuresLogoutLinearLayout = 0x7f09033a;

    public static int featuresLogoutTextView = 0x7f09033b;

    public static int featuresRecyclerView = 0x7f09033c;

    public static int flickerOverlayImageView = 0x7f090347;

    public static int fractalDown = 0x7f09034c;

    public static int fractalPeriodEditText = 0x7f09034d;

    public static int fractalPeriodSaveImageView = 0x7f09034e;

    public static int fractalPeriodSelectionLayout = 0x7f09034f;

    public static int fractalUp = 0x7f090350;

    public static int gotoFeatureSeparatorView = 0x7f090360;

    public static int gotoFeaturesButton = 0x7f090361;

    public static int gotoNextDayImageView = 0x7f090362;

    public static int gotoNextDayLinearLayout = 0x7f090363;

    public static int gotoPreviousDayImageView = 0x7f090364;

    public static int gotoPreviousDayLinearLayout = 0x7f090365;

    public static int graphInteractionLayout = 0x7f090367;

    public static int graphMinProfitPartialCloseCheckBox = 0x7f090368;

    public static int graphMinProfitPartialCloseEditText = 0x7f090369;

    public static int graphMinProfitPartialCloseLinearLayout = 0x7f09036a;

    public static int graph_fragment_container = 0x7f09036b;

    public static int graph_trend_fragment_container = 0x7f09036c;

    public static int handOnGraphLinearLayout = 0x7f090372;

    public static int imageViewAlert = 0x7f090387;

    public static int imageViewFractal = 0x7f090388;

    public static int imageViewMacro = 0x7f090389;

    public static int imageViewPattern = 0x7f09038a;

    public static int incrementTimeFromImageView = 0x7f09038d;

    public static int incrementTimeToImageView = 0x7f09038e;

    public static int labelFasciaOraria = 0x7f09039a;

    public static int leftCellMacroTitleView = 0x7f09039e;

    public static int leftVerticalLayout = 0x7f0903a0;

    public static int linearLayoutAlert = 0x7f0903a6;

    public static int linearLayoutFractal = 0x7f0903a7;

    public static int linearLayoutMacro = 0x7f0903a8;

    public static int linearLayoutPattern = 0x7f0903a9;

    public static int loadMoreCandlesImageView = 0x7f0903ac;

    public static int loadMoreCandlesLayout = 0x7f0903ad;

    public static int macroActualValueLinearLayout = 0x7f0903b3;

    public static int macroActualValueTextView = 0x7f0903b4;

    public static int macroChartLayout = 0x7f0903b5;

    public static int macroCollapseImageView = 0x7f0903b6;

    public static int macroCountryFlagImage = 0x7f0903b7;

    public static int macroDayTextView = 0x7f0903b8;

    public static int macroDescriptionTextView = 0x7f0903b9;

    public static int macroDetailsLinearLayout = 0x7f0903ba;

    public static int macroExpandCollapseDetails = 0x7f0903bb;

    public static int macroExpandImageView = 0x7f0903bc;

    public static int macroForecastValueLinearLayout = 0x7f0903bd;

    public static int macroForecastValueTextView = 0x7f0903be;

    public static int macroFragmentContainerLinearLayout = 0x7f0903bf;

    public static int macroGraphAddCrossButton = 0x7f0903c0;

    public static int macroGraphAddCrossLayout = 0x7f0903c1;

    public static int macroGraphAddMacroButton = 0x7f0903c2;

    public static int macroGraphAddMacroCountryItemTextView = 0x7f0903c3;

    public static int macroGraphAddMacroEventItemTextView = 0x7f0903c4;

    public static int macroGraphAddMacroLayout = 0x7f0903c5;

    public static int macroGraphAddView = 0x7f0903c6;

    public static int macroGraphChart = 0x7f0903c7;

    public static int macroGraphChartHorizontalYLinearLayout = 0x7f0903c8;

    public static int macroGraphChartHorizontalYTextView = 0x7f0903c9;

    public static int macroGraphChartVerticalXLinearLayout = 0x7f0903ca;

    public static int macroGraphChartVerticalXSecondaryLinearLayout = 0x7f0903cb;

    public static int macroGraphChartVerticalXSecondaryTextView = 0x7f0903cc;

    public static int macroGraphChartVerticalXTextView = 0x7f0903cd;

    public static int macroGraphLayout = 0x7f0903ce;

    public static int macroGraphTooltipTextView = 0x7f0903cf;

    public static int macroImportanceLine = 0x7f0903d0;

    public static int macroItemLinearLayout = 0x7f0903d1;

    public static int macroLinearLayout = 0x7f0903d2;

    public static int macroList = 0x7f0903d3;

    public static int macroNameTextView = 0x7f0903d4;

    public static int macroNextMacroNewsTitle = 0x7f0903d5;

    public static int macroNotificationImageView = 0x7f0903d6;

    public static int macroNotificationMinutes = 0x7f0903d7;

    public static int macroOpenGraphImageView = 0x7f0903d8;

    public static int macroOpenGraphLinearLayout = 0x7f0903d9;

    public static int macroPastMacroNewsTitle = 0x7f0903da;

    public static int macroPrevValueLinearLayout = 0x7f0903db;

    public static int macroPrevValueTextView = 0x7f0903dc;

    public static int macroTimeTextView = 0x7f0903dd;

    public static int macroTitleLinearLayout = 0x7f0903de;

    public static int macroTradeGraphChartFocus = 0x7f0903df;

    public static int macroTradeGraphChartFocusLinearLayout = 0x7f0903e0;

    public static int macroTradeGraphChartFocusMoveLinearLayout = 0x7f0903e1;

    public static int macroTradeGraphChartFocusMoveTitleTextView = 0x7f0903e2;

    public static int macro_details_fragment_container = 0x7f0903e3;

    public static int macro_graph_fragment_container = 0x7f0903e4;

    public static int manageGraphLinearLayout = 0x7f0903e5;

    public static int mobile_navigation = 0x7f090406;

    public static int nav_host_fragment_activity_main = 0x7f09042b;

    public static int nav_view = 0x7f09042d;

    public static int navigation_account = 0x7f09042e;

    public static int navigation_activate = 0x7f09042f;

    public static int navigation_cross = 0x7f090436;

    public static int navigation_deactivate = 0x7f090437;

    public static int navigation_features = 0x7f090438;

    public static int navigation_macro = 0x7f09043a;

    public static int navigation_notification = 0x7f09043b;

    public static int navigation_offline = 0x7f09043c;

    public static int navigation_payment = 0x7f09043d;

    public static int navigation_shutdown = 0x7f09043e;

    public static int navigation_splash = 0x7f09043f;

    public static int navigation_strategy = 0x7f090440;

    public static int navigation_trade = 0x7f090441;

    public static int navigation_welcome = 0x7f090442;

    public static int networkLostRelativeLayout = 0x7f090443;

    public static int noPaymentMethodLinearLayout = 0x7f090447;

    public static int notificationAlertImageView = 0x7f09044d;

    public static int notificationAlertNumberLayout = 0x7f09044e;

    public static int notificationAlertNumberTextView = 0x7f09044f;

    public static int notificationAutomatedSignalImageView = 0x7f090450;

    public static int notificationAutomatedSignalNumberLayout = 0x7f090451;

    public static int notificationAutomatedSignalNumberTextView = 0x7f090452;

    public static int notificationOperativitaTitleTextView = 0x7f090453;

    public static int notificationPatternImageView = 0x7f090454;

    public static int notificationPatternNumberLayout = 0x7f090455;

    public static int notificationPatternNumberTextView = 0x7f090456;

    public static int openGraphLinearLayout = 0x7f09045d;

    public static int openOperationAlertImageView = 0x7f09045e;

    public static int openOperationAverageRRR = 0x7f09045f;

    public static int openOperationCurrentRRR = 0x7f090460;

    public static int openOperationElapsed = 0x7f090461;

    public static int openOperationLayout = 0x7f090462;

    public static int openOperationPipToStopLoss = 0x7f090463;

    public static int openOperationPipToTakeProfit = 0x7f090464;

    public static int operationDetailAction = 0x7f090473;

    public static int operationDetailActionChangeMinProfitDataLinearLayout = 0x7f090474;

    public static int operationDetailActionChangeMinProfitMinProfit = 0x7f090475;

    public static int operationDetailActionChangeMinProfitPartialClosurePercentage = 0x7f090476;

    public static int operationDetailActionChangeStopLossDataLinearLayout = 0x7f090477;

    public static int operationDetailActionChangeStopLossStopLoss = 0x7f090478;

    public static int operationDetailActionChangeTakeProfitDataLinearLayout = 0x7f090479;

    public static int operationDetailActionChangeTakeProfitTakeProfit = 0x7f09047a;

    public static int operationDetailActionCloseClosePrice = 0x7f09047b;

    public static int operationDetailActionCloseDataLinearLayout = 0x7f09047c;

    public static int operationDetailActionCloseProfit = 0x7f09047d;

    public static int operationDetailActionOpenDataLinearLayout = 0x7f09047e;

    public static int operationDetailActionOpenMinProfit = 0x7f09047f;

    public static int operationDetailActionOpenOpenPrice = 0x7f090480;

    public static int operationDetailActionOpenStopLoss = 0x7f090481;

    public static int operationDetailActionOpenTakeProfit = 0x7f090482;

    public static int operationDetailActionOpenVolume = 0x7f090483;

    public static int operationDetailActionPartialCloseClosePrice = 0x7f090484;

    public static int operationDetailActionPartialCloseDataLinearLayout = 0x7f090485;

    public static int operationDetailActionPartialCloseProfit = 0x7f090486;

    public static int operationDetailActionPartialCloseVolume = 0x7f090487;

    public static int operationDetailDateTime = 0x7f090488;

    public static int operationDetailLinearLayout = 0x7f090489;

    public static int operationDetailSignal = 0x7f09048a;

    public static int operationDetailSimulationReal = 0x7f09048b;

    public static int operationDetailTicket = 0x7f09048c;

    public static int operationLinearLayout = 0x7f09048d;

    public static int operationLogsList = 0x7f09048e;

    public static int operationMacroFlag1ImageView = 0x7f09048f;

    public static int operationMacroFlag2ImageView = 0x7f090490;

    public static int operationMacroFlag3ImageView = 0x7f090491;

    public static int operationMacroFlag4ImageView = 0x7f090492;

    public static int operationMacroTimeTextView = 0x7f090493;

    public static int operationsList = 0x7f090494;

    public static int operationsListNoOpenPositionTextView = 0x7f090495;

    public static int packageAnalysisProLinearLayout = 0x7f090499;

    public static int packageBaseLinearLayout = 0x7f09049a;

    public static int packageImageAnalysisProImageView = 0x7f09049b;

    public static int packageImageBaseImageView = 0x7f09049c;

    public static int packageImageOperateImageView = 0x7f09049d;

    public static int packageImageStrategyImageView = 0x7f09049e;

    public static int packageNameAnalysisProTextView = 0x7f09049f;

    public static int packageNameBaseTextView = 0x7f0904a0;

    public static int packageNameOperateTextView = 0x7f0904a1;

    public static int packageNameStrategyTextView = 0x7f0904a2;

    public static int packageOperateLinearLayout = 0x7f0904a3;

    public static int packagePriceAnalysisProTextView = 0x7f0904a4;

    public static int packagePriceBaseTextView = 0x7f0904a5;

    public static int packagePriceOperateTextView = 0x7f0904a6;

    public static int packagePriceStrategyTextView = 0x7f0904a7;

    public static int packageSelectorLayout = 0x7f0904a8;

    public static int packageStrategyLinearLayout = 0x7f0904a9;

    public static int partialCloseEditText = 0x7f0904b0;

    public static int paymentBackLinearLayout = 0x7f0904b4;

    public static int paymentConfirmButton = 0x7f0904b5;

    public static int paymentConfirmSeparatorView = 0x7f0904b6;

    public static int paymentDeleteAccount = 0x7f0904b7;

    public static int paymentDeleteAccountImageView = 0x7f0904b8;

    public static int paymentDeleteAccountSeparatorView = 0x7f0904b9;

    public static int paymentDeleteAccountTextView = 0x7f0904ba;

    public static int paymentLinearLayout = 0x7f0904bb;

    public static int paymentLogoutImageView = 0x7f0904bc;

    public static int paymentLogoutLinearLayout = 0x7f0904bd;

    public static int paymentLogoutTextView = 0x7f0904be;

    public static int paymentMethodCardNumber = 0x7f0904bf;

    public static int paymentMethodCompletedImageView = 0x7f0904c0;

    public static int paymentMethodDeleteConfirmLinearLayout = 0x7f0904c1;

    public static int paymentMethodDeleteConfirmNoButton = 0x7f0904c2;

    public static int paymentMethodDeleteConfirmYesButton = 0x7f0904c3;

    public static int paymentMethodDeleteLinearLayout = 0x7f0904c4;

    public static int paymentMethodEditLinearLayout = 0x7f0904c5;

    public static int paymentMethodExpireDate = 0x7f0904c6;

    public static int paymentMethodHeader = 0x7f0904c7;

    public static int paymentMethodImageView = 0x7f0904c8;

    public static int paymentMethodLinearLayout = 0x7f0904c9;

    public static int paymentPlanAnnualeLinearLayout = 0x7f0904ca;

    public static int paymentPlanAnnualeTextView = 0x7f0904cb;

    public static int paymentPlanMensileLinearLayout = 0x7f0904cc;

    public static int paymentPlanMensileTextView = 0x7f0904cd;

    public static int paymentPlanSemestraleLinearLayout = 0x7f0904ce;

    public static int paymentPlanSemestraleTextView = 0x7f0904cf;

    public static int paymentPrivacyCheck = 0x7f0904d0;

    public static int paymentPrivacyCheckLinearLayout = 0x7f0904d1;

    public static int paymentPrivacyTextView = 0x7f0904d2;

    public static int paymentTermsCheck = 0x7f0904d3;

    public static int paymentTermsCheckLinearLayout = 0x7f0904d4;

    public static int paymentTermsTextView = 0x7f0904d5;

    public static int paymentUserActionDescriptionTextView = 0x7f0904d6;

    public static int paymentUserActionLinearLayout = 0x7f0904d7;

    public static int paymentsAddedFeaturesAfterScheduled = 0x7f0904db;

    public static int paymentsRecyclerView = 0x7f0904dc;

    public static int positionRealImageView = 0x7f0904e1;

    public static int positionSignalTextView = 0x7f0904e2;

    public static int positionSimulationImageView = 0x7f0904e3;

    public static int positionSimulationLinearLayout = 0x7f0904e4;

    public static int positionTypeTextView = 0x7f0904e5;

    public static int privacyCompletedImageView = 0x7f0904ef;

    public static int privacyHeader = 0x7f0904f0;

    public static int profitEurTextView = 0x7f0904f2;

    public static int profitEurTextViewTradeGraphPanel = 0x7f0904f3;

    public static int profitPipTextView = 0x7f0904f4;

    public static int resultOperationView = 0x7f0904fe;

    public static int route66ProgressBar = 0x7f090506;

    public static int route66ProgressBarComponent = 0x7f090507;

    public static int saveDeleteDivider = 0x7f09050c;

    public static int scaleYLinearLayout = 0x7f090512;

    public static int scaleYMacroTradeGraphChartFocusLinearLayout = 0x7f090513;

    public static int searchCrossEditText = 0x7f09051b;

    public static int searchImageView = 0x7f09051c;

    public static int searchRelativeLayout = 0x7f09051d;

    public static int selectedTimeframeTextView = 0x7f09052d;

    public static int sell = 0x7f090531;

    public static int setStopLossTakeProfitDescriptionLinearLayout = 0x7f090532;

    public static int setStopLossTakeProfitTextView = 0x7f090533;

    public static int signalClosedAfterMacroLinearLayout = 0x7f09053d;

    public static int signalClosedAfterMacroSeekBar = 0x7f09053e;

    public static int signalClosedAfterMacroTextView = 0x7f09053f;

    public static int signalClosedBeforeMacroLinearLayout = 0x7f090540;

    public static int signalClosedBeforeMacroSeekBar = 0x7f090541;

    public static int signalClosedBeforeMacroTextView = 0x7f090542;

    public static int signalsListView = 0x7f090543;

    public static int sizeEditText = 0x7f090545;

    public static int splashLoadingTextView = 0x7f090552;

    public static int splashVersionTextView = 0x7f090553;

    public static int splash_logo = 0x7f090554;

    public static int strategyAutomatedSignalListTitleTextView = 0x7f09056b;

    public static int strategyAutomatedSignalSizeSettingsTitleTextView = 0x7f09056c;

    public static int strategyLinearLayout = 0x7f09056d;

    public static int strategyPatternTitle = 0x7f09056e;

    public static int strategyPersistencyMinutesTitleTextView = 0x7f09056f;

    public static int strategySignalEnabledSwitch = 0x7f090570;

    public static int strategySignalLayout = 0x7f090571;

    public static int strategySignalNameTextView = 0x7f090572;

    public static int strategySignalOnlyNotificationImageView = 0x7f090573;

    public static int strategySignalRealImageView = 0x7f090574;

    public static int strategySignalSimulationImageView = 0x7f090575;

    public static int strategySignalSimulationLinearLayout = 0x7f090576;

    public static int summaryHeader = 0x7f090583;

    public static int summaryLinearLayout = 0x7f090584;

    public static int symbolLinearLayout = 0x7f090586;

    public static int symbolTextView = 0x7f090587;

    public static int symbolTextViewTradeGraphPanel = 0x7f090588;

    public static int termsCompletedImageView = 0x7f090597;

    public static int termsHeader = 0x7f090598;

    public static int text = 0x7f09059c;

    public static int textViewEma = 0x7f0905a4;

    public static int textViewPOC = 0x7f0905a5;

    public static int textViewResistenceSupport = 0x7f0905a6;

    public static int textViewTimeframe15M = 0x7f0905a7;

    public static int textViewTimeframe1D = 0x7f0905a8;

    public static int textViewTimeframe1H = 0x7f0905a9;

    public static int textViewTimeframe1M = 0x7f0905aa;

    public static int textViewTimeframe4H = 0x7f0905ab;

    public static int textViewTimeframe5M = 0x7f0905ac;

    public static int timeframe = 0x7f0905bb;

    public static int timeframeSelectionLayout = 0x7f0905bc;

    public static int titleLinearLayout = 0x7f0905bf;

    public static int titleTextView = 0x7f0905c0;

    public static int toolbar = 0x7f0905ce;

    public static int toolbarNotificationAlertItemLinearLayout = 0x7f0905cf;

    public static int toolbarNotificationAlertLayoutDescriptionTextView = 0x7f0905d0;

    public static int toolbarNotificationAlertLayoutSymbolTextView = 0x7f0905d1;

    public static int toolbarNotificationAlertLayoutTimeTextView = 0x7f0905d2;

    public static int toolbarNotificationAlertLinearLayout = 0x7f0905d3;

    public static int toolbarNotificationAlertListView = 0x7f0905d4;

    public static int toolbarNotificationAlertTitleTextView = 0x7f0905d5;

    public static int toolbarNotificationAutomatedSignalItemLinearLayout = 0x7f0905d6;

    public static int toolbarNotificationAutomatedSignalLayoutDescriptionTextView = 0x7f0905d7;

    public static int toolbarNotificationAutomatedSignalLayoutPositionTypeTextView = 0x7f0905d8;

    public static int toolbarNotificationAutomatedSignalLayoutSymbolTextView = 0x7f0905d9;

    public static int toolbarNotificationAutomatedSignalLayoutTimeTextView = 0x7f0905da;

    public static int toolbarNotificationAutomatedSignalLinearLayout = 0x7f0905db;

    public static int toolbarNotificationAutomatedSignalListView = 0x7f0905dc;

    public static int toolbarNotificationAutomatedSignalTitleTextView = 0x7f0905dd;

    public static int toolbarNotificationNoAlertTextView = 0x7f0905de;

    public static int toolbarNotificationNoAutomatedSignalTextView = 0x7f0905df;

    public static int toolbarNotificationNoPatternTextView = 0x7f0905e0;

    public static int toolbarNotificationPanel = 0x7f0905e1;

    public static int toolbarNotificationPatternItemLinearLayout = 0x7f0905e2;

    public static int toolbarNotificationPatternLayoutDescriptionTextView = 0x7f0905e3;

    public static int toolbarNotificationPatternLayoutPositionTypeTextView = 0x7f0905e4;

    public static int toolbarNotificationPatternLayoutSymbolTextView = 0x7f0905e5;

    public static int toolbarNotificationPatternLayoutTimeTextView = 0x7f0905e6;

    public static int toolbarNotificationPatternLinearLayout = 0x7f0905e7;

    public static int toolbarNotificationPatternListView = 0x7f0905e8;

    public static int toolbarNotificationPatternTitleTextView = 0x7f0905e9;

    public static int tradeChart = 0x7f0905ef;

    public static int tradeChartCrossLinePipLinearLayout = 0x7f0905f0;

    public static int tradeChartCrossLinePipTextView = 0x7f0905f1;

    public static int tradeChartHorizontalYLinearLayout = 0x7f0905f2;

    public static int tradeChartHorizontalYSecondaryLinearLayout = 0x7f0905f3;

    public static int tradeChartHorizontalYSecondaryTextView = 0x7f0905f4;

    public static int tradeChartHorizontalYTextView = 0x7f0905f5;

    public static int tradeChartLayout = 0x7f0905f6;

    public static int tradeChartVerticalXLinearLayout = 0x7f0905f7;

    public static int tradeChartVerticalXSecondaryLinearLayout = 0x7f0905f8;

    public static int tradeChartVerticalXSecondaryTextView = 0x7f0905f9;

    public static int tradeChartVerticalXTextView = 0x7f0905fa;

    public static int tradeGraphAlertImageView = 0x7f0905fb;

    public static int tradeGraphAlertLayout = 0x7f0905fc;

    public static int tradeGraphAlertLinearLayout = 0x7f0905fd;

    public static int tradeGraphAlertTooltipTextView = 0x7f0905fe;

    public static int tradeGraphCrossNameLinearLayout = 0x7f0905ff;

    public static int tradeGraphLayout = 0x7f090600;

    public static int tradeGraphMacroLayout = 0x7f090601;

    public static int tradeGraphMacroMarkerLinearLayout = 0x7f090602;

    public static int tradeGraphTrendLayout = 0x7f090603;

    public static int tradeOperationsLayout = 0x7f090604;

    public static int tradingTimeFromLinearLayout = 0x7f090605;

    public static int tradingTimeFromTextView = 0x7f090606;

    public static int tradingTimeRangeLinearLayout = 0x7f090607;

    public static int tradingTimeRangeSlider = 0x7f090608;

    public static int tradingTimeRangesListView = 0x7f090609;

    public static int tradingTimeToLinearLayout = 0x7f09060a;

    public static int tradingTimeToTextView = 0x7f09060b;

    public static int tvAutomatedSignalTitle = 0x7f090617;

    public static int tvContent = 0x7f090618;

    public static int tvFractalDown = 0x7f090619;

    public static int tvFractalUp = 0x7f09061a;

    public static int tvPatternTitle = 0x7f09061b;

    public static int undo = 0x7f090626;

    public static int userExpertAdvisorLicenseCountDecreaseImageView = 0x7f09062b;

    public static int userExpertAdvisorLicenseCountDecreaseLinearLayout = 0x7f09062c;

    public static int userExpertAdvisorLicenseCountIncreaseImageView = 0x7f09062d;

    public static int userExpertAdvisorLicenseCountIncreaseLinearLayout = 0x7f09062e;

    public static int userExpertAdvisorLicenseCountNameTextView = 0x7f09062f;

    public static int userExpertAdvisorLicenseCountPriceTextView = 0x7f090630;

    public static int userExpertAdvisorLicenseCountTextView = 0x7f090631;

    public static int userPaymentAddedFeaturesLinearLayout = 0x7f090632;

    public static int userPaymentAddedFeaturesTextView = 0x7f090633;

    public static int userPaymentDateTextView = 0x7f090634;

    public static int userPaymentDescriptionTextView = 0x7f090635;

    public static int userPaymentDurataTextView = 0x7f090636;

    public static int userPaymentExpertAdvisorCountTextView = 0x7f090637;

    public static int userPaymentPackageDescriptionTextView = 0x7f090638;

    public static int userPaymentPriceTextView = 0x7f090639;

    public static int userPaymentStatusTextView = 0x7f09063a;

    public static int userSelectedAddedFeaturesDiscount = 0x7f09063b;

    public static int userSelectedAddedFeaturesPrice = 0x7f09063c;

    public static int userSelectedPackageNameTextView = 0x7f09063d;

    public static int userSelectedPackagePriceTextView = 0x7f09063e;

    public static int userSelectedPeriodTypeDiscount = 0x7f09063f;

    public static int userSelectedPlanSummaryLinearLayout = 0x7f090640;

    public static int userSelectedTotalPrice = 0x7f090641;

    public static int waitingpaymentMethodSetupLinearLayout = 0x7f09064d;

    public static int welcomMessageBottomTextView = 0x7f090650;

    public static int welcomeMessageCentralTextView = 0x7f090651;

    public static int welcomeMessageTextView1 = 0x7f090652;

    public static int welcomeMessageTextView2 = 0x7f090653;

    public static int welcomeUserNameTextView = 0x7f090654;
  }

  public static final class layout {
    private layout() {}

    public static int account_layout = 0x7f0c001c;

    public static int activity_main = 0x7f0c001d;

    public static int closed_operation_layout = 0x7f0c0030;

    public static int closed_operation_log_layout = 0x7f0c0031;

    public static int cross_filter_item_layout = 0x7f0c0034;

    public static int cross_layout = 0x7f0c0035;

    public static int cross_signal_layout = 0x7f0c0036;

    public static int feature_layout = 0x7f0c0048;

    public static int fragment_account = 0x7f0c0049;

    public static int fragment_activate = 0x7f0c004a;

    public static int fragment_cross = 0x7f0c004b;

    public static int fragment_deactivate = 0x7f0c004c;

    public static int fragment_features = 0x7f0c004d;

    public static int fragment_graph = 0x7f0c004e;

    public static int fragment_macro = 0x7f0c004f;

    public static int fragment_macro_graph = 0x7f0c0050;

    public static int fragment_notification = 0x7f0c0051;

    public static int fragment_offline = 0x7f0c0052;

    public static int fragment_payment = 0x7f0c0053;

    public static int fragment_shutdown = 0x7f0c0058;

    public static int fragment_splash = 0x7f0c0059;

    public static int fragment_strategy = 0x7f0c005a;

    public static int fragment_trade = 0x7f0c005b;

    public static int fragment_welcome = 0x7f0c005c;

    public static int macro_graph_add_macro_country_item_suggestion = 0x7f0c0066;

    public static int macro_graph_add_macro_event_item_suggestion = 0x7f0c0067;

    public static int macro_layout = 0x7f0c0068;

    public static int message_layout = 0x7f0c0079;

    public static int operation_layout = 0x7f0c00a9;

    public static int payment_layout = 0x7f0c00ac;

    public static int strategy_signal_layout = 0x7f0c00b7;

    public static int timeframe_filter_item_layout = 0x7f0c00cd;

    public static int toolbar_notification_alert_layout = 0x7f0c00ce;

    public static int toolbar_notification_automated_signal_layout = 0x7f0c00cf;

    public static int toolbar_notification_pattern_layout = 0x7f0c00d0;

    public static int trade_graph_alert_title_marker = 0x7f0c00d1;

    public static int trade_graph_automated_signal_title_marker = 0x7f0c00d2;

    public static int trade_graph_fractal_down_marker = 0x7f0c00d3;

    public static int trade_graph_fractal_up_marker = 0x7f0c00d4;

    public static int trade_graph_macro_marker = 0x7f0c00d5;

    public static int trade_graph_open_marker = 0x7f0c00d6;

    public static int trade_graph_pattern_title_marker = 0x7f0c00d7;

    public static int trading_time_range_layout = 0x7f0c00d8;

    public static int undo_popup = 0x7f0c00d9;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0e0001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;
  }

  public static final class navigation {
    private navigation() {}

    public static int mobile_navigation = 0x7f100000;
  }

  public static final class raw {
    private raw() {}

    public static int auth_config_single_account = 0x7f120000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f130064;

    public static int default_web_client_id = 0x7f1300b0;

    public static int gcm_defaultSenderId = 0x7f1300c8;

    public static int google_api_key = 0x7f1300c9;

    public static int google_app_id = 0x7f1300ca;

    public static int google_crash_reporting_api_key = 0x7f1300cb;

    public static int google_storage_bucket = 0x7f1300cd;

    public static int hello_blank_fragment = 0x7f1300ce;

    public static int project_id = 0x7f13015d;

    public static int undo = 0x7f1301a7;

    public static int undoall = 0x7f1301a8;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14000c;

    public static int Route66MaterialDatePicker = 0x7f140153;

    public static int Theme_Route66 = 0x7f1402c4;

    public static int Theme_Route66_Splash = 0x7f1402c5;

    public static int ToolbarTitleText = 0x7f14033b;

    public static int fade_animation = 0x7f1404c0;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f160000;

    public static int data_extraction_rules = 0x7f160001;

    public static int file_paths = 0x7f160002;
  }
}
