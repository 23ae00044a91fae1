/*
 * Holds app-wide static settings and shared state: screen metrics, the token, user and location
 * cached in memory, storage key names, date patterns, page sizes, server addresses and third-party
 * sharing settings. Many fields are public and non-final, so any code can change them at run time,
 * and every reader sees the change.
 */
package com.lorrorix.kingsuper.pub;

import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.LocationInfo;

public class SysConstant {

    /**
     * 一些常量
     */
    //demo 模式
    public static boolean isDemo = true;

    /**
     * 解析回调状态值
     */

    public static int responseCode = 200;

    /**
     * 屏幕尺寸
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int di_density;

    /**
     * 缓存数据
     */
    public static String ACCESS_TOKEN = "";
    /**
     * These start as null, so readers must handle null until they are assigned.
     */
    public static User user = null;
    public static UserInfo userInfo = null;
    public static LocationInfo currentLocationInfo = null;

    /**
     * 缓存使用
     */
    public static String DATA_KEY_PUSH_ENABLE = "PushEnable";
    // 登录用户信息
    public static String DATA_KEY_USER = "DataUser";
    // 登录用户详细信息
    public static String DATA_KEY_USER_INFO = "DataUserInfo";
    // 登录用户国家
    public static String DATA_KEY_USER_COUNTRY = "DataUserCountry";

    /**
     * 【缓存key】记住登录手机号
     */
    public static String remeberLoginPhone = "remeberLoginPhone";
    /**
     * 【缓存key】记住登录区号
     */
    public static String remeberLoginAreaCode = "remeberLoginAreaCode";
    /**
     * 【缓存key】记住登录密码
     */
    public static String remeberLoginPwd = "remeberLoginPwd";

    /**
     * 刷新用户信息通知
     */
    public static final String ACTION_REFRESH_USER_INFO = "action.refresh.user_info";

    /**
     * 时间格式
     */
    public static final String TIME_FORMAT_Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";
    /**
     * Patterns use SimpleDateFormat letters: HH is the 24-hour hour, MM the month and mm the
     * minutes. Single letters print without padding, so 9:05 under TIME_FORMAT_M_D_H_M prints as
     * "9时5分".
     */
    public static final String TIME_FORMAT_Y_M_D_H_M_02 = "yyyy/MM/dd HH:mm";
    public static final String TIME_FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";
    public static final String TIME_FORMAT_H_M = "HH:mm";
    public static final String TIME_FORMAT_Y_M_D = "yyyy-MM-dd";
    public static final String TIME_FORMAT_Y_M_D_POINT = "yyyy.MM.dd";
    public static final String TIME_FORMAT_M_D = "MM-dd";
    public static final String TIME_FORMAT_M_D_02 = "M月d日";
    public static final String TIME_FORMAT_M_D_H_M = "M月d日 H时m分";
    public static final String TIME_FORMAT_M_D_H_M_02 = "MM/dd HH:mm";

    /**
     * 分页数量限制
     */
    public static String PAGE_LIMIT = "20";

    /**
     * The short page size is 6 items against 20 for PAGE_LIMIT; both are kept as strings.
     */
    public static String PAGE_LIMIT_SHORT = "6";

    /**
     * ============== 地址 ====================
     */
    /**
     * The one setting that points the app at another backend, such as the stand-in on this
     * machine: the system property "kingsuper.server", a base URL ending in "/". The API, the file
     * uploads and the image addresses all follow it.
     */
    public static final String LOCAL_SERVER = System.getProperty("kingsuper.server");
    /**
     * If the property is unset, LOCAL_SERVER is null and the built-in base is used. These are
     * static finals, so the property must be set before this class first loads; a later change has
     * no effect.
     */
    public static final String SERVER_URL = LOCAL_SERVER != null ? LOCAL_SERVER : "https://api.app.example/";
    /**
     * DEFAULT_SHOW_IMAGE and SERVER_URL_SHARE are fixed and ignore the server property.
     */
    public static final String DEFAULT_SHOW_IMAGE = "https://images.app.example/";
    /**
     * With the property set, the image base is the server base plus a fixed bucket segment, which
     * only joins correctly if the base ends in "/". Unlike SERVER_URL, this field is not final and
     * can be reassigned at run time.
     */
    public static String SERVER_URL_SHOW_IMAGE = LOCAL_SERVER != null ? LOCAL_SERVER + "example-bucket/" : "https://images-cdn.app.example/";
    public static final String SERVER_URL_SHARE = "http://share.app.example/";

    /**
     * 其他常量
     */
    public static final String RONGIM_MESSAGE_READ = "RONGIM_MESSAGE_READ";

    // 微信
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    //QQ
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    // 微博
    public static final String SHARE_WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String SHARE_WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The scope is one comma-separated string with no spaces, joined at compile time from three
     * literals.
     */
    public static final String SHARE_WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
            "invitation_write";

}
