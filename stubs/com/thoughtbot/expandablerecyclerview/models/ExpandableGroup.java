/*
 * Stand-in for thoughtbot's expandable-recycler-view library: version 1.0 on Maven Central is built on
 * the old support library and does not run with AndroidX. Only the members the program calls: a group
 * is a title with its child items.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
