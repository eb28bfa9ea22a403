/*
 * Pairs a name with an Android View in two public, mutable fields.
 */
package com.ralrevel.price.data;

import android.view.View;

public class ViewModuleInfo {
    public String name;
    public View view;


    public ViewModuleInfo(String name, View view){
        this.name = name;
        this.view = view;
    }
}
