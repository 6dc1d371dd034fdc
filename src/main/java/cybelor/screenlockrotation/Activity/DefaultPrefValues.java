/*
 * Fallback values passed to preference getters when a setting was never saved; importance 0 maps
 * to maximum priority.
 */
package cybelor.screenlockrotation.Activity;

class DefaultPrefValues {
    final String AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY="AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY";
    final boolean default_add_close_button=false;
    final boolean default_auto_start=false;
    final int default_notification_importance=0;
    final boolean default_show_notification=true;
}
