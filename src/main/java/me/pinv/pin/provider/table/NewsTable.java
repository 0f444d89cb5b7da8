/*
 * Defines the SQLite news table, which holds both system messages and feed events. It provides
 * read, mime and event-action int codes, event-target string codes, column names, a projection,
 * and getCreateSQL, which builds the schema from those names. Besides title, subtitle, description
 * and head image, a row has three column groups: from_* and to_*, each with a user's id, head
 * image, nick and phone, and resource_*, with a resource's id, images, title, description, time,
 * nick, head image and user id.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class NewsTable {

	public static final String TABLE_NAME = "tb_news";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);
	
	/**
	 * The read column defaults to 0, so a new row counts as UNREAD until it is set to READ.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;
	
	/**
	 * mime_type defaults to 0, so a row inserted without it is treated as MIME_TYPE_SYS rather
	 * than MIME_TYPE_FEED.
	 */
	public static final int MIME_TYPE_SYS = 0;
	public static final int MIME_TYPE_FEED = 1;
	
	/** 发布资源 */
	public static final int EVENT_ACTION_POST = 0;
	/** 赞资源 */
	public static final int EVENT_ACTION_LIKE = 1;
	/** 论资源 */
	public static final int EVENT_ACTION_COMMENT = 2;
	/** 求借 */
	public static final int EVENT_ACTION_IMPLORE = 3;
	/** 被采用 */
	public static final int EVENT_ACTION_CHOSEN = 4;
	
	/**
	 * These target codes are Strings, unlike the int codes above, so they must be compared with
	 * equals rather than ==.
	 */
	public static final String EVENT_TARGET_FRIEND = "friend";
	public static final String EVENT_TARGET_SELF = "self";
	public static final String EVENT_TARGET_SELF_POST = "self-post";
	public static final String EVENT_TARGET_SELF_COMMENT = "self-comment";
	public static final String EVENT_TARGET_FOCUS_POST = "focus-post";
	
	/**
	 * This projection matches the CREATE order column for column, so a cursor index equals the
	 * table position. For example, mime_type is index 9 and event_action is index 10.
	 */
	public static final String[] ALL_COLUMNS = {
		Columns._ID,
		Columns.OPT_USER,
		Columns.TITLE,
		Columns.SUBTITLE,
		Columns.DESCRIPTION,
		Columns.CREATE_TIME,
		Columns.UPDATE_TIME,
		Columns.HEAD_IMAGE,
		Columns.READ,
		Columns.MIME_TYPE,
		Columns.EVENT_ACTION,
		
		Columns.FROM_USERID,
		Columns.FROM_USER_HEADIMAGE,
		Columns.FROM_USER_NICK,
		Columns.FROM_USER_PHONE,
		
		Columns.TO_USERID,
		Columns.TO_USER_HEADIMAGE,
		Columns.TO_USER_NICK,
		Columns.TO_USER_PHONE,
		
		Columns.DATA1,
		Columns.SERVER_ID,
		
		Columns.RESOURCE_ID,
		Columns.RESOURCE_IMAGES,
		Columns.RESOURCE_TITLE,
		Columns.RESOURCE_DESCRIPTION,
		Columns.RESOURCE_TIME,
		Columns.RESOURCE_NICK,
		Columns.RESOURCE_HEAD_IMAGE,
		Columns.RESOURCE_USER_ID
	};

	public static final class Columns implements BaseColumns {

		/** 所有者 */
		public static final String OPT_USER = "opt_user";
		
		/** 系统消息标题：系统消息 */
		public static final String TITLE = "title";
		
		public static final String SUBTITLE = "subtitle";
		
		public static final String DESCRIPTION = "description";
		
		public static final String CREATE_TIME = "create_time";
		
		public static final String UPDATE_TIME = "update_time";
		
		/** 系统消息头图 */
		public static final String HEAD_IMAGE = "head_image";
		
		public static final String READ = "read";
		
		public static final String MIME_TYPE = "mime_type";
		
		public static final String EVENT_ACTION = "event_action";
		
		public static final String FROM_USERID = "from_userid";
		
		public static final String FROM_USER_HEADIMAGE = "from_user_headimage";
		
		public static final String FROM_USER_NICK = "from_user_nick";
		
		public static final String FROM_USER_PHONE = "from_user_phone";
		
		public static final String TO_USERID = "to_userid";
		
		public static final String TO_USER_HEADIMAGE = "to_user_headimage";
		
		public static final String TO_USER_NICK = "to_user_nick";
		
		public static final String TO_USER_PHONE = "to_user_phone";
		
		public static final String DATA1 = "data1";
		
		public static final String SERVER_ID = "server_id";
		
		public static final String RESOURCE_ID = "resource_id";
		
		public static final String RESOURCE_IMAGES = "resource_images";
		
		public static final String RESOURCE_TITLE = "resource_title";
		
		public static final String RESOURCE_DESCRIPTION = "resource_description";
		
		public static final String RESOURCE_TIME = "resource_time";
		
		public static final String RESOURCE_NICK = "resource_nick";
		
		public static final String RESOURCE_HEAD_IMAGE = "resource_head_image";
		
		public static final String RESOURCE_USER_ID = "resource_user_id";
	}
	
	/**
	 * Prefixes CREATE TABLE to the body. event_action defaults to 0, which is EVENT_ACTION_POST,
	 * so an insert that omits it reads back as a post event. resource_time is declared text, while
	 * create_time and update_time are long, so ordering by resource_time compares strings: '10'
	 * sorts before '9'.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.OPT_USER + " text , " 
				+ Columns.TITLE + " text , " 
				+ Columns.SUBTITLE + " text , "
				+ Columns.DESCRIPTION + " text , "
				+ Columns.CREATE_TIME + " long , "
				+ Columns.UPDATE_TIME + " long , "
				+ Columns.HEAD_IMAGE + " text , "
				+ Columns.READ + " int default 0 , "
				+ Columns.MIME_TYPE + " int default 0 , "
				+ Columns.EVENT_ACTION + " int default 0 , "
				+ Columns.FROM_USERID + " text , "
				+ Columns.FROM_USER_HEADIMAGE + " text , "
				+ Columns.FROM_USER_NICK + " text , "
				+ Columns.FROM_USER_PHONE + " text , "
				+ Columns.TO_USERID + " text , "
				+ Columns.TO_USER_HEADIMAGE + " text , "
				+ Columns.TO_USER_NICK + " text , "
				+ Columns.TO_USER_PHONE + " text , "
				+ Columns.DATA1 + " text , "
				+ Columns.SERVER_ID + " text , "
				
				+ Columns.RESOURCE_ID + " text , "
				+ Columns.RESOURCE_IMAGES + " text , "
				+ Columns.RESOURCE_TITLE + " text , "
				+ Columns.RESOURCE_DESCRIPTION + " text , "
				+ Columns.RESOURCE_TIME + " text , "
				+ Columns.RESOURCE_NICK + " text , "
				+ Columns.RESOURCE_HEAD_IMAGE + " text , "
				+ Columns.RESOURCE_USER_ID + " text "
				
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}	
}
