/*
 * A plain holder for seven address fields, each with a getter and setter that store and return the
 * value unchanged. Nothing here validates, trims or formats a value.
 */
package com.misavan.lidyana.model;

/**
 * Billing or shipping address of an order. Every field stays null until it is set.
 */
public class LidyanaAddress {

    private String address;
    private String firstName;
    private String lastName;
    private String city;
    /**
     * Holds whatever code the caller sets; no format is checked here.
     */
    private String countryCode;
    private String district;
    /**
     * Kept as a String, so leading zeros and a plus sign stay exactly as given.
     */
    private String phone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
