/*
 * Lets a search page receive new label text through onChange.
 */
package com.lorrorix.kingsuper.activity.dynamic.select.search;

public interface ISearchTextChange {
    void onChange(String text);
}
