/*
 * Holds one search hit: an int position and a display label, plus the DrawerActivity it is tied
 * to; only getters read them back.
 */
package com.taltato.tools.mobilenumberlocator.activities;

public class SearchResult {
    final DrawerActivity owner;
    int position;
    String label;

    public SearchResult(DrawerActivity owner, int position, String label) {
        this.owner = owner;
        this.position = position;
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }
}
