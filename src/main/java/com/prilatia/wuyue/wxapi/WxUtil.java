package com.prilatia.wuyue.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.prilatia.wuyue.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import me.pinv.pin.app.C;
import me.pinv.pin.shaiba.modules.shaiba.network.InitConfigResult;
import me.pinv.pin.storage.ConfigSet;

public class WxUtil {
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static String buildSnsTransaction(boolean sns, String productId) {
        return "webpage" + productId + "&" + (sns ? 1 : 2);
    }

    public static InitConfigResult.WxShareConfig getConfig() {
        InitConfigResult.WxShareConfig config = null;
        try {
            String configValue = ConfigSet.getString("wx_share_configs");
            if (TextUtils.isEmpty(configValue)) {
              //EMPTY
            }
            config = new InitConfigResult.WxShareConfig(configValue);
        } catch (Exception e) {
        }
        return config;
    }

    public static String buildArticleWXShareUrl(String productId, String userId) {
        return String.format("http://api.example/ypw/act/shareWX.json?userId=%s&productId=%s&type=%s&requestId=%s&source=may", userId, productId, 1, System.currentTimeMillis());
    }

    public static byte[] buildThumbByteArray(String productPicUrl) {
        byte[] bytes;
        InputStream in = null;
        try {
            in = new URL(productPicUrl).openStream();
            Bitmap backBmp = BitmapFactory.decodeStream(in);
            final Bitmap thumbBmp = Bitmap.createScaledBitmap(backBmp, 100, 100, true);
            backBmp.recycle();
            bytes = bmpToByteArray(thumbBmp, true);
        } catch (Exception e) {
            Bitmap backBmp = BitmapFactory.decodeResource(C.get().getResources(), R.drawable.app_logo);
            bytes = bmpToByteArray(backBmp, true);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }
}
