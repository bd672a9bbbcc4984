package elmevan.wjw.theboat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Re-sends each start request as a "com.example.refresh" broadcast, copying "name" and "id" when a
 * name is present.
 */
public class RefreshSrevice extends Service {
     Intent intent1;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent1 = new Intent();
        intent1.setAction("com.example.refresh");
        // id is copied only together with name; an id sent without a name is dropped. A restart
        // by the system brings no intent.
        if (intent != null && intent.getStringExtra("name")!=null){
            intent1.putExtra("name",intent.getStringExtra("name"));
            intent1.putExtra("id",intent.getStringExtra("id"));
        }
        sendBroadcast(intent1);
        // Each request is handled once sent, so the service stops when the last one is done.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
