/*
 * Holds one keyword text, set at construction and only read afterward.
 */
package com.zalvitec.newtification.bean;

public class Keyword {

    private String keyWord;

    public Keyword(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getKeyWord() {
        return keyWord;
    }
}
