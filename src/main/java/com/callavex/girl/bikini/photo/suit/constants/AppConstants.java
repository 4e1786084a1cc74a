/*
 * Holds the shared names, storage paths, permission list and request codes used across the app.
 * Every field is public, static and not final, so any class can read or reassign it. The two path
 * fields built from other fields keep the values those fields had when the class loaded.
 */
package com.callavex.girl.bikini.photo.suit.constants;

public class AppConstants {

    public static String BASE_URL = "http://www.studio.example/";
    public static String PACKAGE_NAME = "com.callavex.girl.bikini.photo.suit";
    public static String STORAGE_ROOT = "/storage/emulated/0/android/data/";
    /**
     * Prefixed to each sticker entry whose path lacks "storage", both when the sticker is
     * downloaded and when Glide loads its thumbnail.
     */
    public static String IMAGE_BASE_PATH = "";
    public static String CLOSE_APP_JSON = "closeAppJson";
    public static String STORAGE_PERMISSION_KEY = "storage_permission";
    public static String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static int REQUEST_CODE_PRIMARY = 100;
    public static int REQUEST_CODE_SECONDARY = 101;
    public static String BACKGROUND = "background";
    /**
     * Names both the sticker subfolder that is listed for PNG files and the zip archive,
     * "emoji.zip", that is unpacked when there is no network.
     */
    public static String EMOJI_FOLDER = "emoji";
    public static String SUIT_FOLDER = "suit";
    public static String FONT_FOLDER = "font";
    public static String BACKGROUND_UPDATE = "background_update";
    public static String EMOJI_UPDATE = "emoji_update";
    public static String SUIT_UPDATE = "suit_update";
    public static String FONT_UPDATE = "font_update";
    public static String SIZE_LARGE = "large";
    public static String SIZE_SMALL = "small";
    public static String POSITION_BOTTOM = "bottom";
    public static String POSITION_TOP = "top";
    public static String STICKER_TYPE = "sticker";
    public static String EMOJI_TYPE = "emoji";
    public static String EDITED_FILE_NAME = "edited";
    public static String EDITED_FILTER_FILE_NAME = "edited_filter";
    /**
     * Built once at class load. Later changes to STORAGE_ROOT or PACKAGE_NAME do not reach this
     * field or APP_DIR_PATH. The result is
     * "/storage/emulated/0/android/data/com.callavex.girl.bikini.photo.suit/edited.png".
     */
    public static String EDITED_IMAGE_PATH = STORAGE_ROOT + PACKAGE_NAME + "/" + AppConstants.EDITED_FILE_NAME + ".png";
    /**
     * Ends in a slash, so names can be appended directly; for example, the sticker archive
     * resolves to
     * "/storage/emulated/0/android/data/com.callavex.girl.bikini.photo.suit/emoji.zip".
     */
    public static String APP_DIR_PATH = STORAGE_ROOT + PACKAGE_NAME + "/";
    public static String FILTER_HUE = "hue";
    public static String FILTER_TOON = "toon";
    public static String FILTER_OIL = "oil";
    public static String PREF_APP_NAME = "app_name";
    public static String PREF_APP_URL = "appUrlPref";
}
