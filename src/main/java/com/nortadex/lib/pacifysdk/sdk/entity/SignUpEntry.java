/*
 * Holds one sign-up request and turns it into the field map sent for it. The constructor is
 * private and reached only through the two factories. So an entry carries either an organisation
 * registration code, with plan and card null, or a plan with its card, with the code null.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.model.promocode.OrgRegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;

import java.util.HashMap;
import java.util.Map;

/**
 * What a sign-up or resubscription sends: the user's names and email, and either an
 * organisation's registration code or a plan paid by credit card.
 */
public final class SignUpEntry {

    /**
     * The outer class reads these private fields directly in toMap. Null values go into the map as
     * they are.
     */
    public static final class SignUpBasicInfo {
        private final String email;
        private final String firstName;
        private final String lastName;

        public SignUpBasicInfo(String email, String firstName, String lastName) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private final SignUpBasicInfo basicInfo;
    private final OrgRegCode orgRegCode;
    private final SubscriptionPlan subscriptionPlan;
    private final CreditCardInfo creditCardInfo;

    private SignUpEntry(SignUpBasicInfo basicInfo, OrgRegCode orgRegCode,
                        SubscriptionPlan subscriptionPlan, CreditCardInfo creditCardInfo) {
        this.basicInfo = basicInfo;
        this.orgRegCode = orgRegCode;
        this.subscriptionPlan = subscriptionPlan;
        this.creditCardInfo = creditCardInfo;
    }

    public static SignUpEntry ofOrgRegCode(SignUpBasicInfo basicInfo, OrgRegCode orgRegCode) {
        return new SignUpEntry(basicInfo, orgRegCode, null, null);
    }

    public static SignUpEntry ofSubscriptionPlan(SignUpBasicInfo basicInfo, SubscriptionPlan subscriptionPlan,
                                                 CreditCardInfo creditCardInfo) {
        return new SignUpEntry(basicInfo, null, subscriptionPlan, creditCardInfo);
    }

    /**
     * The request fields: "regCode" with an organisation's code, otherwise "planCode" and
     * "creditCard" (the card's map).
     */
    public Map<String, Object> toMap() {
        Map<String, Object> res = new HashMap<>();
        res.put("email", basicInfo.email);
        res.put("firstName", basicInfo.firstName);
        res.put("lastName", basicInfo.lastName);
        // The presence of a reg code picks the branch. With no code, the plan and the card are
        // read, so entries made by ofSubscriptionPlan need both to be non-null for toMap to
        // succeed.
        if (orgRegCode != null) {
            res.put("regCode", orgRegCode.getCoupon().toString());
        } else {
            res.put("planCode", subscriptionPlan.getId());
            res.put("creditCard", creditCardInfo.toMap());
        }
        return res;
    }
}
