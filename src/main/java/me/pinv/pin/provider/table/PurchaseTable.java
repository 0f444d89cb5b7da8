/*
 * Defines the SQLite purchase table as constants: the table name, a content URI, two mime codes,
 * the column names, and a projection. getCreateSQL builds the schema from the same names, in the
 * same order as the projection.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class PurchaseTable {

	public static final String TABLE_NAME = "tb_purchase";
	
	public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider" + "/" + TABLE_NAME);

	public static final int MIME_LOCAL = 0;
	public static final int MIME_REMOTE = 1;
	
	/**
	 * _ID comes first, then the constants in alphabetical order of their names. getCreateSQL uses
	 * exactly this order, so a cursor index from this projection equals the column's declared
	 * position; for example, pic is index 9.
	 */
	public static final String[] ALL_COLUMNS = {
		Columns._ID,
		Columns.BILL_TIME,
		Columns.BUYER_NICK,
		Columns.CREATE_TIME,
		Columns.DESCRIPTION,
		Columns.EXTRA_ID,
		Columns.ITEM_ID,
		Columns.ORDER_ID,
		Columns.PAY_PRICE,
		Columns.PIC,
		Columns.PRICE,
		Columns.PURCHASE_ID,
		Columns.QUANTITY,
		Columns.SEAZON,
		Columns.SELLER_ID,
		Columns.SELLER_NICK,
		Columns.SHOP_NAME,
		Columns.SOURCE,
		Columns.STATE,
		Columns.TITLE,
		Columns.UPDATE_TIME,
		Columns.USER_ID
	};

	/**
	 * The column strings mix snake_case with camelCase (buyerNick, extraId, createTime, billTime).
	 * Raw SQL must use these strings, not the Java constant names.
	 */
	public static final class Columns implements BaseColumns {

		/** 所有者 */
		public static final String USER_ID = "user_id";
		
		/** amount描述 */
		public static final String QUANTITY = "quantity";
		
		/** buyer昵称 */
		public static final String BUYER_NICK = "buyerNick";
		
		/** tid */
		public static final String PURCHASE_ID = "purchase_id";
		
		/** 商品指定id */
		public static final String EXTRA_ID = "extraId";
		
		/** title */
		public static final String TITLE = "title";
		
		/** 时间 */
		public static final String CREATE_TIME = "createTime";
		
		public static final String SELLER_NICK = "seller_nick";
		
		/** pay_amount */
		public static final String PAY_PRICE = "pay_price";
		
		/** 原始价格 */
		public static final String PRICE = "price";
		
		/** pid */
		public static final String ITEM_ID = "item_id";
		
		/** 描述 */
		public static final String DESCRIPTION = "description";
		
		/** 季节+分类  */
		public static final String SEAZON = "seazon";
		
		public static final String STATE = "state";
		
		public static final String BILL_TIME = "billTime";
		
		public static final String SOURCE = "source";
		
		public static final String SHOP_NAME = "shop_name";
		
		public static final String UPDATE_TIME = "update_time";
		
		public static final String ORDER_ID = "order_id";
		
		/**
		 * SQLite compares column names case-insensitively, so PIC and pic refer to the same
		 * column.
		 */
		public static final String PIC = "PIC";
		
		public static final String SELLER_ID = "seller_id";
	}
	
	/**
	 * Prices and quantity are declared text, so sorting by pay_price is by string: '100' sorts
	 * before '9'. source and state are int with no default, so they stay NULL when an insert omits
	 * them, unlike most int columns in the other tables, which default to 0.
	 */
	public static String getCreateSQL(){
		String sql = TABLE_NAME + "( "
				+ Columns._ID + " Integer PRIMARY KEY, " 
				+ Columns.BILL_TIME + " text , " 
				+ Columns.BUYER_NICK + " text , " 
				+ Columns.CREATE_TIME + " long , " 
				+ Columns.DESCRIPTION + " text , " 
				+ Columns.EXTRA_ID + " text , " 
				+ Columns.ITEM_ID + " text , " 
				+ Columns.ORDER_ID + " text , " 
				+ Columns.PAY_PRICE + " text , " 
				+ Columns.PIC + " text , " 
				+ Columns.PRICE + " text , "
				+ Columns.PURCHASE_ID + " text , " 
				+ Columns.QUANTITY + " text , "
				+ Columns.SEAZON + " text , "
				+ Columns.SELLER_ID + " text , "
				+ Columns.SELLER_NICK + " text , "
				+ Columns.SHOP_NAME + " text , "
				+ Columns.SOURCE + " int , "
				+ Columns.STATE + " int , "
				+ Columns.TITLE + " text , "
				+ Columns.UPDATE_TIME + " long , "
				+ Columns.USER_ID + " text "
				+ " );";
		sql = "CREATE TABLE " + sql;
		return sql;
	}	
}
