/*
 * Immutable row data for the account menu: an icon and a title that AccountMenuItemAdapter shows,
 * plus an IDENT that AccountPopmenu switches on when the row is clicked.
 */
package com.dalvifen.fadi.easyaccounting.popmenu;

import android.graphics.drawable.Drawable;

public class PopmenuItem {
    private final Drawable icon;
    private final String title;
    private final AccountPopmenu.IDENT identifier;

    public PopmenuItem(Drawable icon, String title,AccountPopmenu.IDENT id) {
        this.icon = icon;
        this.title = title;
        this.identifier = id;
    }

    public Drawable getIcon() {
        return icon;
    }
    public AccountPopmenu.IDENT getIdentifier() {
        return identifier;
    }
    public String getTitle() {
        return title;
    }
}
