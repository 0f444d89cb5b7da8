/*
 * Reads the bundled asset water_marker_local.txt as JSON and turns it into Watermarker objects
 * whose elements are text or picture overlays. It can also copy those objects into the watermarker
 * and element tables of the content provider. Parsing runs through readTextAssertFile and then
 * loadLocalWatermarkerList, which calls parseElementFromJson for each entry of a watermarker's
 * makers array. Picture entries also get their pixel size from fillPicElement.
 * loadLocalWaterMarker reuses the parsed list, inserting each watermarker row first and then its
 * element rows keyed by the row id taken from the returned URI.
 */
package me.pinv.pin.shaiba.modules.watermarker;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.provider.table.WatermarkerElementTable;
import me.pinv.pin.provider.table.WatermarkerTable;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.AbstractElement;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.PicElement;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.TextElement;
import me.pinv.pin.support.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkerManager {

    public static final int REFER_WIDTH = 640;
    public static final int REFER_HEIGHT = 640;

    /**
     * Created on the first getInstance call; the context passed on later calls is ignored.
     */
    private static WaterMarkerManager mWaterMarkerManager;

    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private WaterMarkerManager(Context context) {
        // Keeping the application context lets the shared instance outlive whichever Activity
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    public static WaterMarkerManager getInstance(Context context) {
        if (mWaterMarkerManager == null) {
            mWaterMarkerManager = new WaterMarkerManager(context);
        }
        return mWaterMarkerManager;
    }

    private int loadLocalWaterMarker() {
        List<Watermarker> watermarkerList = loadLocalWatermarkerList();
        if (watermarkerList != null && watermarkerList.size() > 0) {
            for (Watermarker watermarker : watermarkerList) {
                // The watermarker row has to be inserted before its elements, since each element
                // row stores the new row's id.
                Uri ret = mContext.getContentResolver().insert(WatermarkerTable.CONTENT_URI, buildWatermarkerContentValues(watermarker));
                // A null URI or a last segment that is not a number gives -1, and the elements
                // below then carry -1 as their watermarker_id.
                long id = getIdByUri(ret);

                List<AbstractElement> elements = watermarker.elements;
                if(elements != null && elements.size() > 0){
                    for(AbstractElement element : elements){
                        mContext.getContentResolver().insert(WatermarkerElementTable.CONTENT_URI, buildWatermarkerElementContentValues(element, id));
                    }
                }
            }
        }
        // The result is -1 on every path, so it does not report how many rows were written.
        return -1;
    }

    private ContentValues buildWatermarkerContentValues(Watermarker watermarker) {
        ContentValues values = new ContentValues();
        // s_id keeps the id string from the JSON, while the row's own id is assigned by the
        // provider.
        values.put("s_id", watermarker.id);
        values.put("title", watermarker.name);
        values.put("icon", watermarker.icon);
        values.put("description", "");
        // Watermarker rows use mime 0; element rows use 1 for text and 2 for pictures.
        values.put("mime", 0);
        values.put("create_time", System.currentTimeMillis());
        return values;
    }

    private ContentValues buildWatermarkerElementContentValues(AbstractElement element, long watermarkerId) {
        ContentValues values = new ContentValues();
        values.put("watermarker_id", watermarkerId);
        values.put("x", element.x);
        values.put("y", element.y);
        // The boolean is stored as 1 or 0.
        values.put("editable", element.editable?1:0);
        values.put("create_time", System.currentTimeMillis());

        // Type-specific values go into the generic data columns: for text, data1 to data6 hold the
        // text, its length, font size, font color, background and padding percent, in that order;
        // pictures use only data1, for the asset path.
        if(element instanceof Watermarker.TextElement){
            values.put("mime", 1);
            values.put("data1", ((Watermarker.TextElement)element).text);
            values.put("data2", ((Watermarker.TextElement)element).textlength);
            values.put("data3", ((Watermarker.TextElement)element).fontsize);
            values.put("data4", ((Watermarker.TextElement)element).fontcolor);
            values.put("data5", ((Watermarker.TextElement)element).background);
            values.put("data6", ((Watermarker.TextElement)element).paddingPercent);
        }else if(element instanceof Watermarker.PicElement){
            values.put("mime", 2);
            values.put("data1", ((Watermarker.PicElement)element).pic);
        }
        return values;
    }

    private long getIdByUri(Uri ret) {
        long id = -1;
        try{
            // Catching every exception also covers a null URI, where calling getLastPathSegment
            // would throw a NullPointerException.
            id = Long.parseLong(ret.getLastPathSegment());
        }catch(Exception e){
            // parse failure!
        }
        return id;
    }

    public List<Watermarker> loadLocalWatermarkerList() {
        // The list is never null: a missing or empty asset yields an empty list.
        List<Watermarker> watermarkerList = new ArrayList<Watermarker>();
        String jsonStr = readTextAssertFile("water_marker_local.txt");
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The value is not used, but getString throws when resolution is missing, which
                // ends parsing with no watermarkers added.
                jsonObject.getString("resolution");
                JSONArray jsonArray = jsonObject.getJSONArray("watermakers");
                // Each watermarker needs id, name, icon and a makers array; a missing key throws,
                // which stops the loop and keeps only the watermarkers parsed before it.
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String title = object.getString("name");
                    String icon = object.getString("icon");
                    List<AbstractElement> elements = new ArrayList<AbstractElement>();

                    JSONArray jsonArray1 = object.getJSONArray("makers");
                    for(int m=0; m<jsonArray1.length(); m++){
                        AbstractElement element = parseElementFromJson(jsonArray1.getJSONObject(m));
                        // Elements of unknown type come back as null and are dropped, so they do
                        // not stop the rest of the list.
                        if(element != null){
                            elements.add(element);
                        }
                    }
                    Watermarker watermarker = Watermarker.newIntance(id, title, "", icon, true, elements);
                    watermarkerList.add(watermarker);
                }

            } catch (JSONException e) {
                Logger.w(TAG + " loadLocalWatermarkerList ", e);
            }
        }

        return  watermarkerList;
    }

    private AbstractElement parseElementFromJson(JSONObject jsonObject) throws JSONException {
        AbstractElement element = null;
        // x, y, editable and type are required for every element; a missing one throws to the
        // caller.
        double x = jsonObject.getDouble("x");
        double y = jsonObject.getDouble("y");
        boolean editable = jsonObject.getBoolean("editable");
        // Type 1 builds a TextElement and type 2 a PicElement; any other value is logged and gives
        // null.
        int type = jsonObject.getInt("type");
        if (type == 1) {
            String text = jsonObject.getString("text");
            int textlength = jsonObject.getInt("textlength");
            int fontsize = jsonObject.getInt("fontsize");
            String fontname = jsonObject.getString("fontname");
            String fontcolor = jsonObject.getString("fontcolor");
            String bgcolor = jsonObject.getString("bgcolor");
            double paddingpercent = jsonObject.getDouble("paddingpercent");
            element = new TextElement(x, y, editable, text, textlength, fontsize, fontname, fontcolor, bgcolor, paddingpercent);

        } else if (type == 2) {
            String pic = jsonObject.getString("pic");
            // The PicElement is built without its size; fillPicElement then reads width and height
            // from the asset named by pic.
            element = new PicElement(x, y, editable, pic, null);
            fillPicElement((PicElement) element, pic);
        } else {
            Logger.w(TAG + " parseElementFromJson unknown type:" + type);
        }
        return element;
    }

    private void fillPicElement(PicElement element, String pic) {
        InputStream picStream = null;
        try {
            // try decode image size..prevent out of memeory error
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding only the bounds reads the image header without allocating pixels, so even a
            // large picture costs no bitmap memory here.
            options.inJustDecodeBounds = true;
            picStream = mContext.getAssets().open(pic);
            BitmapFactory.decodeStream(picStream, null, options);
            // If opening or decoding throws, the catch blocks below leave width and height as the
            // constructor set them.
            element.height = options.outHeight;
            element.width = options.outWidth;
            Logger.d(TAG + " fillPicElement " +options.outWidth + " " + options.outHeight);
        } catch (OutOfMemoryError e) {
            // do nothing
        }catch (Exception e) {
            Logger.w(TAG + " fillPicElement ", e);
        } finally {
            if (picStream != null) {
                try {
                    picStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * 读取本地文件内容
     *
     * @param asserName
     */
    private String readTextAssertFile(String asserName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        String content = null;
        byte[] buf = new byte[1024];
        int len = 0;

        try {
            is = mContext.getAssets().open(asserName);
            // Copies the asset into memory in 1024-byte chunks until read returns -1 at the end of
            // the stream.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The bytes become text through the platform's default charset.
            content = baos.toString();
        } catch (IOException e) {

        } finally {
            try {
                baos.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        return content;
    }

    public interface OnDownloadListener {
        void onProgress(int completed, int total);
    }

    public void downloadWatermarkerPackage(String id) {

    }
}
