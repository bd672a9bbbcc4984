/*
 * Finds each view the advertising detail screen uses inside a source view, stores it in a field of
 * the target activity, and later clears those fields again. The constructor resolves each id
 * through the Utils helpers, which throw when a required view is absent or has the wrong type, so
 * a layout change that drops or retypes one of these ids fails at bind time. Two buttons also get
 * debounced click listeners that both forward to target.onViewClicked. unbind is meant to run once
 * per binding: it nulls every field, detaches both listeners and then rejects any further call.
 */
package elmevan.wjw.theboat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;

import elmevan.wjw.theboat.R;

public class AdvertisingDetailActivity_ViewBinding<T extends AdvertisingDetailActivity> implements Unbinder {
  /**
   * Kept so unbind can reach the bound fields; it is set to null at the end of unbind and then
   * serves as the already-cleared marker.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener from the back button.
   */
  private View view2131296348;

  /**
   * Held only so unbind can remove the click listener from the order receiving button.
   */
  private View view2131296578;

  @UiThread
  public AdvertisingDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is looked up untyped first because the same instance must be both cast into the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
    view2131296348 = view;
    // The debouncing listener suppresses a second click that arrives before the first has been
    // handled, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same method, so the activity has to tell them apart by the id of
        // the view passed in.
        target.onViewClicked(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'rightText'", TextView.class);
    target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", LinearLayout.class);
    target.bannerConvenient = Utils.findRequiredViewAsType(source, R.id.banner_convenient, "field 'bannerConvenient'", ConvenientBanner.class);
    target.adverName = Utils.findRequiredViewAsType(source, R.id.adver_name, "field 'adverName'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.starTime = Utils.findRequiredViewAsType(source, R.id.star_time, "field 'starTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.serviceList = Utils.findRequiredViewAsType(source, R.id.service_list, "field 'serviceList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.order_receiving, "field 'orderReceiving' and method 'onViewClicked'");
    target.orderReceiving = Utils.castView(view, R.id.order_receiving, "field 'orderReceiving'", Button.class);
    view2131296578 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.restTime = Utils.findRequiredViewAsType(source, R.id.rest_time, "field 'restTime'", TextView.class);
    target.llRestTime = Utils.findRequiredViewAsType(source, R.id.ll_rest_time, "field 'llRestTime'", LinearLayout.class);
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", LinearLayout.class);
    target.activityAdverDetail = Utils.findRequiredViewAsType(source, R.id.activity_adver_detail, "field 'activityAdverDetail'", RelativeLayout.class);
    target.llSuccess = Utils.findRequiredViewAsType(source, R.id.ll_success, "field 'llSuccess'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.llAdv = Utils.findRequiredViewAsType(source, R.id.ll_adv, "field 'llAdv'", LinearLayout.class);
    // lineAdv is stored as a plain View, so no type check is made for it.
    target.lineAdv = Utils.findRequiredView(source, R.id.line_adv, "field 'lineAdv'");
    target.llFailure = Utils.findRequiredViewAsType(source, R.id.ll_failure, "field 'llFailure'", LinearLayout.class);
    target.allDistance = Utils.findRequiredViewAsType(source, R.id.all_distance, "field 'allDistance'", TextView.class);
    target.allDay = Utils.findRequiredViewAsType(source, R.id.all_day, "field 'allDay'", TextView.class);
    target.allIncome = Utils.findRequiredViewAsType(source, R.id.all_income, "field 'allIncome'", TextView.class);
    target.llToufang = Utils.findRequiredViewAsType(source, R.id.ll_toufang, "field 'llToufang'", LinearLayout.class);
    target.showStatus = Utils.findRequiredViewAsType(source, R.id.show_status, "field 'showStatus'", TextView.class);
    target.llFinish = Utils.findRequiredViewAsType(source, R.id.ll_finish, "field 'llFinish'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind, or one after the constructor failed to set target, ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.back = null;
    target.title = null;
    target.rightImg = null;
    target.rightText = null;
    target.right = null;
    target.bannerConvenient = null;
    target.adverName = null;
    target.price = null;
    target.status = null;
    target.number = null;
    target.starTime = null;
    target.endTime = null;
    target.serviceList = null;
    target.orderReceiving = null;
    target.restTime = null;
    target.llRestTime = null;
    target.bottom = null;
    target.activityAdverDetail = null;
    target.llSuccess = null;
    target.scrollView = null;
    target.llAdv = null;
    target.lineAdv = null;
    target.llFailure = null;
    target.allDistance = null;
    target.allDay = null;
    target.allIncome = null;
    target.llToufang = null;
    target.showStatus = null;
    target.llFinish = null;

    // Removing the listeners stops the views from keeping the anonymous listener objects, and
    // through them the target, alive.
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296578.setOnClickListener(null);
    view2131296578 = null;

    // Cleared last, so a failure in the steps above leaves target set and unbind can be retried.
    this.target = null;
  }
}
