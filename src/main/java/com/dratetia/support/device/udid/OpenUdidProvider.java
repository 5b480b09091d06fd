/*
 * Gives a per-device UUID from a lazily created singleton. The first construction reads the saved
 * value. Failing that, it derives a name-based UUID from the Android id, so the same id always
 * gives the same UUID, or falls back to a random one, and then saves it. Later calls return the
 * cached field.
 */
package com.dratetia.support.device.udid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this device, made once from the Android id (or at random when there is none, or it is
 * the id that many devices share) and then kept in the "device_uuid" preferences.
 */
public class OpenUdidProvider {

    private static final String PREFS = "device_uuid";
    private static final String KEY_UUID = "uuid";
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static OpenUdidProvider instance;

    private final UUID uuid;

    private OpenUdidProvider(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_UUID, null);
        if (saved != null) {
            // A stored value that is not UUID text makes fromString throw
            // IllegalArgumentException.
            uuid = UUID.fromString(saved);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                // nameUUIDFromBytes hashes the UTF-8 bytes with MD5, so the result is stable for
                // the same Android id.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                uuid = UUID.randomUUID();
            }
            prefs.edit().putString(KEY_UUID, uuid.toString()).apply();
        }
    }

    public static synchronized OpenUdidProvider getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; contexts passed to later calls are ignored.
            instance = new OpenUdidProvider(context.getApplicationContext());
        }
        return instance;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
