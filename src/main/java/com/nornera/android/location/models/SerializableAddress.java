/*
 * Holds the nine text parts of a geocoded address, mapped to snake_case JSON keys through
 * JsonField. Two addresses compare and hash alike exactly when every part matches.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.Objects;

/**
 * The parts of a geocoded address, kept as JSON with a fingerprint.
 */
public class SerializableAddress extends JsonableModel
{
    /**
     * Any part may be null; equals, hashCode and toString all accept that.
     */
    @JsonField(key = "country_name")
    private String countryName;
    @JsonField(key = "country_code")
    private String countryCode;
    @JsonField(key = "admin_area")
    private String adminArea;
    @JsonField(key = "sub_admin_area")
    private String subAdminArea;
    @JsonField(key = "locality")
    private String locality;
    @JsonField(key = "sub_locality")
    private String subLocality;
    @JsonField(key = "postal_code")
    private String postalCode;
    @JsonField(key = "thoroughfare")
    private String thoroughfare;
    @JsonField(key = "sub_thoroughfare")
    private String subThoroughfare;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain SerializableAddress, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        SerializableAddress that = (SerializableAddress) o;
        return Objects.equals(countryName, that.countryName) && Objects.equals(countryCode, that.countryCode)
            && Objects.equals(adminArea, that.adminArea) && Objects.equals(subAdminArea, that.subAdminArea)
            && Objects.equals(locality, that.locality) && Objects.equals(subLocality, that.subLocality)
            && Objects.equals(postalCode, that.postalCode) && Objects.equals(thoroughfare, that.thoroughfare)
            && Objects.equals(subThoroughfare, that.subThoroughfare);
    }

    @Override
    public int hashCode()
    {
        // Uses the same nine fields as equals, so equal addresses always hash equal.
        return Objects.hash(countryName, countryCode, adminArea, subAdminArea, locality, subLocality, postalCode,
            thoroughfare, subThoroughfare);
    }

    @Override
    public String toString()
    {
        // Reads from street number to country, and a missing part prints as null, for example
        // SerializableAddress{12 Main St, null, Springfield, ...}.
        return "SerializableAddress{" + subThoroughfare + " " + thoroughfare + ", " + subLocality + ", " + locality
            + ", " + postalCode + ", " + subAdminArea + ", " + adminArea + ", " + countryName + " (" + countryCode + ")}";
    }
}
