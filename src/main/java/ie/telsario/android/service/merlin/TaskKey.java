/*
 * Lists the keys TaskManager uses to track running network tasks. Starting a task under a key
 * cancels the one previously stored under it, while unkeyed tasks are never tracked or cancelled.
 */
package ie.telsario.android.service.merlin;

/**
 * Identifiers for submitted tasks.
 *
 */
public enum TaskKey {
    SEARCH_RESULTS, FPA, LOGIN, REGISTER, DEALER, SAVE_SEARCH, DEALERS,
    OWNER_REVIEWS,

    /**
     * VPC
     */
    VPC_BASIC, VPC_APPROVED, GET_SAVED_VPC, GET_ALL_SAVED_VPC, GET_VPC_EMAIL, CHECK_VPC,

    /**
     * Your Garage stuff
     */
    GET_SAVED_VEHICLES, GET_SAVED_SEARCHES, SYNC_SEARCHES, SYNC_VEHICLES, SYNCING,
    REPORT_BAD_AD, VPC_CHECKLIST, SEARCH_OPTIONS,

    /**
     * Compare
     */
    COMPARE,
    /**
     * Stuff for selling...(MyCar)
     */
    UPLOAD_MYCAR_IMAGE, GET_MYCAR_IMAGE, LOOKUP_MYCAR, MY_CAR_LIST, SIGN_IN_TO_SELL, FORGOTTEN_PASSWORD
}
