/*
 * Tests feedback sent from the settings screen with FeedBackActivity. A picture is put into
 * MediaStore, chosen in MultiImageSelectorActivity after storage is granted, and its result is
 * handed back so the feedback screen uploads it before the form is sent. Helpers run in that
 * order: addTile asks for the permission and finds the picker, choose picks, and confirm returns
 * the result and waits for the upload dialog to close. What the server received is read back
 * through StandInServer.lastFeedback, and the uploaded file is fetched from IMAG_URL. The last
 * test covers the denied permission, the form's checks and the server's refusal without a login.
 */
package elmevan.wjw.theboat.content;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.FeedBackActivity;
import elmevan.wjw.theboat.activity.SettingActivity;
import me.nereo.multi_image_selector.ImagesDeatil;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback (FeedBackActivity) with a picture chosen in the picker and uploaded first. */
public class FeedbackTest extends AppTest {

    /**
     * Both storage permissions are granted or denied together, matching the two results passed to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A small PNG in the device's pictures: a MediaStore row, and the file at the path the store gives it. */
    private static String picture() throws Exception {
        // MediaStore assigns the file path on insert, so the row is created first and its DATA
        // column read back.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The parent folder may not exist yet, so it is created before the 40×30 PNG is written
        // there.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    private static GridView grid(Activity screen, int id) {
        GridView grid = (GridView) screen.findViewById(id);
        // Waits until every adapter item has a child view, so taps by position hit a laid-out
        // tile.
        waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
        return grid;
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as the item id here.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static FeedBackActivity openFeedback() {
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.ll_feedback);
        // Calls.started skips other screens the settings tap may have started and returns the
        // feedback screen's intent.
        return start(FeedBackActivity.class, Calls.started(FeedBackActivity.class));
    }

    /** Taps the add tile and grants storage: the picker opens, started for a result. */
    private static ShadowActivity.IntentForResult addTile(FeedBackActivity feedback) {
        // Position 0 is the add tile; tapping it asks for storage with request code 5.
        tap(grid(feedback, R.id.gridview), 0);
        assertEquals(5, shadowOf(feedback).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The permission result is delivered by hand, as the system would after the user grants
        // both.
        feedback.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult asked = pickerAsked(feedback);
        assertNotNull("picker not started", asked);
        return asked;
    }

    /** The picker started for a result, skipping the system's permission request; null when none. */
    private static ShadowActivity.IntentForResult pickerAsked(FeedBackActivity feedback) {
        // The permission request also shows up as a started activity, so results are drained until
        // the picker's intent appears.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(feedback).getNextStartedActivityForResult()) != null; )
            if (String.valueOf(next.intent.getComponent()).contains(MultiImageSelectorActivity.class.getName())) return next;
        return null;
    }

    /** Opens the picker asked for and chooses the first picture. */
    private static MultiImageSelectorActivity choose(ShadowActivity.IntentForResult asked) {
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, asked.intent);
        // Picks the tile at position 1, the first picture in the picker's grid.
        tap(grid(picker, R.id.grid), 1);
        return picker;
    }

    /** Confirms in the picker; the feedback screen gets its result and uploads the picture. */
    private static void confirm(FeedBackActivity feedback, ShadowActivity.IntentForResult asked, MultiImageSelectorActivity picker) {
        click(picker, R.id.commit);
        // The feedback screen receives exactly the result the picker set, as if the picker had
        // returned.
        shadowOf(feedback).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload runs behind a dialog; its closing means the picture's upload is done.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void submit(FeedBackActivity feedback, String message, String email) {
        type(feedback, R.id.message, message);
        type(feedback, R.id.email, email);
        click(feedback, R.id.submit);
    }

    @Test
    public void feedbackWithAPictureIsSent() throws Exception {
        String path = picture();
        logIn();
        FeedBackActivity feedback = openFeedback();
        ShadowActivity.IntentForResult asked = addTile(feedback);
        confirm(feedback, asked, choose(asked));
        GridView shown = grid(feedback, R.id.gridview);
        // After one pick the grid holds a single item, the chosen picture's path.
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals(path, shown.getAdapter().getItem(0));

        submit(feedback, "广告贴纸有点翘边", "driver@example.com");
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = StandInServer.lastFeedback();
        assertEquals("广告贴纸有点翘边", sent.get("content"));
        assertEquals("driver@example.com", sent.get("email"));
        String image = (String) sent.get("image");
        // The server stores the upload under a relative path starting with upload/, which is what
        // the feedback carries.
        assertTrue(image, image.startsWith("upload/"));
        // Fetching IMAG_URL plus that path proves the uploaded file can be downloaded.
        assertFalse(Calls.get(Constant.IMAG_URL + image).isEmpty());
    }

    @Test
    public void previewShowsTheChosenPictureAndARemovedPictureIsNotSent() throws Exception {
        String path = picture();
        logIn();
        FeedBackActivity feedback = openFeedback();
        ShadowActivity.IntentForResult asked = addTile(feedback);
        MultiImageSelectorActivity picker = choose(asked);
        click(picker, R.id.preview);
        // Preview opens ImagesDeatil with the chosen paths; "1/1" is the first of one picture.
        ImagesDeatil preview = start(ImagesDeatil.class, Calls.started(ImagesDeatil.class));
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.count)).getText().toString());
        assertEquals(path, preview.getIntent().getStringArrayListExtra("path").get(0));
        confirm(feedback, asked, picker);

        grid(feedback, R.id.gridview).getChildAt(0).findViewById(R.id.delete).performClick();
        GridView shown = grid(feedback, R.id.gridview);
        // After deleting the only picture one item remains, the add tile, whose delete button is
        // hidden.
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.delete).getVisibility());
        submit(feedback, "没有图片", "driver@example.com");
        waitForToast("提交成功，感谢您的反馈");
        // With no picture the feedback is sent with an empty image.
        assertEquals("", StandInServer.lastFeedback().get("image"));
    }

    @Test
    public void incompleteOrBadInputIsRefusedAndTheServersRefusalShown() {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // Without a login the add tile still asks for storage; the denial below shows a dialog
        // about the missing permission.
        tap(grid(feedback, R.id.gridview), 0);
        feedback.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(tips.getText().toString().contains("缺少存储空间权限"));
        // After a denial the picker must not be started.
        assertNull(pickerAsked(feedback));

        // An empty message is refused before any request; so are an address without a domain
        // ending and a blank one.
        submit(feedback, "", "driver@example.com");
        waitForToast("请输入完整信息！");
        submit(feedback, "意见", "driver@example");
        waitForToast("请输入正确邮箱！");
        submit(feedback, "意见", " ");
        waitForToast("请输入完整信息！");
        // Not logged in: the server refuses, the screen stays and submit can be tapped again.
        submit(feedback, "意见", "driver@example.com");
        // The server's refusal message is shown as a toast and the screen stays open.
        waitForToast("请先登录");
        assertFalse(feedback.isFinishing());
        assertTrue(feedback.findViewById(R.id.submit).isEnabled());
        // Nothing reached the server's feedback store, so none of these submissions were accepted.
        assertNull(StandInServer.lastFeedback());
    }
}
