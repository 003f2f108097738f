package com.melbenex.rsa.th.vo;

/**
 * A language choice: the label shown in the list and its code ("en" or "th").
 */
public class LanguageVO {

    private String name;
    private String value;

    public LanguageVO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
