/*
 * Process-wide helper that keeps one Context and answers environment questions: the current
 * locale, this app's version name, the OS release, and the device brand and model. Its main job is
 * building a photo list from the thumbnails folder. Each photo id there needs a non-empty '_o.jpg'
 * and '_r.jpg' file. The list is padded with bundled sample drawables when there are no photos or
 * only one. It also holds one shared FaceLandmarks object and a callback reference that callers
 * set and read.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.model.PhotoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class AppEnvironment
{
  /**
   * The Context from the first getInstance call; every resource, package and drawable lookup here
   * goes through it.
   */
  private Context context;
  private static AppEnvironment instance = null;
  /**
   * Created once with the instance and handed out unchanged by getCache, so every caller shares
   * the same FaceLandmarks object.
   */
  private FaceLandmarks cache;
  /**
   * Stays null until setCallback is called; getCallback returns whatever was last set.
   */
  private com.a.a.b callback;

  private AppEnvironment(Context context)
  {
    this.context = context;
    this.cache = new FaceLandmarks();
  }

  /**
   * Only the first call's Context is kept; later calls return the existing instance and ignore
   * their argument.
   */
  public static AppEnvironment getInstance(Context context)
  {
    if (instance == null)
      instance = new AppEnvironment(context);
    return instance;
  }

  public final String getLocale()
  {
    return this.context.getResources().getConfiguration().locale.toString();
  }

  /**
   * Reads the versionName of this app's own package; an empty string is returned when the package
   * lookup fails.
   */
  public final String getAppVersionName()
  {
    PackageManager packageManager = this.context.getPackageManager();
    try
    {
      String versionName = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionName;
      return versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return "";
  }

  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  /**
   * Brand and model joined by a single space.
   */
  public static String getDeviceModel()
  {
    return Build.BRAND + " " + Build.MODEL;
  }

  /**
   * Scans the thumbnails folder in name order and adds an id for each '_r.jpg' whose directly
   * preceding name is the matching '_o.jpg', with both files longer than zero bytes. A missing
   * folder makes list() return null and is handled like an empty one.
   */
  public final ArrayList<PhotoEntry> getPhotoItems()
  {
    ArrayList list = new ArrayList();
    String[] items = new File(AppConstants.thumbsDir)
            .list();

    if (items != null) {
      // Sorting puts 'x_o.jpg' right before 'x_r.jpg', since 'o' sorts before 'r'; the pair check
      // below relies on that adjacency.
      Arrays.sort(items);
    }
    if (items != null) {
      for (int i = 0;
           i < items.length;
           ++i) {
        if (!items[i]
                .endsWith("_r.jpg")
                )
          continue;
        // Drops the six-character '_r.jpg' suffix, e.g. '123_r.jpg' gives '123'.
        String photoId = items[i].substring(0, items[i].length() - 6);
        // keep only ids that have a non-empty "_o.jpg" / "_r.jpg" pair
        if (
                (i == 0)
                        ||
                        (
                                !items[(i - 1)].equals(photoId + "_o.jpg")
                        )
                        ||
                        (
                                new File(AppConstants.thumbsDir + items[i - 1]).length() <= 0L
                        )
                        ||
                        (
                                new File(AppConstants.thumbsDir + items[i]).length() <= 0L
                        ))
          continue;
        // Each accepted id yields two entries, one with the flag false and one with it true.
        list.add(new PhotoEntry(photoId, false));
        list.add(new PhotoEntry(photoId, true));
      }
    }

    // fall back to the bundled sample images
    if (list.size() == 0) {
      // With no pairs found, samples 1 to 4 are added in order, each with id '-1'.
      list.add(new PhotoEntry("-1",
              ImageStorage.
                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_1")))));

      list.add(new PhotoEntry("-1",
              ImageStorage.

                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_2")))));

      list.add(new PhotoEntry("-1",
              ImageStorage.
                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_3")))));

      list.add(new PhotoEntry("-1",
              ImageStorage.

                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_4")))));
    } else if (list.size() == 2) {
      // Exactly one photo gives two entries; inserting sample 4 and then sample 3 at index 0
      // leaves samples 3 and 4 ahead of the photo's two entries, four items in all.
      list.add(0, new PhotoEntry("-1",
              ImageStorage.
                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_4")))));

      list.add(0, new PhotoEntry("-1",
              ImageStorage.
                      drawToBitmap(this.context.getResources().getDrawable(

                      ResourceIds.getDrawableId("home_default_3")))));
    }
    return list;
  }

  public final FaceLandmarks getCache()
  {
    return this.cache;
  }

  public final com.a.a.b getCallback()
  {
    return this.callback;
  }

  public final void setCallback(com.a.a.b paramCallback)
  {
    this.callback = paramCallback;
  }
}
