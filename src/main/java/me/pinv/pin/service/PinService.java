package me.pinv.pin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.pinv.pin.support.log.Logger;

/**
 * The app's background service, started by PinApp in the UI process. It does no work of its own
 * and is sticky, so the system starts it again after the process was killed.
 */
public class PinService extends Service {

    private static final String TAG = "PinService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG + " onStartCommand");
        return START_STICKY;
    }
}
