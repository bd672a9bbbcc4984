/*
 * Wires AllMessageActivity's annotated fields to views found under a given source view and hooks
 * its back and next buttons to onViewClicked. The constructor looks up each id, checks the view
 * against the declared type and stores it on the target. It keeps the two clickable views so that
 * unbind can detach their listeners. unbind reverses all of this and may be called only once.
 */
package elmevan.wjw.theboat.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import elmevan.wjw.theboat.R;

public class AllMessageActivity_ViewBinding<T extends AllMessageActivity> implements Unbinder {
  /**
   * Activity receiving the views; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener installed on it.
   */
  private View backView;

  private View nextView;

  @UiThread
  public AllMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A button with a click handler is fetched as a plain view first because the same view gets
    // both the field assignment and a listener; findRequiredView throws if the id is absent,
    // naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
    backView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without handlers are found and cast in one step; a missing view or wrong type throws
    // IllegalStateException, so the layout must contain every one of these ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'rightText'", TextView.class);
    target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.IdCard = Utils.findRequiredViewAsType(source, R.id.Id_card, "field 'IdCard'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.carCompany = Utils.findRequiredViewAsType(source, R.id.car_company, "field 'carCompany'", TextView.class);
    target.carNumber = Utils.findRequiredViewAsType(source, R.id.car_number, "field 'carNumber'", TextView.class);
    target.carModel = Utils.findRequiredViewAsType(source, R.id.car_model, "field 'carModel'", TextView.class);
    target.is_wang = Utils.findRequiredViewAsType(source, R.id.is_wang, "field 'is_wang'", TextView.class);
    target.carFrom = Utils.findRequiredViewAsType(source, R.id.car_from, "field 'carFrom'", TextView.class);
    target.llWangyue = Utils.findRequiredViewAsType(source, R.id.ll_wangyue, "field 'llWangyue'", LinearLayout.class);
    target.carColor = Utils.findRequiredViewAsType(source, R.id.car_color, "field 'carColor'", TextView.class);
    target.pictureCar = Utils.findRequiredViewAsType(source, R.id.picture_car, "field 'pictureCar'", ImageView.class);
    target.pictureId = Utils.findRequiredViewAsType(source, R.id.picture_id, "field 'pictureId'", ImageView.class);
    target.pictureWang = Utils.findRequiredViewAsType(source, R.id.picture_wang, "field 'pictureWang'", ImageView.class);
    target.pictureShen = Utils.findRequiredViewAsType(source, R.id.picture_shen, "field 'pictureShen'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.activityAllMessage = Utils.findRequiredViewAsType(source, R.id.activity_all_message, "field 'activityAllMessage'", RelativeLayout.class);
    target.llZulin = Utils.findRequiredViewAsType(source, R.id.ll_zulin, "field 'llZulin'", LinearLayout.class);
    target.llWang = Utils.findRequiredViewAsType(source, R.id.ll_wang, "field 'llWang'", RelativeLayout.class);
    target.tetWang = Utils.findRequiredViewAsType(source, R.id.tet_wang, "field 'tetWang'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.title = null;
    target.rightImg = null;
    target.rightText = null;
    target.right = null;
    target.name = null;
    target.IdCard = null;
    target.city = null;
    target.carCompany = null;
    target.carNumber = null;
    target.carModel = null;
    target.is_wang = null;
    target.carFrom = null;
    target.llWangyue = null;
    target.carColor = null;
    target.pictureCar = null;
    target.pictureId = null;
    target.pictureWang = null;
    target.pictureShen = null;
    target.next = null;
    target.activityAllMessage = null;
    target.llZulin = null;
    target.llWang = null;
    target.tetWang = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the target.
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
