/*
 * Registrations are kept per application in a static map, so every instance from getInstance
 * shares one list.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the support library's LocalBroadcastManager (stubs/): broadcasts inside this
 * application only, delivered on the main thread to the receivers registered with it.
 */
public class LocalBroadcastManager {

    private static final Map<Context, List<Object[]>> applications = new WeakHashMap<>();

    private final Context context;
    private final List<Object[]> registrations;

    private LocalBroadcastManager(Context context) {
        this.context = context.getApplicationContext();
        synchronized (applications) {
            registrations = applications.computeIfAbsent(this.context, app -> new ArrayList<>());
        }
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Object[]{receiver, filter});
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.removeIf(entry -> entry[0] == receiver);
        }
    }

    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Object[] entry : registrations) {
                IntentFilter filter = (IntentFilter) entry[1];
                if (filter.match(context.getContentResolver(), intent, false, "LocalBroadcast") >= 0) {
                    matched.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (BroadcastReceiver receiver : matched) {
            // A receiver unregistered before this post runs still gets the intent; the support
            // library skips it.
            main.post(() -> receiver.onReceive(context, intent));
        }
        return !matched.isEmpty();
    }
}
