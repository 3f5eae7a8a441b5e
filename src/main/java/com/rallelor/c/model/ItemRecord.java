package com.rallelor.c.model;

/**
 * Immutable title, header type and search text record; nothing here checks the header type's
 * range or null fields.
 */
public class ItemRecord {
    private final String title;
    private final int headerType;
    private final String searchText;

    public ItemRecord(String title, int headerType, String searchText) {
        this.title = title;
        this.headerType = headerType;
        this.searchText = searchText;
    }



    public int getHeaderType() {
        return headerType;
    }

    public String getTitle() {
        return title;
    }

    public String getSearchText() {
        return searchText;
    }
}
