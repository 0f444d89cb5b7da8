/*
 * Settings tab screen whose menu rows and exit entry all route through one onClick switch keyed on
 * view id. onCreateView inflates the layout and wires the listeners, showing the exit entry only
 * to a logged-in user. onActivityCreated then binds the back button and appends the version name.
 * Confirming the exit dialog runs localAppExit, which resets the stored account fields in
 * ConfigSet, clears the WebView cache and calls the application's finishOpenedActivity. It then
 * starts LandingActivity and finishes the host.
 */
package me.pinv.pin.shaiba.modules.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.PinApp;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.notify.NotifyActivity;
import me.pinv.pin.shaiba.modules.settings.about.AboutUsActivity;
import me.pinv.pin.shaiba.modules.settings.feedback.FeedBackActivity;
import me.pinv.pin.shaiba.modules.shaiba.BaseTabFragment;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.utils.AppUtil;

public class SettingFragment extends BaseTabFragment implements View.OnClickListener {
    private View mNotifyLayout;
    private View mVersionLayout;
    private View mSuggestLayout;
    private View mAboutUsLayout;

    private TextView mVersionLableText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mNotifyLayout = view.findViewById(R.id.layout_menu_notify);
        mVersionLayout = view.findViewById(R.id.layout_menu_version);
        mSuggestLayout = view.findViewById(R.id.layout_menu_suggest);
        mAboutUsLayout = view.findViewById(R.id.layout_menu_aboutus);

        mVersionLableText = (TextView) view.findViewById(R.id.text_versionname);

        mNotifyLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mSuggestLayout.setOnClickListener(this);
        mAboutUsLayout.setOnClickListener(this);
        // A logged-out user gets the exit text hidden and with no listener, so the text_exit case
        // in onClick only fires after login; INVISIBLE keeps its space in the layout.
        if (!isLogin()) {
            view.findViewById(R.id.text_exit).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.text_exit).setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here rather than in onCreateView because initViewWithData calls getView(), which
        // returns null until onCreateView has returned.
        initViewWithData();
    }


    @Override
    public void onClick(View v) {
        // Ids without a case, such as layout_menu_version, fall through and do nothing.
        switch (v.getId()) {
            case R.id.layout_menu_suggest:
                mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case R.id.layout_menu_aboutus:
                mContext.startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.layout_menu_notify:
                mContext.startActivity(new Intent(mContext, NotifyActivity.class));
                break;
            case R.id.text_exit:
                showAppExitConfirmDialog();
                break;
        }
    }

    private void exitApp() {
        String url = String.format("http://api.example/ypw/user/exit.json?phone=%s", getCurrentOptAccount());
        Map<String, String> params = Maps.newHashMap();
        params.put("userId", getUserId());

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            private SbProgressDialog dialog;
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }
            @Override
            public void onHttpRequestSuccess(Object result) {
                dialog.dismiss();
                localAppExit();
            }

            @Override
            public void onHttpRequestFailed(String errorId, String errorMessage, Object result) {
                dialog.dismiss();
            }
        }, BaseHttpResult.class);
    }

    private void localAppExit() {
        // Each stored account field goes back to null, 0 or false, so later reads of these keys
        // see a logged-out state.
        ConfigSet.setString("userid", null);
        ConfigSet.setString("head_image", null);
        ConfigSet.setString("nickname", null);
        ConfigSet.setString("phone", null);
        ConfigSet.setInt("sex", 0);
        ConfigSet.setBoolean("verify_phone", false);
        ConfigSet.setBoolean("fill_info", false);
        ConfigSet.setBoolean("is_prompt_contact_match", false);
        ConfigSet.setBoolean("agree_contact_matched", false);
        ConfigSet.setBoolean("has_matching_successed", false);
        ConfigSet.setLong("last_matching_update_time", 0);
        // 清除 WebView 缓存
        ((PinApp)mContext.getApplicationContext()).clearWebViewCache();
        ((PinApp)mContext.getApplicationContext()).finishOpenedActivity();
        // The landing screen is started before the host finishes, so the app still has a screen to
        // show once settings closes.
        Intent intent = new Intent(mContext, LandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Closes the activity hosting this fragment as well, so pressing back does not return to
        // settings.
        getActivity().finish();
    }

    private void showAppExitConfirmDialog() {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setTitle("退出");
        builder.setMessage("确定要退出登录?");
        // Cancel only closes the dialog and leaves the session untouched.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Confirm closes the dialog first, then clears the local session and moves to the landing
        // screen.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                localAppExit();
            }
        });
        builder.create().show();
    }

    private void initViewWithData() {
        // The back button sits in the fragment's own layout and closes the host activity.
        getView().findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // append keeps the label text from the layout and adds the version name after it.
        mVersionLableText.append(AppUtil.getVersionName(mContext));
    }
}
