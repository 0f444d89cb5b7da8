/*
 * Turns a JSONP order-list response into Order objects. parseOrderList strips the jsonpN(...)
 * wrapper and has Gson map the JSON onto OrderListResult, whose data.cell holds the orders. Each
 * order carries a list of BoughtItem entries with string fields. Parse failures are logged and
 * give an empty list, and toString summarizes only the first bought item.
 */
package me.pinv.pin.modules.bind.taobao.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Order implements Serializable {
    public List<BoughtItem> boughtItem;

    @Override
    public String toString() {
        // Only the first item is shown; a null or empty list falls through to the fixed message.
        final BoughtItem item = boughtItem != null && !boughtItem.isEmpty() ? boughtItem.get(0) : null;
        return item != null ? item.title + " " + item.price + " " + item.quantity + "\n" + item.pic : "boughtItem is NULL";
    }

    public static class BoughtItem implements Serializable {
        public String billId = "abctest";
        public String title;
        public String price;
        public String pic;
        public String quantity;
    }

    public static class OrderListResult {
        public String api;
        public String v;
        public Data data;

        public static class Data implements Serializable {
            public List<Order> cell;
            public String total;
        }
    }

    public static List<Order> parseOrderList(String jsonp) {
        // Takes the JSON inside a "jsonpN(...)" wrapper, where N is one or more digits. The greedy group
        // runs to the last ")". DOTALL lets the payload span lines.
        String regExp = "jsonp\\d+\\((.+)\\)";
        Pattern pattern = Pattern.compile(regExp, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(jsonp);
        try {
            if (matcher.find()) {
                Gson gson = new Gson();
                OrderListResult res = gson.fromJson(matcher.group(1).trim(), OrderListResult.class);
                // Gson leaves absent fields null, so a payload with no data object throws here and
                // ends in the catch, while one with no cell returns null.
                return res.data.cell;
            }
        } catch (Exception e) {
            Log.e("demo", e.toString());
        }
        return new ArrayList<Order>(0);
    }
}
