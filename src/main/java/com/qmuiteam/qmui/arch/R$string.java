/*
 * Defines integer identifiers for string entries as named compile-time constants, so other code
 * can refer to each entry by name instead of by a bare number. The class holds no state and has no
 * behaviour beyond these constants, and it is reached only through static field access. Values
 * rise with field order and are all distinct, but they leave gaps between some runs of names.
 */
package com.qmuiteam.qmui.arch;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated from outside, so every use goes through its static fields.
 */
public final class R$string
{
    /**
     * This is the only constructor, and being private it stops any instance from being created
     * outside the class.
     */
    private R$string()
    {
    }

    /**
     * Each field is a constant variable set from a literal, so javac copies the value into the
     * classes that use it; changing a number here reaches those classes only after they are
     * recompiled. The first run steps by one, from 2131755012 up to 2131755038.
     */
    public static final int abc_action_bar_home_description = 2131755012;
    public static final int abc_action_bar_up_description = 2131755013;
    public static final int abc_action_menu_overflow_description = 2131755014;
    public static final int abc_action_mode_done = 2131755015;
    public static final int abc_activity_chooser_view_see_all = 2131755016;
    public static final int abc_activitychooserview_choose_application = 2131755017;
    public static final int abc_capital_off = 2131755018;
    public static final int abc_capital_on = 2131755019;
    public static final int abc_menu_alt_shortcut_label = 2131755020;
    public static final int abc_menu_ctrl_shortcut_label = 2131755021;
    public static final int abc_menu_delete_shortcut_label = 2131755022;
    public static final int abc_menu_enter_shortcut_label = 2131755023;
    public static final int abc_menu_function_shortcut_label = 2131755024;
    public static final int abc_menu_meta_shortcut_label = 2131755025;
    public static final int abc_menu_shift_shortcut_label = 2131755026;
    public static final int abc_menu_space_shortcut_label = 2131755027;
    public static final int abc_menu_sym_shortcut_label = 2131755028;
    public static final int abc_prepend_shortcut_label = 2131755029;
    public static final int abc_search_hint = 2131755030;
    public static final int abc_searchview_description_clear = 2131755031;
    public static final int abc_searchview_description_query = 2131755032;
    public static final int abc_searchview_description_search = 2131755033;
    public static final int abc_searchview_description_submit = 2131755034;
    public static final int abc_searchview_description_voice = 2131755035;
    public static final int abc_shareactionprovider_share_with = 2131755036;
    public static final int abc_shareactionprovider_share_with_application = 2131755037;
    public static final int abc_toolbar_collapse_description = 2131755038;
    /**
     * The values jump here from 2131755038 to 2131755101, so computing one identifier from another
     * by offset is unsound. For example, abc_toolbar_collapse_description + 1 gives 2131755039,
     * which matches no field in this class.
     */
    public static final int app_name = 2131755101;
    public static final int appbar_scrolling_view_behavior = 2131755102;
    public static final int bottom_sheet_behavior = 2131755103;
    /**
     * There is another gap before this field, from 2131755103 to 2131755111; within the next few
     * fields the values go 111, 112, 113 and then skip to 115.
     */
    public static final int character_counter_content_description = 2131755111;
    public static final int character_counter_overflowed_content_description = 2131755112;
    public static final int character_counter_pattern = 2131755113;
    public static final int chip_text = 2131755115;
    public static final int clear_text_end_icon_content_description = 2131755116;
    public static final int error_icon_content_description = 2131755126;
    public static final int exposed_dropdown_menu_content_description = 2131755127;
    public static final int fab_transformation_scrim_behavior = 2131755128;
    public static final int fab_transformation_sheet_behavior = 2131755129;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755130;
    public static final int icon_content_description = 2131755138;
    /**
     * This value is followed by 2131755173 for the chip entry and then by 2131755175, so no field
     * holds 2131755174.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755172;
    public static final int mtrl_chip_close_icon_content_description = 2131755173;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755175;
    /**
     * The picker names form an unbroken run, from 2131755176 here to 2131755206 on the last of
     * them: 31 fields with 31 consecutive values.
     */
    public static final int mtrl_picker_a11y_next_month = 2131755176;
    public static final int mtrl_picker_a11y_prev_month = 2131755177;
    public static final int mtrl_picker_announce_current_selection = 2131755178;
    public static final int mtrl_picker_cancel = 2131755179;
    public static final int mtrl_picker_confirm = 2131755180;
    public static final int mtrl_picker_date_header_selected = 2131755181;
    public static final int mtrl_picker_date_header_title = 2131755182;
    public static final int mtrl_picker_date_header_unselected = 2131755183;
    public static final int mtrl_picker_day_of_week_column_header = 2131755184;
    public static final int mtrl_picker_invalid_format = 2131755185;
    public static final int mtrl_picker_invalid_format_example = 2131755186;
    public static final int mtrl_picker_invalid_format_use = 2131755187;
    public static final int mtrl_picker_invalid_range = 2131755188;
    public static final int mtrl_picker_navigate_to_year_description = 2131755189;
    public static final int mtrl_picker_out_of_range = 2131755190;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755191;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755192;
    public static final int mtrl_picker_range_header_selected = 2131755193;
    public static final int mtrl_picker_range_header_title = 2131755194;
    public static final int mtrl_picker_range_header_unselected = 2131755195;
    public static final int mtrl_picker_save = 2131755196;
    public static final int mtrl_picker_text_input_date_hint = 2131755197;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755198;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755199;
    public static final int mtrl_picker_text_input_day_abbr = 2131755200;
    public static final int mtrl_picker_text_input_month_abbr = 2131755201;
    public static final int mtrl_picker_text_input_year_abbr = 2131755202;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755203;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755204;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755205;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755206;
    /**
     * The next run resumes at 2131755212 after a gap following 2131755206 and continues without a
     * break through 2131755218.
     */
    public static final int password_toggle_content_description = 2131755212;
    public static final int path_password_eye = 2131755213;
    public static final int path_password_eye_mask_strike_through = 2131755214;
    public static final int path_password_eye_mask_visible = 2131755215;
    public static final int path_password_strike_through = 2131755216;
    /**
     * The two names with this prefix hold 2131755217 and 2131755218, and the next field takes
     * 2131755220, leaving 2131755219 unused here.
     */
    public static final int qmui_cancel = 2131755217;
    public static final int qmui_tool_fixellipsize = 2131755218;
    public static final int search_menu_title = 2131755220;
    /**
     * This is the largest value in the class. Because all values are distinct, callers can use
     * these fields as case labels in one switch, which would fail to compile if two fields shared
     * a value.
     */
    public static final int status_bar_notification_info_overflow = 2131755221;
}
