/*
 * Pairs each consultant kind the SDK exposes with one User.UserRoleType, and reads its id and
 * descriptions from that role type. The role type is therefore the single source for these values.
 * fromUserProviderRole maps the other way, from a provider role back to a constant.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.model.User;

public enum ConsultantType {
    Diet(User.UserRoleType.Diet),
    Lact(User.UserRoleType.Lact),
    LactAndDiet(User.UserRoleType.LactAndDiet),
    BehavioralHealthCrisis(User.UserRoleType.BehavioralHealthCrisis),
    RelapsePrevention(User.UserRoleType.RelapsePrevention),
    LifelineRecovery(User.UserRoleType.LifelineRecovery),
    SchoolBasedTherapy(User.UserRoleType.SchoolBasedTherapy),
    Custom(User.UserRoleType.Custom);

    /**
     * Final and set once per constant, so every getter below simply forwards to this role type.
     */
    private final User.UserRoleType userRoleType;

    ConsultantType(User.UserRoleType userRoleType) {
        this.userRoleType = userRoleType;
    }

    public int getRoleId() {
        return userRoleType.getId();
    }

    public String getDescription() {
        return userRoleType.getDescription();
    }

    public String getDescriptionPlural() {
        return userRoleType.getDescriptionPlural();
    }

    public String getServiceDescription() {
        return userRoleType.getServiceDescription();
    }

    /**
     * Switches on the provider role's UserRoleType. Each of the eight listed types gives the
     * constant of the same name, and any other type gives null, so callers must handle a null
     * result. A null providerRole throws NullPointerException at the getUserRoleType call.
     */
    public static ConsultantType fromUserProviderRole(User.ProviderRole providerRole) {
        switch (providerRole.getUserRoleType()) {
            case Diet:
                return Diet;
            case Lact:
                return Lact;
            case LactAndDiet:
                return LactAndDiet;
            case BehavioralHealthCrisis:
                return BehavioralHealthCrisis;
            case RelapsePrevention:
                return RelapsePrevention;
            case LifelineRecovery:
                return LifelineRecovery;
            case SchoolBasedTherapy:
                return SchoolBasedTherapy;
            case Custom:
                return Custom;
            default:
                return null;
        }
    }
}
