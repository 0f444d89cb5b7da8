/*
 * Builds the multipart body for the profile upload and, separately, compresses one file into a
 * single-entry zip archive.
 */
package me.pinv.pin.modules.profile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pinv.pin.support.log.Logger;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * util for building upload request.
 */
public class UploadHelper {

    /**
     * Adds nick, sex and location as UTF-8 text parts, and the pic file with fileType "jpg" only
     * when filepath is non-null; returns null if a text part cannot be encoded.
     */
    public static MultipartEntity buildPublishMultipartEntity(String nick, String sex, String location, String filepath) {
        Logger.d("UploadHelper buildPublishMultipartEntity filepath:" + filepath);
        MultipartEntity entity = null;
        try {
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Charset cs = Charset.forName("utf-8");
            entity.addPart("nick", new StringBody(nick, cs));
            entity.addPart("sex", new StringBody(sex, cs));
            entity.addPart("location", new StringBody(location, cs));
            if (filepath != null) {
                entity.addPart("pic", new FileBody((new File(filepath))));
                entity.addPart("fileType", new StringBody("jpg", cs));
            }
        } catch (UnsupportedEncodingException e) {
            entity = null;
        }
        return entity;
    }

    /**
     * Writes one entry named after the input file, copying it in 4096-byte chunks until read
     * returns no more bytes.
     */
    public static void zipFile(File outputFile, File inputFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFile));
        InputStream is = null;
        try {
            byte[] buffer = new byte[4096];
            ZipEntry ze = new ZipEntry(inputFile.getName());
            ze.setSize(inputFile.length());
            out.putNextEntry(ze);
            int len = 0;
            is = new BufferedInputStream(new FileInputStream(inputFile.getAbsolutePath()));
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The nested finally closes the zip stream even when opening or closing the input
            // stream throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                out.close();
            }
        }
    }

}
