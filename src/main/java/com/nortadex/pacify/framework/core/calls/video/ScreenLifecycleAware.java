/*
 * Callbacks for when the call's screen is shown or hidden.
 */
package com.nortadex.pacify.framework.core.calls.video;

public interface ScreenLifecycleAware {

    void onShow();

    void onHide();
}
