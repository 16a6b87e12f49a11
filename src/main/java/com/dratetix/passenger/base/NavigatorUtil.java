package com.dratetix.passenger.base;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.enums.CarType;
import com.dratetix.passenger.model.NavigatorModel;
import com.dratetix.passenger.model.ServiceCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class NavigatorUtil {

    public enum NavigatorType {
        COMMON,
    }

    /**
     * Parses desc as a JSON array of ServiceCategoryModel and maps each value code to a CarType.
     * The CarType constants are shared enums, so index and names are overwritten globally on every
     * call; services the list lacks go back to index -1. If a code appears twice, the same
     * constant is added twice and keeps the later index.
     * Any unknown code is skipped. A null value code makes the switch throw NullPointerException.
     * An empty array yields an empty model.
     */
    public NavigatorModel gainCarTypeByType(Enum type, String desc) {
        List<CarType> mDataList = new ArrayList<>();
        if (type.equals(NavigatorType.COMMON)) {
            for (CarType carType : CarType.values()) carType.setIndex(-1);
            List<ServiceCategoryModel> list = JSON.parseArray(desc, ServiceCategoryModel.class);
            if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                switch (list.get(i).getValue()) {
                    case "KC":
                        // The index is the tab's position, so unknown codes skipped in the server
                        // list take no place.
                        CarType.KUAICHE.setIndex(mDataList.size());
                        CarType.KUAICHE.setName(list.get(i).getLabel());
                        CarType.KUAICHE.setNameEn(list.get(i).getValue());;
                        mDataList.add(CarType.KUAICHE);
                        break;
                    case "ZC":
                        CarType.ZHUANCHE.setIndex(mDataList.size());
                        CarType.ZHUANCHE.setName(list.get(i).getLabel());
                        CarType.ZHUANCHE.setNameEn(list.get(i).getValue());
                        mDataList.add(CarType.ZHUANCHE);
                        break;
                    case "CZC":
                        CarType.CHUZUCHE.setIndex(mDataList.size());
                        CarType.CHUZUCHE.setName(list.get(i).getLabel());
                        CarType.CHUZUCHE.setNameEn(list.get(i).getValue());
                        mDataList.add(CarType.CHUZUCHE);
                        break;
                    case "JSJ":
                        CarType.JIESONGJI.setIndex(mDataList.size());
                        CarType.JIESONGJI.setName(list.get(i).getLabel());
                        CarType.JIESONGJI.setNameEn(list.get(i).getValue());
                        mDataList.add(CarType.JIESONGJI);
                        break;
                    case "CJZX":
                        CarType.CHENGJI.setIndex(mDataList.size());
                        CarType.CHENGJI.setName(list.get(i).getLabel());
                        CarType.CHENGJI.setNameEn(list.get(i).getValue());
                        mDataList.add(CarType.CHENGJI);
                        break;
                    case "DJ":
                        CarType.DAIJIA.setIndex(mDataList.size());
                        CarType.DAIJIA.setName(list.get(i).getLabel());
                        CarType.DAIJIA.setNameEn(list.get(i).getValue());
                        mDataList.add(CarType.DAIJIA);
                        break;
                    default:
                        break;
                }
            }
        }
        }
        return new NavigatorModel(type, mDataList);
    }

    private static NavigatorUtil navigatorUtil;

    private NavigatorUtil() {
    }

    /**
     * The lock is taken on every call, not only at creation, so callers always see a fully built
     * instance.
     */
    public static NavigatorUtil gainInstance() {
        synchronized (NavigatorUtil.class) {
            if (navigatorUtil == null) {
                navigatorUtil = new NavigatorUtil();
            }
            return navigatorUtil;
        }
    }

}
