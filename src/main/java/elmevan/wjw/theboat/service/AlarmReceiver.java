/*
 * Shows a short toast on each broadcast it receives, then starts LocationService; if the service
 * is already running, onStartCommand runs again and replaces its timer.
 */
package elmevan.wjw.theboat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "收到定时广播", Toast.LENGTH_SHORT).show();
        Intent i = new Intent(context, LocationService.class);
        context.startService(i);
    }
}
