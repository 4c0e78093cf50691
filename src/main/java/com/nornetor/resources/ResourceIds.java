/*
 * Holds integer string resource IDs, nested under StringIds. Nearly all are compile-time constants
 * written as hex literals that rise with the names' alphabetical order and skip some values. The
 * four gamehelper IDs are blank finals that a static initializer fills instead.
 */
package com.nornetor.resources;

public final class ResourceIds {

	/**
	 * Constants with literal initializers are inlined into the code that reads them and may be
	 * used as switch case labels. The gamehelper_* fields are not constant expressions, so they
	 * are read at run time, cannot appear in case labels, and reading one runs this class's static
	 * initializer first.
	 */
	public final static class StringIds { public static final int 
		abc_action_bar_home_description = 0x7f0b0000,
		abc_action_bar_up_description = 0x7f0b0001,
		abc_action_menu_overflow_description = 0x7f0b0002,
		abc_action_mode_done = 0x7f0b0003,
		abc_activity_chooser_view_see_all = 0x7f0b0004,
		abc_activitychooserview_choose_application = 0x7f0b0005,
		abc_capital_off = 0x7f0b0006,
		abc_capital_on = 0x7f0b0007,
		abc_font_family_body_1_material = 0x7f0b0008,
		abc_font_family_body_2_material = 0x7f0b0009,
		abc_font_family_button_material = 0x7f0b000a,
		abc_font_family_caption_material = 0x7f0b000b,
		abc_font_family_display_1_material = 0x7f0b000c,
		abc_font_family_display_2_material = 0x7f0b000d,
		abc_font_family_display_3_material = 0x7f0b000e,
		abc_font_family_display_4_material = 0x7f0b000f,
		abc_font_family_headline_material = 0x7f0b0010,
		abc_font_family_menu_material = 0x7f0b0011,
		abc_font_family_subhead_material = 0x7f0b0012,
		abc_font_family_title_material = 0x7f0b0013,
		abc_menu_alt_shortcut_label = 0x7f0b0014,
		abc_menu_ctrl_shortcut_label = 0x7f0b0015,
		abc_menu_delete_shortcut_label = 0x7f0b0016,
		abc_menu_enter_shortcut_label = 0x7f0b0017,
		abc_menu_function_shortcut_label = 0x7f0b0018,
		abc_menu_meta_shortcut_label = 0x7f0b0019,
		abc_menu_shift_shortcut_label = 0x7f0b001a,
		abc_menu_space_shortcut_label = 0x7f0b001b,
		abc_menu_sym_shortcut_label = 0x7f0b001c,
		abc_prepend_shortcut_label = 0x7f0b001d,
		abc_search_hint = 0x7f0b001e,
		abc_searchview_description_clear = 0x7f0b001f,
		abc_searchview_description_query = 0x7f0b0020,
		abc_searchview_description_search = 0x7f0b0021,
		abc_searchview_description_submit = 0x7f0b0022,
		abc_searchview_description_voice = 0x7f0b0023,
		abc_shareactionprovider_share_with = 0x7f0b0024,
		abc_shareactionprovider_share_with_application = 0x7f0b0025,
		abc_toolbar_collapse_description = 0x7f0b0026,
		app_name = 0x7f0b0029,
		back_button_content_description = 0x7f0b002a,
		cancel_button = 0x7f0b002b,
		common_google_play_services_enable_button = 0x7f0b002c,
		common_google_play_services_enable_text = 0x7f0b002d,
		common_google_play_services_enable_title = 0x7f0b002e,
		common_google_play_services_install_button = 0x7f0b002f,
		common_google_play_services_install_text = 0x7f0b0030,
		common_google_play_services_install_title = 0x7f0b0031,
		common_google_play_services_notification_channel_name = 0x7f0b0032,
		common_google_play_services_notification_ticker = 0x7f0b0033,
		common_google_play_services_unknown_issue = 0x7f0b0034,
		common_google_play_services_unsupported_text = 0x7f0b0035,
		common_google_play_services_update_button = 0x7f0b0036,
		common_google_play_services_update_text = 0x7f0b0037,
		common_google_play_services_update_title = 0x7f0b0038,
		common_google_play_services_updating_text = 0x7f0b0039,
		common_google_play_services_wear_update_text = 0x7f0b003a,
		common_open_on_phone = 0x7f0b003b,
		common_signin_button_text = 0x7f0b003c,
		common_signin_button_text_long = 0x7f0b003d,
		dialog_button_got_it = 0x7f0b003f,
		dialog_button_open_help_center = 0x7f0b0040,
		dialog_message_incompatible_phone = 0x7f0b0041,
		dialog_message_no_cardboard = 0x7f0b0042,
		dialog_title = 0x7f0b0043,
		dialog_title_incompatible_phone = 0x7f0b0044,
		dialog_title_vr_core_not_enabled = 0x7f0b0045,
		dialog_title_vr_core_not_installed = 0x7f0b0046,
		dialog_title_warning = 0x7f0b0047,
		dialog_vr_core_not_enabled = 0x7f0b0048,
		dialog_vr_core_not_installed = 0x7f0b0049,
		gamehelper_app_misconfigured,
		gamehelper_license_failed,
		gamehelper_sign_in_failed,
		gamehelper_unknown_error,
		go_to_playstore_button = 0x7f0b0050,
		go_to_vr_listeners_settings_button = 0x7f0b0051,
		gvr_vr_mode_component = 0x7f0b0056,
		no_browser_text = 0x7f0b0057,
		offline_notification_text = 0x7f0b0058,
		offline_notification_title = 0x7f0b0059,
		offline_opt_in_confirm = 0x7f0b005a,
		offline_opt_in_confirmation = 0x7f0b005b,
		offline_opt_in_decline = 0x7f0b005c,
		offline_opt_in_message = 0x7f0b005d,
		offline_opt_in_title = 0x7f0b005e,
		place_your_phone_into_cardboard = 0x7f0b005f,
		place_your_viewer_into_viewer_format = 0x7f0b0060,
		s1 = 0x7f0b0062,
		s2 = 0x7f0b0063,
		s3 = 0x7f0b0064,
		s4 = 0x7f0b0065,
		s5 = 0x7f0b0066,
		s6 = 0x7f0b0067,
		s7 = 0x7f0b0068,
		search_menu_title = 0x7f0b0069,
		settings_button_content_description = 0x7f0b006a,
		setup_button = 0x7f0b006b,
		status_bar_notification_info_overflow = 0x7f0b006c,
		switch_viewer_action = 0x7f0b006d,
		switch_viewer_prompt = 0x7f0b006e;
		
		static {
			// The four gamehelper IDs are assigned in declaration order from this base, and each
			// post-increment hands out the current value before adding one. That gives 0x7f0b004b,
			// 0x7f0b004c, 0x7f0b004d and 0x7f0b004e, which fall between
			// dialog_vr_core_not_installed (0x7f0b0049) and go_to_playstore_button (0x7f0b0050),
			// so they match no literal ID here.
			int base = 0x7f0b004b;
			// Each blank final must be assigned exactly once in this block, or the class does not
			// compile. Adding a gamehelper field means adding a line here and checking that the
			// run of values still stays below 0x7f0b0050.
			gamehelper_app_misconfigured = base++;
			gamehelper_license_failed=base++;
			gamehelper_sign_in_failed=base++;
			// After this line base holds 0x7f0b004f, which no field uses.
			gamehelper_unknown_error=base++;
		}
	}
}
