package com.torlarel.mychat.support;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity; when the app's task is removed it marks the user offline and stops.
 */
public class ServiceTaskClean extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Utils.changeStatus(false);
        stopSelf();
    }
}
