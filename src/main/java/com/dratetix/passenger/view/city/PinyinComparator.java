/*
 * Orders SortModel entries by their letters string: "@" sorts before every other value, "#" after
 * every other value, and the rest by String.compareTo.
 */
package com.dratetix.passenger.view.city;

import java.util.Comparator;

/**
 * Sorts "@" entries first and "#" entries last, everything else by letter.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Equal letters, including two "@" or two "#", return 0 before either special case is
        // tested.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

}
