/*
 * Base fragment that inflates its layout, fills annotated fields, runs initView, and delays
 * initData until the fragment has both a view and a visible hint. That load runs once per
 * instance. Child lookups are cached per created view, and the host activity is kept between
 * attach and detach. Like the base activity, it attaches a reusable extras bundle to the
 * activities it starts.
 */
package com.dratetix.passenger.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.viewinject.AnnotationUtils;

public abstract class TFBaseFragment extends Fragment {
    // Fragment View
    protected View convertView;
    // Fragment所属的Activity
    protected Activity mActivity;
    private Bundle extras;

    /**
     * Becomes true only through setUserVisibleHint(true), so a fragment that never gets that hint
     * never runs initData.
     */
    private boolean isVisible=false;
    private boolean isInitView=false;
    /**
     * Never reset, so a view recreated after the fragment returns from the back stack does not
     * load again.
     */
    private boolean isFirstLoad=true;//判断数据是否是第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(getLayoutId(), container, false);
        AnnotationUtils.initInjectedView(this, convertView, TFBaseFragment.class);
        // A fresh cache for each created view, so findView never returns children of an earlier
        // view.
        mViews = new SparseArray<View>();
        initView();
        // Whichever comes second, view creation or a true visible hint, triggers the load. For
        // example, if the hint arrives before onCreateView, that call finds no view and does
        // nothing, and this call then loads.
        isInitView=true;
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 可见时若视图已创建则首次加载数据
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser){
            isVisible=true;
            lazyLoadData();
        }else {
            isVisible=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void lazyLoadData(){
        if (isFirstLoad&&isVisible&&isInitView){
            initData();
            isFirstLoad=false;
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns null before onCreateView; after that each id is looked up once and cached.
     */
    protected <E extends View> E findView(int resId) {
        if (convertView == null) return null;
        View v = mViews.get(resId);
        if (v==null){
            v = convertView.findViewById(resId);
            mViews.put(resId,v);
        }
        return (E)v;
    }

    private SparseArray<View> mViews;




    public void startActivity(Class<?> cls) {
        Intent localIntent = new Intent(getActivity(), cls);
        if (this.extras != null) {
            localIntent.putExtras(this.extras);
        }
        startActivity(localIntent);
    }

    /**
     * The bundle is kept after each start, so later starts carry the same values.
     */
    public Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        // Uses the stored activity, which is null after onDetach, whereas startActivity uses
        // getActivity.
        Intent localIntent = new Intent(getMyActivity(), cls);
        if (this.extras != null) {
            localIntent.putExtras(this.extras);
        }
        startActivityForResult(localIntent, requestCode);
    }

    public void showToast(String content) {
        ToastUtil.showToast(getActivity(), content, 1);
    }

    public void showToast(int stringID) {
        ToastUtil.showToast(getActivity(), stringID, 1);
    }

    public Activity getMyActivity(){
        return this.mActivity;
    }
}
