/*
 * Called with an activity that is being torn down, fixLeaks uses reflection on InputMethodManager
 * and clears each listed private view field that still points at a view of that activity.
 */
package com.dratetia.support.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops the references that the system's InputMethodManager keeps to views of a destroyed
 * activity, so the activity can be collected.
 */
public class LeakUtils {

    /**
     * Private field names inside InputMethodManager; a name that a platform release lacks makes
     * getDeclaredField throw, and the catch below skips it.
     */
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void fixLeaks(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service there are no references to clear.
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // The owner check compares getContext() with the activity by identity, so a view
                // whose context wraps the activity is not matched and keeps its reference.
                Object value = field.get(imm);
                // Only views that belong to this activity are let go.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // The field is missing on this Android version.
            }
        }
    }
}
