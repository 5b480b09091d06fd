/*
 * Three independent string fields in "loan_info", each with its own getter and setter. The getters
 * return an empty string, not null, for a field never saved, so callers can test emptiness
 * directly.
 */
package cn.branonex.financial_v2.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The identity that the car loan partner accepted (name, ID number, phone), kept in the
 * "loan_info" preferences so later entries go straight to the partner.
 */
public class LoanInfoStore {

    private static final String PREFS = "loan_info";
    private static final String KEY_NAME = "name";
    private static final String KEY_ID_NUMBER = "id_number";
    private static final String KEY_PHONE = "phone";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A field saved as null is removed by putString, so it too reads back as "".
     */
    public static String getName(Context context) {
        return prefs(context).getString(KEY_NAME, "");
    }

    public static String getIdNumber(Context context) {
        return prefs(context).getString(KEY_ID_NUMBER, "");
    }

    public static String getPhone(Context context) {
        return prefs(context).getString(KEY_PHONE, "");
    }

    /**
     * Each save is a separate apply(); saving name, ID number and phone in turn is three writes,
     * not one, so a reader in between may see only some fields updated.
     */
    public static void saveName(Context context, String name) {
        prefs(context).edit().putString(KEY_NAME, name).apply();
    }

    public static void saveIdNumber(Context context, String idNumber) {
        prefs(context).edit().putString(KEY_ID_NUMBER, idNumber).apply();
    }

    public static void savePhone(Context context, String phone) {
        prefs(context).edit().putString(KEY_PHONE, phone).apply();
    }
}
