/*
 * Abstract RelativeLayout base for order panels that show a pickup address, a drop-off address and
 * a my-location button. Each constructor calls init. init inflates the subclass layout into this
 * view and finds the shared views. It then calls initMyView and setData, and finally attaches the
 * address click listeners and eventListener. Because these hooks run during superclass
 * construction, subclass fields with initializers are not yet set when they run. Clicks on the
 * shared views go to abstract hooks, and the location click works only after setMapLocation has
 * stored a fix.
 */
package com.dratetix.passenger.activity.car.online.insteadDrive.createorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dratetix.passenger.R;

public abstract class OrderFromToView extends RelativeLayout implements View.OnClickListener {

    protected TextView tv_start_address; //上车地点
    protected TextView tv_end_address;//下车地点
    protected View iv_location;

    public OrderFromToView(Context context) {
        super(context);
        init();
    }

    public OrderFromToView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderFromToView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout from getLayoutId must contain tv_start_address and tv_end_address, because
        // init calls setOnClickListener on them straight after the lookup.
        initView();
        tv_start_address.setOnClickListener(this);
        tv_end_address.setOnClickListener(this);
        eventListener();
    }

    protected  abstract  void eventListener();

    @Override
    public void onClick(View v) {
        if(v==tv_start_address){
            clickStartAddress();
        }else if(v==tv_end_address){
            clickEndAddress();
        }else if(v==iv_location){
            // The location hook always gets searchAddress as false from here.
            if(aMapLocation!=null){
                clickLocation(aMapLocation,false);
            }
        }
    }
    private void initView(){
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        iv_location=findViewById(R.id.iv_instead_drive_location);
        initMyView();
        setData();
    }
    abstract protected int getLayoutId();
    abstract protected void initMyView();
    abstract protected void setData();
    /**设置地址*/
    public void setStartAddress(String startAddress){
        tv_start_address.setText(startAddress);
    }
    /**设置地址*/
    public void setEndAddress(String endAddress){
        tv_end_address.setText(endAddress);
    }
    /**
     * 点击开始选地址
     */
    abstract protected void clickStartAddress();

    /**
     * 点击结束选地址
     */
    abstract protected void clickEndAddress();

    /**
     * 点击我的位置地址
     */
    abstract  protected  void clickLocation(AMapLocation aMapLocation, boolean searchAddress);
    private  AMapLocation aMapLocation;
    public void setMapLocation(AMapLocation aMapLocation){
       // Only the first non-null location is kept, and later calls are ignored once one is stored.
       // A null before that hides the button. The button's click listener is attached only when a
       // location is stored.
       if(this.aMapLocation==null){
           if(aMapLocation!=null){
               iv_location.setVisibility(View.VISIBLE);
               this.aMapLocation=aMapLocation;
               iv_location.setOnClickListener(this);
           }else{
               iv_location.setVisibility(GONE);
           }
       }
    }
    public void setFromToVisibility(int visibility){
        // The view is looked up on every call, so the subclass layout needs an ll_from_to_root
        // view.
        findViewById(R.id.ll_from_to_root).setVisibility(visibility);
    }
}
