/*
 * One chooser entry: an id, plus the name and icon that PlayerListAdapter shows in its row.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * One app in the player chooser.
 */
public final class PlayerItem {
    public final String id;
    public final String name;
    public final Drawable icon;

    public PlayerItem(String id, String name, Drawable icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
