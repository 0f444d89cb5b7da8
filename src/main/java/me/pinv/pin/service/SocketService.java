package me.pinv.pin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TimeUtil;

public class SocketService extends Service {

    private final String TAG = getClass().getSimpleName();

    private NanoImpl mNanoImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Bound to the loopback address, so only clients on the same device can reach it; a
            // bind failure is only logged.
            mNanoImpl = new NanoImpl(1888);
            mNanoImpl.start();
        } catch (IOException ioe) {
            Logger.w(TAG + " onCreate ", ioe);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Alarm-fired starts come through here too, so each run schedules the next one.
        addScheduleTask();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNanoImpl.stop();
        mNanoImpl = null;
    }

    /**
     * FLAG_CANCEL_CURRENT together with cancel leaves one alarm. RTC_WAKEUP wakes the device. For
     * example, a result of 10 at 14:00 sets the next start for 14:10.
     */
    public void addScheduleTask() {
        int frequence = getNextFrequence();
        Logger.v(TAG + " schedule frequence=" + frequence);

        Intent intent = new Intent(this, SocketService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar c = new GregorianCalendar();
        // Set alarm from now plus frequency minutes.
        c.add(Calendar.MINUTE, frequence);
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
        Logger.v(TAG + " Schedule, next run at " + df.format(c.getTime()));

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.cancel(pending);

        alarm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
    }

    public void removeScheduleTask() {
        Intent intent = new Intent(this, SocketService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Logger.v(TAG + " Cancelling alarms.");
        alarm.cancel(pending);
    }

    /**
     * Returns 5 minutes while ShaibaActivity is active (even at night), 20 at night otherwise, and
     * 10 in the daytime.
     */
    public int getNextFrequence() {
        boolean isNight = isNightTime();
        boolean isActive = ShaibaActivity.isInstanceActive();

        int frequence = 0;
        if (isActive) {
            frequence = 5;
        } else {
            if (isNight && !isActive) {
                frequence = 20;
            } else {
                frequence = 10;
            }
        }
        return frequence;
    }

    private static boolean isNightTime() {
        long now = System.currentTimeMillis();
        return now > TimeUtil.getMidNight24(now) || now < TimeUtil.getMidNight7(now);
    }

    private class NanoImpl extends NanoHTTPD {
        public NanoImpl(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> parms = session.getParms();
            String msg = session.getQueryParameterString();
            Map<String, String> headers = session.getHeaders();
            Logger.d(TAG + " serve params " + (parms != null ? parms.size() : ""));
            Logger.d(TAG + " serve queryParameterString:" + msg);
            Logger.d(TAG + " serve uri:" + session.getUri());
            String uri = session.getUri();
            if ("/user/detail.json".equals(uri)) {
                Intent intent = new Intent(C.get(), PersonalActivity.class);
                intent.putExtra("extra_user_id", parms.get("userId"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                C.get().startActivity(intent);
            } else if ("/product/detail.json".equals(uri)) {
                Intent intent = new Intent(C.get(), ArticleDetailActivity.class);
                intent.putExtra("extra_product_id", parms.get("productId"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                C.get().startActivity(intent);
            }
            return super.serve(session);
        }
    }
}
