/*
 * Stores lists as JSON strings in AppCache under caller-given keys, through one lazily created
 * shared instance that holds the application context. addToCache moves or inserts an item and
 * rewrites the whole list, while getFromCache parses it back or falls back to a default.
 */
package com.dratetix.passenger.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.cache.AppCache;

import java.util.List;

public class SearchUtil<T> {

    private static SearchUtil searchUtil;

    private static Context mContext;

    private SearchUtil() {
        mContext = TFApplication.getContext();
    }

    public static SearchUtil gainInstance() {
        if (searchUtil == null) {
            return searchUtil = new SearchUtil();
        } else {
            return searchUtil;
        }
    }

    /**
     * Removes only the first element the api reports equal to target, breaking at once so the list
     * is not changed mid-iteration, then inserts target at index. For example, [A,B,C] with target
     * B' equal to B at index 0 gives [B',A,C].
     */
    public void addToCache(T target, int index, List<T> list, String key, SearchUtilApi api) {
        for (T searchBean1 : list) {
            if (api.isEqual(searchBean1, target)) {
                list.remove(searchBean1);
                break;
            }
        }
        list.add(index, target);
        AppCache.saveStringData(mContext, key, JSON.toJSONString(list));
    }

    public void addAllToCache(List<T> list, String key) {
        AppCache.saveStringData(mContext, key, JSON.toJSONString(list));
    }

    /**
     * Returns the given list itself when nothing is stored under key; otherwise it parses the
     * stored JSON into elements of class target.
     */
    public List<T> getFromCache(List<T> list, String key, Class target) {
        List<T> reList;
        String searchLastStr = AppCache.getStringData(mContext, key, "");
        if (!TextUtils.isEmpty(searchLastStr)) {
            reList = JSON.parseArray(searchLastStr, target);
        } else {
            reList = list;
        }
        return reList;
    }

    public interface SearchUtilApi {
        <T> boolean isEqual(T t1, T t2);
    }
}
