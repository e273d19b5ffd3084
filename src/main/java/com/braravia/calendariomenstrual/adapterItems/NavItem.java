package com.braravia.calendariomenstrual.adapterItems;

/**
 * One drawer row: a drawable resource id for the icon and the row's text.
 */
public class NavItem {
    public int icon;
    public String name;

    public NavItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
