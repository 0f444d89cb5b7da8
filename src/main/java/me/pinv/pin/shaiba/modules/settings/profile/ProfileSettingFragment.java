/*
 * Lets the user edit a profile (portrait, nickname, sex and location) and submit it to the server.
 * Arguments and values cached in ConfigSet fill the views at startup. Two dialog fragments route
 * choices back through their target fragment, either to launch the camera or gallery or to record
 * a sex flag. Camera shots pass through a crop activity, and crop or gallery results become a
 * downsampled bitmap held in mTempBitmap. On submit, a background task writes a copy of that
 * bitmap to a temporary JPEG and posts a multipart request. On success it stores the returned user
 * fields, sends a local broadcast, and then either opens InterestActivity or finishes with
 * RESULT_OK.
 */
package me.pinv.pin.shaiba.modules.settings.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.modules.profile.UploadHelper;
import me.pinv.pin.modules.profile.network.ProfileUploadHttpResult;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.net.HttpMediaCommunicator;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.shaiba.modules.interest.InterestActivity;
import me.pinv.pin.shaiba.modules.location.Area;
import me.pinv.pin.shaiba.modules.location.DistrictActivity;
import me.pinv.pin.shaiba.modules.location.LocationActivity;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Fragment whose views are looked up in onCreateView and wired in onActivityCreated, so listener
 * setup and initData depend on the view already existing.
 */
public class ProfileSettingFragment extends BaseUIFragment {

    private ImageView mPortraitImageView;
    private EditText mNickEditText;
    private TextView mSexTextView;
    private TextView mLocationTextView;
    private View mBtnModify;

    private String mLocation;
    /**
     * Sex as the string sent to the server: "1" or "2" from getSexString's scheme, seeded from the
     * stored int and replaced by onSexCheck.
     */
    private String mSexFlag;
    /**
     * Latest portrait picked this session; the fragment owns it and recycles it in onDestroyView,
     * while the upload task receives a separate copy.
     */
    private Bitmap mTempBitmap;

    private int mSourceSex;
    private String mSourceNickName;
    private boolean isFirstSetting;

    /**
     * Set only after a crop or gallery result yields a bitmap, and it lets the portrait check in
     * doChangeUserInfoTask pass when no head image is stored yet.
     */
    private boolean isHeadImageChosen = false;

    // 头像图片参考大小
    public static final int PORTRAIT_IMAGE_DEFAULT_WIDTH = 200;
    /**
     * Both sizes serve twice: as the requested crop output and as the lower bound for downsampling
     * when a bitmap must be decoded from a file or stream.
     */
    public static final int PORTRAIT_IMAGE_DEFAULT_HEIGHT = 200;

    private final int REQUEST_CODE_OPEN_CAMERA = 1;
    private final int REQUEST_CODE_OPEN_CROP = 2;
    /**
     * File the camera is told to write to; doOpenImageCropApp falls back to it when the camera
     * result carries no URI.
     */
    private File mCameraTempFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them the location stays null and isFirstSetting keeps
        // its default of false.
        Bundle extras = getArguments();
        if (extras != null) {
            mLocation = extras.getString("extra_user_location");
            isFirstSetting = extras.getBoolean("extra_is_first_setting", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_setting, container, false);
        mPortraitImageView = (ImageView) rootView.findViewById(R.id.image_portrait);
        mNickEditText = (EditText) rootView.findViewById(R.id.edit_nick);
        mSexTextView = (TextView) rootView.findViewById(R.id.text_sex);
        mLocationTextView = (TextView) rootView.findViewById(R.id.text_location);
        mBtnModify = rootView.findViewById(R.id.text_finish);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because setupViewsListener reaches the cancel
        // button through getView(), which is only set once onCreateView has returned.
        setupViewsListener();
        initData();
    }

