/*
 * Holds view ids as compile-time int constants. Their values are copied into each class that reads
 * them, so a change here needs those classes recompiled.
 */
package app.ids;

public final class ViewIds {
    /**
     * Values are distinct and rise in declaration order through the whole class, including across
     * the blank-line groups, so a new id keeps that order only if it is placed by value.
     */
    public static final int action_container = 2131361858;
    public static final int action_divider = 2131361860;
    public static final int action_image = 2131361861;
    public static final int action_text = 2131361867;
    public static final int actions = 2131361868;
    public static final int adjust_height = 2131361871;
    public static final int adjust_width = 2131361872;
    public static final int async = 2131361876;
    public static final int auto = 2131361877;
    public static final int blocking = 2131361886;

    /**
     * Unlike LayoutIds, whose groups restart at lower values, this class keeps one rising
     * sequence.
     */
    public static  final int ches_background_notification = 2131361909;
    public static  final int ches_custom_web = 2131361910;
    public static  final int ches_large_icon_notification = 2131361911;
    public static  final int ches_notification_content = 2131361912;
    public static  final int ches_notification_title = 2131361913;

    /**
     * As constant expressions, any of these can be a switch case label, and a repeated value would
     * stop the switch from compiling.
     */
    public static final int cheshmakbanner = 2131361914;
    public static final int chronometer = 2131361920;
    public static final int dark = 2131361945;
    public static final int first_option = 2131361975;
    public static final int forever = 2131361984;
    public static final int icon = 2131362000;
    public static final int icon_group = 2131362001;
    public static final int icon_only = 2131362002;

    public static final int info = 2131362008;
    public static final int install_btn  = 2131362009;
    public static final int install_dialog_cancel = 2131362010;
    public static final int install_dialog_install = 2131362011;
    public static final int install_dialog_message  = 2131362012;
    public static final int install_dialog_title  = 2131362013;
    public static final int italic = 2131362015;
    public static final int light = 2131362020;
    public static final int line1 = 2131362025;
    public static final int line3 = 2131362026;
    public static final int market_list  = 2131362029;
    public static final int market_list_container  = 2131362030;
    public static final int none = 2131362121;
    public static final int normal = 2131362122;
    public static final int notification_background = 2131362123;
    public static final int notification_main_column = 2131362124;
    public static final int notification_main_column_container = 2131362125;
    public static final int options = 2131362129;
    public static final int right_icon = 2131362158;
    public static final int right_side = 2131362159;
    public static final int second_option = 2131362186;

    public static final int standard = 2131362213;
    public static final int text = 2131362237;
    public static final int text2 = 2131362238;
    public static final int time = 2131362251;
    public static final int title = 2131362254;
    public static final int update_cancel_btn  = 2131362274;
    public static final int update_options  = 2131362275;
    public static final int wide = 2131362285;



}
