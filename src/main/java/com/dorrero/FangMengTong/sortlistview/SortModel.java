/*
 * A list item that has a display name and the sort letters PinyinComparator orders by.
 */
package com.dorrero.FangMengTong.sortlistview;

public interface SortModel {
    void setName(String name);

    void setSortLetters(String sortLetters);

    String getName();

    String getSortLetters();
}
