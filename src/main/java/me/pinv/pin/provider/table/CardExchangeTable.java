/*
 * Defines the SQLite table for card-exchange records entirely as constants: the table name, a
 * content URI made of the provider authority, a slash and the table name, the int codes for the
 * type, read, action and operation columns, the column names, and a projection of every column.
 * getCreateSQL builds the schema from the same Columns names, so renaming a column constant
 * changes both the table and the projection.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class CardExchangeTable {

	public static final String TABLE_NAME = "tb_card_exchanges";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);
	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_RECOMMEND = 1;
	
	public static final int UNREAD = 0;
	public static final int READ = 1;
	
	/**
	 * ACTION records which side a row belongs to. The RECV and FIRE operation codes reuse the
	 * values 1 and 2, so an operation value only has meaning together with the row's action.
	 */
	public static final int ACTION_IDLE = 0;
	public static final int ACTION_RECV = 1;
	public static final int ACTION_FIRE = 2;
	
	public static final int OPERATION_IDEL = 0;
	public static final int OPERATION_RECV_AGREE = 1;
	public static final int OPERATION_RECV_REFUSEL = 2;
	public static final int OPERATION_FIRE_WAIT = 1;
	public static final int OPERATION_FIRE_AGREE = 2;
	public static final int OPERATION_FIRE_REFUSE = 3;
	
	/**
	 * Cursor columns follow this array's order, not the CREATE order. For example, userid is index
	 * 2 here but comes ninth in the table, so code that reads by position depends on this array.
	 */
	public static final String[] ALL_COLUMNS = {
		Columns._ID,
		Columns.OPT_USER,
		Columns.USERID,
		Columns.USER_HEADIMAGE,
		Columns.USER_NICK,
		Columns.USER_PHONE,
		Columns.VERIFY_CONTENT,
		Columns.CREATE_TIME,
		Columns.UPDATE_TIME,
		Columns.READ,
		Columns.TYPE,
		Columns.ACTION,
		Columns.OPERATION,
		Columns.DATA1,
		Columns.SERVER_ID
	};

	public static final class Columns implements BaseColumns {

		public static final String OPT_USER = "opt_user";;
		
		public static final String USERID = "userid";
		
		public static final String USER_HEADIMAGE = "user_headimage";
		
		public static final String USER_NICK = "user_nick";
		
		public static final String USER_PHONE = "user_phone";
		
		public static final String VERIFY_CONTENT = "verify_content";
		
		public static final String CREATE_TIME = "create_time";
		
		public static final String UPDATE_TIME = "update_time";
		
		public static final String READ = "read";
		
		public static final String TYPE = "type";
		
		public static final String ACTION = "action";
		
		public static final String OPERATION = "operation";
		
		public static final String SERVER_ID = "server_id";
		
		public static final String DATA1 = "data1";
	}
	
	/**
	 * Builds the column list first and then prefixes CREATE TABLE. The statement has no IF NOT
	 * EXISTS, so running it where the table already exists fails. read, type, action and operation
	 * all default to 0, so a bare insert is UNREAD, TYPE_NORMAL, ACTION_IDLE and OPERATION_IDEL.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.OPT_USER + " text , " 
				+ Columns.CREATE_TIME + " long , " 
				+ Columns.UPDATE_TIME + " long , "
				+ Columns.READ + " int default 0 , "
				+ Columns.TYPE + " int default 0 , "
				+ Columns.ACTION + " int default 0 , "
				+ Columns.OPERATION + " int default 0 , "
				+ Columns.USERID + " text , "
				+ Columns.USER_HEADIMAGE + " text , "
				+ Columns.USER_NICK + " text , "
				+ Columns.USER_PHONE + " text , "
				+ Columns.VERIFY_CONTENT + " text , "
				+ Columns.DATA1 + " text , "
				+ Columns.SERVER_ID + " text"
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}	
}
