/*
 * Collects the key names under which app settings are stored, grouped into nested final classes by
 * feature; nothing here reads or writes, and the groups only organize names for callers. Lookups
 * go by the string value, not the constant's name or group, so a constant can be renamed as long
 * as its value is unchanged. Keys used through ConfigSet all land in its single default file, so
 * equal values there address one entry. The value type is fixed by whichever typed setter writes a
 * key, and reading it with another type's getter throws in SharedPreferences. Some groups, such as
 * Login, hold no keys.
 */
package me.pinv.pin.storage;

/**
 * 本Pin包含的SharePreference Keys
 */

public class SharePreferenceConstants {

    /**
     * UserInfo
     */
    public static final class UserInfo {

        /**
         * 用户ID
         */
        public final static String USERID = "userid";

        /**
         * 用户性别
         */
        public final static String SEX = "sex";

        /**
         * 用户手机号
         */
        public final static String PHONE = "phone";

        /**
         * 用户昵称
         */
        public final static String NICKNAME = "nickname";

        /**
         * 用户头像
         */
        public final static String HEAD_IMAGE = "head_image";

    }

    /**
     * These string values are what is actually stored, so changing one orphans data saved under
     * the old value. Some groups share a value: Square and Tourist both use
     * "last_square_update_time". If both keys of a pair are used in the same file, they read and
     * write one entry.
     */
    public static final class NewbieGuide {

        /**
         * 出版时广场提示标签
         */
        public final static String SQUARE_TIMELINE_TAG = "square_timeline_tag";

        /**
         * 出版时提示条目拖动
         */
        public final static String PUBLISH_DROG_ITEM = "publish_drag_item";

        /**
         * 出版时提示添加多图cell
         */
        public final static String PUBLISH_ADD_IMAGE = "publish_add_image";

        /**
         * 出版时标签提示按钮
         */
        public final static String TAG_TITLEBAR_ATTENTION = "tag_titlebar_attention";

        /**
         * 出版标示指引总开关
         */
        public final static String PUBLISH_INIT_HINT = "publish_init_hint";

        /**
         * 微友页面titlebar加号
         */
        public final static String FRIEND_TITLEBAR_ADD = "friend_titlebar_add";


    }

    /**
     * 注册步骤信息
     */
    public static final class RegStepInfo {

        /**
         * 验证手机
         */
        public final static String VERIFY_PHONE = "verify_phone";

        /**
         * 填写基本信息
         */
        public final static String FILL_INFO = "fill_info";

        /**
         * 绑定微信
         */
        public final static String BIND_WEIXIN = "bind_weixin";

        /**
         * 绑定微博
         */
        public final static String BIND_WEIBO = "bind_weibo";

    }

    /**
     * 闪屏
     */
    public static final class Splash {

        /**
         * 闪屏是否已展示
         */
        public final static String IS_SHOWED = "is_showed";
    }

    /**
     * Login 登录相关Key
     */
    public static final class Login {

    }


    /**
     * 版本信息
     */
    public static final class VersionInfo {

        /**
         * 最近一次检查新版本的时间
         */
        public static final String LAST_CHECK_UPDATE_TIME = "last_check_update_time";

        /**
         * 最后一次升级提示的版本
         */
        public static final String LAST_VERSION_CODE = "last_version_code";

    }


    /**
     * 通讯录匹配
     */
    public static final class ContactsMatching {

        /**
         * 最近一次更新的时间
         */
        public static final String LAST_UPDATE_TIME = "last_matching_update_time";
        /**
         * The value reads "agree_contact_matched" rather than matching the constant's name; stored
         * data is found by this exact text, so the constant can be renamed but the string cannot.
         */
        public static final String AGREE_CONTACT_MATCHING = "agree_contact_matched";
        /**
         * The value is spelled "successed"; changing the spelling would make an already saved flag
         * unreadable under the new key.
         */
        public static final String HAS_MATCHING_SUCCESSED = "has_matching_successed";
        /**
         * Unlike AGREE_CONTACT_MATCHING, this value is simply the constant name in lower case.
         */
        public static final String IS_PROMPT_CONTACT_MATCH = "is_prompt_contact_match";
    }


