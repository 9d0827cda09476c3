/*
 * Holds two main-screen options, both fixed at construction: the title text over the call buttons
 * and whether a video icon is displayed.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

public class PacifyMainScreenConfig {

    private String callButtonsTitleLabelText;
    private boolean isDisplayVideoIcon;

    public PacifyMainScreenConfig(String callButtonsTitleLabelText, boolean isDisplayVideoIcon) {
        this.callButtonsTitleLabelText = callButtonsTitleLabelText;
        this.isDisplayVideoIcon = isDisplayVideoIcon;
    }

    public String getCallButtonsTitleLabelText() {
        return callButtonsTitleLabelText;
    }

    public boolean isDisplayVideoIcon() {
        return isDisplayVideoIcon;
    }

    /**
     * The default has an empty title and shows the video icon.
     */
    public static PacifyMainScreenConfig getDefault(){
        return new PacifyMainScreenConfig("", true);
    }
}
