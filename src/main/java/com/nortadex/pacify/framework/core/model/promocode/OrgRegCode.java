package com.nortadex.pacify.framework.core.model.promocode;

import com.nortadex.pacify.framework.core.model.Coupon;

/**
 * An organisation's registration code: the organisation covers the membership, so no plan or
 * payment is needed.
 */
public final class OrgRegCode extends RegCode {

    OrgRegCode(Coupon coupon, String description) {
        super(coupon, description);
    }
}
