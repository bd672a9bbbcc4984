/*
 * Shows the registration review screen, where a driver attaches photos of the vehicle, driving
 * licence, ID card and (for online cars) online-car permit, and then submits them with profile
 * fields taken from the launching intent. setListener fills those fields and the stored photo
 * paths from a JSON "result" extra and previews each stored photo through Glide. Tapping a photo
 * records which slot it is in `type`, asks for storage permissions with request code 4, and on
 * grant opens the image picker in single mode. onActivityResult previews the chosen file and hands
 * it to UpLoadImg, whose response writes the server path into the field for that same `type`.
 * Submit then posts every field and requires the vehicle and licence paths to be non-empty.
 */
package elmevan.wjw.theboat.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.io.File;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.tools.ImageTools;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarPhotoActivity extends BaseActivity implements PermissionsResultListener{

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
    @BindView(R.id.picture_car)
    ImageView pictureCar;
    @BindView(R.id.picture_id)
    ImageView pictureId;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.picture_shen)
    ImageView pictureShen;
    @BindView(R.id.picture_wang)
    ImageView pictureWang;
    @BindView(R.id.ll_wang)
    LinearLayout llWang;
    @BindView(R.id.activity_car_photo)
    LinearLayout activityCarPhoto;

    /**
     * Slot tag: "car", "id", "shen" or "wang". It is set on tap, then read by onActivityResult to
     * choose the preview and read again in the upload callback to choose which path field gets the
     * URL. It must still hold the tapped slot when the upload reply arrives.
     */
    private String type = "";
    /**
     * Shared by UpLoadImg and Submit; each shows it before posting and dismisses it in onFinished.
     */
    private ZLoadingDialog pddialog;

    /**
     * Profile fields are copied from the "result" extra and passed unchanged to Submit. They start
     * empty, so without the extra they are posted as empty strings. fastjson's getString yields
     * null for an absent key, which replaces the empty default.
     */
    private String name = "";
    private String id_card = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String company = "";
    private String nickname = "";
    private String car_type = "";
    private String car_origin = "";
    private String car_color = "";
    /**
     * Server-side photo paths are prefilled from the extra or replaced by upload replies. car_pic
     * and driving_pic gate Submit. wang_pic and online_car_type are only filled when car_origin is
     * "1".
     */
    private String car_pic = "";
    private String driving_pic = "";
    private String shen_pic = "";
    private String wang_pic = "";
    private String online_car_type = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_car_photo);
    }

    @Override
    protected void initView() {
        // Created here because both network methods show it and assume it already exists.
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        title.setText("注册审核");
    }

    @Override
    protected void getIntentValue() {
        // On API 19 and above the root is pushed down by the status bar height; below that it has
        // no top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityCarPhoto.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityCarPhoto.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {
        // Without a "result" extra nothing is prefilled, so the vehicle and licence photos must be
        // uploaded before Submit will post.
        if(getIntent().getStringExtra("result") != null){
            JSONObject jsonObject = (JSONObject) JSON.parse(getIntent().getStringExtra("result"));
            name = jsonObject.getString("name");
            id_card = jsonObject.getString("id_card");
            province = jsonObject.getString("province");
            city = jsonObject.getString("city");
            district = jsonObject.getString("district");
            company = jsonObject.getString("company");
            nickname = jsonObject.getString("nickname");
            car_type = jsonObject.getString("car_type");
            car_origin = jsonObject.getString("car_origin");
            car_color = jsonObject.getString("car_color");
            // Origin "1" shows the online-car row and reads its type and photo; any other value
            // hides the row and leaves those fields empty.
            if (car_origin.equals("1")) {
                llWang.setVisibility(View.VISIBLE);
                online_car_type = jsonObject.getString("online_car_type");
                // A photo path is stored only when the key is present, even if the image later
                // fails to load. Glide then shows the mipmap set with error() instead.
                if(jsonObject.getString("online_car_pic")!=null) {
                    wang_pic = jsonObject.getString("online_car_pic");
                    Glide.with(this).load(Constant.IMAG_URL+jsonObject.getString("online_car_pic"))
                            .error(R.mipmap.wang1).into(pictureWang);
                }
            } else {
                llWang.setVisibility(View.GONE);
            }
            // Stored paths are relative: for car_pic "a.png" the preview loads Constant.IMAG_URL +
            // "a.png", while car_pic keeps "a.png" for Submit.
            if(jsonObject.getString("car_pic")!=null) {
                car_pic = jsonObject.getString("car_pic");
                Glide.with(this).load(Constant.IMAG_URL+jsonObject.getString("car_pic")).error(R.mipmap.upinput_03)
                        .into(pictureCar);
            }
            if(jsonObject.getString("driving_pic")!=null) {
                driving_pic = jsonObject.getString("driving_pic");
                Glide.with(this).load(Constant.IMAG_URL+jsonObject.getString("driving_pic")).error(R.mipmap.upinp_03)
                        .into(pictureId);
            }
            if(jsonObject.getString("id_card_pic")!=null) {
                shen_pic = jsonObject.getString("id_card_pic");
                Glide.with(this).load(Constant.IMAG_URL+jsonObject.getString("id_card_pic")).error(R.mipmap.shen1)
                        .into(pictureShen);
            }
        }
    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.picture_car, R.id.picture_id, R.id.submit, R.id.picture_shen, R.id.picture_wang})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.picture_car:
                // The four photo cases differ only in the tag they set. All request the same
                // permission pair with code 4, which onPermissionGranted and onPermissionDenied
                // match on.
                type = "car";
                requestPermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 4, this);

                break;
            case R.id.picture_id:
                type = "id";
                requestPermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 4, this);

                break;
            case R.id.picture_shen:
                type = "shen";
                requestPermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 4, this);

                break;
            case R.id.picture_wang:
                type = "wang";
                requestPermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 4, this);

                break;
            case R.id.submit:
                // Only the vehicle and licence photos are required; the ID and online-car paths
                // may still be empty.
                if(car_pic.equals("")||driving_pic.equals("")){
                    ActivityUtil.showToast(this, "请上传车辆及行驶证照片！");
                }else{
                    // Disabled so the form cannot be posted twice while a request is running;
                    // onFinished re-enables it whatever the outcome.
                    submit.setEnabled(false);
                    Submit();
                }

                break;
        }
    }

    /**
     * Posts every field with the stored token ("" when none is saved). Status "1" sets LEVEL to
     * "3" and closes this screen, RegistAuditActivity and AllMessageActivity. Status "0" only
     * shows msg. Any other status shows nothing; an error shows that the request failed.
     */
    private void Submit() {
        // Dismissed in onFinished, which runs after success, error or cancel.
        pddialog.show();
        RequestParams params = ConstantUtil.getMyproveSubmitParams(PreUtil.getString(CarPhotoActivity.this, Constant.TOKEN, ""),
                name, id_card, province, city, district, company, nickname, car_type, car_origin,
                car_color, car_pic, driving_pic, online_car_type, shen_pic, wang_pic);
        x.http().post(params, new Callback.CommonCallback<org.json.JSONObject>() {
            //请求成功
            @Override
            public void onSuccess(org.json.JSONObject jsonObject) {
                LogTools.e("完善信息提交数据", jsonObject.toString());
                if(jsonObject.optString("status").equals("0")){
                    ActivityUtil.showToast(CarPhotoActivity.this, jsonObject.optString("msg"));
                }else if(jsonObject.optString("status").equals("1")){
                    ActivityUtil.showToast(CarPhotoActivity.this, jsonObject.optString("msg"));
                    PreUtil.putString(CarPhotoActivity.this, Constant.LEVEL,"3");
                    // This screen closes first, then the two earlier registration screens are
                    // closed by class.
                    AppManager.getAppManager().finishActivity(CarPhotoActivity.this);
                    AppManager.getAppManager().finishActivity(RegistAuditActivity.class);
                    AppManager.getAppManager().finishActivity(AllMessageActivity.class);
                }
            }

            //请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            //主动调用取消请求的回调方法
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the dialog always closes and the button always
                // comes back.
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
                submit.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored. The selection replaces the static
        // Constant.SelectBitmap, which onPermissionGranted passes back to the picker as the
        // default selection.
        if ((resultCode == RESULT_OK) && (requestCode == Constant.REQUEST_IMAGE)) {
            Constant.SelectBitmap = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // In single mode only element 0 is used. An unknown tag updates no preview, but the
            // upload below still runs.
            switch (type){
                case "car":
                    Glide.with(this).load(Constant.SelectBitmap.get(0)).into(pictureCar);
                    break;
                case "id":
                    Glide.with(this).load(Constant.SelectBitmap.get(0)).into(pictureId);
                    break;
                case "shen":
                    Glide.with(this).load(Constant.SelectBitmap.get(0)).into(pictureShen);
                    break;
                case "wang":
                    Glide.with(this).load(Constant.SelectBitmap.get(0)).into(pictureWang);
                    break;
            }
            // The preview shows the local file at once, but the path field changes only if the
            // server replies with status "1".
            UpLoadImg(Constant.SelectBitmap.get(0));
        }
    }

    public void UpLoadImg(String upimg) {
        pddialog.show();
        // The saved token is sent, or "" when none is stored.
        final RequestParams params = ConstantUtil
                .getSavePictureParams(PreUtil.getString(CarPhotoActivity.this, Constant.TOKEN, ""));
        // An empty path adds no photo part, but the multipart request is still posted.
        if (!upimg.equals("")){
            // The picked image is compressed into a new PNG in the external storage root, named by
            // the current milliseconds (for example 12345 gives "/12345.png"). That copy is sent
            // as "photo", which is why write access is requested first.
            String name= String.valueOf(System.currentTimeMillis());
            ImageTools.compressImage(upimg,Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+name+".png");
            File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+name+".png");
            params.addBodyParameter("photo",file);
            LogTools.e("upimg", upimg);
        }
        // Multipart encoding is needed to carry the file body.
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<org.json.JSONObject>() {
            //请求成功
            @Override
            public void onSuccess(org.json.JSONObject jsonObject) {
                LogTools.e("上传图片信息返回数据", jsonObject.toString());
                // data.url goes into the field named by `type` at reply time. On any other status
                // msg is shown and the earlier path is kept.
                if (jsonObject.optString("status").equals("1")) {
                    switch (type){
                        case "car":
                            car_pic = jsonObject.optJSONObject("data").optString("url");
                            break;
                        case "id":
                            driving_pic = jsonObject.optJSONObject("data").optString("url");
                            break;
                        case "shen":
                            shen_pic = jsonObject.optJSONObject("data").optString("url");
                            break;
                        case "wang":
                            wang_pic = jsonObject.optJSONObject("data").optString("url");
                            break;
                    }
                } else {
                    ActivityUtil.showToast(CarPhotoActivity.this, jsonObject.optString("msg"));
                }
            }

            //请求异常后的回调方法
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            //主动调用取消请求的回调方法
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 4:
                // Opens the picker with the camera option, single selection and Constant.max as
                // the count. The previous selection, when there is one, is preselected.
                Intent intent = new Intent();
                intent.setClass(this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, Constant.max);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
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
            case 4:
                // Denial only shows the tips dialog with the storage label; the picker does not
                // open.
                showTipsDialog("存储空间");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound after the base class has run its onCreate.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
