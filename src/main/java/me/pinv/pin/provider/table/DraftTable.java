/*
 * Defines the SQLite drafts table as constants: its name, a content URI, vendor and upload-state
 * codes, the column names and a full projection, with getCreateSQL building the schema from the
 * same names.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class DraftTable {

	public static final String TABLE_NAME = "tb_drafts";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);

	public static final int VENDOR_TYPE_NULL = 0;
	public static final int VENDOR_TYPE_TAO = 1;
	
	/**
	 * These codes go in the state column. That column defaults to 0, so a newly inserted draft is
	 * STATE_IDLE until its state is written.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_DOING = 3;
	
	/**
	 * Cursor column indexes follow this order. It differs from the CREATE order below, where
	 * userid, for example, is third rather than fourth.
	 */
	public static final String[] ALL_COLUMNS = {
		Columns._ID,
		Columns.OPT_USER,
		Columns.USERID,
		Columns.TITLE,
		Columns.MIXED_CONTENT,
		Columns.TAGS,
		Columns.VENDOR_TYPE,
		Columns.VENDOR_INFO,
		Columns.COVER_NAME,
		Columns.COVER_IMAGE,
		Columns.DELETE,
		Columns.CREATE_TIME,
		Columns.UPDATE_TIME,
		Columns.STATE,
		Columns.DATA1
	};

	public static final class Columns implements BaseColumns {

		/** 所有者 */
		public static final String OPT_USER = "opt_user";;
		
		/** 所有者 */
		public static final String USERID = "userid";
		
		/** 标题 */
		public static final String TITLE = "title";
		
		/**
		 * {
		 * 		description=
		 * 		appIds=
		 * 		picInfos=
		 * }
		 */
		public static final String MIXED_CONTENT = "mixed_content";
		
		/** 标签 */
		public static final String TAGS = "tags";
		
		/** 来源购物网站 */
		public static final String VENDOR_TYPE = "vendor_type";
		
		/** 购物信息json */
		public static final String VENDOR_INFO = "vendor_info";
		
		/** 封面名称 */
		public static final String COVER_NAME = "cover_name";
		
		/** 封面图片 */
		public static final String COVER_IMAGE = "cover_image";
		
		/** is_delete */
		public static final String DELETE = "is_delete";
		
		public static final String CREATE_TIME = "create_time";
		
		public static final String UPDATE_TIME = "update_time";
		
		/** 上传状态 */
		public static final String STATE = "state";

		/** 备用 */
		public static final String DATA1 = "data1";
	}
	
	/**
	 * Prefixes CREATE TABLE to the body built here. vendor_type, is_delete and state default to 0,
	 * so a row inserted without them is VENDOR_TYPE_NULL, not deleted, and idle. _id is declared
	 * Integer PRIMARY KEY, which SQLite treats as the rowid, so it is assigned automatically when
	 * an insert leaves it out.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.OPT_USER + " text , " 
				+ Columns.USERID + " text , "
				+ Columns.TITLE + " text , "
				+ Columns.MIXED_CONTENT + " text , "
				+ Columns.TAGS + " text , "
				+ Columns.VENDOR_TYPE + " int default 0 , "
				+ Columns.VENDOR_INFO + " text , "
				+ Columns.COVER_NAME + " text , "
				+ Columns.COVER_IMAGE + " text , "
				+ Columns.DELETE + " int default 0 , "
				+ Columns.CREATE_TIME + " long , "
				+ Columns.UPDATE_TIME + " long , "
				+ Columns.STATE + " int default 0 , "
				+ Columns.DATA1 + " text "
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}	
}
