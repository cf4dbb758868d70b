/*
 * Holds layout ids as int constants. Because they are compile-time constants, their values are
 * copied into each class that uses them, so a changed value takes effect only after those classes
 * are recompiled.
 */
package app.ids;

public final class LayoutIds {

    public static final int notification_action = 2131558533;
    public static final int notification_action_tombstone = 2131558534;
    public static final int notification_template_custom_big = 2131558535;
    public static final int notification_template_icon_group = 2131558536;
    public static final int notification_template_part_chronometer = 2131558537;
    public static final int notification_template_part_time = 2131558538;

    /**
     * Values rise within each group but not across groups, so no ordering can be assumed over the
     * whole class.
     */
    public static final int activity_install = 2131558447;
    public static final int activity_update = 2131558453;
    public static final int activity_web = 2131558454;
    public static final int adslayout = 2131558455;

    public static final int ches_image_notification_view = 2131558458;
    public static final int ches_simple_notification_background_image_view = 2131558459;
    public static final int ches_view_dual_selector = 2131558460;

}
