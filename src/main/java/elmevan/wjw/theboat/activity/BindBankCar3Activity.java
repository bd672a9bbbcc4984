/*
 * Final confirmation screen of the bank-card binding flow. Back closes only this screen.
 * go_withdraw closes this screen and both earlier binding steps, returning to whatever screen
 * opened the flow.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;

public class BindBankCar3Activity extends BaseActivity {


    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.go_withdraw)
    TextView goWithdraw;
    @BindView(R.id.activity_bind_car_3)
    RelativeLayout activityBindCar3;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bind_bank_car3);
    }

    @Override
    protected void initView() {
        title.setText("绑定银行卡");
    }

    @Override
    protected void getIntentValue() {
        //判断Android版本是否是Android4.4以上，沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Top padding equals the status bar height, so the content starts below the status
            // bar.
            activityBindCar3.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityBindCar3.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }


    @OnClick({R.id.back, R.id.go_withdraw})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.go_withdraw:
                // The no-argument call closes this screen, as Back does; the next two calls close
                // the step-two and step-one screens by class.
                AppManager.getAppManager().finishActivity();
                AppManager.getAppManager().finishActivity(BindBank2Activity.class);
                AppManager.getAppManager().finishActivity(BindBankCar1Activity.class);
                break;
        }
    }
}
