package elmevan.wjw.theboat.permisson;

/**
 * @description 手动接受授权结果
 */
public interface PermissionsResultListener {
    /**
     * 接受授权
     *
     * @param requestCode
     */
    void onPermissionGranted(int requestCode);

    /**
     * 拒绝授权
     *
     * @param requestCode
     */
    void onPermissionDenied(int requestCode);
}
