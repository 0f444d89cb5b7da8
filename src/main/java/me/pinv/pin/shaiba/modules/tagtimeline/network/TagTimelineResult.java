/*
 * Serializable data for one tag timeline: the tag itself with its related tags, tag masters and
 * products, held as public fields with no logic beyond Tags.toString.
 */
package me.pinv.pin.shaiba.modules.tagtimeline.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.entity.TagMaster;

public class TagTimelineResult implements Serializable {

    public int tagType;

    public List<TagMaster> idolList;

    public ArrayList<Product> products;

    public Tags tag;

    public static class Tags implements Serializable {

        /**
         * Values for subscribe: 1 means subscribed, 0 means not.
         */
        public static final int SUBCRIBE = 1;//订阅
        public static final int UNSUBCRIBE = 0;//未订阅

        /**
         * The related-tag grid shows these in list order and reports clicks as indices into this
         * list.
         */
        public List<RelevantTag> relevantTags;

        public String QRThumbnail;

        public String QRurl;

        public int count;

        public long createTime;

        public String description;

        public String name;

        public String picUrl;

        public String interestUrl;

        public String thumbnailsUrl;

        public int subscribe;

        /**
         * The list header shows this number in its subscriber count label.
         */
        public int subscribeCount;

        public boolean showPhoto;


        /**
         * Lists every field except thumbnailsUrl; the list header writes it to the debug log.
         */
        @Override
        public String toString() {
            return "Tags{" +
                    "relevantTags=" + relevantTags +
                    ", QRThumbnail='" + QRThumbnail + '\'' +
                    ", QRurl='" + QRurl + '\'' +
                    ", count=" + count +
                    ", createTime=" + createTime +
                    ", description='" + description + '\'' +
                    ", name='" + name + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", interestUrl='" + interestUrl + '\'' +
                    ", subscribe=" + subscribe +
                    ", subscribeCount=" + subscribeCount +
                    ", showPhoto=" + showPhoto +
                    '}';
        }
    }

    public static class RelevantTag implements Serializable {
        /**
         * A non-empty interestUrl is loaded as the grid cell's image over a white background.
         */
        public String interestUrl;
        public String description;
        public String name;
        public long createTime;
        public int count;
        /**
         * Used only when interestUrl is empty; it must be a string Color.parseColor accepts, such
         * as #RRGGBB, and when it is empty too the cell is white.
         */
        public String color;
    }
}
