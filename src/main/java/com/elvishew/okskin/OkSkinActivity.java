/*
 * Base activity that hooks OkSkin into the lifecycle. Subclasses set their content in
 * onCreateWithSkin, which runs between OkSkin.onPreCreate and OkSkin.onViewCreated, and onDestroy
 * unregisters the activity.
 */
package com.elvishew.okskin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class OkSkinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OkSkin.onPreCreate(this);

        onCreateWithSkin(savedInstanceState);

        OkSkin.onViewCreated(this);
    }

    /**
     * Override this instead of onCreate to inflate views; the layout observer is already
     * registered here.
     */
    protected void onCreateWithSkin(@Nullable Bundle savedInstanceState) {
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkSkin.onDestroy(this);
    }
}
