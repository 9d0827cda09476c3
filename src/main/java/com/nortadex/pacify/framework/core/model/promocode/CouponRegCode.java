package com.nortadex.pacify.framework.core.model.promocode;

import com.nortadex.pacify.framework.core.model.Coupon;

/**
 * A coupon: sign-up still goes through a plan and payment.
 */
public final class CouponRegCode extends RegCode {

    CouponRegCode(Coupon coupon, String description) {
        super(coupon, description);
    }
}
