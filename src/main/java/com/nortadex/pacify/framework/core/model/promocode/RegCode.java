package com.nortadex.pacify.framework.core.model.promocode;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.JsonUtils;

/**
 * A promo code the server recognised: a coupon for a discounted plan, or an organisation's
 * registration code that needs no plan or payment.
 */
public abstract class RegCode {

    static final String TYPE_KEY = "type";
    static final String DESCRIPTION_KEY = "description";
    static final String COUPON_TYPE = "coupon";
    static final String ORGANIZATION_TYPE = "organization";

    private final Coupon coupon;
    private final String description;

    RegCode(Coupon coupon, String description) {
        this.coupon = Preconditions.checkNotNull(coupon);
        this.description = Preconditions.checkNotNull(description);
    }

    /**
     * The code the user entered.
     */
    public Coupon getCoupon() {
        return coupon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Resolves the coupon's info body by its "type": "coupon" or "organization". Any other or
     * missing type gives absent.
     */
    public static Optional<RegCode> resolveFromJson(Coupon coupon, JsonObject json) {
        final String description = JsonUtils.getAsString(json, DESCRIPTION_KEY).or("");
        final String type = JsonUtils.getAsString(json, TYPE_KEY).or("");
        if (COUPON_TYPE.equals(type)) {
            return Optional.<RegCode>of(new CouponRegCode(coupon, description));
        } else if (ORGANIZATION_TYPE.equals(type)) {
            return Optional.<RegCode>of(new OrgRegCode(coupon, description));
        }
        return Optional.absent();
    }
}
