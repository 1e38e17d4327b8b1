/*
 * Sends a ServiceState to a service class through a startService intent and looks up whether a
 * service class is running, or what its flags are, by matching class names in the running-service
 * list.
 */
package com.peldevo.gps.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ServiceHelper {

    /**
     * Extra key that both services read to find the requested state.
     */
    public final static String STATE_KEY = "SERVICE_STATE";

    /**
     * Any exception from building the intent or starting the service is swallowed, so a failed
     * start gives the caller no signal.
     */
    public static void exec(Context _context, Class<?> cls, ServiceState state) {
        try {
            Intent i = new Intent(_context, cls);
            i.putExtra(STATE_KEY, state);
            _context.startService(i);
        } catch (Exception e) {

        }
    }

    public static boolean isService(Context ctx, Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);

            if (!(serviceList.size() > 0)) {
                return false;
            }

            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList
                        .get(i);
                ComponentName serviceName = serviceInfo.service;

                // Matches on the full class name, so the running service must be in this app's
                // package path as given.
                if (serviceName.getClassName().equals(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the RunningServiceInfo flags of the first matching running service, or -1 when none
     * matches or the ActivityManager is unavailable.
     */
    public static int state(Context _context, Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) _context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList
                        .get(i);
                ComponentName serviceName = serviceInfo.service;

                if (serviceName.getClassName().equals(cls.getName())) {
                    return serviceInfo.flags;
                }
            }
        }
        return -1;
    }

}
