/*
 * Process-wide store for app settings in one private SharedPreferences file: launch count and
 * first-launch flag, ad options, analytics and processing times, result status and access token
 * data. Every setter goes through a typed put helper that commits synchronously. Every getter
 * reads with a fixed default when the key is absent. The preferences object is opened lazily on
 * first use from the Context given to getInstance.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravebex.appclass.AppConstants;

public final class SettingsStore
{
  private static SettingsStore instance;
  /**
   * Static and replaced by each getInstance call, but read only once, when getPrefs first opens
   * the file.
   */
  private static Context context;
  private SharedPreferences prefs;

  private void putLong(String key, long value)
  {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putLong(key, value);
    // commit writes before returning, so the value is stored by the time the setter returns.
    editor.commit();
  }

  public final void incrementLaunchCount()
  {
    // With no stored value the count reads as 1, so the first increment stores 2.
    putInt("nb_launch", getLaunchCount() + 1);
  }

  public final void setAdFrequency(int value)
  {
    putInt("adfrequence", value);
  }

  public final void setLastAnalyticsTime(long value)
  {
    putLong("last_analytics_data_time", value);
  }

  public final void setAdMobInterstitial(Boolean value)
  {
    putBoolean("adbmobinterstitial", value.booleanValue());
  }

  public final void setProcessingTime(String value)
  {
    putString("processing_time", value);
  }

  public final void setAdNetwork2(boolean value)
  {
    putBoolean("adnetwork2", value);
  }

  private void putBoolean(String key, boolean value)
  {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public final int getLaunchCount()
  {
    return getPrefs().getInt("nb_launch", 1);
  }

  private void putString(String key, String value)
  {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putString(key, value);
    editor.commit();
  }

  public final void setFbAccessExpires(long paramLong)
  {
    putLong("fb_access_expires", paramLong);
  }

  public final void setResultStatus(String value)
  {
    putString("result_status", value);
  }

  private void putInt(String key, int value)
  {
    SharedPreferences.Editor editor = getPrefs().edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static SettingsStore getInstance(Context context)
  {
    SettingsStore.context = context;
    // Only the first call creates the instance, but every call still replaces the stored Context.
    if (instance == null)
      instance = new SettingsStore();
    return instance;
  }

  public final void setAdNetwork1(boolean value)
  {
    putBoolean("adnetwork1", value);
  }

  public final void setFbAccessToken(String paramString)
  {
    putString("fb_access_token", paramString);
  }

  public final void setAdEnabled(boolean value)
  {
    putBoolean("adenabled", value);
  }

  public final boolean isAdNetwork1()
  {
    return getPrefs().getBoolean("adnetwork1", false);
  }

  /**
   * Opened on first call and cached in this instance, so later Context changes have no effect on
   * it.
   */
  private SharedPreferences getPrefs()
  {
    if (this.prefs == null)
      this.prefs = context.getSharedPreferences(AppConstants.getSettingsPrefsName(), Context.MODE_PRIVATE);
    return this.prefs;
  }

  public final Boolean getAdMobInterstitial()
  {
    return Boolean.valueOf(getPrefs().getBoolean("adbmobinterstitial", false));
  }

  public final int getAdFrequency()
  {
    return getPrefs().getInt("adfrequence", 1);
  }

  public final Boolean getAdEnabled()
  {
    return Boolean.valueOf(getPrefs().getBoolean("adenabled", false));
  }

  public final String getProcessingTime()
  {
    return getPrefs().getString("processing_time", "-1");
  }

  public final String getResultStatus()
  {
    return getPrefs().getString("result_status", "rendered");
  }

  public final void setFirstLaunch()
  {
    // Stores 1; getFirstLaunch returns 0 until this has run.
    putInt("first_launch", 1);
  }

  public final int getFirstLaunch()
  {
    return getPrefs().getInt("first_launch", 0);
  }

  private SettingsStore()
  {
  }

  public final long getLastAnalyticsTime()
  {
    return getPrefs().getLong("last_analytics_data_time", 0L);
  }

  public final String getFbAccessToken()
  {
    // Returns null when no token has been saved.
    return getPrefs().getString("fb_access_token", null);
  }

  public final long getFbAccessExpires()
  {
    return getPrefs().getLong("fb_access_expires", 0L);
  }
}
