/*
 * Models a signed-in user as decoded from JSON, with the role and organization data attached to
 * it. Role numbers from the payload become UserRoleType through fromId, which falls back to Custom
 * for any unknown number. The no-argument constructor leaves every field at its default for Gson
 * to fill through the SerializedName keys. The ten-argument constructor builds a user from
 * separate values. Getters smooth over missing data: strings come back as empty or as Optional,
 * and the auth token becomes an Optional Token only when non-blank.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.annotations.SerializedName;
import com.nortadex.pacify.framework.core.func.Optional;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class User {

    /**
     * Role ids are not contiguous: 8 is unused, so fromId(8) returns Custom.
     */
    public enum UserRoleType {

        Patient("Patient", 1),
        Nurse("Nurse", 2),
        Diet("Dietitian", 3),
        Lact("Lactation Consultant", 4),
        Physician("Physician", 5),
        Admin("Admin", 6),
        LactAndDiet("Both (LC & D)", 7),
        BehavioralHealthCrisis("Behavioral Health Crisis", 9),
        LifelineRecovery("Lifeline Recovery", 10),
        RelapsePrevention("Relapse Prevention", 11),
        SchoolBasedTherapy("School-Based Therapy", 12),

        /**
         * Fallback for unmatched ids. Its id is Integer.MIN_VALUE, so fromId of that exact value
         * also returns Custom, through the loop.
         */
        Custom("Custom", Integer.MIN_VALUE);

        private final String description;

        private final int id;

        UserRoleType(final String description, final int id) {
            this.description = description;
            this.id = id;
        }

        /**
         * Scans values() in declaration order and returns the first match. No two constants share
         * an id, so the order does not change the result.
         */
        public static UserRoleType fromId(final int id) {
            for (UserRoleType userRole : UserRoleType.values()) {
                if (userRole.id == id) {
                    return userRole;
                }
            }

            return Custom;
        }

        public String getDescription() {
            return description;
        }
        public int getId () { return id; }
        public String getDescriptionPlural() {
            return "Lactation Consultants";
        }

        public String getServiceDescription() {
            return "24/7 LC";
        }
    }


    /**
     * Read-only view of the two organization fields; a null field surfaces as absent.
     */
    public static final class OrganizationInfo {
        private final String organizationId;
        private final String organizationCode;

        private OrganizationInfo(final String organizationId, final String organizationCode) {
            this.organizationId = organizationId;
            this.organizationCode = organizationCode;
        }

        public Optional<String> getOrganizationId() {
            return Optional.fromNullable(organizationId);
        }

        public Optional<String> getOrganizationCode() {
            return Optional.fromNullable(organizationCode);
        }
    }

    /**
     * Provider role entry decoded from the provider_roles_v2 array. The SerializedName keys map
     * snake_case JSON onto these fields, and fields missing from the JSON stay null.
     */
    public static class ProviderRole implements Serializable {

        private String name;

        private int id;

        @SerializedName("line_type")
        private String lineType;

        @SerializedName("phone_number")
        private String phoneNumber;

        @SerializedName("button_background_color")
        private String buttonBackgroundColor;

        @SerializedName("info_en")
        private String infoEn;

        @SerializedName("info_es")
        private String infoEs;

        @SerializedName("button_image_url")
        private String buttonImageUrl;

        @SerializedName("title_en")
        private String titleEn;

        @SerializedName("title_es")
        private String titleEs;

        public ProviderRole(final String name, final int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Copies the enum's description and id, leaving the line, phone, color, text and image
         * fields null.
         */
        public ProviderRole(final UserRoleType type) {
            this.name = type.description;
            this.id = type.getId();
        }

        public ProviderRole(final String name,
                            final int id,
                            final String lineType,
                            final String phoneNumber,
                            final String buttonBackgroundColor,
                            final String infoEn,
                            final String infoEs,
                            final String buttonImageUrl,
                            final String titleEn,
                            final String titleEs) {
            this.name = name;
            this.id = id;
            this.lineType = lineType;
            this.phoneNumber = phoneNumber;
            this.buttonBackgroundColor = buttonBackgroundColor;
            this.infoEn = infoEn;
            this.infoEs = infoEs;
            this.buttonImageUrl = buttonImageUrl;
            this.titleEn = titleEn;
            this.titleEs = titleEs;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLineType() {
            return lineType;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getButtonBackgroundColor() {
            return buttonBackgroundColor;
        }

        public String getInfoEn() {
            return infoEn;
        }

        public String getInfoEs() {
            return infoEs;
        }

        public String getButtonImageUrl() {
            return buttonImageUrl;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public String getTitleEs() {
            return titleEs;
        }

        /**
         * True for four role ids (9, 10, 11, 12), compared directly against the enum ids.
         */
        public boolean isCherokeeRole() {
            return id == UserRoleType.BehavioralHealthCrisis.getId() ||
                    id == UserRoleType.RelapsePrevention.getId() ||
                    id == UserRoleType.LifelineRecovery.getId() ||
                    id == UserRoleType.SchoolBasedTherapy.getId();
        }

        public UserRoleType getUserRoleType() {
            return UserRoleType.fromId(id);
        }

    }

    @SerializedName("id")
    private long id;

    @SerializedName("authenticity_token")
    private String authToken;

    @SerializedName("account_creation_date")
    private String creationTimeInSec;

    @SerializedName("email")
    private String email;

    @SerializedName("organization_id")
    private String organizationId;

    @SerializedName("organization_code")
    private String organizationCode;

    /**
     * Numeric role id; getUserRole maps it to the enum, and unknown numbers become Custom.
     */
    @SerializedName("role_id")
    private int userRole;

    @SerializedName("role_name")
    private String roleName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("state")
    private String state;

    @SerializedName("provider_roles_v2")
    private List<ProviderRole> providerRoles;

    @SerializedName("auth_data")
    private Auth0Data authData;

    @SerializedName("nurse_phone")
    private String nursePhone;

    public User() {}

    public String getUserId() {
        return String.valueOf(id);
    }

    /**
     * A null or blank string yields absent, so the Token constructor's non-blank rule is never hit
     * here. Each call builds a new Token.
     */
    public Optional<Token> getAuthToken() {
        return StringUtils.isNotBlank(authToken) ? Optional.of(new Token(authToken)) : Optional.<Token>absent();
    }

    public Optional<Date> getCreationDate() {
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }

    /**
     * Null becomes the empty string here and in the other defaultString getters, so callers never
     * see null from them.
     */
    public String getEmail() {
        return StringUtils.defaultString(email);
    }

    public String getState() {
        return StringUtils.defaultString(state);
    }

    public Optional<String> getRoleName() {
        return Optional.fromNullable(roleName);
    }

    public UserRoleType getUserRole() {
        return UserRoleType.fromId(userRole);
    }

    /**
     * Reads only the first provider role's id. The list must be non-null and non-empty, or this
     * throws.
     */
    public UserRoleType getCallRestrictions() {
        return UserRoleType.fromId(providerRoles.get(0).getId());
    }

    public String getFirstName() {
        return StringUtils.defaultString(firstName);
    }

    public Optional<String> getNursePhone() {
        return Optional.fromNullable(nursePhone);
    }

    public void setNursePhone(String nursePhone) {
        this.nursePhone = nursePhone;
    }

    /**
     * Built fresh on each call from the two organization fields.
     */
    public OrganizationInfo getOrganizationInfo() {
        return new OrganizationInfo(organizationId, organizationCode);
    }

    public void setState(final String state) {
        this.state = state;
    }

    /**
     * Validity requires only a non-blank email; other fields may be empty.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(email);
    }

    public List<ProviderRole> getProviderRoles() {
        return providerRoles;
    }

    public void setProviderRoles(final List<ProviderRole> providerRoles) {
        this.providerRoles = providerRoles;
    }

    public Optional<Auth0Data> getAuthData() {
        return Optional.fromNullable(authData);
    }

    /**
     * authData must be non-null, since its token is read at once. The stored auth token is
     * replaced only when authData carries one; otherwise the previous token stays.
     */
    public void setAuthData(final Auth0Data authData) {
        this.authData = authData;
        if (authData.getAuthenticityToken().isPresent()) {
            this.authToken = authData.getAuthenticityToken().orNull();
        }
    }

    /**
     * roleId is unboxed on assignment, so a null role id makes the constructor fail.
     */
    public User(final String id,
         final String email,
         final String firstName,
         final Integer roleId,
         final Integer pushEnabled,
         final String state,
         final String organization,
         final String nursePhone,
         final List<ProviderRole> providerRoles,
         final String authenticityToken) {
        try {
            // Integer.parseInt accepts only decimal text within int range, so a larger numeric id
            // such as 3000000000 also leaves id at 0.
            this.id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // a non-numeric id leaves the default value
        }
        this.email = email;
        this.firstName = firstName;
        this.userRole = roleId;
        this.state = state;
        this.nursePhone = nursePhone;
        this.providerRoles = providerRoles;

        // A null token keeps authToken at its default of null, which getAuthToken reports as
        // absent.
        if (authenticityToken != null) {
            this.authToken = authenticityToken;
        }
    }
}
