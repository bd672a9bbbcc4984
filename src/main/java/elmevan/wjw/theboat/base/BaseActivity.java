package elmevan.wjw.theboat.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.util.AppManager;

/**
 * Base of every screen. onCreate registers the activity with AppManager, sets a transparent status
 * bar (each screen pads its root by the status bar height), then runs the hooks:
 * loadViewLayout (setContentView), ButterKnife binding, getIntentValue, initView, setListener and
 * processLogic. It also handles runtime permissions for the subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Listeners of the permission requests still waiting for an answer, by request code. */
    private final SparseArray<PermissionsResultListener> permissionListeners = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setTranslucentStatus();
        loadViewLayout();
        ButterKnife.bind(this);
        getIntentValue();
        initView();
        setListener();
        processLogic();
    }

    /** Sets the content view. */
    protected abstract void loadViewLayout();

    /** Reads extras and pads the root view below the status bar. */
    protected abstract void getIntentValue();

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void processLogic();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * Content drawn behind a transparent status bar on API 19 and up.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Calls listener.onPermissionGranted(requestCode) at once when every permission is already
     * granted (always so below API 23). Otherwise asks for the missing ones, and the answer goes
     * to onPermissionGranted (all granted) or onPermissionDenied.
     */
    protected void requestPermission(String[] permissions, int requestCode, PermissionsResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            permissionListeners.put(requestCode, listener);
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super passes the results of fragment requests on to the fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsResultListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        permissionListeners.remove(requestCode);
        if (allGranted(grantResults)) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }

    /**
     * True when there is at least one result and all are granted. An empty result means the
     * request was interrupted, which counts as denied.
     */
    static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user that the named permission (e.g. "定位", "存储空间") is needed, with a button
     * that opens this app's page in the system settings.
     */
    protected void showTipsDialog(String name) {
        showTipsDialog(this, name);
    }

    static void showTipsDialog(final android.content.Context context, String name) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少" + name + "权限，该功能暂时无法使用。如若需要，请单击\"设置\"按钮进入应用设置，打开所需权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
    }
}
