/*
 * Checks the read-only screen of a driver's verification data. It covers the fields and photos of
 * a private-car driver and the extra platform row of a ride-hailing driver. It also checks that a
 * reply arriving after the screen is gone shows nothing, while a failed load shows the shared
 * failure toast.
 */
package elmevan.wjw.theboat.profile;

import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import elmevan.wjw.theboat.Constant;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;

import static org.junit.Assert.*;

public class AllMessageTest extends ProfileTest {

    /**
     * True only when every given image view holds a completed Glide request; with no ids it
     * returns true.
     */
    private static boolean photosShown(AllMessageActivity view, int... ids) {
        for (int id : ids) if (!loaded(root(view), id)) return false;
        return true;
    }

    @Test
    public void verifiedDriverViewsTheDataAndGoesOnToEditIt() {
        logIn();
        AllMessageActivity view = start(AllMessageActivity.class);
        // Text and images load separately, so both are waited for before any assertion.
        waitUntil(() -> "张伟".equals(text(view, R.id.name))
                && photosShown(view, R.id.picture_car, R.id.picture_id, R.id.picture_shen));
        assertEquals("440304198501011235", text(view, R.id.Id_card));
        assertEquals("粤B12345", text(view, R.id.car_number));
        assertEquals("2017款 1.6L 自动舒适版", text(view, R.id.car_model));
        assertEquals("白色", text(view, R.id.car_color));
        assertEquals("广东省-深圳市-福田区", text(view, R.id.city));
        assertEquals("私家车", text(view, R.id.is_wang));
        // The platform row stays hidden for a private car.
        assertEquals(View.GONE, view.findViewById(R.id.ll_wang).getVisibility());
        // The next button opens the editing screen titled "修改".
        opens(root(view), R.id.next, RegistAuditActivity.class, "修改");
    }

    @Test
    public void rideHailingDriverSeesThePlatformAndItsPermit() throws Exception {
        logInRider();
        AllMessageActivity view = start(AllMessageActivity.class);
        waitUntil(() -> "李强".equals(text(view, R.id.name)) && photosShown(view, R.id.picture_wang));
        assertEquals("网约车", text(view, R.id.is_wang));
        assertEquals("滴滴出行", text(view, R.id.car_from));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_wang).getVisibility());

        // The edit screen preselects the ride-hailing radio button and shows the platform section
        // from the same saved data.
        RegistAuditActivity audit = start(RegistAuditActivity.class);
        waitUntil(() -> "滴滴出行".equals(text(audit, R.id.car_from)));
        assertTrue(((RadioButton) audit.findViewById(R.id.wangyue)).isChecked());
        assertEquals(View.VISIBLE, audit.findViewById(R.id.ll_wangyue).getVisibility());
    }

    @Test
    public void anAnswerAfterBackIsDroppedAndAFailedLoadIsShown() {
        logIn();
        ShadowToast.reset();
        // The activity is only created and never resumed, so it is destroyed before its request is
        // answered. settle then lets the reply arrive, and no toast must follow.
        ActivityController<AllMessageActivity> left = Robolectric.buildActivity(AllMessageActivity.class).create();
        left.get().finish(); // back, before the answer
        left.destroy();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Stopping the server makes the next load fail.
        server.stop();
        start(AllMessageActivity.class);
        waitForToast(Constant.REQUEST_FAILED);
    }
}
