/*
 * Holds a user's identity, contact, location and device details in nullable fields with read-only
 * getters.
 */
package tech.cytetro.support.credentials;

import kotlin.jvm.internal.Intrinsics;

public class UserProfile {

    private String city;
    private String phone;
    private String email;
    private String address;
    /**
     * The Integer and Double fields are boxed, so their getters may return null, and unboxing a
     * null result throws NullPointerException.
     */
    private Integer age;
    private String name;
    private String userId;
    private Double latitude;
    private Double longitude;
    private String gender;
    private String deviceType;
    private String deviceModel;
    private String deviceVersion;
    private String appVersion;

    /**
     * Rejects a null userId through Intrinsics.checkNotNullParameter; no other field is assigned
     * here, so every other getter returns null for an instance built by this constructor.
     */
    public UserProfile(String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.userId = userId;
    }

    public final String getCity() {
        return city;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getEmail() {
        return email;
    }

    public final String getAddress() {
        return address;
    }

    public final Integer getAge() {
        return age;
    }

    public final String getName() {
        return name;
    }

    public final String getUserId() {
        return userId;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final String getGender() {
        return gender;
    }

    public final String getDeviceType() {
        return deviceType;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final String getDeviceVersion() {
        return deviceVersion;
    }

    public final String getAppVersion() {
        return appVersion;
    }
}
