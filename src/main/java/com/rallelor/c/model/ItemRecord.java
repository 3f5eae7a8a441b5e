package com.rallelor.c.model;

/**
 * Immutable title, position and url record; nothing here checks the position's range or null
 * fields.
 */
public class ItemRecord {
    private final String title;
    private final int position;
    private final String url;

    public ItemRecord(String title, int position, String url) {
        this.title = title;
        this.position = position;
        this.url = url;
    }



    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
