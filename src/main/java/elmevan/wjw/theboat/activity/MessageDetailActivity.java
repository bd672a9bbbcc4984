/*
 * Fetches one message by the id in the launching intent and fills three text views with its title,
 * send time and text. processLogic starts a single POST built by
 * ConstantUtil.getMessageDetailParams with the saved login token. A loading dialog is shown before
 * the request and dismissed when it finishes, whatever the outcome. A status other than "1" shows
 * the server's msg as a toast, and a failed request shows Constant.REQUEST_FAILED.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zyao89.view.zloading.ZLoadingDialog;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One system message, opened from the message list with extra "msg_id". Shows its title, send
 * time and text as the server returns them.
 */
public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.msg_title)
    TextView msgTitle;
    @BindView(R.id.msg_time)
    TextView msgTime;
    @BindView(R.id.msg_content)
    TextView msgContent;
    @BindView(R.id.activity_message_detail)
    LinearLayout activityMessageDetail;

    /**
     * Created in initView. getMessage calls show on it, so it must exist before the request
     * starts.
     */
    private ZLoadingDialog pddialog;
    private String msg_id;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        title.setText("消息详情");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityMessageDetail.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void getIntentValue() {
        msg_id = getIntent().getStringExtra("msg_id");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        getMessage();
    }

    private void getMessage() {
        pddialog.show();
        // With no saved token, an empty token field is sent. msg_id is null when the extra is
        // absent, and then it also goes out empty.
        final RequestParams params = ConstantUtil.getMessageDetailParams(PreUtil.getString(this, Constant.TOKEN, ""), msg_id);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("消息详情", jsonObject.toString());
                // optString yields "" for a missing status, so a reply without one takes the toast
                // branch instead of throwing.
                if (jsonObject.optString("status").equals("1")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    msgTitle.setText(data.optString("title"));
                    msgTime.setText(data.optString("send_time"));
                    msgContent.setText(data.optString("message"));
                } else {
                    ActivityUtil.showToast(MessageDetailActivity.this, jsonObject.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every path. params is final so this callback can log its URI.
                LogTools.e("访问数据：", params.getUri());
                pddialog.dismiss();
            }
        });
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
