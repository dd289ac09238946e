/*
 * Gathers int view IDs in one class: a block of fixed literal values and a block copied from R.id.
 * The literals are constant variables in Java, so other classes compile their values in directly
 * and must be rebuilt if a literal here changes. In both blocks the fields appear in ASCII name
 * order, and the literal values rise strictly along that order, so no two literals are equal.
 */
package app.component;

public final class ViewIds {

   // Compile-time constant IDs

   public static final int action_bar = 2131361842;

   /**
    * The action_bar_* constants take consecutive values, from 2131361842 for action_bar up to
    * 2131361848 for action_bar_title.
    */
   public static final int action_bar_activity_content = 2131361843;

   public static final int action_bar_container = 2131361844;

   public static final int action_bar_root = 2131361845;

   public static final int action_bar_spinner = 2131361846;

   public static final int action_bar_subtitle = 2131361847;

   public static final int action_bar_title = 2131361848;

   /**
    * 2131361849 is skipped between action_bar_title and action_container, so the literals do not
    * form a dense range and one ID cannot be found by adding an offset to another.
    */
   public static final int action_container = 2131361850;

   public static final int action_context_bar = 2131361851;

   public static final int action_divider = 2131361852;

   public static final int action_image = 2131361853;

   public static final int action_menu_divider = 2131361854;

   public static final int action_menu_presenter = 2131361855;

   public static final int action_mode_bar = 2131361856;

   public static final int action_mode_bar_stub = 2131361857;

   public static final int action_mode_close_button = 2131361858;

   /**
    * After action_mode_close_button at 2131361858, the next value is 2131361862, a gap of four.
    */
   public static final int action_text = 2131361862;

   public static final int actions = 2131361863;

   public static final int activity_chooser_view_content = 2131361864;

   public static final int add = 2131361873;

   public static final int alertTitle = 2131361882;

   public static final int async = 2131361898;

   public static final int auto = 2131361900;

   public static final int blocking = 2131361919;

   public static final int bottom = 2131361921;

   public static final int buttonPanel = 2131361933;

   public static final int camera_bar_utility = 2131361944;

   public static final int camera_button_bar_menu = 2131361947;

   public static final int camera_button_bar_title = 2131361948;

   public static final int cannot_found = 2131361956;

   public static final int center = 2131361971;

   public static final int checkbox = 2131361976;

   public static final int chronometer = 2131361986;

   public static final int clamp = 2131361989;

   public static final int container = 2131362023;

   public static final int content = 2131362026;

   public static final int contentPanel = 2131362027;

   public static final int coordinator = 2131362040;

   public static final int custom = 2131362044;

   public static final int customPanel = 2131362045;

   public static final int decor_content_parent = 2131362053;

   public static final int default_activity_button = 2131362054;

   /**
    * design_bottom_sheet through design_navigation_view run without a gap, from 2131362059 to
    * 2131362063.
    */
   public static final int design_bottom_sheet = 2131362059;

   public static final int design_menu_item_action_area = 2131362060;

   public static final int design_menu_item_action_area_stub = 2131362061;

   public static final int design_menu_item_text = 2131362062;

   public static final int design_navigation_view = 2131362063;

   public static final int edit_query = 2131362113;

   public static final int end = 2131362116;

   public static final int expand_activities_button = 2131362182;

   public static final int expanded_menu = 2131362185;

   public static final int fill = 2131362199;

   public static final int filled = 2131362202;

   public static final int fixed = 2131362206;

   public static final int forever = 2131362211;

   public static final int ghost_view = 2131362215;

   public static final int group_divider = 2131362221;

   public static final int home = 2131362229;

   public static final int icon = 2131362234;

   public static final int icon_group = 2131362235;

   public static final int image = 2131362241;

   public static final int info = 2131362243;

   public static final int italic = 2131362248;

   public static final int item_touch_helper_previous_elevation = 2131362249;

   public static final int labeled = 2131362255;

   public static final int largeLabel = 2131362259;

   public static final int left = 2131362271;

   public static final int line1 = 2131362274;

   /**
    * line3 sits exactly one above line1 (2131362274 and 2131362275), and no line2 constant lies
    * between them.
    */
   public static final int line3 = 2131362275;

   public static final int listMode = 2131362277;

   public static final int list_item = 2131362278;

   public static final int masked = 2131362302;

   public static final int message = 2131362332;

