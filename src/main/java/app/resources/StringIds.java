/*
 * Holds named int identifiers for text strings as constants with no behavior.
 */
package app.resources;

public final class StringIds{
    public static final int app_name = 0x7f100028;
    public static final int copy_toast_msg = 0x7f100076;

    public static final int fallback_menu_item_copy_link = 0x7f10008c;
    public static final int fallback_menu_item_open_in_browser = 0x7f10008d;
    public static final int fallback_menu_item_share_link = 0x7f10008e;
    /**
     * Assigned in the static block below, like the next field, so neither is inlined into callers;
     * each must be set exactly once there or compilation fails.
     */
    public static final int manage_space_no_data_toast;

    public static final int manage_space_not_supported_toast;


    public static final int no_provider_toast = 0x7f10011d;

    public static final int status_bar_notification_info_overflow = 0x7f100166;


    public static final int update_chrome_toast = 0x7f100178;

    static{
        manage_space_no_data_toast = 0x7f1000c5;
        manage_space_not_supported_toast = 0x7f1000c6;
    }
}
