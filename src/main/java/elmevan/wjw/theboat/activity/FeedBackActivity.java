/*
 * Sends user feedback made of a message, an email address and an optional image URL. Picking
 * images goes through a storage-permission request, then an external multi-image selector; on
 * return the first chosen path is compressed to a PNG and uploaded on its own, and the URL the
 * server returns is kept in the static image field. Submit posts whatever that field holds at the
 * time, so the upload has to finish first for the picture to be included. The selected paths live
 * in the shared Constant.SelectBitmap list, which this screen clears on entry and on back.
 */
package elmevan.wjw.theboat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zyao89.view.zloading.ZLoadingDialog;

import java.io.File;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.PictureAdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.tools.ImageTools;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.CustomGridView;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 */


public class FeedBackActivity extends BaseActivity implements AdapterView.OnItemClickListener, PermissionsResultListener {
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.gridview)
    CustomGridView gridview;
    /**
     * Shows the paths from Constant.SelectBitmap; the shared list is passed in at setup and
     * replaced after each selection.
     */
    private PictureAdapter pictureadapter;
    @BindView(R.id.activity_feedback)
    LinearLayout activityFeedback;
    @BindView(R.id.message)
    EditText message;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.submit)
    Button submit;

    private ZLoadingDialog pddialog;
    /**
     * Static, so it outlives a single instance; initView and delete() reset it to empty, and a
     * successful upload sets it to the returned URL.
     */
    private static String image = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        // Clears picks and the uploaded URL left from an earlier visit, since both are static.
        Constant.SelectBitmap.clear();
        image = "";
        title.setText("意见反馈");
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
    }

    @Override
    protected void getIntentValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityFeedback.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityFeedback.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {
        // The adapter is built here and bound to the grid; onItemClick and onActivityResult rely
        // on it already existing.
        pictureadapter = new PictureAdapter(this, "意见反馈");
        gridview.setAdapter(pictureadapter);
        pictureadapter.setUserList(Constant.SelectBitmap);
        gridview.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                Constant.SelectBitmap.clear();
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.submit:
                LogTools.e("xxxx", image);
                // Message and email are required, and the email must also pass isEmail; the image
                // is optional and is sent as an empty string when nothing was uploaded.
                if (message.getText().toString().trim().equals("") ||
                        email.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入完整信息！");

                } else {
                    //判断邮箱合法性
                    if (!ActivityUtil.isEmail(email.getText().toString().trim())) {
                        ActivityUtil.showToast(this, "请输入正确邮箱！");
                    } else {
                        //提交
                        submit.setEnabled(false);
                        // The submit button, disabled just above, and this dialog block repeat
                        // taps; onFinished restores both after success, error or cancel.
                        pddialog.show();
                        RequestParams params = ConstantUtil.getFeedBackParams(PreUtil.getString(this, Constant.TOKEN, ""),
                                message.getText().toString().trim(), email.getText().toString().trim(), image);
                        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject result) {
                                LogTools.e("意见反馈数据", result.toString());
                                if (result.optString("status").equals("0")) {
                                    //提示错误信息
                                    ActivityUtil.showToast(FeedBackActivity.this, result.optString("msg"));
                                } else if (result.optString("status").equals("1")) {
                                    ActivityUtil.showToast(FeedBackActivity.this, result.optString("msg"));
                                    // Only status "1" closes the screen; status "0" shows the
                                    // server message and keeps the form.
                                    AppManager.getAppManager().finishActivity();
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                                ActivityUtil.showToast(x.app(), "cancelled");
                            }

                            @Override
                            public void onFinished() {
                                LogTools.e("访问数据：", params.getUri());
                                pddialog.dismiss();
                                submit.setEnabled(true);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("点点：", position + "-------" + Constant.SelectBitmap.size());
        // Only a tap on the position equal to the number of selected paths opens the picker; with
        // two paths chosen that is position 2, and taps on positions 0 and 1 do nothing here.
        if (position == Constant.SelectBitmap.size()) {
            String per[] = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 5 is the key matched in onPermissionGranted and onPermissionDenied.
            requestPermission(per, 5, FeedBackActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.REQUEST_IMAGE) {
                // The selector's result replaces the shared list object rather than filling it, so
                // the adapter's current list is cleared and the new one is handed over.
                Constant.SelectBitmap = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                Log.e("选择图片数目：", "-------" + Constant.SelectBitmap.size());
                pictureadapter.getUserList().clear();
                pictureadapter.setUserList(Constant.SelectBitmap);
                pictureadapter.notifyDataSetChanged();
                // Only the first chosen path is uploaded, so the image URL sent with the feedback
                // refers to that one picture.
                UpLoadImg(Constant.SelectBitmap.get(0));
            }
        }
    }

    //上传图片
    public void UpLoadImg(String upimg) {
        pddialog.show();
        RequestParams params = ConstantUtil.getSavePictureParams(PreUtil.getString(this, Constant.TOKEN, ""));
        // An empty path skips compression and sends the request without a photo part.
        if (!upimg.equals("")) {
            // The compressed copy is written to the external storage root, named by the current
            // time in milliseconds plus .png, and that file is what gets attached.
            String name = String.valueOf(System.currentTimeMillis());
            ImageTools.compressImage(upimg, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".png");
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".png");
            params.addBodyParameter("photo", file);
            LogTools.e("upimg", upimg);
        }
        // Multipart is needed for the file body added above.
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("上传图片信息返回数据",result.toString());
                if (result.optString("status").equals("1")){
                    // On status "1" the URL is read from data.url and becomes the image value that
                    // submit will send; any other status shows the server message and leaves image
                    // unchanged.
                    image = result.optJSONObject("data").optString("url");
                }else {
                    ActivityUtil.showToast(FeedBackActivity.this, result.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                pddialog.dismiss();
            }
        });
    }



    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 5:
                Intent intent = new Intent();
                intent.setClass(this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // The selection count is capped by Constant.max, camera capture is offered, and
                // the current picks are passed in so they start preselected.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, Constant.max);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                if (Constant.SelectBitmap != null && Constant.SelectBitmap.size() > 0) {
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, Constant.SelectBitmap);
                }
                startActivityForResult(intent, Constant.REQUEST_IMAGE);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 5:
                // Denial only shows a tips dialog naming storage; the picker is not opened.
                showTipsDialog("存储空间");
                break;
        }
    }

    /**
     * Lets other code clear the uploaded URL without an instance, since the field is static.
     */
    public static void delete() {
        image = "";
    }
}
