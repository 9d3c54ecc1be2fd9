/*
 * Holds named int identifiers for drawable images as public static final constants, with no
 * behavior; callers read the fields directly.
 */
package app.resources;

public final class DrawableIds{
    /**
     * Left blank here and set in the static block, so it is not a compile-time constant and other
     * classes read it at run time instead of inlining the number.
     */
    public static final int ic_site_settings;
    /**
     * Inline values like these are compile-time constants that compiled callers embed, so changing
     * one needs those callers recompiled.
     */
    public static final int notification_action_background = 0x7f08011e;
    public static final int notification_bg = 0x7f08011f;
    public static final int notification_bg_low = 0x7f080120;
    public static final int notification_bg_low_normal = 0x7f080121;
    public static final int notification_bg_low_pressed = 0x7f080122;
    public static final int notification_bg_normal = 0x7f080123;
    public static final int notification_bg_normal_pressed = 0x7f080124;

    public static final int notification_icon_background = 0x7f080125;
    public static final int notification_template_icon_bg = 0x7f080126;
    public static final int notification_template_icon_low_bg = 0x7f080127;
    public static final int notification_tile_bg = 0x7f080128;
    public static final int notify_panel_notification_icon_bg = 0x7f080129;

    static{
        ic_site_settings = 0x7f0800e6;
    }
}
