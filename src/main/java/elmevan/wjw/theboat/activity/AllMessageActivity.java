/*
 * Shows the user's submitted verification details read-only and links to the screen for changing
 * them. initView shows a loading dialog and posts the token stored by PreUtil to the endpoint
 * built by ConstantUtil. onSuccess fills the bound text and image views from the response's "data"
 * object, and onFinished dismisses the dialog whatever the outcome. The car_origin value picks
 * which online-hail rows are visible, and the online_car_type it stores is then matched against
 * the online_cars list to name the platform. The views must already be bound when initView runs,
 * since it sets the title and fills views.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.CarType;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AesEncryptionUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AllMessageActivity extends BaseActivity {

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
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.Id_card)
    TextView IdCard;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.car_company)
    TextView carCompany;
    @BindView(R.id.car_number)
    TextView carNumber;
    @BindView(R.id.car_model)
    TextView carModel;
    @BindView(R.id.is_wang)
    TextView is_wang;
    @BindView(R.id.car_from)
    TextView carFrom;
    @BindView(R.id.ll_wangyue)
    LinearLayout llWangyue;
    @BindView(R.id.car_color)
    TextView carColor;
    @BindView(R.id.picture_car)
    ImageView pictureCar;
    @BindView(R.id.picture_id)
    ImageView pictureId;
    @BindView(R.id.picture_wang)
    ImageView pictureWang;
    @BindView(R.id.picture_shen)
    ImageView pictureShen;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.activity_all_message)
    RelativeLayout activityAllMessage;
    @BindView(R.id.ll_zulin)
    LinearLayout llZulin;
    @BindView(R.id.ll_wang)
    RelativeLayout llWang;
    @BindView(R.id.tet_wang)
    TextView tetWang;

    /**
     * Created in initView and dismissed in onFinished, so it closes after success, error or
     * cancellation alike.
     */
    private ZLoadingDialog pddialog;
    /**
     * Platform id taken from the response only when car_origin is "1"; otherwise it keeps its
     * empty initial value, and the online_cars lookup then matches only an entry whose id equals
     * the empty string.
     */
    private String online_car_type="";
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_message);
    }

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        title.setText("认证资料");
        pddialog.show();
        // The token is read with an empty default, so with no stored token the request still goes
        // out carrying an empty one; params is final because onFinished logs it.
        final RequestParams params = ConstantUtil.getMyproveInfoParams(PreUtil.getString(AllMessageActivity.this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("完善信息页面数据",jsonObject.toString());
                // Nothing is filled in once the user has left the screen (Glide refuses a destroyed one).
                if (isFinishing()) return;
                // Status "0" shows the server's msg as a toast, "1" fills the screen, and any
                // other status leaves every view untouched.
                if (jsonObject.optString("status").equals("0")){
                   ActivityUtil.showToast(AllMessageActivity.this,jsonObject.optString("msg"));
                }else if (jsonObject.optString("status").equals("1")){

                    // Name and ID number come back AES-encrypted and are decrypted with the shared
                    // Constant.KEY and Constant.IV before display.
                    name.setText(AesEncryptionUtil.decrypt(jsonObject.optJSONObject("data").optString("name"),Constant.KEY,Constant.IV));
                    IdCard.setText(AesEncryptionUtil.decrypt(jsonObject.optJSONObject("data").optString("id_card"),Constant.KEY,Constant.IV));
                    // A company value of "0" leaves the company field showing whatever the layout
                    // holds.
                    if (!jsonObject.optJSONObject("data").optString("company").equals("0")){
                        carCompany.setText(jsonObject.optJSONObject("data").optString("company"));
                    }

                    carNumber.setText(jsonObject.optJSONObject("data").optString("nickname"));
                    carModel.setText(jsonObject.optJSONObject("data").optString("car_type_name"));
                    carColor.setText(jsonObject.optJSONObject("data").optString("car_color"));
                    //0个人车1网约2私家
                   String car_origin=jsonObject.optJSONObject("data").optString("car_origin");
                    // Only "1" shows the online-hail rows and records online_car_type; "0" hides
                    // them without setting is_wang's label, "2" hides them and sets the
                    // private-car label, and any other value changes neither visibility nor the
                    // label.
                    switch (car_origin) {
                        case "0":
                            llWangyue.setVisibility(View.GONE);
                            llZulin.setVisibility(View.GONE);
                            llWang.setVisibility(View.GONE);
                            tetWang.setVisibility(View.GONE);
                            break;
                        case "1":
                            // The photo path is appended to Constant.IMAG_URL; if loading fails,
                            // Glide shows the wang1 drawable instead.
                            Glide.with(AllMessageActivity.this).load(Constant.IMAG_URL + jsonObject.optJSONObject("data")
                                    .optString("online_car_pic")).error(R.mipmap.wang1).into(pictureWang);
                            llWang.setVisibility(View.VISIBLE);
                            llWangyue.setVisibility(View.VISIBLE);
                            llZulin.setVisibility(View.VISIBLE);
                            tetWang.setVisibility(View.VISIBLE);
                            is_wang.setText("网约车");
                            online_car_type=jsonObject.optJSONObject("data").optString("online_car_type");

                            break;
                        case "2":
                            llWang.setVisibility(View.GONE);
                            llWangyue.setVisibility(View.GONE);
                            llZulin.setVisibility(View.GONE);
                            tetWang.setVisibility(View.GONE);
                            is_wang.setText("私家车");
                            break;
                    }
                    //网约车平台选择
                    if (jsonObject.optJSONObject("data").optJSONArray("online_cars")!=null){
                        // fastjson turns the array into CarType objects; the loop has no break, so
                        // if two entries share the stored id, the last one's name is shown.
                        List<CarType> listwang = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("online_cars").toString(), CarType.class);
                        for (int i=0;i<listwang.size();i++){
                            if (online_car_type.equals(listwang.get(i).getId())){
                                carFrom.setText(listwang.get(i).getName());
                            }
                        }

                    }
                    //城市选择
                    if (!jsonObject.optJSONObject("data").optString("province_name").equals("")){
                        city.setText(jsonObject.optJSONObject("data").optString("province_name")+"-"+
                                jsonObject.optJSONObject("data").optString("city_name")+"-"+
                                jsonObject.optJSONObject("data").optString("district_name"));
                    }

                    // Each photo is requested only when its path is non-empty, so a missing photo
                    // keeps the layout's default image; a failed load shows that field's error
                    // drawable.
                    if (!jsonObject.optJSONObject("data").optString("car_pic").equals("")){
                        Glide.with(AllMessageActivity.this).load(Constant.IMAG_URL+ jsonObject.optJSONObject("data")
                                .optString("car_pic")).error(R.mipmap.upinput_03).into(pictureCar);
                    }
                    if (!jsonObject.optJSONObject("data").optString("driving_pic").equals("")){
                        Glide.with(AllMessageActivity.this).load(Constant.IMAG_URL+ jsonObject.optJSONObject("data")
                                .optString("driving_pic")).error(R.mipmap.upinp_03).into(pictureId);
                    }
                    if (!jsonObject.optJSONObject("data").optString("id_card_pic").equals("")){
                        Glide.with(AllMessageActivity.this).load(Constant.IMAG_URL+ jsonObject.optJSONObject("data")
                                .optString("id_card_pic")).error(R.mipmap.shen1).into(pictureShen);
                    }

                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Toasts use the application context from x.app() rather than the activity.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, which is why the dialog is closed here; the request
                // parameters are logged for debugging.
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
            }
        });
    }

    @Override
    protected void getIntentValue() {
        // On API 19 and above, the root layout gets top padding equal to the status bar height;
        // older versions get no top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityAllMessage.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityAllMessage.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    /**
     * One handler serves both buttons, dispatching on the clicked view's id.
     */
    @OnClick({R.id.back, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
               AppManager.getAppManager().finishActivity();
                break;
            case R.id.next:
               // Opens RegistAuditActivity with a "title" extra of "修改"; this screen is not
               // finished, so it stays on the back stack.
               startActivity(new Intent(AllMessageActivity.this,RegistAuditActivity.class).putExtra("title","修改"));
               break;
        }
    }
}
