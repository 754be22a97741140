package com.fenvidex.learn.cryptic.crosswords.billing;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Store info about a SKU
 */
public class SkuInfo {
    private static final String TAG = "c";

    @SerializedName("sku")
    public String sku;

    @SerializedName("valid_till")
    public String validTill; // date string.

    @SerializedName("desc")
    public String desc; // Long description

    @SerializedName("descShort")
    public String descShort; // Short description (eg. for button)

    @SerializedName("code")
    public String code; // Code shared with friends

    @SerializedName("title")
    public String title; // Share subject

    @SerializedName("link")
    public String link; // Link shared with friends

    private String userData;

    /**
     * Gson fills the annotated fields from the JSON keys they name.
     */
    public SkuInfo() { }

    @Override
    public String toString() {
        return " sku: " + sku + " validTill: " + validTill + " desc: " + desc + " descShort: " + descShort + " isInviteCode: " + isInviteCode() + " isActive: " + isActive();
    }

    /**
     * Return true if a sku is an invite code, false if it is a purchase
     */
    public boolean isInviteCode() {
        // Case-insensitive prefix test; a null sku is not an invite code.
        return (sku != null && sku.toUpperCase().startsWith("INVITE"));
    }


    /**
     * validTill is dd/MM/yyyy in the default time zone. A null or unparsable value counts as
     * inactive. SimpleDateFormat is lenient, so out-of-range fields roll over instead of failing.
     */
    public boolean isActive() {
        if(validTill == null)
        {
                return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date myDate = null;
        try {
            myDate = sdf.parse(validTill);

            Calendar cal = Calendar.getInstance();
            cal.setTime(myDate);
            cal.add(Calendar.DAY_OF_YEAR, 1); // Valid if today is not after this date.


            Date currentDate = new Date();
            Log.i(TAG, "XXX isActive " + validTill + " currentDate= "+ currentDate + " cal.getTime()="+cal.getTime() +  "cal.getTime().after(currentDate);"+    cal.getTime().after(currentDate));
            return cal.getTime().after(currentDate);  // If a sub expires on the 17th we expect it to be valid until the end of the 17th.
        } catch (ParseException e) {
            return false;
        }

    }

    /**
     * Returns midnight at the start of validTill with no extra day, or null if it cannot be
     * parsed.
     */
    public Date getValidTillDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date myDate = null;
        try {
            myDate = sdf.parse(validTill);
            return myDate;
        } catch (ParseException e) {
            return null;
        }

    }

    /**
     * The remote-config map key is the SKU to query and buy.
     */
    public void setKey(String key) {
        this.sku = key;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

}
