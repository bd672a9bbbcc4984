package elmevan.wjw.theboat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.activity.RegistAuditActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.PreUtil;

/**
 * The "complete your profile before taking orders" prompt. Its button opens the verification form
 * (RegistAuditActivity), unless the submitted data is still being reviewed (LEVEL "3").
 */
public class MyAdvertisementView {
    private final Context context;

    public MyAdvertisementView(Context context) {
        this.context = context;
    }

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("完善资料")
                .setMessage("您需要完善资料后，方可接单。")
                .setCancelable(true)
                .setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (PreUtil.getString(context, Constant.LEVEL, "").equals("3")) {
                            ActivityUtil.showToast(context, "请耐心等待审核！");
                        } else {
                            context.startActivity(new Intent(context, RegistAuditActivity.class));
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
    }
}
