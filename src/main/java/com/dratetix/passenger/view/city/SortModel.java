package com.dratetix.passenger.view.city;

import java.io.Serializable;

/**
 * A city name with its index letter: "A".."Z", or "#" for names that start with no letter.
 */
public class SortModel implements Serializable {

    private String name;
    private String letters;

    public SortModel() {
    }

    public SortModel(String name, String letters) {
        this.name = name;
        this.letters = letters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
