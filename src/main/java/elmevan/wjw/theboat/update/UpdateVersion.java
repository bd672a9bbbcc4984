package elmevan.wjw.theboat.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;

/**
 * Downloads the new APK with a progress dialog and opens the package installer on it. The
 * constructor does all the work. limit "1" is a forced update: the dialog cannot be cancelled;
 * otherwise cancelling the dialog stops the download.
 */
public class UpdateVersion {
    private static final String APK_NAME = "theboat.apk";

    private final Context context;
    private final ProgressDialog progressDialog;
    private Callback.Cancelable task;

    public UpdateVersion(Context context, String url, String limit) {
        this.context = context;
        boolean forced = "1".equals(limit);

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setMax(100);
        progressDialog.setCancelable(!forced);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null) {
                    task.cancel();
                }
            }
        });
        progressDialog.show();

        download(url);
    }

    private void download(String url) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // No external storage mounted.
            dir = context.getFilesDir();
        }
        final File apk = new File(dir, APK_NAME);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apk.getAbsolutePath());
        params.setAutoRename(false);
        params.setAutoResume(false);
        task = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File file) {
                install(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogTools.e("下载新版本失败", String.valueOf(ex));
                ActivityUtil.showToast(x.app(), "下载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the installer on the package. From Android 7 a file Uri may not leave the app, so the
     * installer gets a content Uri of the manifest's FileProvider with a read grant.
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
