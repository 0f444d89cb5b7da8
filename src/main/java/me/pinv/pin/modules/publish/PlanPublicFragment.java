/*
 * Turns a deep link into a publish flow without showing any UI of its own. The scheme chooses the
 * route: "shaibapublish" opens the camera, then the watermark screen, then CreationActivity with
 * the watermarked image. "shaibataobaolist" opens the product list. Any tag carried in the link's
 * query is decoded once in setSchemeArguments and forwarded to the screen that ends the flow.
 * Scheme, data string and tags go into the saved state, so a recreated fragment waits for the
 * pending result instead of starting the route again.
 */
package me.pinv.pin.modules.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.modules.camera.CameraActivity;
import me.pinv.pin.modules.products.ProductsActivity;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.support.log.Logger;

public class PlanPublicFragment extends BaseUIFragment {

    private static final int REQUEST_CODE_CAMERA = 1;

    private static final String STATE_SCHEME = "state_scheme";
    private static final String STATE_DATA_STRING = "state_data_string";
    private static final String STATE_TAGS = "state_tags";

    private String mArgumentScheme;
    private String mArgumentDataString;

    private ArrayList<String> mTags;

    /**
     * Must run before the fragment reaches onActivityCreated, which reads these fields. dataString
     * must be non-null because parseTag calls replace on it.
     */
    public void setSchemeArguments(String scheme, String dataString) {
        mArgumentScheme = scheme;
        mArgumentDataString = dataString;

        mTags = parseTag(mArgumentScheme, mArgumentDataString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare transparent view, so the host shows nothing while the launched screens are in
        // front.
        View view = new View(mContext);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Recreated while a launched screen is open; its result will arrive in onActivityResult.
            mArgumentScheme = savedInstanceState.getString(STATE_SCHEME);
            mArgumentDataString = savedInstanceState.getString(STATE_DATA_STRING);
            mTags = savedInstanceState.getStringArrayList(STATE_TAGS);
            // Returning here keeps a recreated fragment from launching the camera or product list
            // a second time.
            return;
        }

        Logger.d(TAG + " onActivityCreated mScheme:" + mArgumentScheme + " mDataString:" + mArgumentDataString);

        // Any other scheme is only logged, which leaves the host open with its empty view.
        if ("shaibapublish".equals(mArgumentScheme)) {
            doOpenCameraOption();
        } else if ("shaibataobaolist".equals(mArgumentScheme)) {   // 淘宝拍
            doOpenTaobaoOption();
        } else {
            Logger.e(TAG + " onActivityCreated error scheme:" + mArgumentScheme);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SCHEME, mArgumentScheme);
        outState.putString(STATE_DATA_STRING, mArgumentDataString);
        outState.putStringArrayList(STATE_TAGS, mTags);
    }

    private ArrayList<String> parseTag(String scheme, String dataString) {
        ArrayList<String> list = null;

        String tagLabel = dataString.replace(scheme + "://?tag=", "");
        Logger.d(TAG + " onActivityCreated parseTag tagLabel:" + tagLabel);
        try {
            String tag = URLDecoder.decode(tagLabel, "UTF-8");
            list = new ArrayList<String>();
            list.add(tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void doOpenCameraOption() {
        Intent intent = new Intent(mContext, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * The product list carries the flow on from here, so the host is finished right after starting
     * it.
     */
    private void doOpenTaobaoOption() {
        Intent intent = new Intent(mContext, ProductsActivity.class);
        intent.putStringArrayListExtra(PublishActivity.EXTRA_TAGS, mTags);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        // A cancelled or failed camera or watermark step ends the whole flow by finishing the
        // host.
        if (resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        }
        // The camera result's path goes to the watermark screen both as a string and as a file
        // Uri. 40000 is the request code that the next branch matches for the watermark result.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            Logger.d(TAG + " onActivityResult path:" + path);

            Intent imageFilterIntent = new Intent(mContext, WatermarkActivity.class);
            imageFilterIntent.putExtra("path", path);
            imageFilterIntent.putExtra("uri", Uri.fromFile(new File(path)));
            startActivityForResult(imageFilterIntent, 40000);

        } else if (requestCode == 40000 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("path");
            Intent intent = new Intent(mContext, CreationActivity.class);
            intent.putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(filePath));
            intent.putStringArrayListExtra(PublishActivity.EXTRA_TAGS, mTags);
            startActivity(intent);
            getActivity().finish();
            return;
        }
    }

}
