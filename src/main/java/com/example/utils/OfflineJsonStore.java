/*
 * Stores JSON strings as files in the app's private directories under /data/data/<package>/ and
 * turns JSON text into model lists or objects. Save methods get the directory from getThemeDir or
 * getSoundDir, which create it if needed, and then overwrite the target file. Read methods build
 * the same path inline without creating anything and return the whole file as a String. The parse
 * methods usually take that String, and they return null for null input or for any JSONException.
 * File errors are printed and swallowed, so callers see only a null from reads and nothing from
 * saves.
 */
package com.example.utils;

import android.content.Context;

import com.example.model.MediaItem;
import com.example.model.ThemeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineJsonStore {
  /**
   * The full theme list, the ads file and every theme category file (<categoryName>.json) share
   * this one directory.
   */
  private static String themeDirName = "asset_theam_story";
  private static String themeJsonName = "all_theme_offline_json_story.json";
  /**
   * Holds soundJsonName plus one <categoryName>.json file per sound category.
   */
  private static String soundDirName = "asset_sound";
  private static String soundJsonName = "all_sound_offline_json.json";

  /**
   * Builds the path from the package name and creates only the last directory level with mkdir.
   * The result of mkdir is not checked, so a failed create shows up later as an exception in the
   * caller's FileWriter.
   */
  private static String getThemeDir(Context context) {
    String rootPath = "/data/data/" + context.getPackageName() + "/" + themeDirName;
    File rootDir = new File(rootPath);
    if (!rootDir.exists()) {
      rootDir.mkdir();
    }

    Logger.logDebug("WWW", "AssetRootPath = " + rootPath);
    return rootDir.getAbsolutePath().toString();
  }

  /**
   * Same steps as getThemeDir, for the sound directory.
   */
  private static String getSoundDir(Context context) {
    String rootPath = "/data/data/" + context.getPackageName() + "/" + soundDirName;
    File rootDir = new File(rootPath);
    if (!rootDir.exists()) {
      rootDir.mkdir();
    }

    Logger.logDebug("WWW", "AssetRootPath = " + rootPath);
    return rootDir.getAbsolutePath().toString();
  }

  /**
   * Returns the DownloadBundle path. syb names the same directory as rootDir, so its check finds
   * it present unless the first mkdir failed, in which case mkdir is tried once more.
   */
  public static String ensureDownloadDir(Context context) {
    String rootPath = "/data/data/" + context.getPackageName() + "/DownloadBundle";
    File rootDir = new File(rootPath);
    if (!rootDir.exists()) {
      rootDir.mkdir();
    }

    Logger.logDebug("WWW", "AssetRootPath = " + rootPath);

    String sypAssetDir = rootDir.getAbsolutePath().toString();
    File syb = new File(sypAssetDir);
    if (!syb.exists()) {
      syb.mkdir();
    }
    return syb.getAbsolutePath();
  }

  /**
   * Takes the text after the last '/' and drops the last extension. For example, "a/b/song.mp3"
   * gives "song". With no '/', lastIndexOf returns -1, so the whole string is used. A leading dot
   * (".cfg") has dot == 0 and is kept whole, and "a/b/" gives "".
   */
  public static String getFileBaseName(String inputPath) {
    String fileName = inputPath.substring(inputPath.lastIndexOf("/") + 1);
    int dot = fileName.lastIndexOf(".");
    if (dot > 0) {
      return fileName.substring(0, dot);
    } else {
      return fileName;
    }
  }

  /**
   * Overwrites ads_json.json in the theme directory. Failures are only printed.
   */
  public static void saveAdsJson(Context context, String json) {
    try {
      String rootPath = getThemeDir(context);
      FileWriter fileWriter = new FileWriter(rootPath + "/" + "ads_json.json");

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
      Logger.logDebug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * available() is used as the file length, and one read() fills the buffer. Bytes are decoded
   * with the platform default charset. A missing file throws FileNotFoundException, which is
   * caught, so null is returned.
   */
  public static String readAdsJson(Context context) {
    String json = null;
    try {
      String rootPath = getThemeDir(context);
      File file = new File(rootPath + "/" + "ads_json.json");
      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();

      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Overwrites soundJsonName in the sound directory, creating the directory first if needed.
   */
  public static void saveSoundJson(Context context, String json) {
    try {
      String rootPath = getSoundDir(context);
      FileWriter fileWriter = new FileWriter(rootPath + "/" + soundJsonName);

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
      Logger.logDebug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Path is the same one getSoundDir returns, but the directory is not created here. If nothing
   * was saved yet, the result is null.
   */
  public static String readSoundJson(Context context) {
    String json = null;
    try {
      String path = "/data/data/" + context.getPackageName() + "/" + soundDirName;
      File file = new File(path + "/" + soundJsonName);
      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();

      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return json;
  }

  /**
   * categoryName is used verbatim as the file name, so the same name must be passed to
   * readSoundCatFile.
   */
  public static void saveSoundCatJson(Context context, String json, String categoryName) {
    try {
      String rootPath = getSoundDir(context);
      FileWriter fileWriter = new FileWriter(rootPath + "/" + categoryName + ".json");

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads the file written by saveSoundCatJson for the same categoryName. Returns null if it is
   * absent.
   */
  public static String readSoundCatFile(Context context, String categoryName) {
    String json = null;
    try {
      String path = "/data/data/" + context.getPackageName() + "/" + soundDirName;
      File file = new File(path + "/" + categoryName + ".json");

      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();

      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Writes the same <categoryName>.json file as saveThemeCatJson and also logs the name, the full
   * JSON and the target path.
   */
  public static void saveNewThemeCatJson(Context context, String json, String categoryName) {
    try {
      String rootPath = getThemeDir(context);

      Logger.logDebug("RPRP", "mCreateAndSaveNewTheamCatJsonFile() called");
      Logger.logDebug("RPRP", "CatName = " + categoryName);
      Logger.logDebug("RPRP", "mJsonResponse = " + json);
      Logger.logDebug("RPRP", "NewTheme Path = " + rootPath + "/" + categoryName + ".json");

      FileWriter fileWriter = new FileWriter(rootPath + "/" + categoryName + ".json");

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The name is not remapped here, unlike in the theme readers. Data meant to be read back for
   * "What's New" must therefore be saved under "WhatsNew".
   */
  public static void saveThemeCatJson(Context context, String json, String categoryName) {
    try {
      String rootPath = getThemeDir(context);

      FileWriter fileWriter = new FileWriter(rootPath + "/" + categoryName + ".json");

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
    } catch (Exception ex) {

      ex.printStackTrace();
    }
  }

  public static String readThemeCatFile(Context context, String categoryName) {
    String json = null;
    try {

      // the "What's New" category is stored under a file name without spaces or quotes
      if (categoryName.equals("What's New")) {
        categoryName = "WhatsNew";
      }
      // Same directory as getThemeDir, built without creating it.
      String path = "/data/data/" + context.getPackageName() + "/" + themeDirName;
      File file = new File(path + "/" + categoryName + ".json");

      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();
      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Same lookup as readThemeCatFile, including the "What's New" to "WhatsNew" mapping, and it also
   * logs the resolved path.
   */
  public static String loadThemeCatJson(Context context, String catName) {
    String json = null;
    try {

      if (catName.equals("What's New")) {
        catName = "WhatsNew";
      }

      String path = "/data/data/" + context.getPackageName() + "/" + themeDirName;
      File file = new File(path + "/" + catName + ".json");
      Logger.logDebug("Tag", file.getAbsolutePath());
      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();
      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Overwrites themeJsonName in the theme directory. readThemeJson reads it back.
   */
  public static void saveThemeJson(Context context, String json) {

    try {

      String rootPath = getThemeDir(context);

      FileWriter fileWriter = new FileWriter(rootPath + "/" + themeJsonName);

      fileWriter.write(json);
      fileWriter.flush();
      fileWriter.close();
      Logger.logDebug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns null when saveThemeJson has not yet written the file or it cannot be read.
   */
  public static String readThemeJson(Context context) {
    String json = null;
    try {

      String rootPath = "/data/data/" + context.getPackageName() + "/" + themeDirName;
      File file = new File(rootPath + "/" + themeJsonName);
      FileInputStream fileInputStream = new FileInputStream(file);
      int size = fileInputStream.available();
      byte[] buffer = new byte[size];
      fileInputStream.read(buffer);
      fileInputStream.close();
      json = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Expects a JSON array of objects. Each element needs all four keys, and one missing or mistyped
   * key makes the whole call return null rather than a partial list. "[]" gives an empty list.
   */
  public static ArrayList<com.example.model.SoundInfo> parseSoundCategories(String json) {
    ArrayList<com.example.model.SoundInfo> sounds = new ArrayList<com.example.model.SoundInfo>();
    if (json != null) {
      try {

        JSONArray soundArray = new JSONArray(json);
        for (int i = 0; i < soundArray.length(); i++) {
          JSONObject jsonObject = soundArray.getJSONObject(i);
          com.example.model.SoundInfo model = new com.example.model.SoundInfo();

          model.id = jsonObject.getInt("Sound_Category_Id");
          model.name = jsonObject.getString("Category_Name");
          model.soundCount = jsonObject.getInt("sound_total_count");

          model.iconUrl = jsonObject.getString("sound_path");
          sounds.add(model);
        }
        return sounds;
      } catch (JSONException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Maps each category onto MediaItem fields: soundName gets the "Id" string, soundUrl gets
   * "Cat_Name", and position gets "themes_total_count". Any missing key returns null for the whole
   * array.
   */
  public static ArrayList<MediaItem> parseThemeCategories(String json) {
    ArrayList<MediaItem> cats = new ArrayList<MediaItem>();
    if (json != null) {
      try {

        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          MediaItem item = new MediaItem();
          item.soundName = jsonObject.getString("Id");
          item.soundUrl = jsonObject.getString("Cat_Name");
          item.position = jsonObject.getInt("themes_total_count");
          cats.add(item);
        }
        return cats;
      } catch (JSONException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return null;
  }

  public static ArrayList<com.example.model.ThemeItem> parseThemes(String json) {
    ArrayList<com.example.model.ThemeItem> items = new ArrayList<com.example.model.ThemeItem>();
    // The constructed DownloadConfig is not kept. Paths come from its static getters.
    new DownloadConfig();
    // dir is resolved once and prefixes both local paths of every item.
    String dir = new File(DownloadConfig.getBasePath()).getAbsolutePath();
    if (json != null) {
      try {

        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          com.example.model.ThemeItem item = new com.example.model.ThemeItem();

          item.id = jsonObject.getInt("Id");
          item.categoryId = jsonObject.getInt("Cat_Id");

          item.isPremium = jsonObject.getString("Is_Preimum");
          item.thumbnailUrl = jsonObject.getString("Thumnail_Big");
          item.themeName = jsonObject.getString("Theme_Name");

          item.gameObjectName = jsonObject.getString("GameobjectName");
          item.bundleUrl = jsonObject.getString("Theme_Bundle");
          item.soundUrl = jsonObject.getString("SoundFile");
          item.soundSize = jsonObject.getInt("sound_size");
          item.appVersion = jsonObject.getString("App_Version");

          // The local sound path keeps only the last path segment of SoundFile. For example,
          // "x/y/track.mp3" gives dir + separator + "track.mp3". A value with no '/' is used
          // whole.
          String sound = jsonObject.getString("SoundFile");
          sound = sound.substring(sound.lastIndexOf("/") + 1);
          item.soundPath = dir + File.separator + sound;

          // The bundle name is trimmed the same way, so two themes whose bundle URLs end in the
          // same file name share one bundlePath.
          String bundle = jsonObject.getString("Theme_Bundle");
          bundle = bundle.substring(bundle.lastIndexOf("/") + 1);

          item.soundFileName = sound;
          item.bundlePath = dir + File.separator + bundle;

          items.add(item);

        }
        return items;
      } catch (JSONException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Field mapping: sortOrder gets "Sound_Id", count gets "Sound_Category_Id", and imagePath gets
   * the "Sound_Size" string. description is the sound base path joined with the Sound_full_url
   * value unchanged. The first missing key returns null for the whole list.
   */
  public static ArrayList<ThemeInfo> parseSounds(String json) {
    ArrayList<ThemeInfo> sounds = new ArrayList<ThemeInfo>();
    new DownloadConfig();
    if (json != null) {
      try {

        JSONArray soundArray = new JSONArray(json);
        for (int i = 0; i < soundArray.length(); i++) {
          JSONObject jsonObject = soundArray.getJSONObject(i);
          ThemeInfo model = new ThemeInfo();
          model.sortOrder = jsonObject.getInt("Sound_Id");
          model.count = jsonObject.getInt("Sound_Category_Id");

          model.title = jsonObject.getString("Sound_Name");
          model.imagePath = jsonObject.getString("Sound_Size");
          model.url = jsonObject.getString("Sound_full_url");
          model.description = DownloadConfig.getSoundBasePath() + File.separator + model.url;
          sounds.add(model);
        }
        return sounds;
      } catch (JSONException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Parses a single theme object with the same keys and path derivation as parseThemes. Returns
   * null for null input or any missing key instead of a partly filled item.
   */
  public static com.example.model.ThemeItem parseTheme(String json) {
    com.example.model.ThemeItem item = null;
    new DownloadConfig();
    // Resolved even when json is null, though then it goes unused.
    String dir = new File(DownloadConfig.getBasePath()).getAbsolutePath();
    if (json != null) {
      try {

        JSONObject jsonObject = new JSONObject(json);
        item = new com.example.model.ThemeItem();

        item.id = jsonObject.getInt("Id");
        item.categoryId = jsonObject.getInt("Cat_Id");

        item.isPremium = jsonObject.getString("Is_Preimum");
        item.thumbnailUrl = jsonObject.getString("Thumnail_Big");
        item.themeName = jsonObject.getString("Theme_Name");

        item.gameObjectName = jsonObject.getString("GameobjectName");
        item.bundleUrl = jsonObject.getString("Theme_Bundle");
        item.soundUrl = jsonObject.getString("SoundFile");
        item.soundSize = jsonObject.getInt("sound_size");
        item.appVersion = jsonObject.getString("App_Version");

        String sound = jsonObject.getString("SoundFile");
        sound = sound.substring(sound.lastIndexOf("/") + 1);
        item.soundPath = dir + File.separator + sound;

        String bundle = jsonObject.getString("Theme_Bundle");
        bundle = bundle.substring(bundle.lastIndexOf("/") + 1);

        item.soundFileName = sound;
        item.bundlePath = dir + File.separator + bundle;

      } catch (JSONException ex) {
        ex.printStackTrace();
        return null;
      }
    }
    return item;
  }

}
