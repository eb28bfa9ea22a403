/*
 * Declares five callbacks; showDelete and hideDelete each take one string.
 */
package com.ralrevel.price.interfaces;

public interface DeleteCallBack {
    void showCheckAll();

    void showReset();

    void showDelete(String s);

    void hideDelete(String s);

    void closeDeletion();
}
