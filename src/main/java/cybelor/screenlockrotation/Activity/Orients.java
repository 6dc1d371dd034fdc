package cybelor.screenlockrotation.Activity;

/**
 * Created by Control_service.handleStart and handed to populate_remote_view, which uses none of
 * its members.
 */
class Orients {
}
