/*
 * Holds string ids as compile-time int constants. Their values are copied into each using class at
 * compile time, so a changed value needs those classes recompiled.
 */
package app.ids;

public final class StringIds {
    /**
     * Values are all distinct and rise in declaration order through the whole class. As constant
     * expressions they can serve as switch case labels, where two equal values would not compile.
     */
    public static final int ches_cancel_dialog =  2131820577;
    public static final int ches_install_dialog =  2131820578;

    public static final int common_google_play_services_enable_button = 2131820581;
    public static final int common_google_play_services_enable_text = 2131820582;
    public static final int common_google_play_services_enable_title = 2131820583;
    public static final int common_google_play_services_install_button = 2131820584;
    public static final int common_google_play_services_install_text = 2131820585;
    public static final int common_google_play_services_install_title = 2131820586;
    public static final int common_google_play_services_notification_channel_name = 2131820587;
    public static final int common_google_play_services_notification_ticker = 2131820588;
    public static final int common_google_play_services_unknown_issue = 2131820589;
    public static final int common_google_play_services_unsupported_text = 2131820590;
    public static final int common_google_play_services_update_button = 2131820591;
    public static final int common_google_play_services_update_text = 2131820592;
    public static final int common_google_play_services_update_title = 2131820593;
    public static final int common_google_play_services_updating_text = 2131820594;
    public static final int common_google_play_services_wear_update_text = 2131820595;
    public static final int common_open_on_phone = 2131820596;
    public static final int common_signin_button_text = 2131820597;
    public static final int common_signin_button_text_long = 2131820598;
    public static final int fcm_fallback_notification_channel_label = 2131820621;
    public static final int status_bar_notification_info_overflow = 2131820725;

    /**
     * Declared at class level like the rest, so any class can read them, for example as
     * StringIds.update_title, without an instance.
     */
    public static final int update_option_direct = 2131820727;
    public static final int update_option_market = 2131820728;
    public static final int update_title = 2131820729;



}
