package me.pinv.pin.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.behavior.BehaviorsManager;
import me.pinv.pin.mms.ContactInfoCache;
import me.pinv.pin.modules.products.taobao.Utils;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.service.PinService;
import me.pinv.pin.service.SocketService;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.utils.ContactUploader;
import me.pinv.pin.utils.HttpUtil;

public class PinApp extends Application implements Runnable, Thread.UncaughtExceptionHandler {
    private final String TAG = getClass().getSimpleName();

    private List<WeakReference<Activity>> mActivityStack = new ArrayList<WeakReference<Activity>>();
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private MemoryCache mMemoryCache;

    private BroadcastReceiver mNetReceiver =new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){//net change
                Logger.d(TAG + " mNetReceiver ---");
                if(HttpUtil.isNetworkAvailable(context)){
                    BehaviorsManager.getInstance(C.get()).notifyNetReconnect();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        C.initContext(this);
        if (isUIProcess()) {
            Logger.d(TAG + " onCreate- in ui process");
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            startPinService();
            ContactUploader.uploadContactAsync();
            new Thread(this).start();
            initImageLoader(getApplicationContext());

            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetReceiver, connectivityFilter);
            startService(new Intent(this, SocketService.class));
        } else {
            Logger.d(TAG + " onCreate- in other process");
        }

    }
    private void test(){
        String val = "{\"api\":\"mtop.order.queryOrderList\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_TOKEN_EMPTY::令牌为空\"],\"data\":{}}";
        String val2 = "{\"api\":\"mtop.order.queryOrderList\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::调用成功\"],\"data\":{}}";
        Logger.d(TAG +" --------" + Utils.isTaobaoApiRequestSuccess(val) + "    " + Utils.isTaobaoApiRequestSuccess(val2));

    }



    @Override
    public void onTerminate() {
        Logger.d(TAG + " onTerminate---");
        super.onTerminate();
        if (isUIProcess()) {
            unregisterReceiver(mNetReceiver);

        }

    }

    private void initImageLoader(Context context) {
        mMemoryCache = new LRULimitedMemoryCache(3145728);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(3145728).memoryCache(mMemoryCache)
                .memoryCacheExtraOptions(480, 480)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50*1024*1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void startPinService() {
        Intent startIntent = new Intent(this, PinService.class);
        startService(startIntent);
    }

    public void addTaskStack(Activity activity) {
        mActivityStack.add(new WeakReference<Activity>(activity));
    }

    public void removeTaskStack(Activity activity) {
        for (int i = 0; i < mActivityStack.size(); i++) {
            WeakReference<Activity> wr = mActivityStack.get(i);
            if (wr.get() != null)
                if (activity == wr.get()) {
                    mActivityStack.remove(wr);
                    break;
                }
        }
    }
    public void finishOpenedActivity(){
        for (int i = 0; i < mActivityStack.size(); i++) {
            Activity activityWeak = mActivityStack.get(i).get();
            if (activityWeak != null) {
                activityWeak.finish();
            }
        }
    }

    public void finishAll() {
        for (int i = 0; i < mActivityStack.size(); i++) {
            Activity activityWeak = mActivityStack.get(i).get();
            if (activityWeak != null) {
                activityWeak.finish();
            }
        }
        System.exit(0);
    }

    @Override
    public void run() {
        ContactInfoCache.getIntance();
        uploadInfoIfAppUpdate();
        DraftDao.repairErrorStateDraft();
    }

    public MemoryCache getMemoryCache() {
        return mMemoryCache;
    }

    private void uploadInfoIfAppUpdate() {
        if (!TextUtils.isEmpty(C.getPhone())) {
            int lastVersionCode = ConfigSet.getInt("last_version_code", 0);
            int curVersionCode = AppUtil.getVersionCode(this);

            if (curVersionCode > lastVersionCode) {
                boolean res = reportVersionInfoToServer();
                if (res) {
                    ConfigSet.setInt("last_version_code", curVersionCode);
                } else {
                    Logger.w(TAG + " uploadInfoWithAppUpdate failed");
                }
            }
        }
    }

    private boolean reportVersionInfoToServer() {
        Logger.d(TAG + " reportVersionInfoToServer ");
        RequestFuture<BaseHttpResult> future = RequestFuture.newFuture();
        GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(Request.Method.POST, String.format("http://api.example/ypw/user/update.json?phone=%s", C.getPhone()), future, future, BaseHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userType", "1");
                params.put("device", AppUtil.getDeviceBrand());
                params.put("platform", "android");
                params.put("osVersion", AppUtil.getAndroidVersionCode());
                params.put("versionName", AppUtil.getVersionName(PinApp.this));
                params.put("versionCode", "" + AppUtil.getVersionCode(PinApp.this));
                params.put("deviceCode", "1");
                params.put("yunId", ConfigSet.getString("bind_baidu_push_userid", ""));
                params.put("channelId", ConfigSet.getString("bind_baidu_push_channelId", ""));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(C.get());
        requestQueue.add(request);
        try {
            BaseHttpResult baseResult = future.get(30, TimeUnit.SECONDS);
            if (baseResult != null && !baseResult.isFailed()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            requestQueue.stop();
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        outputErrorLog(ex);
        mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }

    private void outputErrorLog(Throwable ex) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            File pinDir = new File(dir, "shaiba");
            if (!pinDir.exists()) {
                pinDir.mkdirs();
            }

            File errorFile = new File(pinDir, "error.txt");
            try {
                FileWriter writer = new FileWriter(errorFile, true);
                PrintWriter printer = new PrintWriter(writer, true);
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                printer.println(simpleDate.format(Calendar.getInstance().getTime()));
                ex.printStackTrace(printer);
                printer.println();

                printer.flush();
                printer.close();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isUIProcess(){
        String packageName=getPackageName();
        String currentProcessName= AppUtil.getCurrProcessName(this);
        return packageName.equals(currentProcessName);
    }

    public void clearWebViewCache() {
        // 清理Webview缓存数据库
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(this.getFilesDir().getAbsolutePath() + "/webcache");
        File webviewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }
    public void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        file.delete();
    }
}