    /**
     * 广场
     */
    public static final class Square {

        /**
         * 最后更新时间
         */
        public static final String LAST_SQUARE_UPDATE_TIME = "last_square_update_time";

    }


    /**
     * 游客
     */
    public static final class Tourist {

        /**
         * 最后更新时间
         */
        public static final String LAST_SQUARE_UPDATE_TIME = "last_square_update_time";

    }


    /**
     * 时间轴
     */
    public static final class Timeline {

        /**
         * 时间轴最后更新时间
         */
        public final static String LAST_TIMELINE_UPDATE_TIME = "last_timeline_update_time";

        /**
         * 时间轴最后更新账号
         */
        public static final String LAST_TIMELINE_UPDATE_ACCOUNT = "last_timeline_update_account";

        /**
         * 最后一条时间轴数据时间
         */
        public static final String LATEST_TIMELINE_ITEM_TIME = "latest_timeline_item_time";

    }


    /**
     * 名片交换
     */
    public static final class CardExchange {

        /**
         * 最近一次交换更新时间
         */
        public static final String LAST_FETCH_UPDATE_TIME = "last_fetch_update_time";

        /**
         * 是否有新的名片交换
         */
        public static final String HAS_NEW_CARD_EXCHANGE = "has_new_card_exchange";

    }


    /**
     * 水印器
     */
    public static final class Filter {

        /**
         * 水印器列表最近更新时间
         */
        public static final String WATERMARKER_TIMESTAMP = "last_watermarker_list_timestamp";

        /**
         * 水印器是否已经加载
         */
        public static final String LOCAL_WATERMARKER_LOADED = "local_watermarker_loaded";
    }


    /**
     * 淘宝商品
     */
    public static final class TaobaoProduct {

        /**
         * 最后一次淘宝商品更新时间
         */
        public static final String LAST_PRODUCTS_UPDATE_TIME = "last_products_update_time";

        /**
         * 是否有成功绑定过
         */
        public static final String IS_EVER_BIND_SUCCESS = "is_ever_bind_success";


    }


    /**
     * 百度推送
     */
    public static final class BaiduPush {

        /**
         * 百度推送用户ID和频道ID
         */
        public final static String BIND_USER_ID = "bind_baidu_push_userid";
        /**
         * Shares the comment above with BIND_USER_ID but is a separate entry; the value's mixed
         * case "channelId" must be matched exactly, since preference keys are case sensitive.
         */
        public final static String BIND_CHANNEL_ID = "bind_baidu_push_channelId";

        /**
         * 百度绑定是否成功
         */
        public static final String HAS_BIND_SUCCESS = "has_bind_success";
    }


    /**
     * 标签
     */
    public static final class Tags {

        /**
         * 最近使用的标签列表
         */
        public static final String RECENTLY_USED_TAGS = "recently_used_tags";

        /**
         * 是否展示发现页
         */
        public static final String SHOW_DISCOVERY = "show_discovery";


    }


    /**
     * Profile
     */
    public static final class ProfileSetting {

        /**
         * 是否开始资料设置
         */
        public static final String IS_SETTING_PROFILE = "is_setting_profile";

    }


    /**
     * News
     */
    public static final class NEWS {

        /**
         * News最近拉取数据的时间
         */
        public final static String LAST_FETCH_UPDATE_TIME = "last_notify_fetch_update_time";

    }


    /**
     * ShareConfig
     */
    public static final class ShareConfig {

        /**
         * 分享配置的Json串
         */
        public final static String WX_CONFIG = "wx_share_configs";
        /**
         * A sibling of WX_CONFIG under its own value, so the two configurations are stored as
         * separate entries.
         */
        public final static String SMS_CONFIG = "sms_share_configs";
        /**
         * Sits in this group although its value carries no share prefix; callers find it only by
         * the text "publish_text_hint".
         */
        public final static String PUBLISH_TEXT_HINT = "publish_text_hint";
    }

}
