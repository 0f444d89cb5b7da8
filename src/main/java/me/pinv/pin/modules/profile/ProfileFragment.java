/*
 * Lets the user set a nickname, a sex and a square portrait image, then posts all three to the
 * server in one multipart request. Tapping the portrait opens ChoosePictureDialog, which starts
 * either the camera (then a crop app) or a gallery picker that is asked to crop. Either way, the
 * cropped result arrives in onActivityResult under REQUEST_CODE_OPEN_CROP, where it becomes
 * mTempBitmap and the preview. ChooseSexDialog calls back into onSexCheck to fill mSexFlag. The OK
 * button checks nick, sex and bitmap, uploads on a background task, and on success stores the
 * returned user in ConfigSet and closes the activity.
 */
package me.pinv.pin.modules.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.MultipartEntity;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.modules.profile.network.ProfileUploadHttpResult;
import me.pinv.pin.modules.profile.network.ProfileUploadResult;
import me.pinv.pin.net.HttpClientUtil;
import me.pinv.pin.network.Urls;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.FileUtils;

public class ProfileFragment extends BaseUIFragment {

	/**
	 * Target portrait size in pixels, used both as the crop output size and as the lower bound
	 * when sampling large images down.
	 */
	public static final int PORTRAIT_IMAGE_DEFAULT_WIDTH = 200;
	public static final int PORTRAIT_IMAGE_DEFAULT_HEIGHT = 200;
	
	private static final int REQUEST_CODE_OPEN_CAMERA = 1;
	private static final int REQUEST_CODE_OPEN_GALLERY = 2;
	private static final int REQUEST_CODE_OPEN_CROP = 3;

	private ImageView mPortraitImageView;
	private EditText mNickEditText;
	private RadioGroup mSexRadioGroup;
	private TextView mCheckSex;
	
