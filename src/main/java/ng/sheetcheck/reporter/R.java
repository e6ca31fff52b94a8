package ng.sheetcheck.reporter;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f040034;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f060064;
    public static int ic_launcher_monochrome = 0x7f060065;
    public static int ic_notification = 0x7f060066;
    public static int mark = 0x7f060067;
    public static int ph_check = 0x7f060068;
    public static int ph_magnifying_glass = 0x7f060069;
    public static int ph_x = 0x7f06006a;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0b0000;
    public static int ic_launcher_round = 0x7f0b0001;
  }

  public static final class string {
    private string() {}

    public static int about_body = 0x7f0c001b;
    public static int about_title = 0x7f0c001c;
    public static int about_version = 0x7f0c001d;
    public static int access_hint = 0x7f0c001e;
    public static int access_title = 0x7f0c001f;
    public static int access_wrong = 0x7f0c0020;
    public static int alerts_empty = 0x7f0c0021;
    public static int alerts_manage = 0x7f0c0022;
    public static int all_nigeria = 0x7f0c0023;
    public static int app_name = 0x7f0c0025;
    public static int app_subtitle = 0x7f0c0026;
    public static int back = 0x7f0c0027;
    public static int brand = 0x7f0c0028;
    public static int camera_hint = 0x7f0c0030;
    public static int camera_permission = 0x7f0c0031;
    public static int cancel = 0x7f0c0032;
    public static int change_code = 0x7f0c0033;
    public static int choose_area = 0x7f0c0034;
    public static int choose_election = 0x7f0c0035;
    public static int choose_lga = 0x7f0c0036;
    public static int choose_state = 0x7f0c0037;
    public static int choose_unit = 0x7f0c0038;
    public static int choose_ward = 0x7f0c0039;
    public static int clear = 0x7f0c003a;
    public static int clear_sent = 0x7f0c003b;
    public static int close = 0x7f0c003c;
    public static int code_bad = 0x7f0c003f;
    public static int code_not_in_list = 0x7f0c0040;
    public static int continue_label = 0x7f0c0041;
    public static int coverage_title = 0x7f0c0042;
    public static int delete = 0x7f0c0045;
    public static int details_notice = 0x7f0c0046;
    public static int disclaimer = 0x7f0c0047;
    public static int election_label = 0x7f0c0049;
    public static int find_action = 0x7f0c004a;
    public static int find_label = 0x7f0c004b;
    public static int find_lead = 0x7f0c004c;
    public static int find_missed = 0x7f0c004d;
    public static int find_placeholder = 0x7f0c004e;
    public static int find_title = 0x7f0c004f;
    public static int follow_already = 0x7f0c0050;
    public static int follow_cta = 0x7f0c0051;
    public static int follow_how = 0x7f0c0052;
    public static int follow_lead = 0x7f0c0053;
    public static int follow_list_lead = 0x7f0c0054;
    public static int follow_on = 0x7f0c0055;
    public static int follow_remove = 0x7f0c0056;
    public static int follow_stop = 0x7f0c0057;
    public static int follow_title = 0x7f0c0058;
    public static int hero_eyebrow = 0x7f0c0059;
    public static int hero_lead = 0x7f0c005a;
    public static int hero_lead_short = 0x7f0c005b;
    public static int hero_title = 0x7f0c005c;
    public static int hide_code = 0x7f0c005d;
    public static int language_english = 0x7f0c0060;
    public static int language_label = 0x7f0c0061;
    public static int lga_label = 0x7f0c0062;
    public static int lga_label_full = 0x7f0c0063;
    public static int map_approx = 0x7f0c009d;
    public static int map_back = 0x7f0c009e;
    public static int map_checked_of = 0x7f0c009f;
    public static int map_demo = 0x7f0c00a0;
    public static int map_demo_switch = 0x7f0c00a1;
    public static int map_hint_lga = 0x7f0c00a2;
    public static int map_hint_state = 0x7f0c00a3;
    public static int map_legend_full = 0x7f0c00a4;
    public static int map_legend_none = 0x7f0c00a5;
    public static int map_legend_part = 0x7f0c00a6;
    public static int map_loading = 0x7f0c00a7;
    public static int map_no_sheets = 0x7f0c00a8;
    public static int map_note = 0x7f0c00a9;
    public static int map_stale = 0x7f0c00aa;
    public static int map_title = 0x7f0c00ab;
    public static int map_updated = 0x7f0c00ac;
    public static int menu = 0x7f0c00ad;
    public static int menu_alerts = 0x7f0c00ae;
    public static int menu_find = 0x7f0c00af;
    public static int menu_label = 0x7f0c00b0;
    public static int menu_map = 0x7f0c00b1;
    public static int menu_near = 0x7f0c00b2;
    public static int menu_party_map = 0x7f0c00b3;
    public static int menu_privacy = 0x7f0c00b4;
    public static int menu_report = 0x7f0c00b5;
    public static int menu_reporters = 0x7f0c00b6;
    public static int menu_sheet = 0x7f0c00b7;
    public static int nav_map = 0x7f0c00b8;
    public static int nav_outbox = 0x7f0c00b9;
    public static int nav_settings = 0x7f0c00ba;
    public static int needs_fix = 0x7f0c00bc;
    public static int notice_text = 0x7f0c00be;
    public static int notify_body = 0x7f0c00bf;
    public static int notify_channel = 0x7f0c00c0;
    public static int notify_channel_desc = 0x7f0c00c1;
    public static int notify_title = 0x7f0c00c2;
    public static int notify_title_multi = 0x7f0c00c3;
    public static int outbox_empty = 0x7f0c00c4;
    public static int outbox_title = 0x7f0c00c5;
    public static int picker_search = 0x7f0c00c6;
    public static int polling_title = 0x7f0c00c7;
    public static int privacy_text = 0x7f0c00c8;
    public static int privacy_title = 0x7f0c00c9;
    public static int queued = 0x7f0c00ca;
    public static int refresh = 0x7f0c00cd;
    public static int report_body = 0x7f0c00ce;
    public static int report_lead = 0x7f0c00cf;
    public static int report_subject = 0x7f0c00d0;
    public static int report_title = 0x7f0c00d1;
    public static int result_checked_note = 0x7f0c00d2;
    public static int results_by_state = 0x7f0c00d3;
    public static int results_checked_units = 0x7f0c00d4;
    public static int results_election_note = 0x7f0c00d5;
    public static int results_empty = 0x7f0c00d6;
    public static int results_lead = 0x7f0c00d7;
    public static int results_live_tag = 0x7f0c00d8;
    public static int results_loading = 0x7f0c00d9;
    public static int results_map = 0x7f0c00da;
    public static int results_no_stamp = 0x7f0c00db;
    public static int results_of_units = 0x7f0c00dc;
    public static int results_offline = 0x7f0c00dd;
    public static int results_percent_in = 0x7f0c00de;
    public static int results_stale = 0x7f0c00df;
    public static int results_title = 0x7f0c00e0;
    public static int results_updated = 0x7f0c00e1;
    public static int retake = 0x7f0c00e2;
    public static int retry = 0x7f0c00e3;
    public static int save = 0x7f0c00e4;
    public static int sending = 0x7f0c00e7;
    public static int sent = 0x7f0c00e8;
    public static int settings_title = 0x7f0c00e9;
    public static int share_action = 0x7f0c00ea;
    public static int share_title = 0x7f0c00eb;
    public static int shutter = 0x7f0c00ec;
    public static int source_line = 0x7f0c00ed;
    public static int sources_title = 0x7f0c00ee;
    public static int stat_lgas = 0x7f0c00ef;
    public static int stat_pus = 0x7f0c00f0;
    public static int stat_states = 0x7f0c00f1;
    public static int stat_wards = 0x7f0c00f2;
    public static int state_label = 0x7f0c00f4;
    public static int state_label_full = 0x7f0c00f5;
    public static int step_pick_unit = 0x7f0c00f9;
    public static int storage_full = 0x7f0c00fa;
    public static int storage_label = 0x7f0c00fb;
    public static int studio_live = 0x7f0c00fc;
    public static int take_photo = 0x7f0c00ff;
    public static int take_photo_hint = 0x7f0c0100;
    public static int take_photo_ready = 0x7f0c0101;
    public static int test_alert = 0x7f0c0103;
    public static int test_alert_body = 0x7f0c0104;
    public static int theme_dark = 0x7f0c0105;
    public static int theme_light = 0x7f0c0106;
    public static int theme_system = 0x7f0c0107;
    public static int type_code_label = 0x7f0c010a;
    public static int type_code_short = 0x7f0c010b;
    public static int unit_label = 0x7f0c010c;
    public static int unit_label_full = 0x7f0c010d;
    public static int use_photo = 0x7f0c010e;
    public static int valid_votes = 0x7f0c010f;
    public static int version_label = 0x7f0c0110;
    public static int votes_gap = 0x7f0c0111;
    public static int votes_note = 0x7f0c0112;
    public static int votes_title = 0x7f0c0113;
    public static int waiting = 0x7f0c0114;
    public static int ward_label = 0x7f0c0115;
    public static int ward_label_full = 0x7f0c0116;
    public static int web_back = 0x7f0c0117;
  }

  public static final class style {
    private style() {}

    public static int Theme_SheetCheck = 0x7f0d010e;
  }
}
