/*
 * Reports how saving an error log ended: the written file, or a failure message.
 */
package elmevan.wjw.theboat.util;

import java.io.File;

public interface OnSaveErrorLogListener {

    void onSaveErrorLogSuccess(File errorFile);

    void onSaveErrorLogFail(String e);

}
