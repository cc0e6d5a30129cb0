package ie.telsario.android.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connectivity-change receiver that is switched on while network tasks wait for the network.
 *
 * A task that failed because the device was offline raises NETWORK_OFFLINE with itself under
 * EventKey.TASK (and its result event under EventKey.SYSTEM_EVENT). enable keeps the task and
 * registers this receiver. When the network comes back, every waiting task is run again, in the
 * order it arrived, and sends its result under its own event as on the first run. The receiver
 * then unregisters itself until the next NETWORK_OFFLINE.
 */
public class ATConnectionReceiver extends BroadcastReceiver {

    /**
     * Tasks waiting for the network. A task reported twice (several screens listening) is kept
     * once.
     */
    private static final Set<Callable<?>> WAITING_TASKS = new LinkedHashSet<>();

    /**
     * Resent tasks run one after another, off the main thread.
     */
    private static final ExecutorService RESEND_EXECUTOR = Executors.newSingleThreadExecutor();

    private static ATConnectionReceiver registeredReceiver;

    public static void enable(Context context, Map<EventKey, Object> data) {
        final Object task = data != null ? EventBus.getParameter(EventKey.TASK, data) : null;
        if (!(task instanceof Callable)) {
            // Nothing to resend.
            return;
        }
        synchronized (ATConnectionReceiver.class) {
            WAITING_TASKS.add((Callable<?>) task);
            if (registeredReceiver == null) {
                registeredReceiver = new ATConnectionReceiver();
                final Context applicationContext = context.getApplicationContext();
                final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    applicationContext.registerReceiver(registeredReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    applicationContext.registerReceiver(registeredReceiver, filter);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state replayed on registering is not a change; waiting for a real one keeps a task
        // that failed while connected from being resent at once, over and over.
        if (isInitialStickyBroadcast()) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        final TelsarioSearchApplication application = (TelsarioSearchApplication) applicationContext;
        if (!NetworkUtils.isNetworkAvailable(application.getNetworkConnectionType())) {
            return;
        }

        final List<Callable<?>> tasks;
        synchronized (ATConnectionReceiver.class) {
            if (registeredReceiver != this) {
                // A change queued before this receiver unregistered itself.
                return;
            }
            registeredReceiver = null;
            tasks = new ArrayList<>(WAITING_TASKS);
            WAITING_TASKS.clear();
        }
        applicationContext.unregisterReceiver(this);

        for (Callable<?> task : tasks) {
            RESEND_EXECUTOR.submit(task);
        }
    }
}
