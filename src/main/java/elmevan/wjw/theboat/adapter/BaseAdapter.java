package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with one row layout. Subclasses fill rows in onBind; the
 * four-argument form is used when the adapter was built with a type.
 * A tap on a row, or on a child view that has this adapter as click listener and its position as
 * tag, reaches RecyclerViewListener.onItemClick with the data item of that row.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseHolder> implements View.OnClickListener {
    protected Context context;
    private List<T> data;
    private int layoutId;
    private String type;
    private RecyclerViewListener listener;

    public BaseAdapter(Context context, List<T> data, int layoutId) {
        this(context, data, layoutId, null);
    }

    public BaseAdapter(Context context, List<T> data, int layoutId, String type) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutId = layoutId;
        this.type = type;
    }

    /**
     * The list the adapter shows (not a copy): callers clear and fill it, then notify.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setOnItemClickListener(RecyclerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        T item = data.get(position);
        if (type != null) {
            onBind(holder, item, position, type);
        } else {
            onBind(holder, item, position);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time: rows may have moved since binding.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos, data.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Click on a child view whose tag is its row position.
     */
    @Override
    public void onClick(View v) {
        int pos = (Integer) v.getTag();
        if (listener != null) {
            listener.onItemClick(v, pos, data.get(pos));
        }
    }

    public abstract void onBind(BaseHolder holder, T t, int position);

    public abstract void onBind(BaseHolder holder, T t, int position, String type);

    public interface RecyclerViewListener {
        void onItemClick(View view, int position, Object item);
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
