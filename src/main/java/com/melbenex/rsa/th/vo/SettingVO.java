package com.melbenex.rsa.th.vo;

import com.melbenex.rsa.th.utilities.ConstantsUtil;

/**
 * A settings list row: the label shown and the item it opens.
 */
public class SettingVO {

    private String name;
    private ConstantsUtil.SettingItemValue value;

    public SettingVO(String name, ConstantsUtil.SettingItemValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ConstantsUtil.SettingItemValue getValue() {
        return value;
    }
}
