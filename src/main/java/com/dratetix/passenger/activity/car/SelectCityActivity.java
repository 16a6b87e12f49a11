/*
 * Lets the user pick a city, either a trip start or a destination depending on the TYPE extra, and
 * hands its name and code back to the caller. initData loads saved history from AppCache, asks
 * CarImpl for the city groups, and starts a debounced text filter. The network callback splits the
 * groups into a hot-city flow layout and a pinyin-sorted list fed to SortAdapter. Picking a list,
 * hot or located city records it in history. Every pick ends in back(), which sets RESULT_OK with
 * the "Address" and "code" extras and finishes.
 */
package com.dratetix.passenger.activity.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.model.city.NationPieceModel;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;
import com.dratetix.passenger.view.AutoClearNoZeroEditText;
import com.dratetix.passenger.view.city.PinyinComparator;
import com.dratetix.passenger.view.city.PinyinUtils;
import com.dratetix.passenger.view.city.SideBar;
import com.dratetix.passenger.view.city.SortAdapter;
import com.dratetix.passenger.view.city.SortModel;
import com.dratetix.passenger.viewinject.ViewInject;
import com.yang.flowlayoutlibrary.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectCityActivity extends TFBaseActivity implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {

    @ViewInject(id = R.id.filter_edit)
    private AutoClearNoZeroEditText filter_edit;

    @ViewInject(id = R.id.lv_city)
    private ListView lv_city;

    @ViewInject(id = R.id.sideBar)
    private SideBar sideBar;

    @ViewInject(id = R.id.flow_hot_city)
    private FlowLayout flow_hot_city;

    @ViewInject(id = R.id.flow_history_city)
    private FlowLayout flow_history_city;

    /**
     * The annotation also names toLocationClick as this view's click handler; the view's text
     * holds the located district and its tag holds the area code.
     */
    @ViewInject(click = "toLocationClick",id = R.id.tv_local_city)
    private TextView tv_local_city;

    @ViewInject(id = R.id.ll_history)
    private LinearLayout ll_history;

    @ViewInject(id = R.id.ll_hot_city)
    private LinearLayout ll_hot_city;

    /**
     * Hot cities from the server and their names. The name list feeds the flow layout, and a
     * tapped name is matched back to its bean to get the code.
     */
    private List<NationPieceModel.BeanNation>  hotCity = new ArrayList<>();
    private List<String>  hotCityStr = new ArrayList<>();

    /**
     * All non-hot cities, appended group by group in getHotCityList; onItemClick looks up codes
     * here by name.
     */
    private List<NationPieceModel.BeanNation>  cityList = new ArrayList<>();
    private List<String> cityListStr = new ArrayList<>();
    /**
     * Recently picked cities, newest first, at most five, kept in AppCache as a JSON array.
     */
    private List<NationPieceModel.BeanNation>  historyList = new ArrayList<>();
    private List<String>  historyListStr = new ArrayList<>();

    private CarImpl interCityImpl;
    private SortAdapter sortAdapter;
    /**
     * Pinyin rows built from cityListStr. filterData always filters from this full list, so an
     * earlier query never narrows a later one.
     */
    private List<SortModel> sortModelList = new ArrayList<>();
    private PinyinComparator pinyinComparator;
    private AMapLocation location;
    /**
     * 1 means picking a start point and any other value a destination; it is also sent to the
     * server to choose which city set to fetch.
     */
    private int type;

    private LocalBroadcastManager locationManager;

    @Override
    protected void initData() {
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        type = getIntent().getExtras().getInt("TYPE");
        if (type == 1){
            setTitleName("选择起始地");
        }else {
            setTitleName("选择目的地");
        }
        pinyinComparator = new PinyinComparator();
        interCityImpl = new CarImpl(this);
        sortAdapter = new SortAdapter(this);
        lv_city.setAdapter(sortAdapter);
        // Saved history is a JSON array of BeanNation. When nothing is saved, historyList stays
        // empty and showHistory hides the section.
        String str  = AppCache.getHistoryCity(this);

        if (!TextUtils.isEmpty(str)){
            historyList = JSON.parseArray(str, NationPieceModel.BeanNation.class);
            historyListStr.clear();
            for (int i=0;i<historyList.size();i++){
                historyListStr.add(historyList.get(i).getNationName());
            }
        }

        // Picking from history returns the city at once without calling addHistory, so the saved
        // order is left unchanged.
        flow_history_city.setViews(historyListStr, new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(String cityName) {
                // Taps report only the name, so the bean is found by name; with duplicate names
                // the first one wins.
                for (NationPieceModel.BeanNation bean:historyList){
                    if (bean.getNationName().equals(cityName)){
                        back(bean.getNationName(),bean.getNationCode());
                        break;
                    }
                }
            }
        });

        lv_city.setOnItemClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        showHistory();
        // The hot and full city lists arrive asynchronously; until then the list adapter stays
        // empty.
        getHotCityList();
        search();
    }

    private void getHotCityList() {
        interCityImpl.getStartAndEndAddress(type, new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // A null reply or an empty piece list leaves every list and the hot section as
                // they were.
                if (data != null && !TextUtils.isEmpty(data.getNationPieceList())) {
                    List<NationPieceModel> pieceList = JSON.parseArray(data.getNationPieceList(),NationPieceModel.class);
                    for (NationPieceModel bean:pieceList){
                        // The group whose initial is "热门" replaces hotCity, and every other group
                        // is appended to cityList, so the scrolling list leaves out the hot group.
                        if (bean.getInitial().equals("热门")){
                            SelectCityActivity.this.hotCity = bean.getNationList();
                            setHotCity();
                        }else {
                            SelectCityActivity.this.cityList.addAll(bean.getNationList());
                        }
                    }
                    // The hot section is shown only when the reply held a non-empty hot group.
                    if (hotCity.size() == 0){
                        ll_hot_city.setVisibility(View.GONE);
                    }else {
                        ll_hot_city.setVisibility(View.VISIBLE);
                    }
                    //填充数据
                    cityListStr.clear();
                    for(int i=0; i<cityList.size(); i++){
                        cityListStr.add(cityList.get(i).getNationName());
                    }
                    // PinyinUtils turns the names into SortModel rows, and the adapter shows them
                    // unfiltered until the first filter pass.
                    sortModelList = PinyinUtils.filledData(cityListStr);
                    sortAdapter.setData(sortModelList);
                }
            }
            @Override
            public void onFailure(String message) {
                LogUtil.d("getHotCityList onFailure message=" + message);
                showToast(message);
            }
        });
    }

    private void setHotCity(){
        hotCityStr.clear();
        for (int i=0;i<hotCity.size();i++){
            hotCityStr.add(hotCity.get(i).getNationName());
        }

        // A hot pick is saved to history before the city is returned.
        flow_hot_city.setViews(hotCityStr, new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(String cityName) {
                for (NationPieceModel.BeanNation bean:hotCity){
                    if (bean.getNationName().equals(cityName)){
                        addHistory(bean.getNationName(),bean.getNationCode());
                        back(bean.getNationName(),bean.getNationCode());
                        break;
                    }
                }
            }
        });

    }

    private void search() {
        // Filtering waits for 500 ms without typing. It switches back to the main thread because
        // debounce emits on another scheduler and filterData updates the adapter.
        RxTextView.textChanges(filter_edit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(charSequence -> filterData(charSequence));

    }

    //过滤方法
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty query shows the whole list. filterDateList is then the sortModelList object
        // itself, so the sort below reorders that list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sortModelList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : sortModelList) {
                String name = sortModel.getName();
                // A row matches if its name contains the query, or if its first-letter spelling
                // starts with the query as typed, in lower case or in upper case. For example, a
                // spelling of "bj" matches "bj" and "BJ" but not "Bj".
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinUtils.getFirstSpell(name).startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        sortAdapter.updateList(filterDateList);
    }

    private void showHistory() {
        if (historyList.size() == 0){
            ll_history.setVisibility(View.GONE);
        }else {
            ll_history.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps history to five entries. When the list is full the oldest entry is dropped first, then
     * any entry with the same name is removed, and the new city goes to the front. For example,
     * with A,B,C,D,E saved, adding F gives F,A,B,C,D.
     */
    private void addHistory(String name,long code){
        if (historyList.size() == 5){
            historyList.remove(4);
        }
        NationPieceModel.BeanNation bean = new NationPieceModel.BeanNation();
        bean.setNationName(name);
        bean.setNationCode(code);

        for (NationPieceModel.BeanNation obj:historyList){
            if (obj.getNationName().equals(name)){
                historyList.remove(obj);
                break;
            }
        }

        historyList.add(0,bean);


        // The whole list is saved again as JSON on each pick.
        AppCache.savHistoryCity(this, JSON.toJSONString(historyList));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position refers to the adapter's current, possibly filtered list, not to sortModelList.
        String title = ((SortModel) sortAdapter.getList().get(position)).getName();
        // If no city in cityList has this name, the code stays 0 and is still returned.
        long code  = 0L;
        for (int i=0;i<cityList.size();i++){
            if (cityList.get(i).getNationName().equals(title)){
                code = cityList.get(i).getNationCode();
                break;
            }
        }
        addHistory(title,code);
        back(title,code);
    }

    /**
     * The caller reads the result from the "Address" and "code" extras; finish() closes this
     * screen right after.
     */
    private void back(String name, long code) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Address",name);
        bundle.putLong("code",code);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void toLocationClick(View view){
        // Nothing is picked while the view still shows the locating text. Otherwise the tag must
        // hold the numeric area code set by onReceiveEvent, because Long.parseLong parses it.
        if (!tv_local_city.getText().toString().equals(getResources().getString(R.string.cp_locating))){
            addHistory(tv_local_city.getText().toString(), Long.parseLong(tv_local_city.getTag().toString()));
            back(tv_local_city.getText().toString() , Long.parseLong(tv_local_city.getTag().toString()));
        }
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // 该字母首次出现的位置
        int position = sortAdapter.getPositionForSection(letter.charAt(0));
        // -1 means no row starts with that letter, so the list stays where it is.
        if (position != -1) {
            lv_city.setSelection(position);
        }
    }

    @Override
    public void onReceiveEvent(EventMessage event) {
        super.onReceiveEvent(event);
        // 1000: location update event
        if (event.getCode() == EventCode.EVENT_LOCATION){
            // The event data is cast to AMapLocation. The district is shown, and the area code is
            // kept in the tag for toLocationClick.
            location = (AMapLocation) event.getData();
            if (location != null){
                tv_local_city.setText(location.getDistrict());
                tv_local_city.setTag(location.getAdCode());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }
}
