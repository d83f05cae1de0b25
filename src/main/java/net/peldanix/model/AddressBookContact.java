package net.peldanix.model;

import android.graphics.Bitmap;

/**
 * One contact of the device address book, as stored in the local contacts table.
 */
public class AddressBookContact {

    /**
     * Every field stays null, or 0 for rowId, until its setter runs, so any contact detail may be
     * missing.
     */
    private int rowId;
    private String contactName;
    private String contactId;
    private String mobileNumber;
    private String emailAddress;
    private String firstname;
    private String familyName;
    /**
     * The bitmap is held in memory with the contact, so keeping many contacts keeps all their
     * bitmaps.
     */
    private Bitmap contactBitmap;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Bitmap getContactBitmap() {
        return contactBitmap;
    }
}
