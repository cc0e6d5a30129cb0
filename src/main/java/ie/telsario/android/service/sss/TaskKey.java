/*
 * Names the kinds of background task as constants, returned from a task's getTaskKey;
 * GetSyncedSearchesTask, for example, identifies itself as SYNC_SEARCHES.
 */
package ie.telsario.android.service.sss;

public enum TaskKey {
    SEARCH_RESULTS,
    FPA,
    LOGIN,
    REGISTER,
    DEALER,
    SAVE_SEARCH,
    DEALERS,
    OWNER_REVIEWS,
    VPC_BASIC,
    VPC_APPROVED,
    GET_SAVED_VPC,
    GET_ALL_SAVED_VPC,
    GET_VPC_EMAIL,
    CHECK_VPC,
    GET_SAVED_VEHICLES,
    GET_SAVED_SEARCHES,
    SYNC_SEARCHES,
    SYNC_VEHICLES,
    SYNCING,
    REPORT_BAD_AD,
    VPC_CHECKLIST,
    SEARCH_OPTIONS,
    COMPARE,
    UPLOAD_MYCAR_IMAGE,
    GET_MYCAR_IMAGE,
    LOOKUP_MYCAR,
    MY_CAR_LIST,
    SIGN_IN_TO_SELL,
    FORGOTTEN_PASSWORD
}
