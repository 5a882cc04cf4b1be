package com.mivevo.iosdialpad.model;

/**
 * One category of the theme catalogue with the file name of its first theme.
 */
public class Item {

    private final String itemName;
    private final String category;

    /**
     * Both values are set once and never change.
     */
    public Item(String itemName, String category) {
        this.itemName = itemName;
        this.category = category;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCategory() {
        return category;
    }
}
