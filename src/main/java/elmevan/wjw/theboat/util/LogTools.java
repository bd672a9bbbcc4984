/*
 * Writes error-level logs through android.util.Log only while the public isShow switch is on.
 */
package elmevan.wjw.theboat.util;

import android.util.Log;

public class LogTools {

	public static void e(String tag,String msg){
		if(isShow) {
			Log.e(tag,msg);
		}
	}

	public static boolean isShow=true;
}
