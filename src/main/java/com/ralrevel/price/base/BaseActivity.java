package com.ralrevel.price.base;

import androidx.appcompat.app.AppCompatActivity;

import com.peldevia.viewlibrary.LoadDialog;

/**
 * Base of the list screens that lay out their own title header with setContentView; holds the
 * loading dialog the screen creates.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public LoadDialog loadingDialog;
}
