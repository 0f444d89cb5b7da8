/*
 * Defines the SQLite timeline table, which stores resources for several feeds in one table, told
 * apart by mime_type. It provides status, mime and expand-data codes, the COLUMNS names (which
 * here also hold the content URI), a projection, and getCreateSQL. A row combines the resource's
 * own fields with like, forward and wish flags, counts and data strings, the poster's nick and
 * head image, one system comment and up to three inline comments. It also has seven generic expand
 * slots, read according to expand_data_type.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class TimelineTable {

	/**
	 * Unlike the other tables, this name has no tb_ prefix. The content URI built from it lives in
	 * COLUMNS rather than at class level.
	 */
	public static final String TABLE_NAME = "timeline";
	
	/**
	 * These values line up with the 0 and 1 described on the publish_state column and add 2 for a
	 * post still being sent.
	 */
	public static final int STATUS_SUCCESS = 0; 
	public static final int STATUS_FAILED = 1; 
	public static final int STATUS_POSTING = 2; 
	
	/**
	 * These codes start at 1, but the mime_type column defaults to 0, so a row inserted without
	 * mime_type belongs to none of these feeds.
	 */
	public static final int MIME_TYPE_TIMELINE = 1; 
	public static final int MIME_TYPE_SQUARE = 2; 
	public static final int MIME_TYPE_TAG_FINE = 3; 
	public static final int MIME_TYPE_TAG_NEW = 4;
	public static final int MIME_TYPE_SEARCH = 5; 
	
	/**
	 * The expand_data_type column defaults to 0, which equals EXPAND_DATA_TYPE_NONE.
	 */
	public static final int EXPAND_DATA_TYPE_NONE = 0;
	public static final int EXPAND_DATA_TYPE_TAG = 1;
	
	/**
	 * Holds both the content URI and every column name. _ID comes from BaseColumns and has the
	 * same value, _id, that getCreateSQL writes literally.
	 */
	public static final class COLUMNS implements BaseColumns{

		/**
		 * Built like the other tables' URIs: the provider authority, a slash, then TABLE_NAME.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);

		/** 资源id */
		public static final String PRODUCT_ID = "product_id";
				
		/** 标题 */
		@Deprecated
		public static final String TITLE = "title";
				
		/** 描述 */   
		public static final String DESCRIPTION = "description";
		
		/** 图片示例 */
		public static final String ORIGNAL_PIC = "original_pic";
		
		/** 真实图片 */
		@Deprecated
		public static final String REAL_SHORT_PICS = "real_shot_pics";
		
		/** 标签 */
		@Deprecated
		public static final String TAGS = "tags";
		
		/** 简单标签 */
		public static final String SIMPLE_TAGS = "simple_tags";
		
		/** 显示内容 */
		public static final String SHOW_CONTENT = "show_content";
		
		/** 见 MIME_TYPE_* */
		public static final String MIME_TYPE = "mime_type";
		
		/** 赞 
		 * 0:未赞 1：已赞 2：自己的资源
		 * */
		public static final String LIKE = "like";
		
		/** 赞数量 */
		public static final String LIKE_COUNT = "like_count";
		
		/** 赞数据队列 */
		public static final String LIKE_DATA_STRING = "like_data_string";
		
		/** 有没有转发 1：是 0：不是*/
		public static final String FORWARD = "forward";
		
		/** 转发数量 */
		public static final String FORWARD_COUNT = "forward_count";
		
		/** 转发数据队列 */
		public static final String FORWARD_DATA_STRING = "forward_data_string";
		
		/** 评论数 */
		public static final String COMMENT_COUNT = "comment_count";
		
		/** 最近评论时间 */
		public static final String RECENT_COMMENT_TIME = "recent_comment_time";
		
		/** 度 */
		public static final String DEGREE = "degree";
		
		/** 心愿 */
		public static final String ADD_WISH = "add_wish";
		
		/** 心愿个数 */
		public static final String WISH_COUNT = "wish_count";
		
		public static final String WISH_DATA_STRING = "wish_data_string";
		
		/** 经验 */
		public static final String EXPERIENCE = "experience";
		
		public static final String CREATE_TIME = "create_time";

		public static final String POST_TIME = "post_time";
		
		public static final String UPDATE_TIME = "update_time";
		
		public static final String EXTRA_ID = "extra_id";
		
		public static final String USER_ID = "user_id";
		
		public static final String KEY = "key";
		
		public static final String BILL_SOURCE = "bill_source";
		
		/** 发布的状态：0来自服务器成功，1失败 */
		public static final String PUBLISH_STATE = "publish_state";
		
		public static final String STATE = "state";
		
		/** 
		 * -1：好友的好友 
		 * 1：我的好友
		 * 0：我自己，默认
		 * */
		public static final String RELATION = "relation";
		
		//affiliate
		public static final String BILL_ID = "bill_id";
		public static final String ITEM_ID = "item_id";
		public static final String NICK = "nick";
		public static final String HEAD_IMAGE = "head_image";
		@Deprecated
		public static final String NAME = "name";
		/** 价格 */
		public static final String PRICE = "price";
		public static final String BUY_LINK = "buy_link";
		
		public static final String OPT_USER = "opt_user";
		
		/** 1：标签 */
		public static final String EXPAND_DATA_TYPE = "expand_data_type";
		/**
		 * Seven free slots, each declared text with no default in getCreateSQL, so an omitted slot
		 * is NULL.
		 */
		public static final String EXPAND_DATA1 = "expand_data1";
		public static final String EXPAND_DATA2 = "expand_data2";
		public static final String EXPAND_DATA3 = "expand_data3";
		public static final String EXPAND_DATA4 = "expand_data4";
		public static final String EXPAND_DATA5 = "expand_data5";
		public static final String EXPAND_DATA6 = "expand_data6";
		public static final String EXPAND_DATA7 = "expand_data7";
		
		public static final String TAG_KEY = "tag_key";
		
		public static final String EXP_TAG = "exp_tag";
		
		public static final String WHOSE_FRIEND_NICK = "whose_friend_nick";
		public static final String WHOSE_FRIEND_PHONE = "whose_friend_phone";
		
		/**
		 * The system comment group has six fields. Each of the three comment slots below adds
		 * to_sdid, to_user_name and type, for nine fields per slot.
		 */
		public static final String SYSTEM_COMMENT_ID = "system_comment_id";
		public static final String SYSTEM_COMMENT_SDID = "system_comment_sdid";
		public static final String SYSTEM_COMMENT_CONTENT = "system_comment_content";
		public static final String SYSTEM_COMMENT_DATE = "system_comment_date";
		public static final String SYSTEM_COMMENT_USER_NAME = "system_comment_user_name";
		public static final String SYSTEM_COMMENT_USER_PHOTO_URL = "system_comment_user_photo_url";
		
		/**
		 * Slots 1 to 3 share one field layout. Adding a slot means adding its constants here, its
		 * entries in ALL_COLUMNS and its definitions in getCreateSQL, with matching strings in all
		 * three places.
		 */
		public static final String COMMENT1_ID = "comment1_id";
		public static final String COMMENT1_SDID = "comment1_sdid";
		public static final String COMMENT1_CONTENT = "comment1_content";
		public static final String COMMENT1_DATE = "comment1_date";
		public static final String COMMENT1_USER_NAME = "comment1_user_name";
		public static final String COMMENT1_USER_PHOTO_URL = "comment1_user_photo_url";
		public static final String COMMENT1_TO_SDID = "comment1_to_sdid";
		public static final String COMMENT1_TO_USER_NAME = "comment1_to_user_name";
		public static final String COMMENT1_TYPE = "comment1_type";
		
		public static final String COMMENT2_ID = "comment2_id";
		public static final String COMMENT2_SDID = "comment2_sdid";
		public static final String COMMENT2_CONTENT = "comment2_content";
		public static final String COMMENT2_DATE = "comment2_date";
		public static final String COMMENT2_USER_NAME = "comment2_user_name";
		public static final String COMMENT2_USER_PHOTO_URL = "comment2_user_photo_url";
		public static final String COMMENT2_TO_SDID = "comment2_to_sdid";
		public static final String COMMENT2_TO_USER_NAME = "comment2_to_user_name";
		public static final String COMMENT2_TYPE = "comment2_type";
		
		public static final String COMMENT3_ID = "comment3_id";
		public static final String COMMENT3_SDID = "comment3_sdid";
		public static final String COMMENT3_CONTENT = "comment3_content";
		public static final String COMMENT3_DATE = "comment3_date";
		public static final String COMMENT3_USER_NAME = "comment3_user_name";
		public static final String COMMENT3_USER_PHOTO_URL = "comment3_user_photo_url";
		public static final String COMMENT3_TO_SDID = "comment3_to_sdid";
		/**
		 * The constant name drops one underscore, but its value, comment3_to_user_name, follows
		 * the same pattern as slots 1 and 2.
		 */
		public static final String COMMENT3_TO_USERNAME = "comment3_to_user_name";
		public static final String COMMENT3_TYPE = "comment3_type";
		
		public static final String RECOMMAND_USER_NAME = "recommand_user_name";
	}
	
	/**
	 * Cursor indexes follow this order, which differs from the CREATE order: here bill_id comes
	 * before price, while in the table price comes first. The deprecated title, name, tags and
	 * real_shot_pics columns are still listed, and a projection naming a column the table lacks
	 * makes SQLite reject the query, so those columns must stay in getCreateSQL while they appear
	 * here.
	 */
	public static final String[] ALL_COLUMNS = {
		COLUMNS._ID,
		COLUMNS.OPT_USER,
		COLUMNS.PRODUCT_ID,
		COLUMNS.BILL_ID,
		COLUMNS.ITEM_ID,
		COLUMNS.BUY_LINK,
		COLUMNS.PRICE,
		COLUMNS.NICK,
		COLUMNS.HEAD_IMAGE,
		COLUMNS.NAME,
		COLUMNS.TITLE,
		COLUMNS.DESCRIPTION,
		COLUMNS.ORIGNAL_PIC,
		COLUMNS.TAGS,
		COLUMNS.SIMPLE_TAGS,
		COLUMNS.SHOW_CONTENT,
		COLUMNS.REAL_SHORT_PICS,
		COLUMNS.LIKE,
		COLUMNS.LIKE_COUNT,
		COLUMNS.LIKE_DATA_STRING,
		COLUMNS.FORWARD,
		COLUMNS.FORWARD_COUNT,
		COLUMNS.FORWARD_DATA_STRING,
		COLUMNS.COMMENT_COUNT,
		COLUMNS.RECENT_COMMENT_TIME,
		COLUMNS.CREATE_TIME,
		COLUMNS.POST_TIME,
		COLUMNS.UPDATE_TIME,
		COLUMNS.EXPERIENCE,
		COLUMNS.ADD_WISH,
		COLUMNS.WISH_COUNT,
		COLUMNS.WISH_DATA_STRING,
		COLUMNS.DEGREE,
		COLUMNS.EXTRA_ID,
		COLUMNS.USER_ID,
		COLUMNS.TAG_KEY,
		COLUMNS.KEY,
		COLUMNS.MIME_TYPE,
		COLUMNS.PUBLISH_STATE,
		COLUMNS.STATE,
		COLUMNS.RELATION,
		COLUMNS.WHOSE_FRIEND_NICK,
		COLUMNS.WHOSE_FRIEND_PHONE,
		
			COLUMNS.SYSTEM_COMMENT_ID,
			COLUMNS.SYSTEM_COMMENT_SDID,
			COLUMNS.SYSTEM_COMMENT_CONTENT,
			COLUMNS.SYSTEM_COMMENT_DATE,
			COLUMNS.SYSTEM_COMMENT_USER_NAME,
			COLUMNS.SYSTEM_COMMENT_USER_PHOTO_URL,
			
			COLUMNS.COMMENT1_ID,
			COLUMNS.COMMENT1_SDID,
			COLUMNS.COMMENT1_CONTENT,
			COLUMNS.COMMENT1_DATE,
			COLUMNS.COMMENT1_USER_NAME,
			COLUMNS.COMMENT1_USER_PHOTO_URL,
			COLUMNS.COMMENT1_TO_SDID,
			COLUMNS.COMMENT1_TO_USER_NAME,
			COLUMNS.COMMENT1_TYPE,
			
			COLUMNS.COMMENT2_ID,
			COLUMNS.COMMENT2_SDID,
			COLUMNS.COMMENT2_CONTENT,
			COLUMNS.COMMENT2_DATE,
			COLUMNS.COMMENT2_USER_NAME,
			COLUMNS.COMMENT2_USER_PHOTO_URL,
			COLUMNS.COMMENT2_TO_SDID,
			COLUMNS.COMMENT2_TO_USER_NAME,
			COLUMNS.COMMENT2_TYPE,
			
			COLUMNS.COMMENT3_ID,
			COLUMNS.COMMENT3_SDID,
			COLUMNS.COMMENT3_CONTENT,
			COLUMNS.COMMENT3_DATE,
			COLUMNS.COMMENT3_USER_NAME,
			COLUMNS.COMMENT3_USER_PHOTO_URL,
			COLUMNS.COMMENT3_TO_SDID,
			COLUMNS.COMMENT3_TO_USERNAME,
			COLUMNS.COMMENT3_TYPE,
		COLUMNS.EXPAND_DATA_TYPE,
		COLUMNS.EXPAND_DATA1,
		COLUMNS.EXPAND_DATA2,
		COLUMNS.EXPAND_DATA3,
		COLUMNS.EXPAND_DATA4,
		COLUMNS.EXPAND_DATA5,
		COLUMNS.EXPAND_DATA6,
		COLUMNS.EXPAND_DATA7,
		COLUMNS.RECOMMAND_USER_NAME,
		
		COLUMNS.EXP_TAG
	};
	
	/**
	 * Writes _id literally, which equals COLUMNS._ID. Counters differ in type: like_count and
	 * forward_count are text, so '10' sorts before '9', while comment_count and wish_count are int
	 * default 0. bill_source defaults to 1, and publish_state, state and relation default to 0.
	 * Each COMMENTn_TYPE definition ends without a comma, so the standalone ' ,' strings after
	 * them are the separators; dropping one fuses two definitions and the CREATE fails.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME +
				"( _id Integer PRIMARY KEY, " +
				COLUMNS.OPT_USER + " text default '', " +
				COLUMNS.PRODUCT_ID + " text , " +
				COLUMNS.BUY_LINK + " text , " +
				COLUMNS.PRICE + " text, " +
				COLUMNS.BILL_ID + " text, " +
				COLUMNS.ITEM_ID + " text, " +
				COLUMNS.BILL_SOURCE + " int default 1 , " +
				COLUMNS.NICK + " text , " +
				COLUMNS.HEAD_IMAGE + " text , " +
				COLUMNS.NAME + " text , " +
				COLUMNS.TITLE + " text , " +
				COLUMNS.DESCRIPTION + " text , " +
				COLUMNS.ORIGNAL_PIC + " text , " +
				COLUMNS.REAL_SHORT_PICS + " text , " +
				COLUMNS.TAGS + " text , " +
				COLUMNS.SIMPLE_TAGS + " text ," +
				COLUMNS.SHOW_CONTENT + " text , " +
				COLUMNS.LIKE + " int default 0 , " +
				COLUMNS.LIKE_COUNT + " text , " +
				COLUMNS.LIKE_DATA_STRING + " text , " +
				COLUMNS.FORWARD + " int default 0 , " +
				COLUMNS.FORWARD_COUNT + " text , " +
				COLUMNS.FORWARD_DATA_STRING + " text , " +
				COLUMNS.COMMENT_COUNT + " int default 0 , " +
				COLUMNS.RECENT_COMMENT_TIME + " long , " +
				COLUMNS.DEGREE + " int default 0 , " +
				COLUMNS.ADD_WISH + " int default 0 , " +
				COLUMNS.WISH_COUNT + " int default 0 , " +
				COLUMNS.WISH_DATA_STRING + " text , " +
				COLUMNS.EXPERIENCE + " int default 0 , " +
				COLUMNS.CREATE_TIME + " long , " +
				COLUMNS.POST_TIME + " long , " +
				COLUMNS.UPDATE_TIME + " long ," +
				COLUMNS.EXTRA_ID + " text , " +
				COLUMNS.USER_ID + " text , " +
				COLUMNS.TAG_KEY + " text default '', " +
				COLUMNS.KEY + " text , " +
				COLUMNS.MIME_TYPE + " int default 0 , " +
				COLUMNS.PUBLISH_STATE + " int default 0 , " +
				COLUMNS.STATE + " int default 0 ," +
				COLUMNS.RELATION + " int default 0 , " +
				COLUMNS.WHOSE_FRIEND_NICK + " text , " +
				COLUMNS.WHOSE_FRIEND_PHONE + " text , " +
				
				COLUMNS.SYSTEM_COMMENT_ID + " text ," +
				COLUMNS.SYSTEM_COMMENT_SDID + " text ," +
				COLUMNS.SYSTEM_COMMENT_CONTENT + " text ," +
				COLUMNS.SYSTEM_COMMENT_DATE + " long ," +
				COLUMNS.SYSTEM_COMMENT_USER_NAME + " text ," +
				COLUMNS.SYSTEM_COMMENT_USER_PHOTO_URL + " text ," +
				
				COLUMNS.COMMENT1_ID + " text ," +
				COLUMNS.COMMENT1_SDID + " text ," +
				COLUMNS.COMMENT1_CONTENT + " text ," +
				COLUMNS.COMMENT1_DATE + " long ," +
				COLUMNS.COMMENT1_USER_NAME + " text ," +
				COLUMNS.COMMENT1_USER_PHOTO_URL + " text ," +
				COLUMNS.COMMENT1_TO_SDID + " text ," +
				COLUMNS.COMMENT1_TO_USER_NAME + " text ," +
				COLUMNS.COMMENT1_TYPE + " int default 0 " +
				
				" ," +
				
				COLUMNS.COMMENT2_ID + " text ," +
				COLUMNS.COMMENT2_SDID + " text ," +
				COLUMNS.COMMENT2_CONTENT + " text ," +
				COLUMNS.COMMENT2_DATE + " long ," +
				COLUMNS.COMMENT2_USER_NAME + " text ," +
				COLUMNS.COMMENT2_USER_PHOTO_URL + " text ," +
				COLUMNS.COMMENT2_TO_SDID  + " text ," +
				COLUMNS.COMMENT2_TO_USER_NAME  + " text ," +
				COLUMNS.COMMENT2_TYPE  + " int default 0 " +
				
				" ," + 
				
				COLUMNS.COMMENT3_ID + " text ," +
				COLUMNS.COMMENT3_SDID + " text ," +
				COLUMNS.COMMENT3_CONTENT + " text ," +
				COLUMNS.COMMENT3_DATE + " long ," +
				COLUMNS.COMMENT3_USER_NAME  + " text ," +
				COLUMNS.COMMENT3_USER_PHOTO_URL + " text ," +
				COLUMNS.COMMENT3_TO_SDID + " text ," +
				COLUMNS.COMMENT3_TO_USERNAME + " text ," +
				COLUMNS.COMMENT3_TYPE + " int default 0" +
				
				" , " +
				
				COLUMNS.EXPAND_DATA_TYPE + " int default 0 " + ", " +
				COLUMNS.EXPAND_DATA1 + " text " + "," +
				COLUMNS.EXPAND_DATA2 + " text " + "," +
				COLUMNS.EXPAND_DATA3 + " text " + "," +
				COLUMNS.EXPAND_DATA4 + " text " + "," +
				COLUMNS.EXPAND_DATA5 + " text " + "," +
				COLUMNS.EXPAND_DATA6 + " text " + "," +
				COLUMNS.EXPAND_DATA7 + " text " + "," +
				
				 COLUMNS.RECOMMAND_USER_NAME + " text " + "," +
				
				 COLUMNS.EXP_TAG + " text" +
				
				" );";
		// The prefix is added only after the full body is built. Without IF NOT EXISTS, executing
		// this against a database that already has a timeline table raises an SQLite error.
		sql = "CREATE TABLE " + sql;
		return sql;
	}
	
}
