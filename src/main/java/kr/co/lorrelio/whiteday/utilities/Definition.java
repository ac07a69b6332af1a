/*
 * Shared constants for the cloud save, shop and permission bridge: request codes, request states
 * for ThreadPool, receiver object and method names, result code strings, and thread timing limits.
 */
package kr.co.lorrelio.whiteday.utilities;

public class Definition
{
    //
    // request code for signing in
    public static final int RC_SIGN_IN = 9001;

    // requst code for list saved games
    public static final int RC_LIST_SAVED_GAMES = 9002;

    // request code for select a snapshot
    public static final int RC_SELECT_SNAPSHOT = 9003;

    // request code for save
    public static final int RC_SAVE_SNAPSHOT = 9004;

    // request code for load
    public static final int RC_LOAD_SNAPSHOT = 9005;

    // request code for unused
    public static final int RC_UNUSED = 5001;

    /**
     * ThreadPool keeps the int given to ThreadStart and returns it unchanged in OnResultData, so
     * these values only have to differ from one another, as they all do.
     */
    public static final int REQUEST_THREAD_CHECK = 101;

    public static final int REQUEST_THREAD_SAVE_START = 201;
    public static final int REQUEST_THREAD_SAVE_DATAS = 202;
    public static final int REQUEST_THREAD_SAVE_FINISH = 203;

    public static final int REQUEST_THREAD_DELETE_DATAS = 301;

    public static final int REQUEST_THREAD_LOAD_START = 401;
    public static final int REQUEST_THREAD_LOAD_DATAS = 402;

    public static final String SAVE_GAME_OBJECT = "UILobby";
    public static final String SHOP_GAME_OBJECT = "UILobbyShop";
    public static final String SHOP_PURCHASE_HISTORY_GAME_OBJECT = "UIPopupRestoration";

    public static final String PERMISSION_CHECK_GAME_OBJECT = "PermissionChecker";
    public static final String SHOP_CHECK_GAME_OBJECT = "IabHelperHandler";

    public static final String GOOGLEPLAY_METHOD_SIGN = "OnReceiveConnect";
    public static final String CLOUD_LOAD_FAIL_METHOD = "OnCloudLoadFail";
    public static final String CLOUD_LOAD_SUCCESS_METHOD = "OnCloudLoadSuccess";
    public static final String CLOUD_LOAD_CHECK_METHOD = "OnCloudLoadCheck";

    public static final String CLOUD_SAVE_SUCCESS_METHOD = "OnCloudSaveSuccess";
    /**
     * ThreadSave stores this in SaveData.Method in each failure branch, alongside one of the
     * CLOUD_ codes below in ResultCode.
     */
    public static final String CLOUD_SAVE_FAIL_METHOD = "OnCloudSaveFail";

    public static final String SHOP_GAME_OBJECT_METHOD = "OnPurchaseResult";
    public static final String SHOP_GAME_OBJECT_METHOD_EXCEPTION = "OnPurchaseException";
    public static final String SHOP_PURCHASE_HISTORY_GAME_OBJECT_METHOD = "OnPurchaseHistoryReseult";
    public static final String SHOP_PURCHASE_HISTORY_GAME_OBJECT_METHOD_EXCEPTION = "OnPurchaseHistoryResultException";
    public static final String SHOP_CHECK_GAME_OBJECT_METHOD = "OnInAppCheckResult";
    public static final String SHOP_PRODUCT_CHECK_GAME_OBJECT_METHOD = "OnInAppProductDetails";
    public static final String PERMISSION_CHECK_METHOD_GRANTED = "OnReceivePermissionGranted";

    public static final String CLOUD_SAVE_STATE = "save_state";

    /**
     * String.split takes a regular expression, in which a bare pipe matches the empty string.
     * Splitting "a|b" with SEPARATOR_ANDROID gives [a, b], while splitting it with SEPARATOR gives
     * [a, |, b]. SEPARATOR is the literal form for joining.
     */
    public static final String SEPARATOR_ANDROID = "\\|";
    public static final String SEPARATOR = "|";

    /**
     * Load and save failures share the codes 4001, 4003 and 4005, so ResultCode alone cannot tell
     * them apart; the method name stored next to it can.
     */
    public static final String CLOUD_LOAD_FAIL_INVALID_FILE_CNT = "4001";
    public static final String CLOUD_LOAD_FAIL_SNAPSHOTS_OPEN = "4005";
    public static final String CLOUD_LOAD_FAIL_RAISE_IOEXCEPTION = "4003";
    public static final String CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH = "4101";
    public static final String CLOUD_LOAD_FAIL_READ_DATA_SNAPSHOTS = "4102";
    public static final String CLOUD_LOAD_FAIL_NO_DATA = "4103";

    public static final String CLOUD_SAVE_FAIL_INVALID_FILE_CNT = "4001";
    public static final String CLOUD_SAVE_FAIL_NOT_FOUND_FILE = "4002";
    public static final String CLOUD_SAVE_FAIL_RAISE_IOEXCEPTION = "4003";
    public static final String CLOUD_SAVE_FAIL_SNAPSHOTS_OPEN = "4005";
    public static final String CLOUD_SAVE_FAIL_SNAPSHOTS_COMMIT = "4006";
    public static final String CLOUD_SAVE_FAIL_SNAPSHOTS_DELETE = "4007";

    public static final String CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED = "4200";

    public static final int RESULT_NONE = 100;
    public static final int RESULT_SUCCESS = 200;
    public static final int RESULT_ERROR_PARAMETER = 10000;
    public static final int RESULT_ERROR_PERMISSION_GRANTED = 300;
    public static final int RESULT_ERROR_PERMISSION_DENIED = 400;
    public static final int RESULT_ERROR_SIGN_IN = 500;
    public static final int RESULT_ERROR_SIGN_OUT = 600;

    public static final String ADBRIX_PURCHASE_TAG = "purchase";

    /**
     * Pause in milliseconds after each ThreadPool run-loop pass; 150 ms allows at most about 6.7
     * passes per second.
     */
    public static final long THREAD_SEQUENCE = 150L;
    public static final long THREAD_SEQUENCE_DEAD = 90000L;
    /**
     * The limit CheckAlive works toward: it starts unstarted workers until its started count
     * reaches 4.
     */
    public static final long THREAD_ALIVE_MAX = 4L;

    public static final byte[] CLOUD_SAVE_START = {0x00};
    public static final byte[] CLOUD_SAVE_FINISH = {0x01};

    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2019314;
}
