/*
 * Static helpers for the publish upload. One builds a plain parameter map. Another builds a
 * multipart entity: UTF-8 text parts, plus a zip file part when a path is given. The third packs a
 * list of files into one flat zip archive, which can serve as that file part.
 */
package me.pinv.pin.modules.publish;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.support.log.Logger;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PublishHelper {
    /**
     * Each of the six keys is put even when its value is null, so the map always holds all six.
     */
    public static Map<String, String> buildPublishParams(String billId, String name, String description, String price, String originalPic, String source) {
        Map<String, String> params = Maps.newHashMap();

        params.put("billId", billId);
        params.put("name", name);
        params.put("description", description);
        params.put("price", price);
        params.put("originalPic", originalPic);
        params.put("source", source);

        return params;
    }

    /**
     * Optional text parts are added only when non-empty, and images becomes the "picUrls" part.
     * Source and tags are always added, so callers must supply them. The file part and fileType
     * "zip" are added only for a non-null zip path. Returns null if building a UTF-8 text part
     * throws UnsupportedEncodingException.
     */
    public static MultipartEntity buildPublishMultipartEntity(String billId, String itemId, String name, String description, String price, String originalPic, String source, String tags, String zippedFilepath, String images) {
        MultipartEntity entity;
        try {
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            Charset cs = Charset.forName("utf-8");

            if (!TextUtils.isEmpty(billId)) {
                entity.addPart("billId", new StringBody(billId, cs));
            }

            if (!TextUtils.isEmpty(itemId)) {
                entity.addPart("itemId", new StringBody(itemId, cs));
            }

            if (!TextUtils.isEmpty(name)) {
                entity.addPart("name", new StringBody(name, cs));
            }

            if (!TextUtils.isEmpty(description)) {
                entity.addPart("description", new StringBody(description, cs));
            }

            if (!TextUtils.isEmpty(price)) {
                entity.addPart("price", new StringBody(price, cs));
            }

            if (!TextUtils.isEmpty(originalPic)) {
                entity.addPart("originalPic", new StringBody(originalPic, cs));
            }

            if (!TextUtils.isEmpty(images)) {
                entity.addPart("picUrls", new StringBody(images, cs));
            }

            entity.addPart("source", new StringBody(source, cs));

            entity.addPart("tags", new StringBody(tags, cs));

            // Only null skips the file; an empty string would still become a file part.
            if (zippedFilepath != null) {
                entity.addPart("file", new FileBody(new File(zippedFilepath)));
                entity.addPart("fileType", new StringBody("zip", cs));
            }
        } catch (UnsupportedEncodingException e) {
            entity = null;
        }
        return entity;
    }

    /**
     * Writes each input as one entry named by its bare file name, so folder structure is dropped.
     * Two inputs with the same name make ZipOutputStream throw a duplicate-entry ZipException. The
     * caller owns the output file, which is overwritten.
     */
    public static void zipFile(File outputFile, List<File> inputFiles) throws IOException {
        Logger.d("PublishHelp zipFile filesize:" + (inputFiles != null ? inputFiles.size() : ""));
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile));

        // One 4 KB buffer is reused for copying every file.
        byte[] buffer = new byte[4096];
        for (File f : inputFiles) {
            ZipEntry entry = new ZipEntry(f.getName());
            // The declared size comes from the file length. ZipOutputStream compares it with the
            // bytes actually written when the entry closes, so a file that changes while being
            // zipped causes a ZipException.
            entry.setSize(f.length());
            zos.putNextEntry(entry);
            InputStream is = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
            // read returns -1 at end of stream, which ends the copy for this entry.
            for (int len; (len = is.read(buffer)) > 0; ) {
                zos.write(buffer, 0, len);
            }
            is.close();
        }

        // Closing writes the archive's central directory and closes the underlying file stream;
        // until then the zip is incomplete.
        zos.close();
    }
}
