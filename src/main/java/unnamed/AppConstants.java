/*
 * Holds app-wide values of three kinds: integer codes, screen route paths, and string names of
 * analytics events and pages. Every CODE_ field holds the number written in its name, e.g.
 * CODE_250040 is 250040. All fields are public static but not final, so any class can reassign
 * them at run time, and every reader then sees the new value. Each value is a plain literal;
 * nothing here is computed.
 */
package unnamed;

public class AppConstants {

    /**
     * Because these int fields are not final, they are not compile-time constants. They cannot
     * serve as case labels in a switch, so code that checks a received code must use if tests with
     * == against them.
     */
    public static int CODE_10001 = 10001;
    public static int CODE_10002 = 10002;
    public static int CODE_10003 = 10003;
    public static int CODE_10004 = 10004;
    public static int CODE_10005 = 10005;
    public static int CODE_10006 = 10006;
    public static int CODE_10007 = 10007;
    public static int CODE_10008 = 10008;
    public static int CODE_10009 = 10009;
    public static int CODE_10010 = 10010;
    public static int CODE_10011 = 10011;

    // 支持新消息
    public static int CODE_10012 = 10012;
    /**
     * The series goes on from the 10012 entry above; values stay consecutive up to 10028.
     */
    public static int CODE_10013 = 10013;
    public static int CODE_10014 = 10014;
    public static int CODE_10015 = 10015;
    public static int CODE_10016 = 10016;
    public static int CODE_10017 = 10017;
    public static int CODE_10018 = 10018;
    public static int CODE_10019 = 10019;
    public static int CODE_10020 = 10020;
    public static int CODE_10021 = 10021;
    public static int CODE_10022 = 10022;
    public static int CODE_10023 = 10023;
    public static int CODE_10024 = 10024;
    public static int CODE_10025 = 10025;
    public static int CODE_10026 = 10026;
    public static int CODE_10027 = 10027;
    public static int CODE_10028 = 10028;
    // 群创建
    public static int CODE_10030 = 10030;
    /**
     * Follows CODE_10030 above; values rise by one up to CODE_10042, and the series then goes on
     * at 10045.
     */
    public static int CODE_10031 = 10031;
    public static int CODE_10032 = 10032;
    public static int CODE_10033 = 10033;
    public static int CODE_10034 = 10034;
    public static int CODE_10035 = 10035;
    public static int CODE_10036 = 10036;
    public static int CODE_10037 = 10037;
    public static int CODE_10038 = 10038;
    public static int CODE_10039 = 10039;
    public static int CODE_10040 = 10040;
    public static int CODE_10041 = 10041;
    public static int CODE_10042 = 10042;
    public static int CODE_10045 = 10045;
    public static int CODE_10046 = 10046;
    public static int CODE_10047 = 10047;
    public static int CODE_10048 = 10048;

    /**
     * Second code series, starting at 250001 and consecutive up to 250095. Its six-digit values
     * cannot collide with the five-digit 100xx series, so one int can be checked against both
     * groups without ambiguity.
     */
    public static int CODE_250001 = 250001;
    public static int CODE_250002 = 250002;
    public static int CODE_250003 = 250003;
    public static int CODE_250004 = 250004;
    public static int CODE_250005 = 250005;
    public static int CODE_250006 = 250006;
    public static int CODE_250007 = 250007;
    public static int CODE_250008 = 250008;
    public static int CODE_250009 = 250009;
    public static int CODE_250010 = 250010;
    public static int CODE_250011 = 250011;
    public static int CODE_250012 = 250012;
    public static int CODE_250013 = 250013;
    public static int CODE_250014 = 250014;
    public static int CODE_250015 = 250015;
    public static int CODE_250016 = 250016;
    public static int CODE_250017 = 250017;
    public static int CODE_250018 = 250018;
    public static int CODE_250019 = 250019;
    public static int CODE_250020 = 250020;
    public static int CODE_250021 = 250021;
    public static int CODE_250022 = 250022;
    public static int CODE_250023 = 250023;
    public static int CODE_250024 = 250024;
    public static int CODE_250025 = 250025;
    public static int CODE_250026 = 250026;
    public static int CODE_250027 = 250027;
    public static int CODE_250028 = 250028;
    public static int CODE_250029 = 250029;
    public static int CODE_250030 = 250030;
    public static int CODE_250031 = 250031;
    public static int CODE_250032 = 250032;
    public static int CODE_250033 = 250033;
    public static int CODE_250034 = 250034;
    public static int CODE_250035 = 250035;
    public static int CODE_250036 = 250036;
    public static int CODE_250037 = 250037;
    public static int CODE_250038 = 250038;
    public static int CODE_250039 = 250039;
    // org changed notify
    public static int CODE_250040 = 250040;
    public static int CODE_250041 = 250041;
    public static int CODE_250042 = 250042;
    public static int CODE_250043 = 250043;
    public static int CODE_250044 = 250044;
    public static int CODE_250045 = 250045;
    public static int CODE_250046 = 250046;
    public static int CODE_250047 = 250047;
    public static int CODE_250048 = 250048;
    public static int CODE_250049 = 250049;
    public static int CODE_250050 = 250050;
    public static int CODE_250051 = 250051;
    public static int CODE_250052 = 250052;
    // 新朋友提示的资讯推送
    public static int CODE_250053 = 250053;
    public static int CODE_250054 = 250054;
    // 消息免打扰
    public static int CODE_250055 = 250055;
    public static int CODE_250056 = 250056;
    // 免打扰保障
    public static int CODE_250057 = 250057;

