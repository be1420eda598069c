/*
 * Holds the SDK's fixed constant values, grouped into nested static classes by topic: server base
 * URLs, HTTP query and header key names, result and action codes, region and channel names, and
 * extra keys. No class here holds state or methods; each value is a public static final field.
 */
package com.tds.xdg.core.constants;

public class Constants {

    public static final String RETROFIT_NAME = "tds"; // don't modify
    /**
     * Second Retrofit name, kept separate from RETROFIT_NAME for the OSS client.
     */
    public static final String RETROFIT_NAME_OF_OSS = "xdg_oss_retrofit";

    public static class API {

        // Release
        public static final String MAJOR1_BASE_URL = "https://major1.sdk-api.example";
        /**
         * The release hosts are written without a trailing slash, unlike OSS_WEB_SCHEME_BASE_URL
         * and TapDB's DEFAULT_HOST.
         */
        public static final String MAJOR2_BASE_URL = "https://major2.sdk-api.example";
        public static final String MAJOR3_BASE_URL = "https://major3.sdk-api.example";
        public static final String BACKUP1_BASE_URL = "https://backup1.sdk-api.example";
        public static final String BACKUP2_BASE_URL = "https://backup2.sdk-api.example";

        // Test
        public static final String TEST_BASE_URL = "https://dev.sdk-api.example";

        /**
         * Ends with "/", so relative paths can be appended directly.
         */
        public static final String OSS_WEB_SCHEME_BASE_URL = "https://cdn.sdk-api.example/";
    }

    /**
     * Short key names for the common request parameters. Several are marked not to be changed
     * because the server reads exactly these keys.
     */
    public static class HTTP_COMMON_QUERIES/*请求参数key--CMSG&CGLB*/ {
        public static final String HEAD_CLIENT_ID = "client_id";
        public static final String HEAD_APP_VERSION_NUM = "app_ver";
        public static final String HEAD_APP_VERSION_CODE = "app_ver_code";
        public static final String HEAD_CHANNEL = "chn";
        public static final String HEAD_LANGUAGE = "lang";
        public static final String HEAD_GOODADSID = "adid";// don't modify
        public static final String HEAD_DID = "did";// don't modify
        public static final String HEAD_ORIGIN_DID = "origDid";//最初的did，permanent device id优先 don't modify
        public static final String HEAD_ANDROIDID = "anid"; // don't modify
        public static final String HEAD_PKG_SIGNATURE = "pkg_signature";// don't modify
        public static final String HEAD_PLATFORM = "pt";// don't modify
        public static final String HEAD_PACKAGE_NAME = "pkg_name";// don't modify
        public static final String HEAD_SDK_VERSION = "sdk_ver";// don't modify

        public static final String HEAD_BRAND = "brand";
        public static final String HEAD_MODEL = "mod";
        public static final String HEAD_OS_VERSION = "os";
        public static final String HEAD_MEMORY = "mem";
        public static final String HEAD_CPU = "cpu";
        public static final String HEAD_LOCATION = "loc";
        public static final String HEAD_RESOLUTION = "res";
        public static final String HEAD_TIME = "time";
    }

    /**
     * The header name keeps the standard spelling "Authorization", even though the constant's name
     * is spelled differently.
     */
    public static class HTTP_COMMON_HEADERS {
        public static final String HEAD_AUTHUORATIONS = "Authorization";

    }

    /**
     * Login outcomes use 1 to 3. Binding changes use 0x1001 (4097) and 0x1002 (4098), and logout
     * and delete use 0x9001 (36865) and 0x9002 (36866), so the three groups never share a value.
     */
    public static class USER_STATUS_RESULT {

        public static final int LOGIN_RESULT_SUCCESS_CODE = 1;
        public static final int LOGIN_RESULT_FAILED_CODE = 2;
        public static final int LOGIN_RESULT_CANCEL_CODE = 3;

        public static final int BIND_CHANGE_CODE = 0x1001;
        public static final int UNBIND_CHANGE_CODE = 0x1002;

        public static final int LOGOUT_CODE = 0x9001;
        public static final int DELETE_CODE = 0x9002;

    }

    public static class REGION {
        public static final String KR = "KR";
        public static final String NA = "NA";
        public static final String ZH = "ZH";
    }

    public static class COMMON_BUSINESS_ERROR_CODE {
        public static final int OVERDRAFT = 412;
    }

    public static class TDSCoreAction {
        /**
         * Action code 0x0005, which is 5.
         */
        public static final int SHARE = 0x0005;
    }

    public static class TDSCoreExtras {
        public static final String TDS_CONFIG = "tds_config";
        public static final String TDS_XDG_ERROR = "tds_xdg_error";
        public static final String TDS_USER = "tds_user";
        public static final String TDS_PAY_RESULT = "tds_pay_result";
    }

    public static class TDSShareAction {
        /**
         * The share results are consecutive: 0x97 (151), 0x98 (152) and 0x99 (153).
         * SHARE_ERROR_KEY is a string key, not a code.
         */
        public static final int SHARE_ERROR = 0x97;
        public static final String SHARE_ERROR_KEY = "SHARE_ERROR";
        public static final int SHARE_SUCCESS = 0x98;
        public static final int SHARE_CANCEL = 0x99;

    }

    public static class TDSPaymentAction {
        /**
         * Start and end codes come in consecutive pairs: 0x200001 (2097153) and 0x200002 for
         * prepare, then 0x200003 and 0x200004 for order.
         */
        public static final int PAYMENT_PREPARE_START = 0x200001;
        public static final int PAYMENT_PREPARE_END = 0x200002;
        public static final int PAYMENT_ORDER_START = 0x200003;
        public static final int PAYMENT_ORDER_END = 0x200004;
    }

    public static class Channel {
        /**
         * The values are display-style strings. "Google Play" contains a space, so any comparison
         * must match it exactly.
         */
        public static final String CHANNEL_OFFICIAL = "Official";
        public static final String CHANNEL_GOOGLE_PLAY = "Google Play";
    }
    public static class TapDBDefaultConfig{
        /**
         * Ends with "/", so paths can be appended directly.
         */
        public static final String DEFAULT_HOST = "https://e-sg.tapdb.net/";
    }
}
