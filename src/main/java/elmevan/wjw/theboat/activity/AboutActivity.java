/*
 * Shows the app's "about" page with a fixed title, top padding under the status bar on KitKat and
 * later, and a back button that hands closing to AppManager.
 */
package elmevan.wjw.theboat.activity;

import android.app.Dialog;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;

public class AboutActivity extends BaseActivity {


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
    @BindView(R.id.tell)
    TextView tell;
    @BindView(R.id.net)
    TextView net;
    @BindView(R.id.context)
    TextView context;
    @BindView(R.id.activity_about)
    LinearLayout activityAbout;

    /**
     * Not referenced by the code here.
     */
    private Dialog pddialog;

    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {

        title.setText("关于众舟");


    }

    @Override
    protected void getIntentValue() {

        // From KitKat onward, the root layout is padded by the status bar height so its content
        // starts below the bar; older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityAbout.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);

        } else {
            activityAbout.setPadding(0, 0, 0, 0);
        }

    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        // Closing goes through AppManager's no-argument finishActivity rather than this activity's
        // finish, so the manager decides which activity ends.
        AppManager.getAppManager().finishActivity();
    }
}
