/*
 * Reads the bundled city list from assets as UTF-8 text and parses it with fastjson into City
 * objects. readAsset does the byte reading, and getAllCity logs any failure and turns it into an
 * empty list.
 */
package com.dratetix.passenger.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.model.city.City;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * The city list shipped in assets: [{cityName, cityCode (area code), pinyin, letter}, ...].
     */
    public static final String CITY_FILE = "city.json";

    /**
     * All cities of the city list; empty when the file cannot be read.
     */
    public static List<City> getAllCity(Context context) {
        try {
            List<City> cities = JSON.parseArray(readAsset(context, CITY_FILE), City.class);
            // parseArray can give null for empty text, so null becomes an empty list and callers
            // never receive null.
            return cities == null ? new ArrayList<City>() : cities;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("FileUtils", "city list not read: " + e);
            return new ArrayList<>();
        }
    }

    public static String readAsset(Context context, String name) throws IOException {
        // try-with-resources closes the asset stream even when reading throws; the IOException
        // itself goes on to the caller.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multibyte character split across two
            // 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
