/*
 * Holds a user record that Gson fills from JSON through the SerializedName keys. Its getters turn
 * raw values into other forms: empty strings for missing text and Optional for values that may be
 * absent. The push code becomes a boolean and the role number becomes a UserRole. Organization id
 * and code are handed out together as an OrganizationInfo.
 */
package com.nortadex.lib.pacifysdk.sdk.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.model.Token;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public final class User {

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

    @SerializedName("role_id")
    private int userRole;

    @SerializedName("calls_restriction")
    private int callRestriction;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("push_enabled")
    private int pushEnabledCode;

    @SerializedName("nurse_phone")
    private String nursePhone;

    public long getId() {
        return id;
    }

    public Optional<Token> getAuthToken() {
        // A null, empty or whitespace-only token gives absent, so callers never receive a Token
        // built from blank text.
        return StringUtils.isNotBlank(authToken) ? Optional.of(new Token(authToken)) : Optional.<Token>absent();
    }

    public Optional<Date> getCreationDate() {
        // TODO: implement.
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }

    public String getEmail() {
        // A missing email comes back as an empty string, never null.
        return StringUtils.defaultString(email);
    }

    public UserRole getUserRole() {
        // A role_id outside 1 to 7 gives Unknown. That includes 0, which is what the field holds
        // when the key is missing from the JSON.
        return UserRole.fromId(userRole);
    }

    public int getCallRestriction() {
        return callRestriction;
    }

    public String getFirstName() {
        return StringUtils.defaultString(firstName);
    }

    public boolean isPushEnabled() {
        // Any positive code counts as enabled; 0 and negative codes do not.
        return pushEnabledCode > 0;
    }

    public Optional<String> getNursePhone() {
        return Optional.fromNullable(nursePhone);
    }

    public User.OrganizationInfo getOrganizationInfo() {
        // A new object on each call, built from the two current field values.
        return new OrganizationInfo(organizationId, organizationCode);
    }

    public enum UserRole {
        Patient("Patient", 1),

        Nurse("Nurse", 2),

        Diet("Dietitian", 3),

        Lact("Lactation Consultant", 4),

        Physician("Physician", 5),

        Admin("Admin", 6),

        LactAndDiet("Both (LC & D)", 7),

        Unknown("Unknown", Integer.MIN_VALUE);

        private final String description;

        private final int id;

        UserRole(String description, int id) {
            this.description = description;
            this.id = id;
        }

        /**
         * Linear search over values(); the first role with a matching id wins, and no match gives
         * Unknown rather than null.
         */
        public static UserRole fromId(int id) {
            for (UserRole userRole : values()) {
                if (userRole.id == id) {
                    return userRole;
                }
            }
            return Unknown;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        // Same plural for every role.
        public String getDescriptionPlural() {
            return "Lactation Consultants";
        }

        public String getServiceDescription() {
            return "24/7 LC";
        }
    }

    public final static class OrganizationInfo {

        private final String organizationId;
        private final String organizationCode;

        private OrganizationInfo(String organizationId, String organizationCode) {
            this.organizationId = organizationId;
            this.organizationCode = organizationCode;
        }

        /**
         * Absent when organization_id was missing or null in the JSON.
         */
        public Optional<String> getOrganizationId() {
            return Optional.fromNullable(organizationId);
        }

        public Optional<String> getOrganizationCode() {
            return Optional.fromNullable(organizationCode);
        }
    }
}
