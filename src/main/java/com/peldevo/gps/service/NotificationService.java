/*
 * Keeps a foreground service alive with an ongoing notification that reflects the ServiceState
 * sent in each intent. None, Start and Pause call startForeground with a notification from create,
 * so each change updates the one notification; Stop removes it and ends the service. onCreate
 * registers the notification channel on Android O and later, and create builds with that same
 * channel id, so the two ids must stay equal.
 */
package com.peldevo.gps.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.peldevo.gps.MainActivity;
import com.peldevo.gps.R;
import com.peldevo.gps.log.Logger;
import com.peldevo.gps.shared.Settings;

public class NotificationService extends Service {

    /**
     * Reusing one id makes each startForeground replace the shown notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 3232;
    private Settings mSetting;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mSetting = Settings.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This channel id must match the one used in create, or O-and-later builds point at a
            // channel that does not exist.
            NotificationChannel channel = new NotificationChannel("FlyGpsChannel_ID", "FlyGpsChannel_Name", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (null == bundle) {
                    return START_STICKY;
                }

                Object obj = bundle.get(ServiceHelper.STATE_KEY);
                ServiceState mState;
                if (obj instanceof ServiceState) {
                    mState = (ServiceState) obj;
                } else {
                    Logger.e("ServiceState Empty!");
                    return START_STICKY;
                }

                // AdMob_Start and AdMob_Pause reach the default branch and change nothing.
                switch (mState) {
                    case None:
                    case Start:
                    case Pause:
                        // Called again on every None, Start or Pause intent so the text follows
                        // the current state.
                        startForeground(NOTIFICATION_ID, create(mState));
                        break;
                    case Stop:
                        // Passing true also removes the notification before the service stops
                        // itself.
                        stopForeground(true);
                        stopSelf();
                        break;
                    default:
                        break;
                }
            }
            return super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            // Any exception is logged and the method returns START_STICKY.
            Logger.e(e);
        }
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    public Notification create(ServiceState state) {
        Context _context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(_context, "FlyGpsChannel_ID");

            switch (state) {
                case None:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_none_title));
                    builder.setContentText(getString(R.string.notification_none_text));
                    break;
                case Start:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_start_title));
                    builder.setContentText(getString(R.string.notification_start_text) + mSetting.Snippet);
                    builder.setTicker(getString(R.string.notification_start_ticker));
                    break;
                case Pause:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_pause_title));
                    builder.setContentText(getString(R.string.notification_pause_text));
                    builder.setTicker(getString(R.string.notification_pause_ticker));
                    break;
                default:
                    break;
            }
            // Cancel(点击后不消失)
            builder.setAutoCancel(false);
            // 是否存在Notification(不可删除)
            builder.setOngoing(true);
            // Tapping opens MainActivity; CLEAR_TOP with SINGLE_TOP brings an existing instance
            // forward instead of stacking a new one.
            Intent intent = new Intent(_context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds;
            // FLAG_IMMUTABLE keeps other apps from changing it.
            builder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return builder.build();
        } else {
            // This branch runs only below O, where channels do not exist, so the context-only
            // compat constructor is used.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);

            switch (state) {
                case None:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_none_title));
                    builder.setContentText(getString(R.string.notification_none_text));
                    break;
                case Start:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_start_title));
                    builder.setContentText(getString(R.string.notification_start_text) + mSetting.Snippet);
                    builder.setTicker(getString(R.string.notification_start_ticker));
                    break;
                case Pause:
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle(getString(R.string.notification_pause_title));
                    builder.setContentText(getString(R.string.notification_pause_text));
                    builder.setTicker(getString(R.string.notification_pause_ticker));
                    break;
                default:
                    break;
            }
            // Cancel(点击后不消失)
            builder.setAutoCancel(false);
            // 是否存在Notification(不可删除)
            builder.setOngoing(true);
            // Same tap action as the O-and-later branch.
            Intent intent = new Intent(_context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return builder.build();
        }
    }
}
