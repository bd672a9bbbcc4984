/*
 * First step of binding a bank card: it prefills a form with the user's saved bank details from
 * the server, derives the bank name from the card number as it is typed, and submits the form. The
 * account name, ID number and card number arrive encrypted and are decrypted with AES using
 * Constant.KEY and Constant.IV; the address and bank name arrive as plain values. The card-number
 * watcher keeps bankName in step with the card number, and Next relies on that field being
 * non-empty. On a status "1" response, the server's "data" object is passed as the "result" extra
 * to BindBank2Activity, which reads the bank fields back out of it.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zyao89.view.zloading.ZLoadingDialog;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AesEncryptionUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.GetBank;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindBankCar1Activity extends BaseActivity {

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
    @BindView(R.id.bank_name)
    TextView bankName;
    @BindView(R.id.bank_address)
    EditText bankAddress;
    @BindView(R.id.user_name)
    EditText userName;
    @BindView(R.id.user_id)
    EditText userId;
    @BindView(R.id.car_number)
    EditText carNumber;
    @BindView(R.id.next)
    Button next;
    private OptionsPickerView optionsPickerView;
    /**
     * Shown for both the prefill request and the submit request, and dismissed in each one's
     * onFinished.
     */
    private ZLoadingDialog pddialog;
    @BindView(R.id.activity_bind_bank_1)
    LinearLayout activityBindBank1;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bind_bank_car1);
    }

    @Override
    protected void initView() {
        title.setText("绑定银行卡");
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        // The prefill request starts as soon as the view is initialised; the form stays as laid
        // out until the response arrives.
        pddialog.show();
        RequestParams params =
                ConstantUtil.getMyBankInfoParams(PreUtil.getString(this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("绑定银行卡页面数据", result.toString());
                // Status "0" shows the server message. Status "1" fills every field from the
                // "data" object.
                if (result.optString("status").equals("0")) {
                    ActivityUtil.showToast(BindBankCar1Activity.this, result.optString("msg"));
                } else if (result.optString("status").equals("1")) {
                    bankAddress.setText(result.optJSONObject("data").optString("bank_address"));
                    // These three values are stored encrypted on the server and are decrypted with
                    // the app's fixed key and IV before display.
                    userName.setText(AesEncryptionUtil.decrypt(result.optJSONObject("data").optString("bank_account_name"), Constant.KEY, Constant.IV));
                    userId.setText(AesEncryptionUtil.decrypt(result.optJSONObject("data").optString("bank_id_card"), Constant.KEY, Constant.IV));
                    carNumber.setText(AesEncryptionUtil.decrypt(result.optJSONObject("data").optString("bank_account"), Constant.KEY, Constant.IV));
                    // The bank name is set after carNumber. If the card-number watcher fires on
                    // that setText, the server's bank name is what remains.
                    bankName.setText(result.optJSONObject("data").optString("bank_name"));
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
            }
        });
    }

    @Override
    protected void getIntentValue() {
        //判断Android版本是否是Android4.4以上，沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityBindBank1.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityBindBank1.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {
        // Only afterTextChanged does work: each edit re-runs the card check on the trimmed text.
        carNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogTools.e("ssssssssssss",editable.toString()+"  "+ActivityUtil.checkBankCard(editable.toString().trim()));
                // A valid card number fills bankName with the name GetBank derives from it. An
                // invalid one clears bankName, and that empty field is what makes Next reject the
                // card number.
                if (ActivityUtil.checkBankCard(editable.toString().trim())) {
                    bankName.setText(GetBank.getname(editable.toString().trim()));
                }else {
                    bankName.setText("");
                }
            }
        });
    }

    @Override
    protected void processLogic() {

    }



    @OnClick({R.id.back, R.id.bank_name, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.next:
                // An empty bankName means the typed card number did not pass checkBankCard or
                // nothing was typed, so the card-number message takes priority over the generic
                // incomplete-form message.
                if (bankName.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入正确银行卡号！");
                } else if (bankName.getText().toString().trim().equals("")
                        || bankAddress.getText().toString().trim().equals("")
                        || userName.getText().toString().trim().equals("")
                        || userId.getText().toString().trim().equals("")
                        || carNumber.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入完整信息！");
                } else if (!ActivityUtil.isIDCard(userId.getText().toString().trim())) {
                    ActivityUtil.showToast(this, "请输入正确的身份证号！");
                } else if (!ActivityUtil.checkBankCard(carNumber.getText().toString().trim())){
                    ActivityUtil.showToast(this, "请输入正确的银行卡号！");
                } else {
                    // Disabled until onFinished to prevent duplicate submissions.
                    next.setEnabled(false);
                    pddialog.show();
                    // Sends the trimmed form values with the token from preferences ("" if
                    // absent).
                    RequestParams params =
                            ConstantUtil.getBindBankParams(PreUtil.getString(this, Constant.TOKEN, ""),
                                    bankName.getText().toString().trim(),
                                    bankAddress.getText().toString().trim(),
                                    userName.getText().toString().trim(),
                                    userId.getText().toString().trim(),
                                    carNumber.getText().toString().trim());
                    x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            LogTools.e("绑定银行卡数据", result.toString());
                            if (result.optString("status").equals("0")) {
                                ActivityUtil.showToast(BindBankCar1Activity.this, result.optString("msg"));
                            } else if (result.optString("status").equals("1")) {
                                ActivityUtil.showToast(BindBankCar1Activity.this, result.optString("msg"));
                                // The "data" object is passed on as a JSON string, which
                                // BindBank2Activity parses with fastjson to read the five bank
                                // fields.
                                startActivity(new Intent(BindBankCar1Activity.this, BindBank2Activity.class).putExtra("result", result.optJSONObject("data").toString()));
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
                            // Runs after success, error or cancellation, so the dialog always
                            // closes and Next is always re-enabled.
                            pddialog.dismiss();
                            next.setEnabled(true);
                        }
                    });
                }
                break;
        }
    }

}
