/*
 * Holds one tag's content, built from a database cursor row, with its brief product list stored as
 * JSON and parsed with Gson.
 */
package me.pinv.pin.shaiba.modules.square.network;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TagContent implements Serializable {
  /**
   * Columns are read by name: update_time, then expand_data1 for the tag name, expand_data2 for
   * the product JSON and expand_data4 for the color. The cursor must already be positioned on a
   * row.
   */
  public TagContent(Cursor cursor) {
    updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
    tagName = cursor.getString(cursor.getColumnIndex("expand_data1"));
    String articleBriefJsonString = cursor.getString(cursor.getColumnIndex("expand_data2"));
    color = cursor.getString(cursor.getColumnIndex("expand_data4"));
    Gson gson = new GsonBuilder().create();
    // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
    // ArticleBrief rather than a list of untyped maps.
    Type type = new TypeToken<ArrayList<ArticleBrief>>() {
    }.getType();
    productList = gson.fromJson(articleBriefJsonString, type);
  }

  public long updateTime;

  public String tagName;

  public ArrayList<ArticleBrief> productList;

  public String color;

  /**
   * Serializes productList back to JSON, the reverse of the expand_data2 parsing in the
   * constructor.
   */
  public String getArticleBriefJsonString() {
    Gson gson = new GsonBuilder().create();
    return gson.toJson(productList);
  }

  @Override
  public String toString() {
    return "TagContent{" +
        "updateTime=" + updateTime +
        ", tagName='" + tagName + '\'' +
        ", productList=" + productList +
        '}';
  }

  public static class ArticleBrief {
    public String productId;

    public String thumbnail;

    public String description;

    @Override
    public String toString() {
      return "ArticleBrief{" +
          "productId='" + productId + '\'' +
          ", thumbnail='" + thumbnail + '\'' +
          ", description='" + description + '\'' +
          '}';
    }
  }
}
