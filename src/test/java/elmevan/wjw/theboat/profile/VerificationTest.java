/*
 * Exercises the verification form. A new driver fills every field through picker dialogs, a region
 * wheel popup and the brand, series and model screens, and the form passed on to the photo step is
 * checked field by field. A saved form loads decrypted, a short ID number is refused, a saved form
 * with an empty plate still loads, and failing brand and model lists show a toast.
 */
package elmevan.wjw.theboat.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;
import elmevan.wjw.theboat.entity.PersonBean;
import elmevan.wjw.theboat.service.RefreshSrevice;
import elmevan.wjw.theboat.view.SideBar;
import elmevan.wjw.theboat.wheel.wheelview.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VerificationTest extends ProfileTest {

    /** Taps "city" until the region list is read (on a thread) and the wheel shows; the wheels. */
    private static WheelView[] regionWheel(RegistAuditActivity audit) {
        // Popups are compared by identity. The region list is read on a thread, so the city tap is
        // repeated until a new popup appears.
        PopupWindow before = popup();
        waitUntil(() -> {
            click(audit, R.id.city);
            return popup() != before;
        });
        View v = popup().getContentView();
        return new WheelView[]{(WheelView) v.findViewById(R.id.wheel_province), (WheelView) v.findViewById(R.id.wheel_city),
                (WheelView) v.findViewById(R.id.wheel_district)};
    }

    /** Opens the car list screen started last and taps its row; the screen. */
    private static CarSeriesActivity tapRow(String name, int row) {
        // Consumes the intent of the screen started last and checks its "name" extra. It then
        // starts that screen and waits until the requested row is laid out before tapping it.
        Intent intent = opened(CarSeriesActivity.class, null);
        assertEquals(name, intent.getStringExtra("name"));
        CarSeriesActivity screen = start(CarSeriesActivity.class, intent);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview);
        waitUntil(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        return screen;
    }

    @Test
    public void newDriverFillsTheFormAndGoesOnToThePhotos() throws Exception {
        // Moves the fourth brand to the front, so the brand screen must sort the list itself.
        serveData(d -> d.getJSONArray("car_brands").add(0, d.getJSONArray("car_brands").remove(3))); // not in letter order
        registerNewDriver("13700000007");
        PersonalDataActivity data = start(PersonalDataActivity.class);
        // The newly registered driver is unverified, so the verification rows read 未认证.
        waitUntil(() -> "未认证".equals(text(data, R.id.Id_card)));
        assertEquals("未认证", text(data, R.id.real_message));
        click(data, R.id.real_message);
        RegistAuditActivity audit = start(RegistAuditActivity.class, opened(RegistAuditActivity.class, null));
        waitUntil(() -> "粤".equals(text(audit, R.id.car_are)));
        type(audit, R.id.name, "赵六");
        type(audit, R.id.Id_card, "110101199003077571");
        click(audit, R.id.car_are);
        // Index 0 of the region dialog gives 京, which is why the plate sent on below is 京A12345.
        pick("确认", 0);
        type(audit, R.id.car_number, "A12345");
        click(audit, R.id.wangyue);
        click(audit, R.id.car_from);
        pick("确认", 1);
        click(audit, R.id.car_color);
        // Index 1 of the platform dialog is 首汽约车, and color index 5 is sent as 黑色.
        pick("确认", 5);
        assertEquals("首汽约车", text(audit, R.id.car_from));
        WheelView[] wheels = regionWheel(audit);
        // Wheel indexes 4, 1 and 2 select 广东省-深圳市-南山区, which is sent as district 440305.
        wheels[0].setCurrentItem(4);
        wheels[1].setCurrentItem(1);
        wheels[2].setCurrentItem(2);
        popup().getContentView().findViewById(R.id.wheel_sure).performClick();
        assertEquals("广东省-深圳市-南山区", text(audit, R.id.city));

        click(audit, R.id.car_model);
        AllCarActivity brands = start(AllCarActivity.class, opened(AllCarActivity.class, null));
        ListView list = (ListView) brands.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        String order = "";
        for (int i = 0; i < list.getCount(); i++) order += ((PersonBean) list.getItemAtPosition(i)).getBrand() + " ";
        // Brands are ordered by the first letter of their pinyin: A, B, D, F.
        assertEquals("奥迪 比亚迪 大众 丰田 ", order);
        SideBar letters = (SideBar) brands.findViewById(R.id.sidebar);
        // 3.5 letter heights down is the middle of the fourth letter cell; touching there jumps
        // the list to position 2.
        float letterD = letters.getHeight() * 3.5f / SideBar.LETTERS.length;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterD, 0));
        assertEquals(2, list.getSelectedItemPosition());
        // Position 2 is 大众, whose series list opens; row 0 there leads to 朗逸's models, where row 1
        // is tapped.
        list.performItemClick(null, 2, 2);
        CarSeriesActivity series = tapRow("大众", 0);
        CarSeriesActivity models = tapRow("朗逸", 1);
        // Choosing a model starts RefreshSrevice with the choice. It is run by hand, must stop
        // itself, and the form then shows the chosen model.
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RefreshSrevice refresh = Robolectric.buildService(RefreshSrevice.class, chosen).create().startCommand(0, 1).get();
        assertTrue(shadowOf(refresh).isStoppedBySelf());
        waitUntil(() -> "2017款 1.4TSI DSG 豪华版".equals(text(audit, R.id.car_model)));
        // A null intent, as after a restart by the system, must not throw.
        refresh.onStartCommand(null, 0, 2); // restarted by the system, with no intent
        assertTrue(models.isFinishing() && series.isFinishing() && brands.isFinishing());

        click(audit, R.id.next);
        waitUntil(() -> audit.findViewById(R.id.next).isEnabled());
        Intent next = opened(CarPhotoActivity.class, "修改");
        // The photo screen receives the whole form as JSON in the "result" extra. The pairs give
        // each key and its expected value, e.g. the plate as 京 joined to A12345.
        JSONObject form = new JSONObject(next.getStringExtra("result"));
        String[] sent = {"name", "赵六", "district", "440305", "nickname", "京A12345", "car_type", "302",
                "car_origin", "1", "car_color", "黑色", "online_car_type", "2"};
        for (int i = 0; i < sent.length; i += 2) assertEquals(sent[i + 1], form.getString(sent[i]));
        CarPhotoActivity photos = start(CarPhotoActivity.class, next);
        // The ride-hailing platform row shows on the photo screen, and submitting with no photos
        // is refused.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.ll_wang).getVisibility());
        click(photos, R.id.submit);
        assertEquals("请上传车辆及行驶证照片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFormLoadsDecryptedAndTheServerRefusesAWrongIdNumber() {
        logIn();
        RegistAuditActivity audit = start(RegistAuditActivity.class);
        waitUntil(() -> "张伟".equals(text(audit, R.id.name)));
        // The saved ID number and the other fields load as plain text.
        assertEquals("440304198501011235", text(audit, R.id.Id_card));
        assertEquals("粤 B12345 2017款 1.6L 自动舒适版 广东省-深圳市-福田区", text(audit, R.id.car_are) + " "
                + text(audit, R.id.car_number) + " " + text(audit, R.id.car_model) + " " + text(audit, R.id.city));
        assertTrue(((RadioButton) audit.findViewById(R.id.sijia)).isChecked());
        WheelView[] wheels = regionWheel(audit);
        // The region wheel of a saved form opens on the saved district, at positions 4 1 1.
        assertEquals("4 1 1", wheels[0].getCurrentItem() + " " + wheels[1].getCurrentItem() + " " + wheels[2].getCurrentItem());
        popup().dismiss();

        // 17 digits instead of 18 are refused with a toast; next is enabled again and no screen
        // opens.
        type(audit, R.id.Id_card, "44030419850101123");
        click(audit, R.id.next);
        waitForToast("请输入正确的身份证号！");
        assertTrue(audit.findViewById(R.id.next).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void aSavedFormWithoutAPlateStillLoads() throws Exception {
        // Empties the saved plate; the model and city must still fill in.
        serveData(d -> d.getJSONArray("drivers").getJSONObject(0).getJSONObject("prove").put("nickname", ""));
        logIn();
        RegistAuditActivity audit = start(RegistAuditActivity.class);
        waitUntil(() -> "2017款 1.6L 自动舒适版".equals(text(audit, R.id.car_model)));
        assertEquals("广东省-深圳市-福田区", text(audit, R.id.city));
    }

    @Test
    public void failedBrandAndModelListsAreShown() {
        server.stop();
        AllCarActivity brands = start(AllCarActivity.class);
        waitForToast(Constant.REQUEST_FAILED);
        SideBar letters = (SideBar) brands.findViewById(R.id.sidebar);
        // The server is down, so the side bar is touched while the brand list is empty.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() / 2f, 0));
        for (String type : new String[]{"车系", "车型"}) {
            ShadowToast.reset();
            // The series and model lists use one screen, chosen by the "type" extra, and each
            // reports the failure.
            start(CarSeriesActivity.class, new Intent(brands, CarSeriesActivity.class).putExtra("name", "大众").putExtra("type", type));
            waitForToast(Constant.REQUEST_FAILED);
        }
    }
}
