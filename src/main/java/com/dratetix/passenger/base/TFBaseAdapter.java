/*
 * Base list adapter over a mutable list. Subclasses supply getView. This class supplies the count,
 * items, position-based ids, list edits that refresh the view, and a per-row cache of child views
 * kept in the row's tag. The list passed to the constructor is stored as is, so outside changes to
 * it appear after the next refresh.
 */
package com.dratetix.passenger.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.dratetix.passenger.TFApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class TFBaseAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected LayoutInflater inflater;
    protected Context context;
    public TFBaseAdapter(Context context) {
        this.init(context, new ArrayList<T>());
    }
    public TFBaseAdapter(Context context, List<T> data) {
        this.init(context, data);
    }
    private void init(Context context, List<T> data) {
        this.list = data;
        // With no context, inflation falls back to the application context, but the context field
        // still holds null.
        this.inflater = LayoutInflater.from(context == null ? TFApplication.mContext : context);
        this.context = context;
    }
    public List<T> getList() {
        return this.list;
    }
    public void clearData() {
        this.list.clear();
        notifyDataSetChanged();
    }
    /**
     * Appends rather than replaces; call clearData first to replace the contents. A null argument
     * still triggers a refresh.
     */
    public void setData(List<T> prod) {
        if (null != prod) {
            this.list.addAll(prod);
        }
        notifyDataSetChanged();
    }
    /**
     * Inserts at index 0, so the newest item shows first.
     */
    public void setItemData(T prod) {
        if (null != prod) {
            this.list.add(0, prod);
        }
        notifyDataSetChanged();
    }
    /**
     * Throws for a position outside the list, as List.remove does.
     */
    public void remove(int position) {
        if (this.list != null) {
            this.list.remove(position);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return this.list.size();
    }
    @Override
    public Object getItem(int position) {
        return this.list == null ? null : this.list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * The row's tag holds a SparseArray from view id to child, so findViewById runs once per id
     * per row view. The tag must not be used for anything else, because it is cast to SparseArray
     * here.
     */
    protected <E extends View> E get(View view, int viewId) {
        SparseArray<View> views = (SparseArray<View>) view.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            view.setTag(views);
        }
        View localView = views.get(viewId);
        if (localView == null) {
            localView = view.findViewById(viewId);
            views.put(viewId, localView);
        }
        return (E) localView;
    }
}
