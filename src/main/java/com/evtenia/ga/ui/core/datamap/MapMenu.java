/*
 * A named menu that holds MapMenuItem entries in insertion order. Both add methods return the
 * item, so the caller can keep configuring it.
 */
package com.evtenia.ga.ui.core.datamap;

import java.util.ArrayList;
import java.util.List;

public class MapMenu {

    private String name = null;

    private List<MapMenuItem> menuItems = null;

    public MapMenu(String name) {
        this.menuItems = new ArrayList<>();
        this.name = name;
    }

    /**
     * Keys are not checked for duplicates, so adding the same key twice gives two items.
     */
    public MapMenuItem addMenuItem(String key) {
        MapMenuItem item = new MapMenuItem(key);
        menuItems.add(item);
        return item;
    }

    public MapMenuItem addMenuItem(MapMenuItem item) {
        menuItems.add(item);
        return item;
    }

    public String getName() {
        return name;
    }
}
