package elmevan.wjw.theboat.activity;

import android.content.Intent;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.PreUtil;

/**
 * Launcher, without a layout. A saved token opens the tab host. Without one the login screen opens
 * with "title" = "启动", so that logging in or registering from there goes on to MainActivity.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void getIntentValue() {

    }

    @Override
    protected void initView() {
        if (PreUtil.getString(this, Constant.TOKEN, "").equals("")) {
            startActivity(new Intent(StartActivity.this, LoginActivity.class).putExtra("title", "启动"));
        } else {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
        AppManager.getAppManager().finishActivity(StartActivity.this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }
}