   public static final int mini = 2131362337;

   public static final int mirror = 2131362360;

   /**
    * The two mtrl_* constants are consecutive, at 2131362433 and 2131362434.
    */
   public static final int mtrl_child_content_container = 2131362433;

   public static final int mtrl_internal_children_alpha_tag = 2131362434;

   public static final int multiply = 2131362446;

   public static final int navigation_activity_navigation_pane_placeholder = 2131362468;

   public static final int navigation_drawer_layout = 2131362469;

   public static final int navigation_header_container = 2131362470;

   public static final int none = 2131362481;

   public static final int normal = 2131362482;

   public static final int notification_background = 2131362484;

   public static final int notification_main_column = 2131362487;

   public static final int notification_main_column_container = 2131362488;

   public static final int outline = 2131362497;

   public static final int parallax = 2131362501;

   public static final int parentPanel = 2131362503;

   public static final int parent_matrix = 2131362506;

   public static final int pin = 2131362522;

   /**
    * The jump from pin at 2131362522 to progress_circular at 2131362627 is 105, the widest gap in
    * the literal block.
    */
   public static final int progress_circular = 2131362627;

   public static final int progress_horizontal = 2131362628;

   public static final int radio = 2131362631;

   public static final int repeat = 2131362635;

   public static final int right = 2131362637;

   public static final int right_icon = 2131362639;

   public static final int right_side = 2131362640;

   public static final int save_non_transition_alpha = 2131362645;

   /**
    * scanner_activity_camera_utility through screen fill 2131362650 to 2131362657 with no gap;
    * 2131362658 is then skipped before scrollIndicatorDown.
    */
   public static final int scanner_activity_camera_utility = 2131362650;

   public static final int scanner_icon = 2131362651;

   public static final int scanner_notfound_icon = 2131362652;

   public static final int scanner_notfound_title_container = 2131362653;

   public static final int scanner_title_container = 2131362654;

   public static final int scanning_hint_desc = 2131362655;

   public static final int scanning_notfound_hint_desc = 2131362656;

   public static final int screen = 2131362657;

   public static final int scrollIndicatorDown = 2131362659;

   public static final int scrollIndicatorUp = 2131362660;

   public static final int scrollView = 2131362661;

   public static final int scrollable = 2131362662;

   public static final int search_badge = 2131362663;

   public static final int search_bar = 2131362664;

   public static final int search_button = 2131362665;

   public static final int search_close_btn = 2131362666;

   public static final int search_edit_frame = 2131362667;

   /**
    * search_go_btn at 2131362669 skips 2131362668, which leaves search_edit_frame at 2131362667
    * just before the gap.
    */
   public static final int search_go_btn = 2131362669;

   public static final int search_mag_icon = 2131362670;

   public static final int search_plate = 2131362671;

   public static final int search_result_layout = 2131362677;

   public static final int search_src_text = 2131362682;

   public static final int search_voice_btn = 2131362683;

   public static final int select_dialog_listview = 2131362693;

   public static final int selected = 2131362694;

   public static final int shortcut = 2131362707;

   public static final int smallLabel = 2131362727;

   public static final int snackbar_action = 2131362728;

   public static final int snackbar_text = 2131362730;

   public static final int spacer = 2131362738;

   public static final int split_action_bar = 2131362745;

   /**
    * src_atop, src_in and src_over are consecutive, from 2131362752 to 2131362754.
    */
   public static final int src_atop = 2131362752;

   public static final int src_in = 2131362753;

   public static final int src_over = 2131362754;

   public static final int start = 2131362757;

   public static final int start_scanning_now = 2131362761;

   public static final int stretch = 2131362786;

   public static final int submenuarrow = 2131362788;

   public static final int submit_area = 2131362789;

   public static final int tabMode = 2131362792;

   /**
    * The three tag_* constants run from 2131362799 to 2131362801.
    */
   public static final int tag_transition_group = 2131362799;

   public static final int tag_unhandled_key_event_manager = 2131362800;

   public static final int tag_unhandled_key_listeners = 2131362801;

   public static final int text = 2131362807;

   public static final int text2 = 2131362808;

   public static final int textSpacerNoButtons = 2131362810;

   public static final int textSpacerNoTitle = 2131362811;

   public static final int textinput_counter = 2131362820;

   public static final int textinput_error = 2131362821;

   public static final int textinput_helper_text = 2131362822;

