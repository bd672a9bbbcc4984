/*
 * Shows a list of messages whose rows can slide open to reveal a delete button, and keeps at most
 * one such row open at a time. Each row is a SlidingButtonView that reports back to this adapter
 * through the IonSlidingButtonListener methods. The adapter records the open row in mMenu and
 * closes it when another row is touched, when content is tapped, or before an item is removed.
 * Taps on a row's content and on its delete button go to the registered
 * IonSlidingViewClickListener with the row's layout position at the time of the tap.
 */
package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.Message;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.view.SlidingButtonView;

public class SlideRecyclerAdapter extends RecyclerView.Adapter<SlideRecyclerAdapter.SimpleHolder> implements SlidingButtonView.IonSlidingButtonListener {
    /**
     * Backing list for the rows. getmDatas hands out this same object and setmDatas stores the
     * caller's list as is, so any outside change needs a notify call before it shows.
     */
    private List<Message> mDatas = new ArrayList<>();
    private IonSlidingViewClickListener mIDeleteBtnClickListener;
    private Context mContext;
    /**
     * Row whose menu is currently open, or null when none is. onMenuIsOpen sets it and closeMenu
     * clears it.
     */
    private SlidingButtonView mMenu;
    
    
    public List<Message> getmDatas() {
        return mDatas;
    }
    
    
    /**
     * Replaces the whole list reference and redraws every row.
     */
    public void setmDatas(List<Message> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }
    
    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a SlidingButtonView, because SimpleHolder casts itemView
        // to that type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item, parent, false);
        return new SimpleHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final SimpleHolder holder, final int position) {
        holder.name.setText(mDatas.get(position).getCategory());
        holder.time.setText(mDatas.get(position).getSend_time());
        holder.message.setText(mDatas.get(position).getMessage());
        // Status "0" shows the status_msg marker and a dark name; "1" hides the marker and greys
        // the name. Any other value leaves whatever a recycled row last showed. A null status
        // would throw NullPointerException in this String switch.
        switch (mDatas.get(position).getStatus()) {
            case "0":
                holder.status_msg.setVisibility(View.VISIBLE);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.black_333));
                break;
            case "1":
                holder.status_msg.setVisibility(View.GONE);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.gray_999));
                break;
        }
        // Only the "系统通知" category picks its icon by status (notice_03 for "0", notice_04 for
        // "1"). Every other category gets xinxi_03.
        switch (mDatas.get(position).getCategory()){
            case "系统通知":
                switch (mDatas.get(position).getStatus()){
                    case "0":
                        holder.image.setImageResource(R.mipmap.notice_03);
                        break;
                    case "1":
                        holder.image.setImageResource(R.mipmap.notice_04);
                        break;
                }
                break;
                default:
                    holder.image.setImageResource(R.mipmap.xinxi_03);
        }
        //设置内容布局的宽为屏幕宽度
        holder.layout_content.getLayoutParams().width = ActivityUtil.getScreenWidth(mContext);
        // A tap on content first closes any open menu instead of reporting a click. So with a menu
        // open, the first tap only closes it and a second tap opens the item.
        holder.layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果菜单打开，则关闭菜单，否则回调条目点击
                if (menuIsOpen()) {
                    closeMenu();
                } else {
                    // The position is read at click time rather than taken from the bound
                    // position, because rows can shift after binding when items are inserted or
                    // removed.
                    int n = holder.getLayoutPosition();
                    // setOnSlidListener must have been called before any row is tapped, since the
                    // listener is used here without a null check.
                    mIDeleteBtnClickListener.onItemClick(v, n);
                }
            }
        });
        holder.tv_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = holder.getLayoutPosition();
                mIDeleteBtnClickListener.onDeleteBtnClick(v, n);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    
    /**
     * 通知插入了一个item
     */
    public void addData(int position) {
        // Only notifies the view. The caller must already have inserted the item into the list
        // from getmDatas at this position.
        notifyItemInserted(position);
    }
    
    /**
     * 删除一个item
     */
    public void removeData(int position) {
        // The open menu is closed before the list changes, so mMenu never points at a row that is
        // about to be rebound to other data.
        if(menuIsOpen()){
            closeMenu();
        }
        mDatas.remove(position);// 删除数据源,移除集合中当前下标的数据
        // A full refresh rebinds every row, so the click handlers keep reading current layout
        // positions.
        notifyDataSetChanged();// 刷新列表
    }
    
    @Override
    public void onMenuIsOpen(View view) {
        mMenu = (SlidingButtonView) view;
    }
    
    @Override
    public void onDownOrMove(SlidingButtonView slidingDeleteView) {
        // Called when a row is pressed or dragged. If a different row's menu is open, that menu
        // closes first, which keeps at most one row open.
        if (menuIsOpen()) {
            if (mMenu != slidingDeleteView) {
                closeMenu();
            }
        }
    }
    
    public void closeMenu() {
        // Requires an open menu, because mMenu is dereferenced directly. Callers check menuIsOpen
        // first.
        mMenu.closeMenu();
        mMenu = null;
    }
    
    /**
     * Returns a boxed Boolean that is true exactly when mMenu is non-null.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }
    
    public void setOnSlidListener(IonSlidingViewClickListener iDeleteBtnClickListener) {
        mIDeleteBtnClickListener = iDeleteBtnClickListener;
    }
    
    public SlideRecyclerAdapter(Context context) {
        this.mContext = context;
    }
    
    class SimpleHolder extends RecyclerView.ViewHolder {
        public TextView tv_Delete;
        public LinearLayout layout_content;
        public TextView name,message,time;
        public ImageView image,status_msg;
        
        /**
         * Looks up the row's child views once per holder. It then registers this adapter as the
         * row's sliding listener, so every row reports menu opens and touches back here.
         */
        public SimpleHolder(View itemView) {
            super(itemView);
            tv_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            image = (ImageView) itemView.findViewById(R.id.image);
            status_msg = (ImageView) itemView.findViewById(R.id.status_msg);
            layout_content = (LinearLayout) itemView.findViewById(R.id.layout_content);
            ((SlidingButtonView) itemView).setSlidingButtonListener(SlideRecyclerAdapter.this);
        }
    }
    
    /**
     * Callbacks for row and delete-button taps. Both receive the tapped view and its current
     * layout position.
     */
    public interface IonSlidingViewClickListener {
        void onItemClick(View view, int position);
        
        void onDeleteBtnClick(View view, int position);
    }
}
