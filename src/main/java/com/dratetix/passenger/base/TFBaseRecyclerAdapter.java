/*
 * Base RecyclerView adapter that keeps its own item list and leaves the layout, holder type and
 * binding to subclasses. onCreateViewHolder inflates getLayoutId() with an inflater built from the
 * application context and passes the view to getViewHolder. onBindViewHolder calls setHolderData,
 * then attaches click and long-click listeners if needClick and needLongClick ask for them. At
 * event time those listeners look up the item at the holder's current adapter position and pass it
 * to the RecyclerCallBack. setData, clearData and updateData change the list and then issue the
 * matching notify call.
 */
package com.dratetix.passenger.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetix.passenger.TFApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class TFBaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataList;
    private LayoutInflater inflater;
    /**
     * May be null; both listeners check for null before forwarding anything.
     */
    protected RecyclerCallBack recyclerCallBack;

    protected TFBaseRecyclerAdapter(RecyclerCallBack<T> recyclerCallBack) {
        this.recyclerCallBack = recyclerCallBack;
        // The inflater comes from the application context, not from the parent view's context.
        inflater = LayoutInflater.from(TFApplication.getContext());
        mDataList = new ArrayList<>();
    }

    //定义一个ViewHolder
    public abstract class BaseRecyclerHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the holder is passed on, not the bound position, so subclasses must find the item
        // from the holder.
        setHolderData(holder);

        if (needClick()) {
            // Each bind creates a new listener that keeps the holder rather than the position, so
            // the item is looked up at click time and still matches after items move.
            holder.itemView.setOnClickListener(new MyClickListener(holder));
        }
        if (needLongClick()) {
            holder.itemView.setOnLongClickListener(new MyLongClickListener(holder));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return getViewHolder(view);
    }

    //定义抽象方法，让子类决定实际行为
    protected abstract RecyclerView.ViewHolder getViewHolder(View view);

    protected abstract void setHolderData(RecyclerView.ViewHolder holder);

    protected abstract int getLayoutId();

    protected abstract boolean needClick();

    protected abstract boolean needLongClick();

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setData(List<T> datas) {
        if (datas != null) {
            // Copies the given items into the adapter's own list, so later changes to the caller's
            // list are not shown. A null argument leaves the current items in place but still
            // triggers a full refresh.
            mDataList.clear();
            mDataList.addAll(datas);
        }
        notifyDataSetChanged();

    }

    public void clearData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void updateData(T data, int position) {
        // The position must be in 0..size-1, or List.set throws IndexOutOfBoundsException.
        mDataList.set(position, data);
        notifyItemChanged(position);
    }

    public List<T> getDataList(){
        // Returns the live internal list; changes made through it are not followed by any notify
        // call.
        return mDataList;
    }

    // 条目点击回调
    public interface RecyclerCallBack<T> {

        void clickItem(T t);
        void longClickItem(T t);
    }

    private class MyClickListener implements View.OnClickListener {

        private RecyclerView.ViewHolder holder;

        public MyClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int position = holder.getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the holder's item is being removed or the
            // data has just changed; skipping that case avoids calling get(-1).
            if (recyclerCallBack != null && position != RecyclerView.NO_POSITION)
                recyclerCallBack.clickItem(mDataList.get(position));
        }

    }

    private class MyLongClickListener implements View.OnLongClickListener {

        private RecyclerView.ViewHolder holder;

        MyLongClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View view) {

            int position = holder.getAdapterPosition();
            if (recyclerCallBack != null && position != RecyclerView.NO_POSITION)
                recyclerCallBack.longClickItem(mDataList.get(position));

            // Returning false leaves the long press unhandled, so the view may also deliver an
            // ordinary click when the finger lifts.
            return false;
        }
    }
}
