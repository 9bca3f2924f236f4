package com.telverio.renraria.app.contact;

/**
 * A contact picked from the phone book: name, phone number and email (either may be empty).
 */
public class Contact {

    private String contactName;
    private String contactNumber;
    private String contactEmail;

    public Contact(String contactName, String contactNumber, String contactEmail) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactEmail = contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }
}
