/*
 * Shows and edits the signed-in user's profile. On load it posts the stored token and fills the
 * masked phone number, sex buttons, nickname, age, verification labels and avatar from the reply,
 * keeping the avatar path in head_pic. Taps change local state (sex_1, age from a birth-date
 * picker) or open verification screens, chosen by the stored LEVEL value. Tapping the avatar asks
 * for storage permissions, opens a single-image picker, shows the picked image and uploads it, and
 * the returned url replaces head_pic. Submit posts head_pic, sex_1, age and nickname; all three
 * requests share one loading dialog.
 */
package elmevan.wjw.theboat.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
import elmevan.wjw.theboat.view.CircleImageView;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

//我的信息

public class PersonalDataActivity extends BaseActivity implements PermissionsResultListener{
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.head_icon)
    CircleImageView headIcon;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.sex1)
    RadioButton sex1;
    @BindView(R.id.sex2)
    RadioButton sex2;
    @BindView(R.id.sex3)
    RadioButton sex3;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.real_message)
    TextView realMessage;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.activity_person)
    LinearLayout activityPerson;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.Id_card)
    TextView IdCard;
    @BindView(R.id.driving_license)
    TextView drivingLicense;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right_text)
    TextView rightText;

    /**
     * Sex code sent on submit: set from the server's "sex" field when the profile loads, then
     * overwritten by radio taps with "0", "1" or "2"; it stays null if neither has happened.
     */
    private String sex_1;
    /**
     * Birth-date picker, built anew on every tap of the age field.
     */
    private TimePickerView pvTime;
    /**
     * Current date at the moment the age field was tapped; it sets the picker's year range and
     * starting day.
     */
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * One loading dialog created in initView and shown and dismissed by all three requests, so
     * SaveProfile and UpLoadImg depend on initView having run first.
     */
    private ZLoadingDialog pddialog;
    /**
     * Avatar path relative to Constant.IMAG_URL: filled from the profile reply, replaced by the
     * upload reply's url and sent on submit; it stays an empty string until one of those succeeds.
     */
    private String head_pic = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_personal_data);
    }

    @Override
    protected void initView() {
        // Constant.SelectBitmap is a shared static list that the picker later receives as its
        // default selection, so clearing it keeps an earlier screen's choice from being
        // preselected.
        Constant.SelectBitmap.clear();
        title.setText("个人资料");
        // The dialog is shown before the request starts, and onFinished below dismisses it.
        pddialog = ActivityUtil.createLoadingDialog(PersonalDataActivity.this, getString(R.string.loading));
        pddialog.show();

        // The token comes from preferences, and an empty string is sent if none is stored.
        final RequestParams params = ConstantUtil.getMyInfoParams(PreUtil.getString(PersonalDataActivity.this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                //成功
                LogTools.e("我的信息数据", result.toString());
                // Nothing is filled in once the user has left the screen (Glide refuses a destroyed one).
                if (isFinishing()) return;
                // Status "0" shows the server's message and status "1" fills the screen; any other
                // status only gets logged.
                if (result.optString("status").equals("0")) {
                    ActivityUtil.showToast(PersonalDataActivity.this, result.optString("msg"));
                } else if (result.optString("status").equals("1")) {
                    //手机号中间四位以*号显示
                    if (!result.optJSONObject("data").optJSONObject("user").optString("mobile").equals("")) {
                        String mobile = result.optJSONObject("data").optJSONObject("user").optString("mobile");
                        // Keeps the first three and the last digits, for example "13812345678"
                        // becomes "138****5678".
                        String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                        phone.setText(maskNumber);
                    }
                    // A sex value other than "0", "1" or "2" leaves every radio button as it is.
                    switch (result.optJSONObject("data").optJSONObject("user").optString("sex")) {
                        case "0"://0代表保密   1代表男   2代表女
                            sex1.setChecked(true);
                            break;
                        case "1":
                            sex2.setChecked(true);
                            break;
                        case "2":
                            sex3.setChecked(true);
                            break;
                    }      //性别   0代表保密   1代表男   2代表女
                    nickName.setText(result.optJSONObject("data").optJSONObject("user").optString("username"));
                    // Taken from the same field, so saving without tapping a radio button sends
                    // back the server's value.
                    sex_1 = result.optJSONObject("data").optJSONObject("user").optString("sex");
                    // A JSON null comes back from optString as the text "null", so this test
                    // clears the age field instead of showing that word.
                    if (result.optJSONObject("data").optJSONObject("user").optString("age") != null &&
                            !result.optJSONObject("data").optJSONObject("user").optString("age").equals("null")) {
                        age.setText(result.optJSONObject("data").optJSONObject("user").optString("age"));
                    } else {
                        age.setText("");
                    }
                    // Any id_validated value outside "0", "1" and "2" leaves the label's text and
                    // colour as laid out.
                    switch (result.optJSONObject("data").optJSONObject("user").optString("id_validated")) {
                        case "0":
                            IdCard.setText("未认证");
                            IdCard.setTextColor(getResources().getColor(R.color.gray_999));
                            break;
                        case "1":
                            IdCard.setText("待审核");
                            IdCard.setTextColor(getResources().getColor(R.color.orange));
                            break;
                        case "2":
                            IdCard.setText("已认证");
                            IdCard.setTextColor(getResources().getColor(R.color.blue));
                            break;
                    }     //0未认证   1待审核   2已认证


                    switch (result.optJSONObject("data").optJSONObject("user").optString("id_validated")) {
                        case "0":
                            drivingLicense.setText("未认证");
                            drivingLicense.setTextColor(getResources().getColor(R.color.gray_999));
                            break;
                        case "1":
                            drivingLicense.setText("待审核");
                            drivingLicense.setTextColor(getResources().getColor(R.color.orange));
                            break;
                        case "2":
                            drivingLicense.setText("已认证");
                            drivingLicense.setTextColor(getResources().getColor(R.color.blue));
                            break;
                    }      //0未认证   1待审核   2已认证
                    // Loads IMAG_URL plus the relative path; if the load fails, the default avatar
                    // drawable is shown instead.
                    Glide.with(PersonalDataActivity.this).load(Constant.IMAG_URL + (result.optJSONObject("data")
                            .optJSONObject("user").optString("head_pic"))).error(R.mipmap.touxiang).into(headIcon);
                    head_pic = result.optJSONObject("data").optJSONObject("user").optString("head_pic");
                    // Caches the path under Constant.HEAD so other screens can read the avatar
                    // without asking the server.
                    PreUtil.putString(PersonalDataActivity.this, Constant.HEAD, head_pic);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only shows the failure; the dialog is dismissed in onFinished.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                // onFinished runs after success, error and cancel alike, so the shared dialog is
                // always dismissed here. onError only shows the failure and relies on this.
                pddialog.dismiss();
            }
        });
    }

    @Override
    protected void getIntentValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the root layout by the status-bar height so its content starts below the bar;
            // older versions get no padding.
            activityPerson.setPadding(0, ActivityUtil.getStatusBarHeight(PersonalDataActivity.this), 0, 0);
        } else {
            activityPerson.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        // Runs again each time the user returns from the verification screens, so the label
        // follows any new LEVEL stored meanwhile; a value other than "2", "3" or "4" leaves it
        // unchanged.
        super.onResume();
        //实名认证状态（2未认证、3待审核、4已认证）
        switch (PreUtil.getString(PersonalDataActivity.this, Constant.LEVEL, "")) {
            case "2":
                realMessage.setTextColor(getResources().getColor(R.color.gray_999));
                realMessage.setText("未认证");
                break;
            case "3":
                realMessage.setText("待审核");
                realMessage.setTextColor(getResources().getColor(R.color.orange));
                break;
            case "4":
                realMessage.setText("已认证");
                realMessage.setTextColor(getResources().getColor(R.color.blue));
                break;
        }
    }

    @Override
    protected void setListener() {


    }

    @Override
    protected void processLogic() {

    }

    /**
     * Formats the chosen date as text such as "1990-05-01", the form passed to
     * ActivityUtil.getAgeFromBirthTime.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @OnClick({R.id.Id_card, R.id.age, R.id.back, R.id.driving_license, R.id.head_icon, R.id.nick_name, R.id.real_message, R.id.sex1
            , R.id.sex2, R.id.sex3, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.Id_card:
                // LEVEL "2" or "4" opens RegistAuditActivity and "3" asks the user to wait; any
                // other value, including the empty default, does nothing.
                switch (PreUtil.getString(PersonalDataActivity.this, Constant.LEVEL, "")) {
                    case "2":
                        startActivity(new Intent(PersonalDataActivity.this, RegistAuditActivity.class));
                        break;
                    case "3":
                        ActivityUtil.showToast(PersonalDataActivity.this, "请耐心等待审核！");
                        break;
                    case "4":
                        startActivity(new Intent(PersonalDataActivity.this, RegistAuditActivity.class));
                        break;
                }
                break;
            case R.id.age:
                // With the current year Y, the picker offers years Y-90 through Y and opens on
                // today.
                calendar = Calendar.getInstance();
                pvTime = new TimePickerView.Builder(PersonalDataActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The field holds the computed age, not the birth date, and that text is
                        // what SaveProfile sends.
                        age.setText("" + ActivityUtil.getAgeFromBirthTime(getTime(date)));
                    }
                })
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setTitleText("出生日期")//标题文字
                        .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                        .isCyclic(false)//是否循环滚动
                        .setTitleColor(Color.BLACK)//标题文字颜色
                        .setSubmitColor(0xFFff6d00)//确定按钮文字颜色
                        .setCancelColor(0xFFff6d00)//取消按钮文字颜色
                        .setBgColor(Color.WHITE)//滚轮背景颜色
                        .setRange(calendar.get(Calendar.YEAR) - 90, calendar.get(Calendar.YEAR))
                        .setDate(calendar)
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .build();
                pvTime.show();
                break;
            case R.id.back:
                // Clears the shared selection before leaving so the next screen that opens the
                // picker starts empty.
                Constant.SelectBitmap.clear();
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.driving_license:
                switch (PreUtil.getString(PersonalDataActivity.this, Constant.LEVEL, "")) {
                    case "2":
                        startActivity(new Intent(PersonalDataActivity.this, RegistAuditActivity.class));
                        break;
                    case "3":
                        ActivityUtil.showToast(PersonalDataActivity.this, "请耐心等待审核！");
                        break;
                    case "4":
                        startActivity(new Intent(PersonalDataActivity.this, RegistAuditActivity.class));
                        break;
                }
                break;
            case R.id.head_icon:
                // Request code 3 must match the cases in onPermissionGranted and
                // onPermissionDenied, which receive the result because this activity is the
                // listener.
                requestPermission(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 3, this);
                break;
            case R.id.real_message:
                switch (PreUtil.getString(PersonalDataActivity.this, Constant.LEVEL, "")) {
                    case "2":
                        startActivity(new Intent(PersonalDataActivity.this, RegistAuditActivity.class));
                        break;
                    case "3":
                        ActivityUtil.showToast(PersonalDataActivity.this, "请耐心等待审核！");
                        break;
                    case "4":
                        // Unlike the other two labels, a verified user (LEVEL "4") is sent here to
                        // AllMessageActivity instead of the audit screen.
                        startActivity(new Intent(PersonalDataActivity.this, AllMessageActivity.class));
                        break;
                }
                break;
            case R.id.sex1://0代表保密   1代表男   2代表女
                // The radio buttons handle their own checked state; these cases only record the
                // code that SaveProfile will send.
                sex_1 = "0";
                break;
            case R.id.sex2:
                sex_1 = "1";
                break;
            case R.id.sex3:
                sex_1 = "2";
                break;
            case R.id.submit:
                // Stays disabled until the save request's onFinished runs, so repeated taps cannot
                // send a second save at the same time.
                submit.setEnabled(false);
                SaveProfile();
                break;
        }
    }

    private void SaveProfile() {

        pddialog.show();
        // Sends the trimmed age and nickname text with whatever head_pic the last load or upload
        // left.
        final RequestParams params = ConstantUtil.getSaveMyInfoParams(PreUtil.getString(PersonalDataActivity.this, Constant.TOKEN, ""),
                head_pic, sex_1, age.getText().toString().trim(), nickName.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                //成功
                LogTools.e("我的信息编辑数据", result.toString());
                // On "0" the screen stays open so the user can retry; on "1" the head and name are
                // cached, the message is shown and the screen closes.
                if (result.optString("status").equals("0")) {
                    ActivityUtil.showToast(PersonalDataActivity.this, result.optString("msg"));
                } else if (result.optString("status").equals("1")) {
                    PreUtil.putString(PersonalDataActivity.this, Constant.HEAD, head_pic);
                    PreUtil.putString(PersonalDataActivity.this, Constant.NAME, nickName.getText().toString().trim());
                    ActivityUtil.showToast(PersonalDataActivity.this, result.optString("msg"));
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
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
                // Re-enabled on success, error and cancel alike, because onFinished follows each
                // of them.
                submit.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取返回的图片列表
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_IMAGE) {
            // Single mode means only the first path is used: it is shown at once and then
            // uploaded.
            Constant.SelectBitmap = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            Glide.with(this).load(Constant.SelectBitmap.get(0)).into(headIcon);
            // head_pic changes only when this upload's reply arrives, so a submit sent before then
            // carries the previous path.
            UpLoadImg(Constant.SelectBitmap.get(0));
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 3:
                // 开启相册时设置最大选择值, 以及调用时传入requestCode
                Intent intent = new Intent();
                // The picker may offer the camera, is limited to Constant.max images and runs in
                // single-select mode.
                intent.setClass(this, MultiImageSelectorActivity.class);
                //是否显示相机
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // 最大图片选择数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, Constant.max);
                // 设置模式 (支持单选/多选) EXTRA_SELECT_MODE（int型）
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                // 默认选择 可以不传   EXTRA_DEFAULT_SELECTED_LIST（ArrayList<String>型）
                if (Constant.SelectBitmap != null && Constant.SelectBitmap.size() > 0) {

                    // Preselects the images already chosen on this screen.
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, Constant.SelectBitmap);

                }
                // The picked paths come back through onActivityResult under
                // Constant.REQUEST_IMAGE.
                startActivityForResult(intent, Constant.REQUEST_IMAGE);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 3:
                // Shows the tips dialog with the label for storage space, since the picker cannot
                // open without these permissions.
                showTipsDialog("存储空间");
                break;
        }
    }


    /**
     * 上传头像图片
     */
    public void UpLoadImg(String upimg) {
        // Reuses the shared dialog, which this request's onFinished dismisses.
        pddialog.show();
        final RequestParams params = ConstantUtil.getSavePictureParams(PreUtil.getString(PersonalDataActivity.this, Constant.TOKEN, ""));
        // An empty path still sends the request, just without a photo part.
        if (!upimg.equals("")) {
            // The current time in milliseconds names the compressed copy, so each upload writes a
            // new .png file in the external storage root.
            String name = String.valueOf(System.currentTimeMillis());
            ImageTools.compressImage(upimg, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".png");
            // Points at the file that compressImage has just written to that path.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".png");
            params.addBodyParameter("photo", file);
            LogTools.e("upimg", upimg);
        }
        // Multipart encoding is needed to carry the file in the request body.
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("上传图片信息返回数据", result.toString());
                if (result.optString("status").equals("1")) {
                    // The new url is only held in memory here; the profile itself changes when
                    // submit sends head_pic.
                    head_pic = result.optJSONObject("data").optString("url");
                } else
                    ActivityUtil.showToast(PersonalDataActivity.this, result.optString("msg"));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's views; the view
        // fields stay null until this runs.
        ButterKnife.bind(this);
    }
}