    /**
     * The values from 250058 to 250095 are consecutive and end the 2500xx series.
     */
    public static int CODE_250058 = 250058;
    public static int CODE_250059 = 250059;
    public static int CODE_250060 = 250060;
    public static int CODE_250061 = 250061;
    public static int CODE_250062 = 250062;
    public static int CODE_250063 = 250063;
    public static int CODE_250064 = 250064;
    public static int CODE_250065 = 250065;
    public static int CODE_250066 = 250066;
    public static int CODE_250067 = 250067;
    public static int CODE_250068 = 250068;
    public static int CODE_250069 = 250069;
    public static int CODE_250070 = 250070;
    public static int CODE_250071 = 250071;
    public static int CODE_250072 = 250072;
    public static int CODE_250073 = 250073;
    public static int CODE_250074 = 250074;
    public static int CODE_250075 = 250075;
    public static int CODE_250076 = 250076;
    public static int CODE_250077 = 250077;
    public static int CODE_250078 = 250078;
    public static int CODE_250079 = 250079;
    public static int CODE_250080 = 250080;
    public static int CODE_250081 = 250081;
    public static int CODE_250082 = 250082;
    public static int CODE_250083 = 250083;
    public static int CODE_250084 = 250084;
    public static int CODE_250085 = 250085;
    public static int CODE_250086 = 250086;
    public static int CODE_250087 = 250087;
    public static int CODE_250088 = 250088;
    public static int CODE_250089 = 250089;
    public static int CODE_250090 = 250090;
    public static int CODE_250091 = 250091;
    public static int CODE_250092 = 250092;
    public static int CODE_250093 = 250093;
    public static int CODE_250094 = 250094;
    public static int CODE_250095 = 250095;

    // Email ,Internet Info，MuId
    public static int CODE_2700 = 2700;
    //IoT事件提示
    public static int CODE_2600 = 2600;
    //好友加黑通知
    public static int CODE_230101 = 230101;
    /**
     * CODE_230101, this field and CODE_220200 are six-digit values outside 250001–250095, so a
     * range test on that series leaves them out. CODE_2700 and CODE_2600 are four-digit and fall
     * below both series.
     */
    public static int CODE_230201 = 230201;
    public static int CODE_220200 = 220200;

    //登录流程
    public static String PATH_LOGIN = "/login";
    //手机号登录页面
    public static String PATH_LOGIN_MOBILE = "/login/mobile";
    //密码登录页面
    public static String PATH_LOGIN_PASSWORD = "/login/password";
    //注册->输入验证码页面
    public static String PATH_LOGIN_MOBILE_VERCODE = "/login/mobile/vercode";
    //注册->输入昵称页面
    public static String PATH_LOGIN_MOBILE_VERCODE_NICKNAME = "/login/mobile/vercode/nickname";
    //注册->输入通讯录匹配页面
    public static String PATH_LOGIN_MOBILE_VERCODE_NICKNAME_CONTACT = "/login/mobile/vercode/nickname/contact";