	/**
	 * Where the camera app writes its full-size photo; it is kept in instance state so the path
	 * survives recreation while the camera app is in front.
	 */
	private File mCameraTempFile;
	/**
	 * Last cropped portrait, shown in the preview and required before upload; recycled in
	 * onDestroyView.
	 */
	private Bitmap mTempBitmap;
	/**
	 * Set only by onSexCheck as "1", "2", ... from the dialog index; empty or null blocks the
	 * upload.
	 */
	private String mSexFlag;
	/**
	 * True when the caller passed extra_user_first_set; decides in notifySettingProfileSuccess
	 * whether to open ShaibaActivity or return a result.
	 */
	private boolean mArgumentUserFirstSet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			mArgumentUserFirstSet = args.getBoolean("extra_user_first_set", false);
		}
		if (savedInstanceState != null && savedInstanceState.getString("state_camera_temp_file") != null) {
			mCameraTempFile = new File(savedInstanceState.getString("state_camera_temp_file"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCameraTempFile != null) {
			outState.putString("state_camera_temp_file", mCameraTempFile.getAbsolutePath());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_profile, container, false);
		
		mPortraitImageView = (ImageView) root.findViewById(R.id.image_portrait);
		mNickEditText = (EditText) root.findViewById(R.id.edit_nick);
		mSexRadioGroup = (RadioGroup) root.findViewById(R.id.sex_rg);
		mCheckSex = (TextView) root.findViewById(R.id.text_sex);
		
		mPortraitImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoosePictureDialog();
			}
		});
		root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doUploadUserInfoTask();
			}
		});;
		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mCheckSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseSexDialog();
			}
		});
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The bitmap is dropped with the view; an upload in flight is unaffected because it works
		// on its own copy.
		if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
	}
	
	private String getSelectSexFlag() {
		return mSexFlag;
	}
	
	/**
	 * Checks run in order (nickname, then sex, then portrait), and the first one missing shows a
	 * toast and stops the upload.
	 */
	private void doUploadUserInfoTask() {
		String nick = mNickEditText.getText().toString().trim();
		if(TextUtils.isEmpty(nick)) {
			Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(mSexFlag)) {
			Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_LONG).show();
			return;
		}
		if (mTempBitmap != null) {
			final String sex = getSelectSexFlag();
			// The task gets nick, sex and a bitmap copy as varargs and unpacks them by position in
			// doInBackground, so the execute arguments must stay in that order.
			new PoolAsyncTask<Object, Integer, ProfileUploadHttpResult> () {
				
				ProgressDialog dialog;
				
				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
				}
				
				@Override
				protected ProfileUploadHttpResult doInBackground(Object... args) {
					String nickname = (String) args[0];
					String sex = (String) args[1];
					Bitmap bitmap = (Bitmap) args[2];
					return httpDoUploadUserInfo(nickname, sex, bitmap);
				}

				@Override
				protected void onPostExecute(ProfileUploadHttpResult result) {
					// When the fragment is detached, the result is dropped without touching
					// dialogs or toasts.
					if (getActivity() == null) {
						return;
					}
					dialog.dismiss();
					
					Logger.v(TAG + " doUploadUserInfoTask onPostExecute " + result);
					
					// A null result or a failed one shows the server's errorMsg when present,
					// otherwise a fixed message.
					if (result == null || result.isFailed()) {
						Logger.v(TAG + " doUploadUserInfoTask failed " + result);
						String errorMessage = "上传用户信息失败";
						if (result != null && !TextUtils.isEmpty(result.errorMsg)) {
							errorMessage = result.errorMsg;
						}
						Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
						return;
					}
					
					notifySettingProfileSuccess(((ProfileUploadResult) result.data).user);
				}
				
			}.execute(nick, sex, mTempBitmap.copy(Bitmap.Config.ARGB_8888, false));
		} else {
			Toast.makeText(getActivity(), "还没有设置头像噢", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on the background thread: the bitmap is written to a temporary JPEG, attached as the
	 * pic part, and the file is deleted in finally whether the request returns or throws; with no
	 * file, the entity is built without the picture parts.
	 */
	private ProfileUploadHttpResult httpDoUploadUserInfo(String nickname, String sex, Bitmap bitmap) {
		Logger.d(TAG + " httpDoUploadUserInfo nickname:" + nickname + " sex:" + sex + " bitmap:" + bitmap);
		File portrait = saveBitmapToMomory(bitmap);
		try {
			MultipartEntity entity = UploadHelper.buildPublishMultipartEntity(nickname, sex, "", portrait == null ? null : portrait.getAbsolutePath());
			return HttpClientUtil.httpRequest(String.format(Urls.SET_USER_INFO, getCurrentOptAccount()), entity, ProfileUploadHttpResult.class);
		} finally {
			if (portrait != null) {
				portrait.delete();
			}
		}
	}
	
	/**
	 * Persists the server's view of the user rather than the typed values, then either starts
	 * ShaibaActivity (first-time setup) or hands RESULT_OK back to the caller; both paths finish
	 * the activity.
	 */
	private void notifySettingProfileSuccess(UserInfo user) {
		Toast.makeText(getActivity(), "Upload Success", Toast.LENGTH_SHORT).show();
		ConfigSet.setBoolean("fill_info", true);
		ConfigSet.setBoolean("is_setting_profile", true);
		ConfigSet.setString("nickname", user.nick);
		ConfigSet.setString("head_image", user.headImage);
		ConfigSet.setInt("sex", user.sex);
		if (mArgumentUserFirstSet) {
			Intent intent = new Intent(mContext, ShaibaActivity.class);
			startActivity(intent);
		} else {
			Intent data = new Intent();
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		getActivity().finish();
	}
	
	private void showChooseSexDialog() {
		ProfileFragment.ChooseSexDialog dialog = new ProfileFragment.ChooseSexDialog();
		// The target fragment lets the dialog call back into this instance by cast in its onClick.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), ProfileFragment.ChooseSexDialog.class.getName());
	}

	private void showChoosePictureDialog() {
		ProfileFragment.ChoosePictureDialog dialog = new ProfileFragment.ChoosePictureDialog();
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), ProfileFragment.ChoosePictureDialog.class.getName());
	}
	
	private void onSexCheck(int which, String sex) {
		// Dialog indexes are zero-based, so the first choice becomes "1" and the second "2".
		mSexFlag = String.valueOf(which + 1);
		mCheckSex.setText(sex);
		mCheckSex.setTextColor(Color.parseColor("#797979"));
	}
	
	/**
	 * 将bitmap保存到本地
	 * @return 本地存放bitmap的file对象
	 */
	private File saveBitmapToMomory(Bitmap bitmap) {
		// Writes the bitmap as JPEG at quality 80 into a new file from FileUtils.newMemoryFile;
		// stream close errors are ignored.
		File resultFile = null;
		FileOutputStream fos = null;
		try {
			 resultFile = FileUtils.newMemoryFile("image");
			 fos = new FileOutputStream(resultFile);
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
		return resultFile;
	}

	/**
	 * 打开Camera，拍摄一张照片
	 */
	private void doOpenCameraApp() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

		// The file is created and stored before launching so that the camera result, which may
		// carry no data, can still be located in doOpenImageCropApp.
		mCameraTempFile = FileUtils.newCameraImageFile();

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraTempFile));
		
		try {
			startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.no_available_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开图库选取一张照片
	 */
	private void doOpenGalleryApp() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The crop extras request a 1:1 crop returned inline as a 200x200 bitmap, so the result is
		// sent under REQUEST_CODE_OPEN_CROP and handled like a crop result.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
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

	/**
	 * 打开图片裁剪应用
	 * @param uri 目标图片uri，如果为空则裁剪摄像头中最新图片
	 */
	private void doOpenImageCropApp(Uri uri) {
		String filePath;
		File photoImage = mCameraTempFile;
		// A null uri means the camera wrote to mCameraTempFile; the camera folder is scanned so
		// the new photo is indexed, and if the temp file is absent nothing is cropped.
		if (uri == null) {
			filePath = FileUtils.getSystemCameraPath();
			MediaScannerConnection.scanFile(mContext, new String[] {
				filePath
			}, null, null);
			if (photoImage == null || !photoImage.exists()) {
				return;
			}
			uri = Uri.fromFile(photoImage);
		}

		// Same 1:1, 200x200, return-data request as the gallery path, so both end in the same
		// onActivityResult branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG + " onActivityResult resultCode:" + resultCode);
		// Cancelled or failed results change nothing, so any earlier portrait is kept.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Bitmap bitmap = null;
		switch (requestCode) {
		case REQUEST_CODE_OPEN_CAMERA:
			// A camera result never sets the portrait directly; it goes through cropping first.
			doOpenImageCropApp(data == null ? null : data.getData());
			break;
		case REQUEST_CODE_OPEN_GALLERY:
			break;
		case REQUEST_CODE_OPEN_CROP:
			// Only a non-null bitmap replaces mTempBitmap, so a failed load leaves the previous
			// portrait in place.
			bitmap = loadBitmapByIntent(data);
			if (bitmap != null) {
				mTempBitmap = bitmap;
				mPortraitImageView.setImageBitmap(bitmap);
				doBackgroundUploadPortraitBitmap(bitmap);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doBackgroundUploadPortraitBitmap(Bitmap bitmap) {
	}

	private Bitmap loadBitmapByIntent(Intent data) {
		// Crop apps that honour return-data put the bitmap in the "data" extra; otherwise the
		// image is loaded from the returned uri, through a file path when the media store gives
		// one and through a content stream if not.
		Bitmap bitmap = data.getParcelableExtra("data");
		if (bitmap == null) {
			Uri uri = data.getData();
			if (uri != null) {
				String filePath = getImagePath(uri);
				Logger.d(TAG + " onActivityResult filePath:" + filePath);
				if (!TextUtils.isEmpty(filePath)) {
					// 根据android的文件路径对图片进行缩略图
					bitmap = loadBitmapWithLimit(filePath, PORTRAIT_IMAGE_DEFAULT_WIDTH, PORTRAIT_IMAGE_DEFAULT_HEIGHT);
				} else {
					// 根据android的stream对图片进行缩略图
					bitmap = loadBitmapWithLimit(uri, PORTRAIT_IMAGE_DEFAULT_WIDTH, PORTRAIT_IMAGE_DEFAULT_HEIGHT);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 从路径中读取bitmap，会根据maxWidth和maxHeight进行采样
	 */
	private Bitmap loadBitmapWithLimit(String filePath, int maxWidth, int maxHeight) {
		// The first decode only fills outWidth and outHeight; RGB_565 uses 2 bytes per pixel
		// instead of 4.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calcBitmapSampleSize(options, maxWidth, maxHeight);
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * 从stream中读取bitmap，使用两次decode以保证内存利用率
	 */
	private Bitmap loadBitmapWithLimit(Uri uri, int limitWidth, int limitHeight) {
		// Returns null when the uri cannot be opened; the stream is opened twice because the
		// bounds-only decode consumes it.
		Bitmap bitmap = null;
		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			is = mContext.getContentResolver().openInputStream(uri);
			
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeStream(is, null, options);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcBitmapSampleSize(options, limitWidth, limitHeight);
			is = mContext.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is, null, options);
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

	/**
	 * 计算bitmap在制定大小之内的最大采样率
	 */
	private int calcBitmapSampleSize(BitmapFactory.Options options, int limitWidth, int limitHeight) {
		// Doubles the power-of-two sample size while halving again still stays at or above both
		// limits. For 1000x800 with limits 200x200: size 1 gives 500 and 400, so 2; size 2 gives
		// 250 and 200, so 4; size 4 gives 125, below 200, so it returns 4 and decodes about
		// 250x200.
		int sampleSize = 1;
		while (options.outWidth / sampleSize / 2 >= limitWidth && options.outHeight / sampleSize / 2 >= limitHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
	
	/**
	 * Reads the media store DATA column for the uri; returns null when there is no row or when the
	 * query throws, and always closes the cursor.
	 */
	private String getImagePath(Uri uri) {
		Cursor cursor = null;
		String[] filePathColumn = {
			MediaStore.Images.Media.DATA
		};
		String imagePath = null;
		try {
			cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imagePath = cursor.getString(columnIndex);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;
	}
	
	/**
	 * Lists choose_picture_from; index 0 opens the camera, index 1 the gallery, and other indexes
	 * do nothing.
	 */
	public static final class ChoosePictureDialog extends DialogFragment implements DialogInterface.OnClickListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(R.array.choose_picture_from, this);

			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ProfileFragment fragment = (ProfileFragment) getTargetFragment();
			if (which == 0) {
				fragment.doOpenCameraApp();
			} else if (which == 1) {
				fragment.doOpenGalleryApp();
			}
		}
	}



	/**
	 * Lists choose_sex_from and passes the tapped index and its label to onSexCheck.
	 */
	public static final class ChooseSexDialog extends DialogFragment implements DialogInterface.OnClickListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.choose_sex_type);
			builder.setItems(R.array.choose_sex_from, this);

			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ProfileFragment fragment = (ProfileFragment) getTargetFragment();
			
			Context context = fragment.getActivity();
			// Reads the same array that built the dialog, so sexs[which] is the label that was
			// tapped.
			String[] sexs = context.getResources().getStringArray(R.array.choose_sex_from);
			fragment.onSexCheck(which, sexs[which]);
		}
	}
	
}
