/*
 * Connects a HomeFragment to the views in its layout. The constructor looks up each required view
 * by id, casts it to the field's type, and stores it in the fragment. For the message icon,
 * AdSense button, more_rank, more_adv and head views, it also routes clicks to the fragment's
 * single onViewClicked handler. unbind reverses all of this and can run only once per binding.
 */
package elmevan.wjw.theboat.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.view.CircleImageView;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * The fragment being bound. It is set to null by unbind, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * References to the clickable views are kept so that unbind can detach their click listeners
   * after the fragment's fields are cleared.
   */
  private View messageView;

  private View adSenseView;

  private View moreRankView;

  private View moreAdvView;

  private View headView;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Clickable views are fetched untyped and then cast, because the same View is reused to attach
    // the listener. A missing id or wrong type throws with the quoted field description in the
    // message.
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'onViewClicked'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", ImageView.class);
    messageView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that follows another too quickly.
    // All five handlers forward the clicked view, so onViewClicked must tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are fetched and type-checked in one call. This throws if the id
    // is absent from source.
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", RelativeLayout.class);
    target.income = Utils.findRequiredViewAsType(source, R.id.income, "field 'income'", TextView.class);
    view = Utils.findRequiredView(source, R.id.AdSense, "field 'AdSense' and method 'onViewClicked'");
    target.AdSense = Utils.castView(view, R.id.AdSense, "field 'AdSense'", Button.class);
    adSenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_rank, "field 'moreRank' and method 'onViewClicked'");
    target.moreRank = Utils.castView(view, R.id.more_rank, "field 'moreRank'", TextView.class);
    moreRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rankingList = Utils.findRequiredViewAsType(source, R.id.ranking_list, "field 'rankingList'", RecyclerView.class);
    target.rankingLayout = Utils.findRequiredViewAsType(source, R.id.ranking_layout, "field 'rankingLayout'", LinearLayout.class);
    target.exerciseName = Utils.findRequiredViewAsType(source, R.id.exercise_name, "field 'exerciseName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_adv, "field 'moreAdv' and method 'onViewClicked'");
    target.moreAdv = Utils.castView(view, R.id.more_adv, "field 'moreAdv'", TextView.class);
    moreAdvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.advertisingList = Utils.findRequiredViewAsType(source, R.id.advertising_list, "field 'advertisingList'", RecyclerView.class);
    target.advertisingLayout = Utils.findRequiredViewAsType(source, R.id.advertising_layout, "field 'advertisingLayout'", LinearLayout.class);
    target.fragment_home = Utils.findRequiredViewAsType(source, R.id.fragment_home, "field 'fragment_home'", DrawerLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.smartrefresh = Utils.findRequiredViewAsType(source, R.id.smartrefresh, "field 'smartrefresh'", SmartRefreshLayout.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.days = Utils.findRequiredViewAsType(source, R.id.days, "field 'days'", TextView.class);
    target.statusMsg = Utils.findRequiredViewAsType(source, R.id.status_msg, "field 'statusMsg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.head, "field 'head' and method 'onViewClicked'");
    target.head = Utils.castView(view, R.id.head, "field 'head'", CircleImageView.class);
    headView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav, "field 'navigationView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or an unbind after the target was cleared, fails here rather than
    // dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.message = null;
    target.top = null;
    target.income = null;
    target.AdSense = null;
    target.moreRank = null;
    target.rankingList = null;
    target.rankingLayout = null;
    target.exerciseName = null;
    target.moreAdv = null;
    target.advertisingList = null;
    target.advertisingLayout = null;
    target.fragment_home = null;
    target.scrollView = null;
    target.smartrefresh = null;
    target.distance = null;
    target.days = null;
    target.statusMsg = null;
    target.head = null;
    target.navigationView = null;

    // Listeners are removed from the saved views, not the fragment fields, because those fields
    // were nulled just above.
    messageView.setOnClickListener(null);
    messageView = null;
    adSenseView.setOnClickListener(null);
    adSenseView = null;
    moreRankView.setOnClickListener(null);
    moreRankView = null;
    moreAdvView.setOnClickListener(null);
    moreAdvView = null;
    headView.setOnClickListener(null);
    headView = null;

    this.target = null;
  }
}