    /**
     * 跳转到指定页面的action key
     */
    //"我"->设置
    public static String PATH_ME_SETTING = "/Me/Setting";
    //"我"->设置->仅WIFI下载
    public static String PATH_ME_SETTING_OFFLINE = "/Me/Setting/Offline";
    //"我"->设置->免扰时段
    public static String PATH_ME_SETTING_DISTURB = "/Me/Setting/Distrub";
    //"我"->设置->云空间
    public static String PATH_ME_SETTING_CLOUD = "/Me/Setting/Cloud";
    //"我"->设置->隐私
    public static String PATH_ME_SETTING_PRIVACY = "/Me/Setting/Privacy";
    //"我"->设置->安全
    public static String PATH_ME_SETTING_SAFE = "/Me/Setting/Safe";
    //"我"->设置->手机空间管理
    public static String PATH_ME_SETTING_STORAGE = "/Me/Setting/Storage";
    //"我"->设置->关于易信
    public static String PATH_ME_SETTING_ABOUT = "/Me/Setting/About";
    //应用中心
    public static String PATH_APP_CENTER = "/AppCenter";
    //多媒体库
    public static String PATH_YIXIN_ALBUM = "/YiXin/YXAlbum";
    //通讯录
    public static String PATH_CONTACTS = "/Contacts";
    //群列表
    public static String PATH_CONTACTS_GROUP_LIST = "/Contacts/GroupList";
    //我的手机号码
    public static String PATH_CONTACTS_MY_PHONE = "/Contacts/MyPhone";
    //公众号
    public static String PATH_CONTACTS_PUBLIC_ACCOUNT = "/Contacts/PublicAccount";
    //智能连接
    public static String PATH_CONTACTS_CONNECTIONS = "/Contacts/Connections";
    //消息中心
    public static String PATH_YIXIN = "/YiXin";

    // Analytics events of the sign-in and sign-out screens
    public static String stationShareUrl = "event_sign_in";
    /**
     * The sign-in value "event_sign_in" is held by stationShareUrl above. Both values follow the
     * "event_" plus action pattern, so code needing the sign-in event must read that field name.
     */
    public static String SIGN_OUT_EVENT = "event_sign_out";

    // Analytics events and pages of the contact screens
    public static String EVENT_INVITE_MEMBERS = "invite_members";
    /**
     * Values in this group have no "event_" prefix, unlike many in the login and settings group
     * further down, so reports list them under these bare names.
     */
    public static String EVENT_GROUP_CREATED = "group_created";
    public static String EVENT_CREATE_GROUP_BACK = "create_group_back";
    public static String EVENT_CREATE_GROUP_DONE = "create_group_done";
    public static String EVENT_DEP_GO_HOME = "dep_go_home";
    public static String EVENT_CONTACTS_RESUME = "contacts_resume";
    public static String EVENT_MY_CUSTOMER_CLICK = "my_customer_click";
    public static String EVENT_MY_SERVICE_CLICK = "my_service_click";
    public static String EVENT_MY_PUBLIC_ACCOUNT_BACK = "my_public_account_back";
    public static String EVENT_MY_PUBLIC_ACCOUNT_ADD = "my_public_account_add";
    /**
     * A page name placed among events; unlike its neighbours, its value has no "_click", "_back"
     * or "_add" suffix.
     */
    public static String PAGE_MY_PUBLIC_ACCOUNT = "my_public_account";
    /**
     * EVENT_MY_TEAM_CLICK, EVENT_FRIEND_CLICK, EVENT_MY_GROUP_CLICK, EVENT_PUBLIC_ACCOUNT_CLICK
     * and EVENT_MY_CIRCLE_CLICK hold the same strings as myTeamClick, friendClick, myGroupClick,
     * publicAccountClick and myCircleClick below. An event logged through either name looks the
     * same in reports. Changing one field does not change its twin.
     */
    public static String EVENT_MY_TEAM_CLICK = "my_team_click";
    public static String EVENT_FRIEND_CLICK = "friend_click";
    public static String EVENT_MY_GROUP_CLICK = "my_group_click";
    public static String EVENT_PUBLIC_ACCOUNT_CLICK = "public_account_click";
    public static String EVENT_MY_CIRCLE_CLICK = "my_circle_click";
    // Analytics events of the chat list and group list screens
    public static String EVENT_GROUP_LIST_BACK = "group_list_back";
    public static String EVENT_GROUP_LIST_ADD = "group_list_add";
    public static String EVENT_GROUP_LIST_RESUME = "group_list_resume";
    public static String EVENT_IM_LIST = "im_list";
    public static String EVENT_IM_LOGIN = "im_login";
    /**
     * ORGANIZATION_PAGE_ID, PERSONAL_CONTACT_SETTING_PAGE and contactsPage share the "page_"
     * prefix, which sets them apart as page names among the event values of this group.
     */
    public static String ORGANIZATION_PAGE_ID = "page_organization";
    public static String PERSONAL_CONTACT_SETTING_PAGE = "page_personal_contact_setting";
    public static String contactsPage = "page_contacts";
    public static String contactsTabClick = "contacts_tab_click";
    /**
     * Second names for values already held by the EVENT_..._CLICK fields of the contact group
     * above; editing either set leaves the other unchanged.
     */
    public static String friendClick = "friend_click";
    public static String myCircleClick = "my_circle_click";
    public static String myGroupClick = "my_group_click";
    public static String myTeamClick = "my_team_click";
    public static String publicAccountClick = "public_account_click";
    /**
     * The two org_additional values differ only by the digit 1 or 2, in both the field name and
     * the value.
     */
    public static String orgAdditional1Click = "org_additional_1_click";
    public static String orgAdditional2Click = "org_additional_2_click";

