package com.bravebex.boothcore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravebex.appclass.AppConstants;

public final class SettingsStore
{
  private static SettingsStore instance;
  private static Context context;
  private SharedPreferences prefs;

  private void putLong(String paramString, long paramLong)
  {
    SharedPreferences.Editor localEditor = getPrefs().edit();
    localEditor.putLong(paramString, paramLong);
    localEditor.commit();
  }

  public final void incrementLaunchCount()
  {
    putInt("nb_launch", getLaunchCount() + 1);
  }

  public final void setAdFrequency(int paramInt)
  {
    putInt("adfrequence", paramInt);
  }

  public final void setLastAnalyticsTime(long paramLong)
  {
    putLong("last_analytics_data_time", paramLong);
  }

  public final void setAdMobInterstitial(Boolean paramBoolean)
  {
    putBoolean("adbmobinterstitial", paramBoolean.booleanValue());
  }

  public final void setProcessingTime(String paramString)
  {
    putString("processing_time", paramString);
  }

  public final void setAdNetwork2(boolean paramBoolean)
  {
    putBoolean("adnetwork2", paramBoolean);
  }

  private void putBoolean(String paramString, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = getPrefs().edit();
    localEditor.putBoolean(paramString, paramBoolean);
    localEditor.commit();
  }

  public final int getLaunchCount()
  {
    return getPrefs().getInt("nb_launch", 1);
  }

  private void putString(String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = getPrefs().edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public final void setFbAccessExpires(long paramLong)
  {
    putLong("fb_access_expires", paramLong);
  }

  public final void setResultStatus(String paramString)
  {
    putString("result_status", paramString);
  }

  private void putInt(String paramString, int paramInt)
  {
    SharedPreferences.Editor localEditor = getPrefs().edit();
    localEditor.putInt(paramString, paramInt);
    localEditor.commit();
  }

  public static SettingsStore getInstance(Context paramContext)
  {
    context = paramContext;
    if (instance == null)
      instance = new SettingsStore();
    return instance;
  }

  public final void setAdNetwork1(boolean paramBoolean)
  {
    putBoolean("adnetwork1", paramBoolean);
  }

  public final void setFbAccessToken(String paramString)
  {
    putString("fb_access_token", paramString);
  }

  public final void setAdEnabled(boolean paramBoolean)
  {
    putBoolean("adenabled", paramBoolean);
  }

  public final boolean isAdNetwork1()
  {
    return getPrefs().getBoolean("adnetwork1", false);
  }

  private SharedPreferences getPrefs()
  {
    if (this.prefs == null)
      this.prefs = context.getSharedPreferences(AppConstants.getSettingsPrefsName(), 0);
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
    return getPrefs().getString("fb_access_token", null);
  }

  public final long getFbAccessExpires()
  {
    return getPrefs().getLong("fb_access_expires", 0L);
  }
}
