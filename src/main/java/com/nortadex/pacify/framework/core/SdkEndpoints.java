package com.nortadex.pacify.framework.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Paths are relative with no leading slash. The singular "patient/" and plural "patients/"
 * prefixes are distinct routes and must be kept as written.
 */
public interface SdkEndpoints {


    String COUPON_INFO = "coupon/info";

    String EMAIL_VALIDATION = "users/validate_email";

    String PATIENT_AUTHENTICATE = "patient/authenticate";

    String PATIENT_SIGNUP = "patient/signup";

    String PATIENT_REQUEST_CALL = "patients/call/request";

    String PATIENT_END_CALL = "patients/call/end";

    String PATIENT_SUBMIT_FEEDBACK = "patients/call/feedback";

    String PATIENT_SUBSCRIBE = "patient/subscriptions";

    String SUBSCRIPTION_PLANS = "plans";

    /**
     * Call end and feedback must reach the server even when the network drops after a call, so
     * failed requests to them are queued and sent again.
     */
    Set<String> RETRY_ON_FAIL_URLS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            PATIENT_END_CALL,
            PATIENT_SUBMIT_FEEDBACK)));

}