   public static final int time = 2131362833;

   public static final int title = 2131362835;

   public static final int titleDividerNoCustom = 2131362836;

   public static final int title_template = 2131362838;

   public static final int toolbar = 2131362841;

   public static final int top = 2131362845;

   public static final int topPanel = 2131362846;

   public static final int touch_outside = 2131362847;

   /**
    * The five transition_* constants run from 2131362850 to 2131362854.
    */
   public static final int transition_current_scene = 2131362850;

   public static final int transition_layout_save = 2131362851;

   public static final int transition_position = 2131362852;

   public static final int transition_scene_layoutid_cache = 2131362853;

   public static final int transition_transform = 2131362854;

   public static final int uniform = 2131362870;

   public static final int unlabeled = 2131362872;

   public static final int up = 2131362873;

   public static final int view_offset_helper = 2131362882;

   public static final int visible = 2131362883;

   /**
    * wrap_content holds the largest literal, so the literal values span 2131361842 to 2131362899,
    * a width of 1057.
    */
   public static final int wrap_content = 2131362899;

   // IDs taken from R

   public static final int ab_search_result_close = R.id.ab_search_result_close;
   /**
    * Starting with ab_search_result_close just above, values are read from R.id rather than
    * written out, so they follow whatever R.id holds instead of a number kept in this file.
    */
   public static final int btnBack = R.id.btnBack;
   public static final int btnSnackAction = R.id.btnSnackAction;
   /**
    * camera_button_bar_flash comes from R.id, while camera_button_bar_menu and
    * camera_button_bar_title above are literals, so one name prefix is split across both blocks.
    */
   public static final int camera_button_bar_flash = R.id.camera_button_bar_flash;
   public static final int camera_button_bar_hints = R.id.camera_button_bar_hints;
   public static final int camera_camera = R.id.camera_camera;
   public static final int camera_hints = R.id.camera_hints;
   public static final int camera_notfound_hints = R.id.camera_notfound_hints;
   public static final int camera_overlay = R.id.camera_overlay;
   public static final int camera_status = R.id.camera_status;
   public static final int civGallery = R.id.civGallery;
   public static final int fab_label = R.id.fab_label;
   public static final int fragment = R.id.fragment;
   public static final int hints_close = R.id.hints_close;
   public static final int ibScan = R.id.ibScan;
   public static final int ivFrame = R.id.ivFrame;
   public static final int ivImage = R.id.ivImage;
   public static final int llErrorLayout = R.id.llErrorLayout;
   public static final int llSnackbar = R.id.llSnackbar;
   public static final int lvSnackList = R.id.lvSnackList;
   public static final int notfound_hints_close = R.id.notfound_hints_close;
   public static final int notification_dialog_image = R.id.notification_dialog_image;
   public static final int notification_dialog_text = R.id.notification_dialog_text;
   public static final int scannerOverlay = R.id.scannerOverlay;
   public static final int search_result_content_view = R.id.search_result_content_view;
   /**
    * The search_result_* fields here come from R.id, but search_result_layout above is a literal
    * at 2131362677, so this prefix is split across both blocks as well.
    */
   public static final int search_result_fab = R.id.search_result_fab;
   public static final int search_result_fab_action_favourite = R.id.search_result_fab_action_favourite;
   public static final int search_result_fab_action_share = R.id.search_result_fab_action_share;
   public static final int search_result_fab_shim = R.id.search_result_fab_shim;
   public static final int search_result_progress_bar = R.id.search_result_progress_bar;
   public static final int search_result_title = R.id.search_result_title;
   public static final int search_result_video_view = R.id.search_result_video_view;
   public static final int search_result_web_view_container = R.id.search_result_web_view_container;
   public static final int searchingOverlay = R.id.searchingOverlay;
   public static final int sub_fragment = R.id.sub_fragment;
   public static final int txtError = R.id.txtError;
   public static final int txtInfo = R.id.txtInfo;
   public static final int txtSearching = R.id.txtSearching;
   public static final int vWhiteFlash = R.id.vWhiteFlash;
   public static final int web_progress_bar = R.id.web_progress_bar;
   public static final int web_tool_bar = R.id.web_tool_bar;
   public static final int web_toolbar_back_img = R.id.web_toolbar_back_img;
   public static final int web_toolbar_title_view = R.id.web_toolbar_title_view;
   public static final int web_view_container = R.id.web_view_container;

}
