/*
 * Value object set once in the constructor; the title and the icon's resource id are read back
 * through getters.
 */
package com.callavex.girl.bikini.photo.suit.model;

/**
 * A menu bar entry: its title, a tag and its icon's resource id.
 */
public class MenuItemModel {

    private String title;
    private String tag;
    private int icon;

    public MenuItemModel(String title, String tag, int icon) {
        this.title = title;
        this.tag = tag;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
