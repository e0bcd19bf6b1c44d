/*
 * Runs UserFetchTask every 10 seconds while the service lives, starting at once from onCreate and
 * stopping when onDestroy cancels the timer.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements UserCompleteCallback {

    private Timer timer;


    private void startTimer() {
        // The Handler binds to the thread running onCreate, the service's main thread, so the
        // Timer thread only posts and syncData runs on the main thread.
        final Handler handler = new Handler();
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncData();
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 10*1000); //execute in every 10000 ms
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MyService", "onCreate");
        startTimer();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // polling stops until the service is started again.
        return START_NOT_STICKY;
    }

    public void syncData() {

        // Each tick builds a new task with this service as its callback, and no tick waits for the
        // previous one.
        UserFetchTask syncTask = new UserFetchTask(this,false);
        syncTask.execute("","t");
    }

    @Override
    public void GetUserComplete(Integer userId) {

    }



}
