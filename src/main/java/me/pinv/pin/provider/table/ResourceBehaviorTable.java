/*
 * Defines the SQLite table holding like and wishlist actions on resources, per resource_id and
 * opt_user, as constants: the table name, a content URI, two type codes, the column names, and
 * getCreateSQL. Each row keeps an action, a try count and a status for like and for wishlist side
 * by side, so one row covers both behaviors for a resource.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class ResourceBehaviorTable {

	public static final String TABLE_NAME = "tb_resource_behaviors";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);
	
	public static final int TYPE_LIKE = 0;
	public static final int TYPE_WISHLIST = 1;
	
	public static final class Columns implements BaseColumns {

		/** 所有者 */
		public static final String OPT_USER = "opt_user";
		
		/** 资源id */
		public static final String RESOURCE_ID = "resource_id";
		
		/** 描述 */
		public static final String DESCRIPTION = "description";
		
		/** 创建时间 */
		public static final String CREATE_TIME = "create_time";
		
		/** 更新时间 */
		public static final String UPDATE_TIME = "update_time";
		
		/** 赞的动作 */
		public static final String LIKE_ACTION = "like_action";
		
		/** 赞的尝试次数 */
		public static final String LIKE_TRY_COUNT = "like_try_count";
		
		/** 赞的状态 */
		public static final String LIKE_STATUS = "like_status";
		
		/** 添加心愿的动作 */
		public static final String WISHLIST_ACTION = "wishlist_action";
		
		/** 添加心愿的尝试次数 */
		public static final String WISHLIST_TRY_COUNT = "wishlist_try_count";
		
		/** 添加心愿的状态 */
		public static final String WISHLIST_STATUS = "wishlist_status";
	}
	
	/**
	 * All six like and wishlist ints default to 0, so a newly inserted row starts with action 0,
	 * status 0 and zero tries for both behaviors. The _id Integer PRIMARY KEY is the SQLite rowid
	 * and is assigned automatically when left out.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.OPT_USER + " text , "
				+ Columns.RESOURCE_ID + " text , "
				+ Columns.DESCRIPTION + " text , "
				+ Columns.CREATE_TIME + " long , "
				+ Columns.UPDATE_TIME + " long , "
				+ Columns.LIKE_ACTION + " int default 0 , "
				+ Columns.LIKE_TRY_COUNT + " int default 0 , "
				+ Columns.LIKE_STATUS + " int default 0 , "
				+ Columns.WISHLIST_ACTION + " int default 0 , "
				+ Columns.WISHLIST_TRY_COUNT + " int default 0 , "
				+ Columns.WISHLIST_STATUS + " int default 0"
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}
}
