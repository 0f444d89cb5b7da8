/*
 * Describes the database table for watermark records: its name, the content URI that addresses it
 * through the app's provider, the integer codes stored in the mime column, and the column names.
 * getCreateSQL builds a CREATE TABLE statement from those same column constants, so the schema and
 * any queries that use Columns stay in step.
 */
package me.pinv.pin.provider.table;

import android.net.Uri;
import android.provider.BaseColumns;

public class WatermarkerTable {

   public static final String TABLE_NAME = "tb_watermarker";
   /**
    * The URI is the provider authority followed by TABLE_NAME, so renaming the table also changes
    * the URI that clients resolve.
    */
   public static final Uri CONTENT_URI = Uri.parse("content://me.pinv.pin.provider/" + TABLE_NAME);

   /**
    * 本地依赖
    */
   public static final int MIME_LOCAL = 0;
   /**
    * 远程启动
    */
   public static final int MIME_REMOTE = 1;


   public static String getCreateSQL() {
      // Columns are created in this order. mime and status default to 0, so a row inserted without
      // a mime value reads back as MIME_LOCAL.
      String sql = TABLE_NAME + "( " +
            Columns._ID + " Integer PRIMARY KEY, " +
            Columns.PACKAGE_ID + " varchar(256) , " +
            Columns.S_ID + " varchar(256) , " +
            Columns.TITLE + " Integer , " +
            Columns.DESCRIPTION + " varchar(256) , " +
            Columns.ICON + " varchar(256) , " +
            Columns.MIME + " int default 0" + ", " +
            Columns.ELEMENTS + " varchar(256) , " +
            Columns.CREATE_TIME + " long , " +
            Columns.UPDATE_TIME + " long ," +
            Columns.STATUS + " int default 0" +
            " );";

      // The prefix is added here because the string above starts at the table name.
      return "CREATE TABLE " + sql;
   }

   /**
    * _ID is inherited from BaseColumns and becomes the integer primary key in getCreateSQL.
    */
   public static final class Columns implements BaseColumns {
      public static final String PACKAGE_ID = "package_id";
      /**
       * watermark id
       */
      public static final String S_ID = "s_id";
      /**
       * 显示名
       */
      public static final String TITLE = "title";
      /**
       * 描述
       */
      public static final String DESCRIPTION = "description";
      /**
       * 图标地址
       */
      public static final String ICON = "icon";
      /**
       * 挂载方式
       */
      public static final String MIME = "mime";

      public static final String ELEMENTS = "elements";
      public static final String CREATE_TIME = "create_time";
      public static final String UPDATE_TIME = "update_time";

      /**
       * 水印状态
       */
      public static final String STATUS = "status";

   }

}