    private void setupViewsListener() {
        mPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePictureDialog();
            }
        });

        mBtnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangeUserInfoTask();
            }
        });

        getView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mSexTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseSexDialog();
            }
        });

        mLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked location is not returned through onActivityResult; onNewIntent reads
                // the chosen areas from an intent instead.
                startActivity(new Intent(mContext, LocationActivity.class));
            }
        });
    }

    private void initData() {
        // Cached profile values from earlier sessions; a missing head image leaves the layout's
        // default drawable in place.
        String headImage = ConfigSet.getString("head_image", null);
        if (!TextUtils.isEmpty(headImage)) {
            ImageLoader.getInstance().displayImage(headImage, mPortraitImageView,
                    ImageLoaderContants.getPortraitDisplayImageOptions(),
                    ImageLoaderContants.getAnimateFirstListener());
            mPortraitImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        mSourceNickName = ConfigSet.getString("nickname", null);
        if (!TextUtils.isEmpty(mSourceNickName)) {
            mNickEditText.setText(mSourceNickName);
        }

        mSourceSex = ConfigSet.getInt("sex", 0);
        // mSexFlag starts from the stored value, so saving without opening the sex dialog
        // resubmits the current sex, e.g. stored 2 is sent as "2".
        mSexFlag = String.valueOf(mSourceSex);
        mSexTextView.setText(getSexString(mSourceSex));

        if (!TextUtils.isEmpty(mLocation)) {
            mLocationTextView.setText(mLocation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    /**
     * Flag 1 and flag 2 get their own labels; 0, which initData uses when nothing is stored, and
     * any other value fall to the third label.
     */
    private String getSexString(int flag) {
        String sex;
        if (flag == 1) {
            sex = "帅哥";
        } else if (flag == 2) {
            sex = "美女";
        } else {
            sex = "保密";
        }
        return sex;
    }

    private void showChooseSexDialog() {
        ChooseSexDialog dialog = new ChooseSexDialog();
        // The target fragment is how the dialog's onClick finds this fragment again to call its
        // private handlers.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), ChooseSexDialog.class.getName());
    }

    private void showChoosePictureDialog() {
        ChoosePictureDialog dialog = new ChoosePictureDialog();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), ChoosePictureDialog.class.getName());
    }

    private void doOpenCameraApp() {
        // EXTRA_OUTPUT asks the camera app to save the full image into the new temp file rather
        // than return it inline.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        mCameraTempFile = FileUtils.newCameraImageFile();
        Uri output = Uri.fromFile(mCameraTempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.no_available_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void doOpenGalleryApp() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // These crop extras ask the picker to return a 1:1, 200x200 image in the "data" extra, so
        // its result is handled under the crop request code, just like an actual crop.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 按比例切割
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PORTRAIT_IMAGE_DEFAULT_WIDTH);
        intent.putExtra("outputY", PORTRAIT_IMAGE_DEFAULT_HEIGHT);
        intent.putExtra("return-data", true);

        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.settings_photo_picker_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void doOpenImageCropApp(Uri uri) {
        // A null URI means the camera result came back without data: the system camera folder is
        // rescanned and the temp file is used instead, and the method gives up quietly if the
        // camera wrote nothing.
        if (uri == null) {
            MediaScannerConnection.scanFile(mContext, new String[]{
                    FileUtils.getSystemCameraPath()
            }, null, null);
            File image = mCameraTempFile;
            if (!image.exists()) {
                return;
            }
            uri = Uri.fromFile(image);
        }

        // Same square 200x200 crop request as the gallery path, so both results take the same
        // branch in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 按比例切割
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PORTRAIT_IMAGE_DEFAULT_WIDTH);
        intent.putExtra("outputY", PORTRAIT_IMAGE_DEFAULT_HEIGHT);
        intent.putExtra("return-data", true);

        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未找到图片选择程序", Toast.LENGTH_LONG).show();
        }
    }

    public final static class ChooseSexDialog extends DialogFragment implements DialogInterface.OnClickListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.choose_sex_type);
            builder.setItems(R.array.choose_sex_from, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProfileSettingFragment fr = (ProfileSettingFragment) getTargetFragment();
            // Reads the same array the dialog listed, so `which` indexes the label the user
            // tapped.
            final String[] sexStrings = fr.getActivity().getResources().getStringArray(R.array.choose_sex_from);
            fr.onSexCheck(which, sexStrings[which]);
        }
    }

    private void onSexCheck(int which, String item) {
        // List indexes are zero-based while stored flags start at 1: index 0 becomes "1" and index
        // 1 becomes "2", matching getSexString.
        mSexFlag = String.valueOf(which + 1);
        mSexTextView.setText(item);
    }

    /**
     * Reads the province, city and district Area extras and shows them in the location view; the
     * upload later takes the location from that view's text.
     */
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Area province = (Area) intent.getSerializableExtra(DistrictActivity.OUTPUT_EXTRA_PRIVINCE);
            Area city = (Area) intent.getSerializableExtra(DistrictActivity.OUTPUT_EXTRA_CITY);
            Area district = (Area) intent.getSerializableExtra(DistrictActivity.OUTPUT_EXTRA_DISTRICT);
            mLocationTextView.setText(buildLocationText(province, city, district));
        }
    }

    private String buildLocationText(Area province, Area city, Area district) {
        // Joins the three names with single spaces, e.g. names A, B and C give "A B C".
        return province.name + " " + city.name + " " + district.name;
    }

    public final static class ChoosePictureDialog extends DialogFragment implements DialogInterface.OnClickListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.choose_picture_from, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProfileSettingFragment fr = (ProfileSettingFragment) getTargetFragment();
            // Item 0 opens the camera and item 1 the gallery; any other index does nothing.
            if (which == 0) {
                fr.doOpenCameraApp();
            } else if (which == 1) {
                fr.doOpenGalleryApp();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG + " onActivityResult resultCode:" + resultCode);
        // Cancelled or failed results are ignored entirely, so a canceled crop keeps the
        // previously shown portrait.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPEN_CAMERA) {
                // A camera result only leads to a second step; the portrait changes only once the
                // crop result arrives under REQUEST_CODE_OPEN_CROP.
                doOpenImageCropApp(data == null ? null : data.getData());
            } else if (requestCode == REQUEST_CODE_OPEN_CROP) {
                Bitmap bitmap = loadBitmapByIntent(data);
                if (bitmap != null) {
                    // The previous mTempBitmap is replaced without being recycled here; only the
                    // last one is recycled in onDestroyView.
                    mTempBitmap = bitmap;
                    mPortraitImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mPortraitImageView.setImageBitmap(bitmap);
                    isHeadImageChosen = true;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Bitmap loadBitmapByIntent(Intent data) {
        // Looks in three places in order: an inline bitmap in the "data" extra, then a file path
        // resolved from the URI, then a stream opened on the URI itself when no path is found.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) {
            Uri dataURI = data.getData();
            if (dataURI != null) {
                String filePath = getImagePath(dataURI);
                Logger.d(TAG + " onActivityResult filePath:" + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    bitmap = loadBitmapWithLimit(filePath, PORTRAIT_IMAGE_DEFAULT_WIDTH,
                            PORTRAIT_IMAGE_DEFAULT_HEIGHT);
                } else {
                    bitmap = loadBitmapWithLimit(dataURI, PORTRAIT_IMAGE_DEFAULT_WIDTH,
                            PORTRAIT_IMAGE_DEFAULT_HEIGHT);
                }
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmapWithLimit(String filePath, int limitWidth, int limitHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Two-pass decode: the first pass reads only outWidth and outHeight, and the second
        // decodes at the sample size computed from them. RGB_565 uses 2 bytes per pixel instead of
        // ARGB_8888's 4.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calcBitmapSampleSize(opts, limitWidth, limitHeight);

        return BitmapFactory.decodeFile(filePath, opts);
    }

    private Bitmap loadBitmapWithLimit(Uri uri, int limitWidth, int limitHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        InputStream is = null;
        // The first decode consumes the stream, so it is closed and reopened for the real decode;
        // the finally block closes the second one. A missing resource yields null.
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(is, null, opts);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = calcBitmapSampleSize(opts, limitWidth, limitHeight);

            is = mContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    // Largest power of two that still keeps both sides at or above the limits
    private int calcBitmapSampleSize(BitmapFactory.Options options, int limitWidth, int limitHeight) {
        int scale = 1;
        while (options.outWidth / scale / 2 >= limitWidth
                && options.outHeight / scale / 2 >= limitHeight) {
            scale *= 2;
        }
        return scale;
    }

    private String getImagePath(Uri dataURI) {
        // Looks up the MediaStore DATA column for the URI; it returns null when no row comes back
        // or the query throws, which sends loadBitmapByIntent to the stream path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(dataURI, filePathColumn, null, null,
                    null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void doChangeUserInfoTask() {
        final String nick = mNickEditText.getText().toString().trim();

        // Checks run in order: a portrait must be stored or chosen in this session, then the
        // trimmed nickname must be non-empty. Only the first failing check shows its toast.
        if (TextUtils.isEmpty(ConfigSet.getString("head_image")) && !isHeadImageChosen) {
            Toast.makeText(getActivity(), "第一次来五月，还是先设置一个头像吧", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(nick)) {
            Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_LONG).show();
        } else {
            final String sex = mSexFlag;
            // The location is taken from the displayed text, so it reflects either the argument
            // from onCreate or a later onNewIntent.
            final String location = mLocationTextView.getText().toString().trim();
            new PoolAsyncTask<Object, Integer, ProfileUploadHttpResult>() {
                SbProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    dialog = new SbProgressDialog(mContext);
                    dialog.show();
                }

                @Override
                protected ProfileUploadHttpResult doInBackground(Object... params) {
                    String nickname = (String) params[0];
                    String sex = (String) params[1];
                    Bitmap bitmap = (Bitmap) params[2];
                    return httpDoUploadUserInfo2(nickname, sex, location, bitmap);
                }

                @Override
                protected void onPostExecute(ProfileUploadHttpResult baseHttpResult) {
                    dialog.dismiss();
                    Logger.v(TAG + " doUploadUserInfoTask onPostExecute " + baseHttpResult);
                    // A null result means the request threw and was only logged; the server's
                    // errorMsg replaces the generic failure text when it is present.
                    if (baseHttpResult == null || baseHttpResult.isFailed()) {
                        Logger.v(TAG + " doUploadUserInfoTask failed " + baseHttpResult);
                        String msg = "上传用户信息失败";
                        if (baseHttpResult != null && !TextUtils.isEmpty(baseHttpResult.errorMsg)) {
                            msg = baseHttpResult.errorMsg;
                        }
                        Toast.makeText(C.get(), msg, Toast.LENGTH_LONG).show();
                    } else {
                        notifySettingProfileSuccess(baseHttpResult.data.user);
                    }
                }
            }.execute(nick, sex, mTempBitmap == null ? null : mTempBitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /**
     * Sends nick and sex as form parameters, and when the bitmap is saved to a file it adds
     * fileType "jpg" and a "file" part. The file is deleted in finally, and any exception is
     * logged and returns null.
     */
    private ProfileUploadHttpResult doHttpUploadUserInfo(String nickname, String sex, Bitmap bitmap) {
        ProfileUploadHttpResult result = null;
        File tempFile = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("nick", nickname);
            params.put("sex", sex);

            HttpMediaCommunicator.FileBody fileBody = null;
            if (bitmap != null) {
                tempFile = saveBitmapToMomory(bitmap);
                String portrait = tempFile == null ? null : tempFile.getAbsolutePath();
                if (!TextUtils.isEmpty(portrait)) {
                    params.put("fileType", "jpg");

                    fileBody = new HttpMediaCommunicator.FileBody("file", "application/octet-stream",
                            tempFile);
                }
            }

            if (fileBody != null) {
                Logger.v(TAG + " doHttpUploadUserInfo need set portrait");
                // The phone query parameter comes from getCurrentOptAccount(); both branches use
                // the same endpoint and differ only in whether the file body is sent.
                String url = String.format("http://api.example/ypw/user/setUserInfo.json?phone=%s", getCurrentOptAccount());
                result = SbHttpClient.execute(url, params, fileBody, ProfileUploadHttpResult.class);
            } else {
                String url = String.format("http://api.example/ypw/user/setUserInfo.json?phone=%s", getCurrentOptAccount());
                result = SbHttpClient.execute(url, params, ProfileUploadHttpResult.class);
            }
        } catch (Exception e) {
            Logger.w(TAG + " doHttpUploadUserInfo ", e);
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        return result;
    }

    private ProfileUploadHttpResult httpDoUploadUserInfo2(String nickname, String sex, String location, Bitmap bitmap) {
        Logger.d(TAG + " httpDoUploadUserInfo nickname:" + nickname + " sex:" + sex + " bitmap:" + bitmap);
        ProfileUploadHttpResult result = null;
        File tempFile = null;
        try {
            MultipartEntity multipartEntity = null;
            if (bitmap != null) {
                // When the bitmap cannot be written, portrait is null and the request carries no
                // image, just as in the branch without a bitmap.
                tempFile = saveBitmapToMomory(bitmap);
                String portrait = tempFile == null ? null : tempFile.getAbsolutePath();
                multipartEntity = UploadHelper.buildPublishMultipartEntity(nickname, sex, location, portrait);
            } else {
                multipartEntity = UploadHelper.buildPublishMultipartEntity(nickname, sex, location, null);
            }
            String url = String.format("http://api.example/ypw/user/setUserInfo.json?phone=%s", getCurrentOptAccount());
            result = HttpClientUtil.httpRequest(url, multipartEntity, ProfileUploadHttpResult.class);
        } catch (Exception e) {
            Logger.w(TAG + " httpDoUploadUserInfo ", e);
        } finally {
            // The temp JPEG is removed in finally once the request call has returned or thrown, so
            // it exists only for the span of the upload.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        return result;
    }

    private File saveBitmapToMomory(Bitmap bitmap) {
        File tempFile = null;
        FileOutputStream fos = null;
        try {
            tempFile = FileUtils.newMemoryFile("image");
            fos = new FileOutputStream(tempFile);
            // JPEG at quality 80; the stream is closed in finally, and a failure to close is
            // ignored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return tempFile;
    }

    private void notifySettingProfileSuccess(UserInfo userInfo) {
        Toast.makeText(C.get(), "设置成功", Toast.LENGTH_SHORT).show();
        // Marks the profile as filled and caches the server-returned values, which initData shows
        // the next time the screen opens.
        ConfigSet.setBoolean("fill_info", true);
        ConfigSet.setBoolean("is_setting_profile", true);

        ConfigSet.setString("nickname", userInfo.nick);
        ConfigSet.setString("head_image", userInfo.headImage);
        ConfigSet.setInt("sex", userInfo.sex);

        Intent intent = new Intent("action_profile_changed");
        // Local broadcast so that other components in the app can refresh their profile display.
        LocalBroadcastManager.getInstance(C.get()).sendBroadcast(intent);

        // The task can finish after the fragment has detached; the settings and broadcast are
        // still applied, and only the navigation is skipped.
        if (getActivity() == null) {
            return;
        }
        // On first setup the flow moves on to InterestActivity; otherwise the caller receives
        // RESULT_OK.
        if (isFirstSetting) {
            Intent i = new Intent(getActivity(), InterestActivity.class);
            startActivity(i);
            getActivity().finish();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
