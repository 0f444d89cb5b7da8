/*
 * Defines the SQLite table of watermark elements as constants: the table name, a content URI, text
 * and picture mime codes, the column names, and getCreateSQL, which builds the schema. Each row
 * points to its watermark through watermarker_id and carries a name, an x/y position, an editable
 * flag, a mime code, ten generic data slots, timestamps and a status.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class WatermarkerElementTable {

	public static final String TABLE_NAME = "tb_watermarker_elements";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);
	
	/**
	 * The mime column defaults to 1, so an element inserted without mime is MIME_TEXT.
	 */
	public static final int MIME_TEXT = 1;
	public static final int MIME_PIC = 2;

	public static final class Columns implements BaseColumns {

		/** 所属水印id */
		public static final String WATERMARKER_ID = "watermarker_id";
		
		/** 名称 */
		public static final String NAME = "name";
		
		/**
		 * x and y are declared varchar(256), which gives them text affinity in SQLite, so a
		 * numeric position is stored as text and read back as a string.
		 */
		public static final String X = "x";
		
		public static final String Y = "y";
		
		/** 是否可编辑 */
		public static final String EDITABLE = "editable";
		
		/** 类型 1:text 2:pic*/
		public static final String MIME = "mime";
		
		public static final String DATA1 = "data1";
		
		public static final String DATA2 = "data2";
		
		public static final String DATA3 = "data3";
		
		public static final String DATA4 = "data4";
		
		public static final String DATA5 = "data5";
		
		public static final String DATA6 = "data6";
		
		public static final String DATA7 = "data7";
		
		public static final String DATA8 = "data8";
		
		public static final String DATA9 = "data9";
		
		public static final String DATA10 = "data10";
		
		public static final String CREATE_TIME = "create_time";
		
		public static final String UPDATE_TIME = "update_time";
		
		public static final String STATUS = "status";
	}
	
	/**
	 * SQLite does not enforce the 256 in varchar(256), so longer strings are stored whole.
	 * editable and status default to 0, and watermarker_id is declared Integer, so it keeps
	 * integer values as numbers. As in the other tables, there is no IF NOT EXISTS.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.WATERMARKER_ID + " Integer , " 
				+ Columns.NAME + " varchar(256) , " 
				+ Columns.X + " varchar(256) , " 
				+ Columns.Y + " varchar(256) , " 
				+ Columns.EDITABLE + " int default 0 , " 
				+ Columns.MIME + " int default 1, "
				+ Columns.DATA1 + " varchar(256) , " 
				+ Columns.DATA2 + " varchar(256) , " 
				+ Columns.DATA3 + " varchar(256) , " 
				+ Columns.DATA4 + " varchar(256) , " 
				+ Columns.DATA5 + " varchar(256) , " 
				+ Columns.DATA6 + " varchar(256) , " 
				+ Columns.DATA7 + " varchar(256) , " 
				+ Columns.DATA8 + " varchar(256) , " 
				+ Columns.DATA9 + " varchar(256) , "
				+ Columns.DATA10 + " varchar(256) , "
				+ Columns.CREATE_TIME + " long , "
				+ Columns.UPDATE_TIME + " long ,"
				+ Columns.STATUS + " int default 0"
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}
}
