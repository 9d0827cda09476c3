package com.nortadex.pacify.framework.core.ui;

import android.view.View;

/**
 * Finds child views of one root view, cast to the type the caller assigns them to.
 */
public final class ViewBinder {
    private final View rootView;

    private ViewBinder(View rootView) {
        this.rootView = rootView;
    }

    public static ViewBinder of(View rootView) {
        return new ViewBinder(rootView);
    }

    public <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }
}
