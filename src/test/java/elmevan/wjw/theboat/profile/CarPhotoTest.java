/*
 * Covers the photo step of verification. A verified driver re-edits the form, uploads three photos
 * and submits, which puts the account back under review. An upload that fails leaves its slot
 * empty, so submit is refused.
 */
package elmevan.wjw.theboat.profile;

import android.view.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;
import standin.server.StandInServer;

import static org.junit.Assert.*;

public class CarPhotoTest extends ProfileTest {

    @Test
    public void driverUploadsNewPhotosAndSubmitsForReview() throws Exception {
        logIn();
        grantStorage();
        AllMessageActivity view = start(AllMessageActivity.class);
        waitUntil(() -> "张伟".equals(text(view, R.id.name)));
        click(view, R.id.next);
        // Each screen is started from the intent the previous one fired, so the extras passed
        // along the chain are the app's own.
        RegistAuditActivity audit = start(RegistAuditActivity.class, opened(RegistAuditActivity.class, "修改"));
        waitUntil(() -> "张伟".equals(text(audit, R.id.name)));
        click(audit, R.id.next);
        waitUntil(() -> audit.findViewById(R.id.next).isEnabled());
        CarPhotoActivity photos = start(CarPhotoActivity.class, opened(CarPhotoActivity.class, null));
        assertEquals(View.GONE, photos.findViewById(R.id.ll_wang).getVisibility());
        // Each slot tap opens the image picker; pickImage answers it and waits for the upload
        // dialog to close.
        for (int slot : new int[]{R.id.picture_car, R.id.picture_id, R.id.picture_shen}) {
            click(photos, slot);
            pickImage(photos);
        }
        click(photos, R.id.submit);
        waitForToast("提交成功，请耐心等待审核");
        // After submitting, level "3" is stored and all three screens of the chain finish.
        assertEquals("3", pref(Constant.LEVEL));
        assertTrue(photos.isFinishing() && audit.isFinishing() && view.isFinishing());

        // The server's saved record is read back directly; each photo field is checked against its
        // own suffix, so fields mixed up on sending would fail.
        JSONObject held = new JSONObject(post("/Prove/info", "token", pref(Constant.TOKEN))).getJSONObject("data");
        assertTrue(held.getString("car_pic").endsWith("_1.png"));
        assertTrue(held.getString("driving_pic").endsWith("_2.png"));
        assertTrue(held.getString("id_card_pic").endsWith("_3.png"));

        PersonalDataActivity data = start(PersonalDataActivity.class);
        waitUntil(() -> "待审核".equals(text(data, R.id.Id_card)));
        assertEquals("待审核", text(data, R.id.real_message));
        // While the account is under review, each verification row only toasts and opens no
        // screen.
        for (int row : new int[]{R.id.real_message, R.id.Id_card, R.id.driving_license}) {
            click(data, row);
            assertEquals("请耐心等待审核！", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
        // Approving the pending driver on the server must succeed.
        assertTrue(StandInServer.approve(DRIVER_PHONE));
    }

    @Test
    public void aFailedUploadIsShownAndLeavesTheSlotEmpty() throws Exception {
        logIn();
        grantStorage();
        CarPhotoActivity photos = start(CarPhotoActivity.class);
        // The server is stopped only after the screen opens, so only the upload fails.
        server.stop();
        click(photos, R.id.picture_car);
        pickImage(photos);
        assertEquals(Constant.REQUEST_FAILED, ShadowToast.getTextOfLatestToast());
        // The failed slot stays empty, so submit asks for the photos again.
        click(photos, R.id.submit);
        assertEquals("请上传车辆及行驶证照片！", ShadowToast.getTextOfLatestToast());
    }
}
