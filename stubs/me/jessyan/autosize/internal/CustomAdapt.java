// Stand-in for AndroidAutoSize 1.2.1 (me.jessyan.autosize.internal.CustomAdapt): a screen's own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
