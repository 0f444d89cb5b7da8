/*
 * Converts tags between JSON text, Tag objects and space-separated "#tag" strings, and builds a
 * short recent-tags string. The JSON readers take displayCss, name and color, use 0 when
 * displayCss is missing and an empty string when color is missing, and treat a missing name as the
 * end of the data. buildRecentlyTags pulls "#" tokens from two strings with transfer2List, merges
 * them with mergeTagWithLimitRule, which keeps at most three, and joins them with list2String.
 */
package me.pinv.pin.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.network.main.Tag;
import me.pinv.pin.support.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUtils {

    /**
     * Any parse or type failure is swallowed and the tags read up to that point are returned, so
     * malformed input gives a shorter or empty list rather than an error.
     */
    public static List<Tag> transferTags(String dbTagString) {
        List<Tag> tagList = Lists.newArrayList();

        try {
            JSONArray jsonArray = new JSONArray(dbTagString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.isNull("name")) {
                    // A nameless entry ends the loop, so every entry after it is dropped as well.
                    break;
                }

                int displayCss = 0;
                if (!jsonObject.isNull("displayCss")) {
                    displayCss = jsonObject.getInt("displayCss");
                }

                String tag = jsonObject.getString("name");
                String color = "";
                if (!jsonObject.isNull("color")) {
                    color = jsonObject.getString("color");
                }
                tagList.add(new Tag(displayCss, tag, color));
            }
        } catch (Exception e) {
        }
        return tagList;
    }

    /**
     * Returns null for null input, for an object without a name, or after printing the stack trace
     * when parsing fails.
     */
    public static Tag transferString2Tag(String tagJSONString) {
        Tag tag = null;
        if (tagJSONString != null) {
            try {
                JSONObject json = new JSONObject(tagJSONString);

                if (json.isNull("name")) {
                    return null;
                }

                int displayCss = 0;
                if (!json.isNull("displayCss")) {
                    displayCss = json.getInt("displayCss");
                }
                String tagName = json.getString("name");
                String color = "";
                if (!json.isNull("color")) {
                    color = json.getString("color");
                }
                tag = new Tag(displayCss, tagName, color);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * A null tag gives null, not an empty JSON object.
     */
    public static String transTag2String(Tag tag) {
        String resultStr = null;
        JSONObject json = new JSONObject();
        if (tag != null) {
            try {
                json.put("displayCss", tag.displayCss);
                json.put("name", tag.name);
                json.put("color", tag.color);
                resultStr = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultStr;
    }

    /**
     * List<Tag> -> json string
     */
    public static String transList2String(List<Tag> tagList) {
        // Only displayCss and name are written, so transferTags reads color back as an empty
        // string. A null list throws inside the try and gives an empty string, because result is
        // set only after the loop.
        String result = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for (Tag tag : tagList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("displayCss", tag.displayCss);
                jsonObject.put("name", tag.name);
                jsonArray.put(jsonObject);
            }

            result = jsonArray.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Example: old "#a #b #c" and new "#b #d" give "#b #d #a". When either side is empty the other
     * is returned unchanged, without the three-tag cap.
     */
    public static String buildRecentlyTags(String oldTags, String newTagStr) {
        // 老数据为空时直接返回新数据
        if (TextUtils.isEmpty(oldTags)) {
            return newTagStr;
        }
        // 新数据为空时沿用老数据,否则按规则组合
        if (TextUtils.isEmpty(newTagStr)) {
            newTagStr = oldTags;
        } else {
            List<String> newTagList = transfer2List(newTagStr, false);
            List<String> oldTagList = transfer2List(oldTags, false);
            List<String> tagList = mergeTagWithLimitRule(newTagList, oldTagList);

            Logger.v("TagUtils buildRecentlyTags " + tagList);
            newTagStr = list2String(tagList);
        }

        return newTagStr;
    }

    /**
     * 将String转为List<String>
     */
    public static List<String> transfer2List(String tags, boolean removeSeparator) {
        // Matches a '#' followed by CJK ideographs in the range U+4E00 to U+9FA5, ASCII letters,
        // digits or underscores. Any other character ends a tag, so "#ab-c" yields only "#ab".
        String patternStr = "#[\u4e00-\u9fa5A-Za-z0-9_]+";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(tags);
        List<String> list = new ArrayList<String>();
        while (matcher.find()) {
            String group = matcher.group();
            if (removeSeparator) {
                group = group.replace("#", "");
            }
            list.add(group);
        }
        return list;
    }

    /**
     * 3个tag最多的规则
     */
    public static List<String> mergeTagWithLimitRule(List<String> newTagList, List<String> oldTagList) {
        final int MAX_TAG_NUM = 3;

        List<String> tagList;
        if (newTagList.size() >= MAX_TAG_NUM) {
            // subList is a view backed by newTagList, not a copy. Duplicates inside newTagList are
            // kept on both paths.
            tagList = newTagList.subList(0, MAX_TAG_NUM);
        } else {
            int newSize = newTagList.size();
            int newAddedSize = MAX_TAG_NUM - newSize;
            tagList = new ArrayList<String>();
            for (int i = 0; i < newTagList.size(); i++) {
                tagList.add(newTagList.get(i));
            }

            // 跳过重复的tag时多看一个老tag
            for (int i = 0; i < oldTagList.size() && i < newAddedSize; i++) {
                String str = oldTagList.get(i);
                if (!tagList.contains(str)) {
                    tagList.add(str);
                } else {
                    // Example: new [#a] and old [#a, #b, #c] start with two free slots. Skipping
                    // #a widens the window to three, giving [#a, #b, #c].
                    newAddedSize++;
                }
            }
        }

        return tagList;
    }

    /**
     * A null or empty list gives an empty string.
     */
    public static String list2String(List<String> tagList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; tagList != null && i < tagList.size(); i++) {
            builder.append(tagList.get(i));
            if (i != tagList.size() - 1) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * String convers to ArrayList
     */
    public static List<String> transferToList(String tags) {
        // Consecutive spaces leave empty entries, so "#a  #b" gives ["a", "", "b"].
        List<String> list = new ArrayList<String>();
        // #产品 #安卓$
        String[] split = tags.split(" ");
        for (String tag : split) {
            list.add(tag.replaceAll("#", ""));
        }

        return list;
    }

    /**
     * ArrayList convers to String
     */
    public static String transferToString(List<String> tagList) {
        // Entries that already start with '#' become "##a". The output is the same as toTagStr.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; tagList != null && i < tagList.size(); i++) {
            String string = tagList.get(i);
            stringBuilder.append("#");
            stringBuilder.append(string);
            if (i != tagList.size() - 1) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 增加标记
     */
    public static String appendTagsIdentify(String tag) {
        // A null tag throws, because startsWith is called on it.
        if (!tag.startsWith("#")) {
            tag = "#" + tag;
        }
        return tag;
    }

    /**
     * A Tag with a null name appends the text "null".
     */
    public static String toTagString(List<Tag> tagList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; tagList != null && i < tagList.size(); i++) {
            stringBuilder.append("#");
            stringBuilder.append(tagList.get(i).name);
            if (i != tagList.size() - 1) {
                stringBuilder.append(" ");
            }
        }

        return stringBuilder.toString();
    }

    public static String toTagStr(List<String> tagList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; tagList != null && i < tagList.size(); i++) {
            stringBuilder.append("#");
            stringBuilder.append(tagList.get(i));
            if (i != tagList.size() - 1) {
                stringBuilder.append(" ");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Spaces and the leading empty piece are kept, so "#a #b" gives ["", "a ", "b"].
     */
    public static List<String> toTagsList(String tags) {
        List<String> ret = new ArrayList<String>();

        String[] split = tags.split("#");
        for (String string : split) {
            ret.add(string);
        }

        return ret;
    }
}
