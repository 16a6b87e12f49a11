package com.dratetix.passenger.view.city;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pinyin helpers for the city lists (pinyin4j).
 */
public class PinyinUtils {

    /**
     * Characters whose place-name reading differs from pinyin4j's first reading (重庆, 厦门,
     * 长沙, 蚌埠, 六安, 乐山, 朝阳, ...): the initial that city names use.
     */
    private static final Map<Character, Character> PLACE_INITIALS = new HashMap<>();

    static {
        PLACE_INITIALS.put('重', 'c');
        PLACE_INITIALS.put('厦', 'x');
        PLACE_INITIALS.put('长', 'c');
        PLACE_INITIALS.put('蚌', 'b');
        PLACE_INITIALS.put('六', 'l');
        PLACE_INITIALS.put('乐', 'l');
        PLACE_INITIALS.put('朝', 'c');
        PLACE_INITIALS.put('单', 's');
        PLACE_INITIALS.put('番', 'p');
        PLACE_INITIALS.put('大', 'd');
        PLACE_INITIALS.put('沈', 's');
        PLACE_INITIALS.put('荥', 'x');
        PLACE_INITIALS.put('莘', 's');
        PLACE_INITIALS.put('铅', 'y');
        PLACE_INITIALS.put('都', 'd');
    }

    private PinyinUtils() {
    }

    /**
     * Wraps each name with its index letter, sorted by letter ("#" last), then by the initials.
     */
    public static List<SortModel> filledData(List<String> names) {
        List<SortModel> list = new ArrayList<>();
        if (names == null) return list;
        final Map<SortModel, String> spells = new HashMap<>();
        for (String name : names) {
            if (name == null) continue;
            String spell = getFirstSpell(name).toUpperCase(Locale.US);
            String letter = spell.length() > 0 ? spell.substring(0, 1) : "#";
            if (!letter.matches("[A-Z]")) {
                letter = "#";
            }
            SortModel model = new SortModel(name, letter);
            spells.put(model, spell);
            list.add(model);
        }
        // A consistent order of its own: PinyinComparator returns -1 for two "#" entries.
        Collections.sort(list, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                int byLetter = rank(a.getLetters()).compareTo(rank(b.getLetters()));
                return byLetter != 0 ? byLetter : spells.get(a).compareTo(spells.get(b));
            }
        });
        return list;
    }

    private static String rank(String letter) {
        if ("@".equals(letter)) return "0";
        if ("#".equals(letter)) return "~";
        return letter;
    }

    /**
     * The lower-case pinyin initial of every Chinese character, other characters kept as they
     * are: "北京" gives "bj", "A城" gives "Ac".
     */
    public static String getFirstSpell(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Character initial = PLACE_INITIALS.get(c);
            if (initial != null) {
                sb.append(initial.charValue());
                continue;
            }
            String[] readings = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                sb.append(Character.toLowerCase(readings[0].charAt(0)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
