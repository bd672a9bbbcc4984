/*
 * Tests the personal data screen. A verified driver edits gender, age, avatar and nickname and
 * saves. The other cases are a refused storage permission, the verification rows, an empty
 * nickname, and the failures of loading and avatar upload.
 */
package elmevan.wjw.theboat.profile;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.*;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;

public class PersonalDataTest extends ProfileTest {

    private static boolean checked(PersonalDataActivity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void driverEditsAndSavesTheProfile() throws Exception {
        logIn();
        grantStorage();
        PersonalDataActivity data = start(PersonalDataActivity.class);
        waitUntil(() -> "张师傅".equals(text(data, R.id.nick_name)) && loaded(root(data), R.id.head_icon));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0000", text(data, R.id.phone));
        assertTrue(checked(data, R.id.sex2));
        assertEquals("35", text(data, R.id.age));
        assertEquals("已认证", text(data, R.id.Id_card));
        assertEquals("已认证", text(data, R.id.driving_license));
        assertEquals("已认证", text(data, R.id.real_message));

        click(data, R.id.sex3);
        click(data, R.id.age);
        // The date wheels are set to this year minus 30, month 1, day 1, so the computed age is 30
        // whatever the current year.
        pick("确定", Calendar.getInstance().get(Calendar.YEAR) - 30, 1, 1);
        assertEquals("30", text(data, R.id.age));
        click(data, R.id.head_icon);
        pickImage(data);
        type(data, R.id.nick_name, "张大师");
        click(data, R.id.submit);
        waitForToast("保存成功");
        // Saving finishes the screen and stores the new name and the uploaded avatar's server
        // path, which starts with "upload/".
        assertTrue(data.isFinishing());
        assertEquals("张大师", pref(Constant.NAME));
        String head = pref(Constant.HEAD);
        assertTrue(head, head.startsWith("upload/"));

        // A fresh screen reloads from the server, which shows the edits were saved; reloading does
        // not change the stored avatar path.
        PersonalDataActivity again = start(PersonalDataActivity.class);
        waitUntil(() -> "张大师".equals(text(again, R.id.nick_name)) && loaded(root(again), R.id.head_icon));
        assertTrue(checked(again, R.id.sex3));
        assertEquals("30", text(again, R.id.age));
        assertEquals(head, pref(Constant.HEAD));
    }

    @Test
    public void refusalsAndTheVerificationRowsOfAVerifiedDriver() {
        logIn();
        PersonalDataActivity data = start(PersonalDataActivity.class);
        waitUntil(() -> "张师傅".equals(text(data, R.id.nick_name)));

        click(data, R.id.head_icon);
        // No storage permission was granted here, so tapping the avatar asks for it; answering
        // request code 3 with two denials acts out the user's refusal.
        nextStarted(); // the system's permission dialog: the user refuses
        data.onRequestPermissionsResult(3, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog tips = ShadowDialog.getLatestDialog();
        // The refusal shows a dialog whose message names the missing storage permission.
        assertTrue(text(tips.getWindow().getDecorView(), android.R.id.message).contains("缺少存储空间权限"));
        tips.dismiss();

        // For a verified driver, the ID and license rows open the edit form and the real-name row
        // opens the read-only data screen.
        opens(root(data), R.id.Id_card, RegistAuditActivity.class, null);
        opens(root(data), R.id.driving_license, RegistAuditActivity.class, null);
        opens(root(data), R.id.real_message, AllMessageActivity.class, null);

        // An empty nickname is refused: the screen stays open, submit is enabled again and the
        // stored name is unchanged.
        type(data, R.id.nick_name, "");
        click(data, R.id.submit);
        waitForToast("请输入昵称");
        assertFalse(data.isFinishing());
        assertTrue(data.findViewById(R.id.submit).isEnabled());
        assertEquals("张师傅", pref(Constant.NAME));
    }

    @Test
    public void aFailedLoadOrAvatarUploadIsShown() throws Exception {
        logIn();
        grantStorage();
        // The server is stopped before the screen opens, so the load and the later avatar upload
        // both fail with the same toast.
        server.stop();
        PersonalDataActivity data = start(PersonalDataActivity.class);
        waitForToast(Constant.REQUEST_FAILED);
        // Reset so the second check sees the upload's toast, not the load's.
        ShadowToast.reset();
        click(data, R.id.head_icon);
        pickImage(data);
        assertEquals(Constant.REQUEST_FAILED, ShadowToast.getTextOfLatestToast());
    }
}