    // Analytics events and pages of the login, registration, settings and home screens
    public static String APP_VERSION = "app_version";
    /**
     * From APP_VERSION to LOGIN_EVENT the fields are sorted by name, and each value is its name in
     * lower case, e.g. EVENT_BIND_MOBILE is "event_bind_mobile". Keeping that order when adding a
     * field puts any duplicate next to its neighbour.
     */
    public static String BACK_CLICK = "back_click";
    public static String CONFIRM_CLICK = "confirm_click";
    public static String COUNTRY_CODE_SELECTED = "country_code_selected";
    public static String EVENT_BIND_MOBILE = "event_bind_mobile";
    public static String EVENT_CHECK_VERSION = "event_check_version";
    /**
     * EVENT_FEEDBACK ("event_feedback") and FEEDBACK_EVENT ("feedback_event") are different
     * strings, so they report two separate events despite their similar names.
     */
    public static String EVENT_FEEDBACK = "event_feedback";
    public static String EVENT_FIND_PASSWORD_NEXT = "event_find_password_next";
    public static String EVENT_GESTURE_LOCK = "event_gesture_lock";
    public static String EVENT_HELP = "event_help";
    public static String EVENT_INTRO = "event_intro";
    /**
     * EVENT_LOGIN, LOGIN_CLICK and LOGIN_EVENT hold three distinct values; using the wrong one
     * files the action under another event name.
     */
    public static String EVENT_LOGIN = "event_login";
    public static String EVENT_MY_FAVORITES = "event_my_favorites";
    public static String EVENT_NOT_DISTURB_OPEN = "event_not_disturb_open";
    /**
     * Pause and resume appear under several distinct values. Besides this pair there are
     * ON_PAUSE_EVENT/ON_RESUME_EVENT, PAUSE_EVENT/RESUME_EVENT, PAGE_RESUME and
     * LOGIN_PAGE_PAUSE/LOGIN_PAGE_RESUME further down; no two of them share a string.
     */
    public static String EVENT_PAGE_PAUSE = "event_page_pause";
    public static String EVENT_PAGE_RESUME = "event_page_resume";
    public static String EVENT_PERSON_INFO = "event_person_info";
    public static String EVENT_SECRET_AGREE = "event_secret_agree";
    public static String EVENT_SECRET_DISAGREE = "event_secret_disagree";
    public static String EVENT_SECRET_SHOW = "event_secret_show";
    public static String EVENT_SETTING_ABOUT = "event_setting_about";
    public static String EVENT_SETTING_ACCOUNT_SAFE = "event_setting_account_safe";
    public static String EVENT_SETTING_AUTO_UPDATE = "event_setting_auto_update";
    public static String EVENT_SETTING_BACK = "event_setting_back";
    public static String EVENT_SETTING_CHANGE_ACCOUNT = "event_setting_change_account";
    public static String EVENT_SETTING_CLOUD = "event_setting_cloud";
    public static String EVENT_SETTING_DISTURB = "event_setting_disturb";
    /**
     * EVENT_SETTING_EXIT and EVENT_SETTING_EXIT_APP are separate values, as are
     * EVENT_EXIT_APP_CHOSEN and EVENT_CHANGE_ACCOUNT_CHOSEN below.
     */
    public static String EVENT_SETTING_EXIT = "event_setting_exit";
    public static String EVENT_SETTING_EXIT_APP = "event_setting_exit_app";
    public static String EVENT_SETTING_OFFLINE_MSG = "event_setting_offline_msg";
    public static String EVENT_SETTING_PRIVATE_CONFIG = "event_setting_private_config";
    public static String EVENT_SETTING_SHOW = "event_setting_show";
    public static String EVENT_SETTING_STORAGE = "event_setting_storage";
    public static String EVENT_SMS_TRANSFER = "event_sms_transfer";
    public static String EVENT_TELL_FRIENDS = "event_tell_friends";
    public static String EVENT_WORKNO_LOGIN = "event_workno_login";
    public static String FC_COMMENT_CLICK = "fc_comment_click";
    public static String FC_UP_CLICK = "fc_up_click";
    public static String FEEDBACK_EVENT = "feedback_event";
    public static String FIND_PASSWORD_CLICK = "find_password_click";
    public static String HOME_CLICK_EVENT = "home_click_event";
    public static String LOGIN_CLICK = "login_click";
    public static String LOGIN_EVENT = "login_event";
    // app center, services and exit dialog events
    public static String EVENT_SCAN = "event_scan";
    public static String SERVICE_CLICK_EVENT = "service_click_event";
    /**
     * The dialog-shown value and the two *_CHOSEN values are separate strings, so showing the
     * dialog and each of the two choices can be counted apart.
     */
    public static String EVENT_EXIT_DIALOG_SHOW = "event_exit_dialog_show";
    public static String EVENT_CHANGE_ACCOUNT_CHOSEN = "event_change_account_chosen";
    public static String EVENT_EXIT_APP_CHOSEN = "event_exit_app_chosen";
    public static String EVENT_APP_CLICK = "event_app_click";
    public static String EVENT_CHOOSE_ORG = "event_choose_org";
    /**
     * APP_CENTRE_PAGE ("app_centre_page") and EVENT_APP_CENTRE ("event_app_centre") differ. From
     * APP_OPEN_EVENT to TENCENT_LOGIN the fields are again sorted by name.
     */
    public static String APP_CENTRE_PAGE = "app_centre_page";
    public static String EVENT_APP_CENTRE = "event_app_centre";
    public static String APP_OPEN_EVENT = "app_open_event";
    public static String LOGIN_PAGE = "login_page";
    public static String LOGIN_PAGE_PAUSE = "login_page_pause";
    public static String LOGIN_PAGE_RESUME = "login_page_resume";
    public static String OFF_MSG_NOTICE = "off_msg_notice";
    public static String ON_PAUSE_EVENT = "on_pause_event";
    public static String ON_RESUME_EVENT = "on_resume_event";
    public static String PAGE_ABOUT = "page_about";
    public static String PAGE_ACCOUNT_SAFE = "page_account_safe";
    public static String PAGE_NOT_DISTURB = "page_not_disturb";
    public static String PAGE_RESUME = "page_resume";
    public static String PAGE_START = "page_start";
    public static String PAUSE_EVENT = "pause_event";
    public static String PRIVACY_PAGE = "privacy_page";
    /**
     * The five REGISTER4_ values share the "register4_" prefix and differ only in the last word:
     * page, pause, resume, skip and sync.
     */
    public static String REGISTER4_PAGE = "register4_page";
    public static String REGISTER4_PAUSE = "register4_pause";
    public static String REGISTER4_RESUME = "register4_resume";
    public static String REGISTER4_SKIP = "register4_skip";
    public static String REGISTER4_SYNC = "register4_sync";
    public static String REGISTER_CLICK = "register_click";
    public static String REGISTER_INFO_NEXT = "register_info_next";
    public static String REGISTER_RESEND_SHOWN = "register_resend_shown";
    /**
     * REGISTER_SUCCESS and REGISTER_SUCCESS_EVENT hold different strings, so they count as two
     * events.
     */
    public static String REGISTER_SUCCESS = "register_success";
    public static String REGISTER_SUCCESS_EVENT = "register_success_event";
    public static String RESUME_EVENT = "resume_event";
    public static String SINA_LOGIN = "sina_login";
    public static String STORAGE_BACKUP_PAGE = "storage_backup_page";
    public static String SWITCH_LOGIN_CLICK = "switch_login_click";
    public static String TENCENT_LOGIN = "tencent_login";
}
