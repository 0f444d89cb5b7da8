/*
 * Holds the endpoint templates, each built by joining HOST to a path at class load, so changing
 * HOST moves every endpoint at once. Most templates end in "phone=%s" and must be passed through
 * String.format with the phone value, as NetApi does with C.getPhone(). A template given fewer
 * arguments than it has placeholders makes String.format throw MissingFormatArgumentException,
 * while extra arguments are silently ignored. Because the values are compile-time constants,
 * classes that read them inline the text.
 */
package me.pinv.pin.network;

public class Urls {
    private static final String HOST = "http://api.example";// 上架地址
    /**
     * NetApi.doHttpLikeApi formats this with the phone, so a phone of 123 yields a query ending in
     * phone=123.
     */
    public static final String DO_UP = HOST + "/ypw/product/prilatia.json?phone=%s";
    public static final String ADD_WISH_LIST = HOST + "/ypw/product/addWishList.json?phone=%s";
    public static final String DETAIL = HOST + "/ypw/product/detail.json?phone=%s";
    public static final String LIST_ALL =  HOST + "/ypw/product/list.json?phone=%s";
    /**
     * BANNER_SWITCH and GET_INIT_CONFIGS resolve to the same path, so both call the same endpoint.
     */
    public static final String BANNER_SWITCH = HOST + "/ypw/config/getInitConfigs.json?phone=%s";
    public static final String TIP_OFF =  HOST + "/ypw/user/report.json?phone=%s";
    public static final String APP_EXIT =  HOST + "/ypw/user/exit.json?phone=%s";
    public static final String GET_NOTIFY_LIST =  HOST + "/ypw/notify/getNotifyList.json?phone=%s";
    public static final String GET_IMAGES_BY_ID =  HOST + "/ypw/product/getImagesByItemId.json?phone=%s";
    public static final String GET_HOTTAG_LIST =  HOST + "/ypw/act/getHotTagList.json?phone=%s";
    public static final String GET_TIMELINE_NEWCOUNT =  HOST + "/ypw/notify/getTimelineNewCount.json?phone=%s";
    public static final String GET_LIKE_USERS =  HOST + "/ypw/product/getPinUserListByPid.json?phone=%s";
    public static final String GET_RELEVANT_TAGS =  HOST + "/ypw/product/getRelevantTags.json?phone=%s";
    public static final String GET_DEFAULT_TAGS =  HOST + "/ypw/product/getDefaultTags.json?phone=%s";
    public static final String GET_GOOD_AT_TAGS =  HOST + "/ypw/product/getMoreGoodAtTags.json?phone=%s";
    public static final String PUBLISH = HOST + "/ypw/product/share.json?phone=%s";
    public static final String QUERY_BUY_INFO = HOST + "/ypw/product/queryBuyinfo.json?phone=%s";
    public static final String QUERY_FUZZY_TAG = HOST + "/ypw/product/queryFuzzyTag.json?phone=%s";
    public static final String QUERY_FUZZY_PRODUCT_TAG = HOST + "/ypw/product/queryFuzzyProductTag.json?phone=%s";
    public static final String SHARE_SUCCESS = HOST + "/ypw/product/shareSuccess.json?phone=%s";
    public static final String SET_USER_INFO = HOST + "/ypw/user/setUserInfo.json?phone=%s";
    public static final String PRODUCT_DELETE =  HOST + "/ypw/product/delete.json?phone=%s";
    public static final String GET_UPGRADE_INFO = HOST + "/ypw/config/getUpgradeInfo.json?phone=%s";
    public static final String ADVANCE_SHARE = HOST + "/ypw/product/advancedShare.json?phone=%s";
    public static final String REGIST = HOST + "/ypw/user/register.json?phone=%s";
    public static final String APPINFO_UPDATE =  HOST + "/ypw/user/update.json?phone=%s";
    public static final String GET_DISCOVER_INFO =  HOST + "/ypw/product/discover.json?phone=%s";
    public static final String GET_CONTACT_FRIENDS = HOST + "/ypw/friend/contactFriends.json?phone=%s";
    /**
     * This template has no placeholder and can be used directly; formatting it with a phone would
     * leave the text unchanged.
     */
    public static final String GET_RECOMMEND_FRIENDS = HOST
            + "/ypw/user/getRecommendFriends.json";
    /**
     * It has no placeholder either, so any user parameters have to travel in the request body or
     * be appended by the caller.
     */
    public static final String GET_USER_BY_NICK = HOST
            + "/ypw/user/getUserByNick.json";
    public static final String ADD_FRIEND = HOST
            + "/ypw/friend/addFriend.json?phone=%s";
    public static final String RESENDREG_CODE = HOST
            + "/ypw/user/resendRegCode.json?phone=%s";
    /**
     * This template takes four String arguments in order: userId, productId, type and requestId;
     * the source parameter is fixed in the template.
     */
    public static final String ARTICLE_WX_SHARE = HOST
            + "/ypw/act/shareWX.json?userId=%s&productId=%s&type=%s&requestId=%s&source=may";
    /**
     * The %d placeholder needs an integral argument such as a long timestamp, since passing a
     * String makes String.format throw IllegalFormatConversionException.
     */
    public static final String WATERMARKER_LIST = HOST
            + "/ypw/product/getWatermakerList.json?phone=%s&timestamp=%d";
    public static final String SUGGEST = HOST + "/ypw/user/suggest.json?phone=%s";
    public static final String VALIDATE_CODE = HOST
            + "/ypw/user/validate.json?phone=%s";
    /**
     * This template takes five arguments in order: phone, yunUserId, yunChannelId, an integer
     * pushSource for the %d, and pushEnv.
     */
    public static final String BIND_BAIDU_USERID = HOST
            + "/ypw/user/bindPushId.json?phone=%s&yunUserId=%s&yunChannelId=%s&pushSource=%d&pushEnv=%s";
    public static final String ACCEPT_FRIEND = HOST
            + "/ypw/friend/accept.json?phone=%s";
    public static final String DELETE_FRIEND = HOST
            + "/ypw/friend/deleteFriend.json?phone=%s";
    /**
     * It carries no phone placeholder, unlike the other friend endpoints.
     */
    public static final String GET_FRIEND_LIST = HOST + "/ypw/friend/list.json";
    public static final String COMMENT = HOST + "/ypw/product/comment.json?phone=%s";
    public static final String COMMENT_DELETE = HOST + "/ypw/product/deleteComment.json?phone=%s";
    public static final String SUBSCRIBE_TAG = HOST + "/ypw/product/subscribeTag.json?phone=%s";
    public static final String GET_INIT_CONFIGS = HOST + "/ypw/config/getInitConfigs.json?phone=%s";
    public static final String GET_BANNER = HOST + "/ypw/act/getTimelineBanner.json?phone=%s";
    public static final String GET_ASSOCIATIVE_TAGS = HOST + "/ypw/product/getAssociativeTags.json?phone=%s";
    /**
     * The purchase and contact upload endpoints are templates only; the upload body is supplied by
     * whichever sender uses them.
     */
    public static final String UPLOAD_PURCHASE = HOST + "/ypw/purchase/upload.json?phone=%s";
    public static final String LIST_PURCHASE = HOST + "/ypw/purchase/list.json?phone=%s";
    public static final String UPLOAD_CONTACT = HOST + "/ypw/contact/upload.json?phone=%s";
    public static final String GET_FRIEND_BY_INVITE_CODE = HOST + "/ypw/friend/getFriendsByInviteCode.json?phone=%s";
    /**
     * The path spells "Interset" as the server route does, and SAVE_INTEREST_TAGS shares that
     * spelling, so correcting it in one would break the call.
     */
    public static final String GET_INTEREST_TAGS = HOST + "/ypw/product/getIntersetTags.json?phone=%s";
    public static final String GET_SQUARE_LIST = HOST + "/ypw/product/listExperience.json?phone=%s";
    public static final String GET_IDO_LIST = HOST + "/ypw/product/getIdolListByTag.json?phone=%s";
    public static final String SAVE_INTEREST_TAGS = HOST + "/ypw/product/saveIntersetTags.json?phone=%s";
}
