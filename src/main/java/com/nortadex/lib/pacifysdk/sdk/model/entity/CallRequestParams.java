package com.nortadex.lib.pacifysdk.sdk.model.entity;

import com.nortadex.lib.pacifysdk.core.func.Preconditions;
import com.nortadex.lib.pacifysdk.core.model.TimeInterval;

/**
 * Immutable call request parameters. All three fields are set once, in the constructor.
 */
public final class CallRequestParams {

    private final ConsultantType consultantType;
    private final SupportedLanguage language;
    private final TimeInterval timeout;

    /**
     * Each argument passes through Preconditions.checkNotNull, so a null is caught here rather
     * than when the request is used.
     */
    public CallRequestParams(ConsultantType consultant, SupportedLanguage language, TimeInterval timeout){
        this.consultantType = Preconditions.checkNotNull(consultant);
        this.language = Preconditions.checkNotNull(language);
        this.timeout = Preconditions.checkNotNull(timeout);
    }

    public SupportedLanguage getLanguage() {
        return language;
    }

    public ConsultantType getConsultantType() {
        return consultantType;
    }

    public TimeInterval getTimeout() {
        return timeout;
    }
}
