/*
 * Sign-up analytics event names. AnalyticsManager logs each one by name(), so renaming a constant
 * changes the logged text.
 */
package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

/**
 * The sign-up steps that SdkFlowCoordinator reports.
 */
public enum PacifyAnalyticsEvent {
    SdkSignUpIntroVisited,
    SdkSignUpBasicInfoVisited,
    SdkSignUpRegCodeVisited,
    SdkSignUpPlansVisited,
    SdkSignUpPaymentVisited,
    SdkSignUpWithPaymentCompleted,
    SdkSignUpWithoutPaymentCompleted
}
