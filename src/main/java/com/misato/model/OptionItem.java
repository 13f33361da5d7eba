/*
 * Subtype of MenuItemData with the same three values and no additions.
 */
package com.misato.model;

public class OptionItem extends MenuItemData {

    public OptionItem(int icon, String title, String color) {
        super(icon, title, color);
    }
}
