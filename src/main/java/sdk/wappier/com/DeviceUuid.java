/*
 * Gives the device one UUID, cached in a static field for the whole process and persisted under
 * "device_id" in the "device_id.xml" preferences. The constructor fills the cache once, using
 * double-checked locking on the class. A stored id is parsed back; otherwise one is derived from
 * the Android id, or from telephony ids when the Android id equals one fixed value. getDeviceUuid
 * only returns the cache, so an instance must be constructed before it is read.
 */
package sdk.wappier.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuid {

    protected static UUID deviceUuid = null;

    public DeviceUuid(final Context c) {

        if (deviceUuid == null) {
            synchronized (DeviceUuid.class) {

                if (deviceUuid == null) {

                    // Load the stored device id
                    final SharedPreferences preferences = c.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);

                    final String id = preferences.getString("device_id", null);

                    if (id != null) {
                        deviceUuid = UUID.fromString(id);
                    } else {

                        // Concatenating with "" turns a null Android id into the text "null"
                        // rather than a null reference.
                        final String androidId = "" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // This fixed Android id is replaced by one built from the telephony ids
                            if (!"9774d56d682e549c".equals(androidId)) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                                final String deviceId = "" + tm.getDeviceId();
                                final String simSerialNumber = "" + tm.getSimSerialNumber();
                                // The high half is the Android id's hash; the low half puts the
                                // device id's hash in its top 32 bits and ORs in the SIM serial's
                                // hash.
                                deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {

                        }

                    }

                    preferences.edit().putString("device_id", deviceUuid.toString()).apply();
                }
            }
        }
    }

    /**
     * The UUID associated to the current device.
     */
    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
