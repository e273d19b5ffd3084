package com.braravia.calendariomenstrual.adapterItems;

/**
 * One settings row: the setting's name and its value as shown, e.g. "28 días".
 */
public class ConfigItem {
    public String name;
    public String value;

    public ConfigItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
