package elmevan.wjw.theboat.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.permisson.PermissionsResultListener;

/**
 * Base of the tab and list fragments. onCreateView returns initView(...); subclasses override
 * onCreateView to bind ButterKnife to that view. initListener and initData run in onViewCreated,
 * after the subclass has bound, each time the view is created, and before onResume.
 */
public abstract class BaseFragment extends Fragment {

    /** Listeners of the permission requests still waiting for an answer, by request code. */
    private final SparseArray<PermissionsResultListener> permissionListeners = new SparseArray<>();

    /** Inflates and returns the fragment's root view (not attached to the container). */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
        initData();
    }

    /**
     * A LayoutInflater for the host activity (support Fragment 25 has no getLayoutInflater()).
     */
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }

    /**
     * Same contract as BaseActivity.requestPermission: granted at once if nothing is missing,
     * otherwise asked through this fragment, whose onRequestPermissionsResult gets the answer.
     */
    protected void requestPermission(String[] permissions, int requestCode, PermissionsResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            permissionListeners.put(requestCode, listener);
            requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsResultListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        permissionListeners.remove(requestCode);
        if (BaseActivity.allGranted(grantResults)) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }

    /**
     * The same "permission needed" dialog as BaseActivity.showTipsDialog.
     */
    protected void showTipsDialog(String name) {
        BaseActivity.showTipsDialog(getActivity(), name);
    }
}
