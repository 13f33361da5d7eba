/*
 * Holder of an icon, a title and a colour, set once by the constructor and never changed.
 * OptionItem extends it without adding fields.
 */
package com.misato.model;

/**
 * One row of OptionsDialog: icon, title and colour ("#RRGGBB").
 */
public class MenuItemData {

    private int icon;
    private String title;
    /**
     * Stored as text, so whoever reads it has to parse it into a colour value.
     */
    private String color;

    public MenuItemData(int icon, String title, String color) {
        this.icon = icon;
        this.title = title;
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
