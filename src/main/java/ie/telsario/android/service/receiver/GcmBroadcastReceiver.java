package ie.telsario.android.service.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import ie.telsario.android.service.gcm.GcmIntentService;

/**
 * Receives push messages and hands each one to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent for it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The message extras travel on unchanged; only the target becomes the service.
        final ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
