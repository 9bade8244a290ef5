/*
 * Holds the app's shared global state and fixed keys: mutable static fields carry the logged-in
 * user, session strings, screen references, reload flags and a shared book list between screens,
 * while constants give intent extra keys, storage paths, server base addresses, message texts and
 * activity request codes. Any class can read or overwrite the mutable fields at any time, so their
 * values depend on which code wrote last. Inspection reads entityUser to decide login state.
 */
package com.alvara.shenguan.utils;

import android.graphics.Bitmap;

import com.alvara.sheguan.MainActivity;
import com.alvara.sheguan.entity.BookEntity;
import com.alvara.sheguan.entity.BookListReloadEntity;
import com.alvara.sheguan.entity.UserEntity;
import com.alvara.sheguan.hot.HotActivity;
import com.alvara.sheguan.robot.RobotMainActivity;
import com.alvara.sheguan.shuku.ShukuActivity;
import com.alvara.sheguan.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class Constants {

    public static Boolean shiDuFlag = true;
    public static Boolean shujiaback = false;
    public static FBReader fbreader = null;
    public static String bookName = "";
    public static String bookId = "";

    /**
     * These start at 0 and hold no position until some caller assigns them, and the string fields
     * Location_lat and Location_lon are separate values not derived from them.
     */
    public static double lon = 0;
    public static double lat = 0;
    public static Bitmap circleBitmap = null;


    public static int width = 0;
    public static int width5_1 = 0;
    public static String circleUri = "";

    /**
     * MAIN
     */
    public static final String INTENT_LOGIN_PUSH = "login_push";
    public static final String INTENT_LOGIN_PUSH_PAGE = "login_push_page";
    public static final String INTENT_LOGIN_VERSION = "login_version";
    public static final String FILTEL_LOGIN = "filtel_login";
    public static final String FILTEL_LOGIN_STATE = "filtel_login_state";
    public static final String FILTEL_LOGIN_MESSAGE = "filtel_login_message";


    public static final String INTENT_SHOP_INFO = "shop_info";
    public static final String INTENT_FIELD_ID = "field_id";
    public static final String INTENT_FIELD_NAME = "field_name";
    public static final String INTENT_FIELD_AREA_NAME = "field_area_name";
    public static final String INTENT_PIC_MAP = "pic_map";
    public static final String INTENT_PIC_MAP_LOC = "pic_map_loc";
    public static final String INTENT_GOODS_INFO_ID = "goods_info_id";
    public static final String INTENT_REG1_INFO_PAGE = "reg1_info_page";
    public static final String INTENT_REG1_INFO_PAGE_STRING = "reg1_info_page_string";
    public static final String INTENT_REG1_INFO_PAGE_ID = "reg1_info_page_id";

    /**
     * Computed once when Constants is first loaded, so every path built from it below is fixed at
     * that moment.
     */
    public static final String SDCARD_STORAGE_PATH = FileUtils
            .getSdCardPath();
    /**
     * Joined to the SD card path with no separator added here, while each sub-path below adds its
     * own '/'.
     */
    public static final String APP_BASE_PATH = SDCARD_STORAGE_PATH + "Shuyuetong";
    public static String TEST_IMAGE = APP_BASE_PATH + "/Sheguan.jpg";
    public static final String IMAGE_CACHE_PATH = APP_BASE_PATH + "/imageCache";
    public static final String IMAGE_EDIT_PATH = APP_BASE_PATH + "/imageEdit";
    public static final String BOOK_PATH = APP_BASE_PATH + "/book";
    public static String name;
    public static String pwd;
    public static final String APP_DEBUG = "0";

    /**
     * 网络请求地址
     */
    public static final String URL_IMAGE = "http://203.0.113.15:9001";
    public static final String URL_IMAGE_BOOK = "http://203.0.113.16/591/ebooks/";

    /**
     * URL_BASE6 repeats the value of URL_BASE2 and URL_BASE8 repeats URL_BASE10, but each is its
     * own constant, so editing one of a pair leaves the other unchanged.
     */
    public static final String CSURL_BASE1 = "http://203.0.113.10:7726";
    public static final String URL_BASE10 = "http://203.0.113.10:5279";
    public static final String CSURL_BASE4 = "http://203.0.113.11:6701";
    public static final String URL_BASE4 = "http://203.0.113.12:6347";
    public static final String URL_BASE1 = "http://203.0.113.12:5186";
    public static final String URL_BASE2 = "http://203.0.113.12:5396";
    public static final String URL_BASE3 = "http://203.0.113.12:5356";
    public static final String URL_BASE5 = "http://203.0.113.13:5090";
    public static final String URL_BASE6 = "http://203.0.113.12:5396";
    public static final String URL_BASE7 = "http://203.0.113.10:6365";
    public static final String URL_BASE8 = "http://203.0.113.10:5279";
    public static final String URL_BASE9 = "http://203.0.113.14:5744";
    public static String Location_lat = "41.750821";
    public static String Location_lon = "123.330997";

    /**
     * Starts empty and is shared by every caller, so the last assignment wins.
     */
    public static String TOKEN = "";
    /**
     * These counters are kept as strings starting at "0", so callers must parse them before doing
     * arithmetic.
     */
    public static String WD_MSG = "0";//消息
    public static String WD_PMSG = "0";//私信
    public static String WD_COMMENT = "0";//评论
    public static String MESSAGE_REQUEST_ERROR2 = "努力加载中...";
    public static String MESSAGE_PROGRESS = "请稍后...";
    public static String MESSAGE_REQUEST_ERROR = "请求失败，请稍后重试!";
    public static final String TAG_TOKEN_ERROR = "5000";
    public static final String TAG_LOGIN_ERROR = "1210";

    public static final int RESULT_RLOGIN = 9999;
    public static final int REQUEST_USER_LOGIN = 111;
    public static final int REQUEST_USER_FORGET = 116;
    public static final int REQUEST_USER_INFO = 114;
    public static final int REQUEST_USER_PWD = 115;

    /**
     * Written in hexadecimal: 0x0C9 to 0x0CC are 201 to 204, which fall between the decimal codes
     * 116 and 1203 without overlapping any of them.
     */
    public static final int REQUEST_DOCTOR_SEND = 0x0C9;
    public static final int REQUEST_DOCTOR_INFO = 0x0CA;
    public static final int REQUEST_RECIPE_SEND = 0x0CB;
    public static final int REQUEST_RECIPE_INFO = 0x0CC;
    public static final int REQUEST_MORE_CAMERA = 1203;
    public static final int REQUEST_MORE_PICTURE = 1204;
    public static final int REQUEST_MORE_PHOTO_CROP = 1206;
    public static String LoginData = "";
    public static String JSESSIONID = "";
    public static String erweimaBook = "";

    /**
     * Static references to screens stay set until code assigns null, so readers must null-check
     * them.
     */
    public static MainActivity mainActivity = null;

    public static RobotMainActivity robotMainActivity = null;

    public static HotActivity hotActivity = null;
    public static ShukuActivity shukuActivity = null;
    public static UserInfoActivity userInfoActivity = null;
    public static BookListReloadEntity reloadEntity = null;

    public static String ssoticket = null;

    public static String URL_TOKEN = null;
    public static UserEntity entityUser = null;
    /**
     * Starts as an empty, non-null list shared by all screens, so any caller that adds or removes
     * books changes it for every other reader.
     */
    public static List<BookEntity> mBookEntities = new ArrayList<>();

    /**
     * Both start false and are written and read by different code through these shared fields.
     */
    public static Boolean refreshShuku = false;
    public static Boolean refreshNote = false;

    public static Boolean testRobotUrlFlag = false;

    /**
     * 检测登陆标示，未登录（entityUser 为空）时返回 true
     */
    public static boolean Inspection() {
        // Only the reference is checked, so a UserEntity with empty fields still counts as logged
        // in.
        return entityUser == null;
    }

}
