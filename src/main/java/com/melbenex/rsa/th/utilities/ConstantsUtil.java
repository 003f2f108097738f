/*
 * Holds the app's constants: font file names, language and response-code enums, menu identifiers,
 * validation regexes, service endpoints, permission request codes and problem type codes. Most
 * fields are static final, but the three web-service URLs are plain static and can be reassigned
 * at run time.
 */
package com.melbenex.rsa.th.utilities;

public class ConstantsUtil {
    public static final String font_univers_57_condensed = "univers_57_condensed.ttf";
    public static final String font_univers_67_condensed_bold = "univers_67_condensed_bold.ttf";
    public static final String DEFAULT_APP_LANGUAGE_CODE = "en";
    public static final String ETA = "30";

    /**
     * toString yields the short code, so THAI prints as "th".
     */
    public enum LANGUAGE_CODE {
        THAI("th"), ENGLISH("en");
        private String value;

        private LANGUAGE_CODE(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * toString yields the three-digit code, so RESPONSE_CODE_004 prints as "004".
     */
    public enum AppServResponseCode {
        RESPONSE_CODE_000("000"), RESPONSE_CODE_001("001"), RESPONSE_CODE_002("002"), RESPONSE_CODE_004("004"), RESPONSE_CODE_500("500");
        private String value;

        private AppServResponseCode(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public enum MapMode {
        /**
         * The values do not follow declaration order: MODE_TRAFFIC is 1, MODE_DEALER is 2 and
         * MODE_POI is 3.
         */
        MODE_DEALER(2), MODE_TRAFFIC(1), MODE_POI(3);
        private int value;

        private MapMode(int value) {
            this.value = value;
        }

        /**
         * Searches every mode in turn. A value with no match, such as 0, returns null, so callers
         * must check for it.
         */
        public static MapMode FindByValue(int value) {
            MapMode[] arr = MapMode.values();
            for (MapMode type : arr) {
                if (type.getValue() == value)
                    return type;
            }
            return null;
        }

        public int getValue() {
            return this.value;
        }

    }

    public enum SettingItemValue {
        profile, vehicle, language, UserGuide, PrivacyStatement, Help
    }

    public enum SubMenuItem {
        Profile, Vehicle, Language, UserGuide, PrivacyStatement
    }

    public enum BottomMenuItem {
        Home, Registration, MessageDetail, RequestProblem, Profile, Vehicle, Setting, Map, FindMyCar, DealersSearch, LiveTraffic, HondaUpdate, AroundMe, HondaLink, CallCenter
    }

    public enum LeftMenuItem {
        Home, Profile, Vehicle, Setting, Map, FindMyCar, Message, RequestProblem
    }

    public enum LeftMenuSection {
        Account, Feature
    }

    public static final String LICENSE_PLATE = "^[0-9]{0,1} + \\p{InThai}{1,2} + \\d{1,4}";
    /**
     * A VIN is accepted either as 17 letters or digits, or as 10 and then 7 of them joined by a
     * hyphen.
     */
    public static final String VIN_NUMBER_PATTERN1 = "[A-Z0-9a-z]{10}\\-[A-Z0-9a-z]{7}";
    public static final String VIN_NUMBER_PATTERN2 = "[A-Z0-9a-z]{17}";

    /**
     * Matches a 0 and two more digits, a hyphen, three digits, a hyphen and four digits.
     * PHONE_PATTERN2 takes the same ten digits with no hyphens.
     */
    public static final String PHONE_PATTERN1 = "^[0]\\d{2}\\-\\d{3}-\\d{4}";
    public static final String PHONE_PATTERN2 = "^[0]\\d{9}";
    /**
     * The part after the last dot must be 2 to 4 letters.
     */
    public static final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

    /**
     * These three values are sent with gateway requests such as the policy check.
     */
    public final static String APP_ID = "FRD";
    public final static String COUNTRY_CODE = "THA";
    public final static String BUSINESS_PARTNER_ID = "39";

    public final static String MDC_DOMAIN = "http://mdc.roadside-portal.example";
    /**
     * Both are SimpleDateFormat patterns without a zone, and APPSERV_TIME_ZONE holds the zone
     * separately as GMT+1.
     */
    public final static String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String APPSERV_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String APPSERV_TIME_ZONE = "GMT+1";

    public static final String mMDCCallCenterNumber = "02-555-0100";
    public static final String emergencyPhoneNumber = "1234";

    /**
     * Prefix for log tags, as used in TraffyManager.
     */
    public final static String GLOBAL_TAG = "[RSA_TH]";

    private static final String PRODUCTION_DOMAIN = "https://gateway.roadside-portal.example";
    public static final String PUSH_APP_ID = "FRD_THA_FIREBASE";
    /**
     * Built from PRODUCTION_DOMAIN when the class initialises. It is not final, so an assignment
     * anywhere changes the URL for every later caller.
     */
    public static String WS_URL_RSAGateway = PRODUCTION_DOMAIN + "/ws/MATP_SW_RSAGateway.webServicesDescriptors:AGARSAGateway";
    public static String WS_URL_RSAGateway_PUSH = PRODUCTION_DOMAIN + "/ws/MATP_SW_RSAGateway_PushNotification.webServicesDescriptors:PushNotification";
    public static String WS_URL_PUSH_CAMPAIGN = "https://webservice.roadside-portal.example/RSABackend.wCFBackend.iPhoneCampaignService.svc";

    /* FIREBASE CONFIG */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    public static final String REQUEST_PERMISSION = "REQUEST_PERMISSION";
    public static final int PERMISSION_GRANTED = 100;
    public static final int PERMISSION_DENIED = -100;
    public static final int REQUEST_LOCATION_PERMISSION = 1000;
    public static final int REQUEST_CALL_PERMISSION = 2000;
    public static final int REQUEST_PROBLEM_MAP = 10;

    /**
     * Endpoints fetched with GET; CarModelListAsync and CallCenterListAsync use the model and
     * call-center ones.
     */
    public static final String URL_PROBLEM_LIST = "https://ws.roadside-portal.example/rsa/retrievecontent/ford/problem";
    public static final String URL_CAR_MODEL_LIST = "https://ws.roadside-portal.example/rsa/retrievecontent/ford/model";
    public static final String URL_CALL_CENTER_LIST = "https://ws.roadside-portal.example/rsa/retrievecontent/ford/callcenter";
    public static final String URL_DEALER = "https://ws.roadside-portal.example/rsa/retrievecontent/ford/dealer";
    /**
     * Problem type codes. The numbering has gaps, so a value is not a position in a list.
     */
    public static final int PROBLEM_BATTERY = 1;
    public static final int PROBLEM_LOCKED_OUT = 2;
    public static final int PROBLEM_TYRE = 4;
    public static final int PROBLEM_FUEL = 6;
    public static final int PROBLEM_UNKNOWN = 9;
    public static final int REQUEST_TYPE_BREAKDOWN = 1;
}
