/*
 * Maps the string error codes the API returns to named constants, grouped in comments by HTTP
 * status family. A lookup turns a received code into its constant and falls back to Unknown when
 * nothing matches.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler;

import org.apache.commons.lang3.StringUtils;

public enum SdkErrorCode {

    // 4xx
    NoRequestBody("4001"),
    InvalidRequestBody("4002"),
    NoAccessToken("4003"),
    NoProfilePictureS3Key("4004"),
    UserAlreadyExists("4005"),
    InvalidProfilePicture("4006"),
    NoRequestParameters("4007"),
    InvalidRequestParameters("4008"),

    // SDK errors
    NoSdkUserToken("40051"),
    NoSdkOrgApiKey("40052"),
    InvalidSdkOrgApiKey("40053"),
    InvalidSdkUserToken("40054"),
    InvalidSdkApiKeyOrToken("40055"),
    NoSdkUserEmail("40056"),
    NoSdkUserFirstName("40057"),
    NoSdkUserLastName("40058"),
    NoSdkUserUSState("40059"),
    NoSdkUserPhone("40060"),
    NoSdkUserZip("40061"),
    NoSdkPaymentInfo("40062"),
    SdkUserWasNotCreated("40063"),
    NoOrgSecretKey("40064"),
    NoPlanCode("40065"),
    InvalidSdkPaymentInfoPlanAndCodeProvided("40066"),
    InvalidOrgSecretKeyOrPlanCode("40067"),
    NoCouponCode("40068"),
    InvalidSdkOrgApiKeyOrCouponCode("40069"),
    ExpiredSdkUserToken("40070"),

    // 401
    NonAdminUser("4011"),

    // 403
    RoleAccessDenied("4031"),

    // 404
    UserNotFound("4041"),
    CouponCodeNotFound("4042"),

    // 5xx
    InternalError("5001"),

    // Unknown error code
    Unknown("1000000");

    /**
     * Codes are strings rather than numbers. SDK codes such as "40051" reuse the 400 prefix with a
     * longer suffix.
     */
    private final String errorCode;

    SdkErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code matches,
     * ignoring case. For example, "4041" gives UserNotFound, while "9999" or null gives Unknown.
     */
    public static SdkErrorCode fromCode(String errorCode) {
        for (SdkErrorCode value : SdkErrorCode.values()) {
            if (StringUtils.equalsIgnoreCase(value.errorCode, errorCode)) {
                return value;
            }
        }
        return Unknown;
    }
}
