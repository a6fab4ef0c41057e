/*
 * Caches values in SharedPreferences, choosing one of two stores by the ispersonal flag.
 * saveObject turns an object into a Base64 string through Java serialization and can record the
 * save time under the key plus timestampsec. openObject, openObjectHour and openObjectMinute
 * reverse this; the last two treat the value as missing once that time is older than the given
 * span. String helpers store the credential, token, expiry and request time, and removeCache
 * clears a key from both stores.
 */
package com.weldarix.vshop.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class CacheHelper {

    private static final String KEY_TIMESTAMPSEC = "timestampsec";
    private static final String EXPIRES_IN = "expires_in";

    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_CREDENTIAL = "Credential";
    public static final String KEY_REQUESTFRENDS_TIME = "Request_Time";
    private static final String KEY_TOKEN = "access_token";

    public static boolean saveObject(String key, Object object, boolean ispersonal) {
        return saveObject(key, object, ispersonal, false);
    }

    public static boolean saveObject(String key, Object object, boolean ispersonal,
            boolean stamptime) {
        boolean result = false;
        try {
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            ObjectOutputStream ops = new ObjectOutputStream(baops);
            // An object or field that isn't serializable throws NotSerializableException, an
            // IOException, which is caught so the method returns false.
            ops.writeObject(object);
            String objectbase64 = new String(Base64.encode(baops.toByteArray(), Base64.DEFAULT));
            // The timestamp is committed before the value, so it stays recorded even if the
            // value's commit fails.
            if (stamptime) {
                Long currentsec = DateUtil.getCurrentTimeMillis();
                SharedPreferencesHelper.getEditor(ispersonal).putLong(key + KEY_TIMESTAMPSEC,
                        currentsec).commit();
            }
            // commit writes synchronously and returns whether it succeeded, and that becomes the
            // result.
            result = SharedPreferencesHelper.getEditor(ispersonal)
                    .putString(key, objectbase64).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object openObject(String key, boolean ispersonal) {
        return openObjectHour(key, ispersonal, 0);
    }

    public static Object openObjectHour(String key, boolean ispersonal, Integer hours) {
        // Hours are converted to minutes, and 0 skips the age check. A null hours or minute value
        // throws NullPointerException on unboxing.
        return openObjectMinute(key, ispersonal, hours * 60);
    }

    public static Object openObjectMinute(String key, boolean ispersonal, Integer minute) {
        Object object = null;
        try {
            if (minute > 0) {
                // Example: 30 minutes gives 1,800,000 ms. A value saved without stamptime has a
                // saved time of 0, so any positive span reports it as expired and returns null.
                Long differsec = (long) minute * 60000;
                Long currentsec = DateUtil.getCurrentTimeMillis();
                Long savedsec = SharedPreferencesHelper.getSharedPreferences(ispersonal).getLong(
                        key + KEY_TIMESTAMPSEC, 0);
                if (currentsec - savedsec > differsec) {
                    return object;
                }
            }
            String objectbase64 = SharedPreferencesHelper.getSharedPreferences(ispersonal)
                    .getString(key, null);
            if (objectbase64 != null) {
                byte[] objectbyte = Base64.decode(objectbase64, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(objectbyte);
                ObjectInputStream ins = new ObjectInputStream(bais);
                object = ins.readObject();
            }
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void putString(String key, String value, boolean ispersonal) {
        // apply writes asynchronously and reports no result, unlike the commit used by saveObject.
        SharedPreferencesHelper.getEditor(ispersonal).putString(key, value).apply();
    }

    public static String getString(String key, String defValue, boolean ispersonal) {
        return SharedPreferencesHelper.getSharedPreferences(ispersonal)
                .getString(key, defValue);
    }

    public static void removeCache(String key) {
        // The key is removed from both the personal and the shared store, so the caller need not
        // know which one held it.
        SharedPreferencesHelper.getEditor(false).remove(key).commit();
        SharedPreferencesHelper.getEditor(true).remove(key).commit();
    }

    public static void putCredential(String credential) {
        putString(KEY_CREDENTIAL, credential, true);
    }

    public static String getCredential() {
        return getString(KEY_CREDENTIAL, null, true);
    }
    public static void setToken(String token) {
        putString(KEY_TOKEN, token, false);
    }
    public static void setExpires_in(String expires_in) {
        putString(EXPIRES_IN, expires_in, false);
    }

    public static void putRequestTime(String time) {
        putString(KEY_REQUESTFRENDS_TIME, time, false);
    }

    public static String getRequestTime() {
        return getString(KEY_REQUESTFRENDS_TIME, "", false);
    }
}
