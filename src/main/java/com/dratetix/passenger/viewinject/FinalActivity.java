/*
 * Fragment-capable activity base that runs annotation-driven view injection whenever content is
 * set: each of the three setContentView overloads first lets the framework install the view, then
 * calls AnnotationUtils.initInjectedView with this activity and FinalActivity.class, so injection
 * runs after the hierarchy is in place.
 */
package com.dratetix.passenger.viewinject;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

public abstract class FinalActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        AnnotationUtils.initInjectedView(this, FinalActivity.class);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        AnnotationUtils.initInjectedView(this, FinalActivity.class);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        AnnotationUtils.initInjectedView(this, FinalActivity.class);
    }

}
