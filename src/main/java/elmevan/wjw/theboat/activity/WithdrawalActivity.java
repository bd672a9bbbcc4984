/*
 * Shows the user's withdrawable balance and bound bank card, and submits a withdrawal request to
 * the server. Each time the screen comes to the front, onResume posts the stored token, fills the
 * views from the reply and keeps the card details in four fields. The submit button reads those
 * fields together with the bank name shown on screen and the typed amount. A withdrawal is sent
 * only when an amount is typed and a bank name is shown. Both requests show the same loading
 * dialog, which initView creates, so initView must run before onResume.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zyao89.view.zloading.ZLoadingDialog;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.HideDataUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提现
 *
 */

public class WithdrawalActivity extends BaseActivity {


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
    @BindView(R.id.activity_withdraw)
    LinearLayout activityWithdraw;
    @BindView(R.id.uesr_name)
    TextView userName;
    @BindView(R.id.user_id)
    TextView userId;
    @BindView(R.id.band_car)
    TextView bandCar;
    @BindView(R.id.bank_name)
    TextView bankName;
    @BindView(R.id.car_number)
    TextView carNumber;
    @BindView(R.id.amount)
    TextView amount;
    @BindView(R.id.money)
    EditText money;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.sure)
    Button sure;
    @BindView(R.id.ll_car_message)
    LinearLayout llCarMessage;
    /**
     * Card details from the last successful info reply, sent back unchanged with the withdrawal.
     * The submit path needs a non-empty bank name on screen, which is set only by a reply, so a
     * withdrawal never goes out while these still hold their "" defaults.
     */
    private String bank_address="";
    private String bank_account_name="";
    private String bank_id_card="";
    private String bank_account="";
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_withdrawal);
    }

    @Override
    protected void initView() {
        title.setText("提现");
        checkbox.setChecked(true);
        pddialog = ActivityUtil.createLoadingDialog(WithdrawalActivity.this, getString(R.string.loading));

    }

    /**
     * Pushes the root layout down by the status bar height on KitKat and later. Below KitKat the
     * padding is zero.
     */
    @Override
    protected void getIntentValue() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            activityWithdraw.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityWithdraw.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    /**
     * Reloads on every resume, not only on creation, so returning from the card binding screen
     * shows the new card. The dialog opened here is closed in onFinished, which xUtils calls after
     * success, error or cancellation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pddialog.show();
        final RequestParams params = ConstantUtil.getMywithdrawInfoParams(PreUtil.getString(WithdrawalActivity.this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LogTools.e("绑定银行卡页面数据", json.toString());
                {
                    // Status "0" means the server refused and its msg is shown. Status "1" fills
                    // the screen. Any other status changes nothing.
                    if (json.optString("status").equals("0")) {
                        ActivityUtil.showToast(WithdrawalActivity.this, json.optString("msg"));
                    } else if (json.optString("status").equals("1")) {
                        amount.setText("￥" + json.optJSONObject("data").optString("user_money"));
                        // An empty bank_name means no card is bound. The link text then invites
                        // the user to bind one, otherwise it offers to rebind.
                        if (json.optJSONObject("data").optString("bank_name").equals("")) {
                            bandCar.setText("还没有绑定银行卡？去绑定 >");
                        } else {
                            bandCar.setText("重新绑定银行卡 >");
                        }
                        bank_address=json.optJSONObject("data").optString("bank_address");
                        String name = json.optJSONObject("data").optString("bank_account_name");
                        // Shows the holder name with its first character replaced by "*", e.g.
                        // "张三" becomes "*三". No name (no card) shows nothing.
                        userName.setText(name.equals("") ? "" : "*" + name.substring(1, name.length()));
                        bank_account_name=json.optJSONObject("data").optString("bank_account_name");
                        bank_id_card=json.optJSONObject("data").optString("bank_id_card");
                        String banknumber = json.optJSONObject("data").optString("bank_account");
                        // Logs only the last four digits. Math.max keeps the start index at 0 for
                        // short numbers, so "123" logs as "123" instead of throwing.
                        LogTools.e("xxxxxxxxxxxxxx", banknumber.substring(Math.max(0, banknumber.length() - 4), banknumber.length()));
                        carNumber.setText(HideDataUtil.hideCardNo(banknumber));
                        bank_account=json.optJSONObject("data").optString("bank_account");
                        // The submit check reads this view's text, so an empty bank name here
                        // blocks withdrawals.
                        bankName.setText(json.optJSONObject("data").optString("bank_name"));
                    }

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


    /**
     * Dispatches clicks for the back button, the bind-card link, the card row and the submit
     * button. The card row has no action.
     */
    @OnClick({R.id.back, R.id.band_car, R.id.sure,R.id.ll_car_message})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.band_car:
                startActivity(new Intent(WithdrawalActivity.this, BindBankCar1Activity.class));
                break;
            case R.id.ll_car_message:
                break;
            case R.id.sure:
                // Only checks that the trimmed amount is non-blank. Whether the amount is
                // acceptable is left to the server's status and msg.
                if (money.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(WithdrawalActivity.this, "请输入提现金额！");
                } else {
                    if (bankName.getText().toString().trim().equals("")) {
                        ActivityUtil.showToast(WithdrawalActivity.this, "请先去绑定银行卡！");
                    } else {
                        {
                            // Disabled until onFinished so repeated taps cannot post the same
                            // withdrawal twice while a request is in flight.
                            sure.setEnabled(false);
                            pddialog.show();
                            final RequestParams params = ConstantUtil.getWithdrawParams(PreUtil.getString(WithdrawalActivity.this, Constant.TOKEN, ""),bankName.getText().toString().trim(),
                                    bank_address, bank_account_name, bank_id_card,bank_account,money.getText().toString().trim());
                            x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    LogTools.e("提现数据", json.toString());
                                    {
                                        // On "0" the server's msg is shown and the screen stays
                                        // open for another try. On "1" the msg is shown and the
                                        // activity is finished through AppManager.
                                        if (json.optString("status").equals("0")) {
                                            ActivityUtil.showToast(WithdrawalActivity.this, json.optString("msg"));
                                        } else if (json.optString("status").equals("1")) {
                                            ActivityUtil.showToast(WithdrawalActivity.this,  json.optString("msg"));
                                            AppManager.getAppManager().finishActivity();
                                        }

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
                                    sure.setEnabled(true);
                                }
                            });
                        }

                    }
                }
                break;
        }
    }
}
