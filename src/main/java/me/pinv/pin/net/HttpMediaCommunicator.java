/*
 * Sends multipart/form-data POST requests over HttpURLConnection, building the body by hand and
 * returning the response as a UTF-8 string. doHttpPostRequest is doHttpMultityRequest without a
 * file part. The body holds one text part per map entry, then at most one file part described by a
 * FileBody, then the closing boundary. Every failure, whether a bad URL, an unreadable file or an
 * HTTP error, is logged and returned as null, so callers such as SbHttpClient only have to check
 * for an empty result.
 */
package me.pinv.pin.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.pinv.pin.utils.AppUtil;

public class HttpMediaCommunicator {
    public static String doHttpPostRequest(final String urlStr,
            final Map<String, String> params) {
        // Passing a null FileBody sends only the text fields and the closing boundary; params
        // itself must be non-null, since its keySet call would throw and the method would return
        // null.
        return doHttpMultityRequest(urlStr, params, null);
    }

    public static String doHttpMultityRequest(final String urlStr,
            final Map<String, String> params, final FileBody fileBody) {
        String message = null;
        ByteArrayOutputStream bos = null;
        boolean bosOpened = false;
        InputStream is = null;
        boolean isOpened = false;
        OutputStream dout = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // The same value must appear in the Content-Type header and in every delimiter line
            // below, where it is prefixed with "--", or the server cannot split the parts.
            String BOUNDARY = "-----------------7d4a6d158c9";
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Charsert", "UTF-8");
            // Post请求不能使用缓存
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            // 开始准备发送数据
            dout = conn.getOutputStream();
            String end = System.getProperty("line.separator");
            printDebug("uploadImageFiles lineEnd:" + end);
            StringBuffer sb = new StringBuffer();
            // The trailing "--" after the boundary marks the end of the whole body; it is written
            // last, after any file bytes.
            String endData = "\r\n--" + BOUNDARY + "--\r\n";
            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String paramValue = params.get(key);
                // Each part is CRLF, "--"+BOUNDARY, CRLF, the header, a blank line, then the value
                // with no trailing CRLF, because the next part's leading CRLF ends it. For params
                // {a=1} the stream becomes CRLF --BOUNDARY CRLF, the Content-Disposition line for
                // name "a", a blank line, "1", and finally endData.
                sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"");
                sb.append(key);
                sb.append("\"\r\n");
                sb.append("\r\n");

                // StringBuffer appends a null value as the four characters "null", and keys and
                // values are written without escaping.
                sb.append(paramValue);
            }
            String params2 = sb.toString();

            // All text fields go out before the file part, in the map's iteration order, so a
            // HashMap gives no fixed field order.
            dout.write(params2.getBytes("UTF-8"));

            // 文件
            if (fileBody != null) {
                sb = new StringBuffer();
                sb.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"")
                        .append(fileBody.key).append("\"; filename=\"")
                        .append(fileBody.file.getName()).append("\"\r\n");
                // The content type is written exactly as stored in FileBody, with no trimming.
                sb.append("Content-Type: ").append(fileBody.contentType)
                        .append("\r\n\r\n");
                printDebug("http body:" + sb.toString());
                dout.write(sb.toString().getBytes("UTF-8"));

                // A missing file throws FileNotFoundException here, which the outer catch turns
                // into a null result after the text fields have already been written.
                FileInputStream in = new FileInputStream(fileBody.file);
                try {
                    // The file is copied in 1024-byte chunks, and the inner finally closes the
                    // FileInputStream even if a write to the connection fails.
                    byte[] bufferOut = new byte[1024];
                    int bytes = 0;
                    while ((bytes = in.read(bufferOut)) != -1) {
                        dout.write(bufferOut, 0, bytes);
                    }
                } finally {
                    in.close();
                }
            }

            dout.write(endData.getBytes("UTF-8"));
            // Closing the output completes the request body before the response is read;
            // HttpURLConnection's getInputStream throws on HTTP error statuses, which again ends
            // in null.
            dout.close();
            message = readResponse(conn.getInputStream());
            printDebug(" uploadImage message:" + message);

        } catch (Exception e) {
            printDebug("uploadImageFile error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (bosOpened) {
                    bos.close();
                }
                if (isOpened) {
                    is.close();
                }
                // This close covers the paths where an exception skipped the close after endData
                // was written.
                if (dout != null) {
                    dout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return message;
    }

    /**
     * Buffers the whole stream until read returns -1, closes the input, and decodes the collected
     * bytes as UTF-8.
     */
    private static String readResponse(InputStream inputStream)
            throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        byte[] data = baos.toByteArray();
        inputStream.close();
        baos.close();
        return new String(data, "UTF-8");
    }

    /**
     * Works like readResponse, except that the collected bytes go through AppUtil.unGZIP before
     * being decoded as UTF-8.
     */
    private static String readResponseWithGZip(InputStream inputStream)
            throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        byte[] data = baos.toByteArray();
        data = AppUtil.unGZIP(data);
        inputStream.close();
        baos.close();
        return new String(data, "UTF-8");
    }

    private static void printDebug(String message) {
        Log.d("pin_network", message);
    }

    /**
     * Describes the single file part. doHttpMultityRequest reads the package-private fields
     * directly, and the constructors override the default key "img" and the default content type.
     */
    public static class FileBody {
        String key = "img";
        String contentType = " image/jpeg";
        File file;

        /**
         * The path is only wrapped in a File; whether it exists is not checked until the upload
         * opens it.
         */
        public FileBody(String file) {
            this.file = new File(file);
        }

        public FileBody(File file) {
            this.file = file;
        }

        public FileBody(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public FileBody(String key, String contentType, File file) {
            this.key = key;
            this.contentType = contentType;
            this.file = file;
        }
    }

}
