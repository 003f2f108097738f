/*
 * Holds one profile row as a plain mutable bean with no checks: each field stays at its default,
 * null or zero, until its setter is called.
 */
package com.melbenex.rsa.th.vo;

/**
 * The user's profile (one row of the profile table). setMobilePhone and getPhoneNumber are the
 * same value, the phone_number column.
 */
public class ProfileVO {

    /**
     * Zero until setId is called; nothing in this class assigns it otherwise.
     */
    private long id;
    private String firstname;
    private String lastname;
    private String phoneNumber;
    private String email;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setMobilePhone(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
