package elmevan.wjw.theboat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Re-sends each start request as a "com.example.jump" broadcast. MainActivity receives it and
 * switches to the receipt tab.
 */
public class JumpSrevice extends Service {
    Intent intent1;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent1 = new Intent();
        intent1.setAction("com.example.jump");
        sendBroadcast(intent1);
        return super.onStartCommand(intent, flags, startId);
    }
}
