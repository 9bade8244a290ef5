/*
 * Persists login data in SharedPreferences and reads it back: the saved user identifier, password,
 * a password-tag flag, a state string and the profile fields of the signed-in user all live in one
 * private preferences file, while a session cookie lives in a second file so it can be wiped
 * alone. Each save method opens the file, writes through an Editor and calls commit(), which
 * writes synchronously before returning. Each load method rebuilds the exact key from the same
 * prefix constant, so a save and its load stay paired only while their key strings match.
 */
package com.alvara.shenguan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvara.sheguan.entity.LoginEntity;
import com.alvara.sheguan.entity.UserEntity;

public class UserPreferences {

    private static final String PREFS_NAME = "com.alvara.sheguan.userPreference";
    /**
     * Changing either prefix orphans values already saved under the old keys, since loads build
     * keys only from these constants.
     */
    private static final String PREF_LOGIN_KEY = "prefix_login_";
    private static final String PREF_ID_KEY = "prefix_id_";

    public static void saveHyPref(Context context, String state) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(PREF_ID_KEY + "hy_state", state);
        prefsEditor.commit();
    }

    public static String loadHyPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String state = prefs.getString(PREF_ID_KEY + "hy_state", null);
        // A value that StringUtils.isBlank rejects comes back as null, the same as a missing
        // entry, giving callers a single unset case.
        if (StringUtils.isBlank(state)) state = null;
        return state;
    }

    public static void saveUserNamePasswordTag(Context context, boolean ret) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(PREF_ID_KEY + "userpasswordtag", ret);
        prefsEditor.commit();
    }

    public static boolean loadUserNamePasswordTag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no tag has been saved.
        return prefs.getBoolean(PREF_ID_KEY + "userpasswordtag", false);
    }

    public static void saveLoginUser(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Read back by loadLoginUser under the same key; there a missing entry returns "", not
        // null as in loadHyPref.
        prefsEditor.putString(PREF_ID_KEY + "user", userId);
        prefsEditor.commit();
    }

    public static void saveCookie(Context context, String cookie) {
        // Kept in a file of its own so clearCookie can empty it without touching the user data in
        // PREFS_NAME.
        SharedPreferences preferences = context.getSharedPreferences("PREFS_COOKIE", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(PREF_ID_KEY + "cookie", cookie);
        prefsEditor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_COOKIE", Context.MODE_PRIVATE);
        return prefs.getString(PREF_ID_KEY + "cookie", "");
    }

    public static void clearCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_COOKIE", Context.MODE_PRIVATE);
        // clear() drops every key in the cookie file, not only the cookie entry, and commit()
        // applies it at once.
        prefs.edit().clear().commit();
    }

    public static void saveLoginPassword(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(PREF_ID_KEY + "password", password);
        prefsEditor.commit();
    }

    public static String loadLoginUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when no user was saved, so callers test for empty.
        return prefs.getString(PREF_ID_KEY + "user", "");
    }

    public static String loadLoginPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_ID_KEY + "password", "");
    }

    public static void saveUserLoginEntity(Context context, LoginEntity loginEntity) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // loginEntity.l_user must be non-null; its fields may be null, and putString with a null
        // value removes that key.
        prefsEditor.putString(PREF_LOGIN_KEY + "id", loginEntity.l_user.id);
        prefsEditor.putString(PREF_LOGIN_KEY + "phone", loginEntity.l_user.phone);
        prefsEditor.putString(PREF_LOGIN_KEY + "name", loginEntity.l_user.userName);
        prefsEditor.putString(PREF_LOGIN_KEY + "icon", loginEntity.l_user.photo);
        prefsEditor.putString(PREF_LOGIN_KEY + "type", loginEntity.l_user.readerType);
        prefsEditor.putString(PREF_LOGIN_KEY + "o_id", loginEntity.l_user.o_id);
        prefsEditor.putString(PREF_LOGIN_KEY + "o_name", loginEntity.l_user.o_organName);
        // The gender key holds o_parentOrgan, and loadUserLoginEntity reads it back into
        // o_parentOrgan, so the pair stays consistent.
        prefsEditor.putString(PREF_LOGIN_KEY + "gender", loginEntity.l_user.o_parentOrgan);
        prefsEditor.putString(PREF_LOGIN_KEY + "libraryCode", loginEntity.l_user.libraryCode);
        prefsEditor.commit();
    }

    /**
     * Writes the same keys as saveUserLoginEntity, so whichever ran last wins; the icon key gets
     * imageData, not userEntity.photo.
     */
    public static void saveUserEntity(Context context, UserEntity userEntity, String imageData) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(PREF_LOGIN_KEY + "id", userEntity.id);
        prefsEditor.putString(PREF_LOGIN_KEY + "phone", userEntity.phone);
        prefsEditor.putString(PREF_LOGIN_KEY + "name", userEntity.userName);
        prefsEditor.putString(PREF_LOGIN_KEY + "icon", imageData);
        prefsEditor.putString(PREF_LOGIN_KEY + "type", userEntity.readerType);
        prefsEditor.putString(PREF_LOGIN_KEY + "o_id", userEntity.o_id);
        prefsEditor.putString(PREF_LOGIN_KEY + "o_name", userEntity.o_organName);
        prefsEditor.putString(PREF_LOGIN_KEY + "gender", userEntity.o_parentOrgan);
        prefsEditor.putString(PREF_LOGIN_KEY + "libraryCode", userEntity.libraryCode);
        prefsEditor.commit();
    }

    public static UserEntity loadUserLoginEntity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        UserEntity loginEntity = new UserEntity();
        // The name key alone decides presence: if it is missing or blank, null is returned even
        // when other profile keys exist.
        loginEntity.userName = prefs.getString(PREF_LOGIN_KEY + "name", null);
        if (StringUtils.isBlank(loginEntity.userName)) {
            loginEntity = null;
        } else {
            loginEntity.id = prefs.getString(PREF_LOGIN_KEY + "id", null);
            loginEntity.phone = prefs.getString(PREF_LOGIN_KEY + "phone", null);
            loginEntity.photo = prefs.getString(PREF_LOGIN_KEY + "icon", null);
            loginEntity.readerType = prefs.getString(PREF_LOGIN_KEY + "type", null);
            // Both readerType and o_organType come from the one type key, so they hold the same
            // value after a load.
            loginEntity.o_organType = prefs.getString(PREF_LOGIN_KEY + "type", null);
            loginEntity.o_id = prefs.getString(PREF_LOGIN_KEY + "o_id", null);
            loginEntity.o_organName = prefs.getString(PREF_LOGIN_KEY + "o_name", null);
            loginEntity.o_parentOrgan = prefs.getString(PREF_LOGIN_KEY + "gender", null);
            loginEntity.libraryCode = prefs.getString(PREF_LOGIN_KEY + "libraryCode", null);
        }
        return loginEntity;
    }

    public static void clearUserLoginEntity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();

        // Removes only the profile keys; the saved user, password, password tag and state under
        // PREF_ID_KEY stay, as does the cookie file. Example: after this, loadUserLoginEntity
        // finds no name and returns null.
        prefsEditor.remove(PREF_LOGIN_KEY + "id");
        prefsEditor.remove(PREF_LOGIN_KEY + "name");
        prefsEditor.remove(PREF_LOGIN_KEY + "phone");
        prefsEditor.remove(PREF_LOGIN_KEY + "icon");
        prefsEditor.remove(PREF_LOGIN_KEY + "type");
        prefsEditor.remove(PREF_LOGIN_KEY + "type");
        prefsEditor.remove(PREF_LOGIN_KEY + "o_id");
        prefsEditor.remove(PREF_LOGIN_KEY + "o_name");
        prefsEditor.remove(PREF_LOGIN_KEY + "gender");
        prefsEditor.remove(PREF_LOGIN_KEY + "libraryCode");
        prefsEditor.commit();
    }
}
