/*
 * Static helpers for bitmap files on external storage. They render a drawable into a bitmap,
 * decode a file downsampled and turned upright by its EXIF orientation, read only an image's
 * dimensions, and save a compressed bitmap. Others copy and delete files and mark app folders with
 * a '.nomedia' file. Reads accept mounted or read-only storage, while saveBitmap requires writable
 * mounted storage. Failures surface as BitmapLoadException for reads and SdCardException for
 * writes and copies.
 */
package com.bravebex.boothcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;

import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.exceptions.SdCardException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public final class ImageStorage
{
  /**
   * Renders at the drawable's intrinsic size into an RGB_565 bitmap, which has no alpha channel.
   */
  public static Bitmap drawToBitmap(Drawable drawable)
  {
    Bitmap.Config config = Bitmap.Config.RGB_565;
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  public static Bitmap loadSampledBitmap(String path, int sampleSize)
          throws BitmapLoadException
  {
    if (isExternalStorageReady()) {
      File file = new File(path);
      try {
        FileInputStream inputStream = new FileInputStream(file);
        BufferedInputStream bufferedStream = new BufferedInputStream(inputStream, 1024);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, e.g. a 4000x3000 file
        // decodes to 2000x1500.
        options.inSampleSize = sampleSize;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedStream, null, options);
        inputStream.close();
        bufferedStream.close();
        // A missing orientation tag reads as -1 and, like any unlisted value, leaves the bitmap as
        // decoded; 270 degrees is undone with a -90 turn.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
          case ExifInterface.ORIENTATION_ROTATE_180:
            bitmap = BitmapUtils.rotateBitmap(bitmap, 180);
            break;
          case ExifInterface.ORIENTATION_ROTATE_90:
            bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            bitmap = BitmapUtils.rotateBitmap(bitmap, -90);
            break;
          default:
            break;
        }
        return bitmap;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Reached when storage is unavailable or the file cannot be opened or read.
    throw new BitmapLoadException();
  }

  public static ImageSize readImageSize(String path)
          throws BitmapLoadException
  {
    if (isExternalStorageReady()) {
      try {
        FileInputStream inputStream = new FileInputStream(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed: no pixels are allocated, and outWidth and outHeight hold the
        // full, unsampled size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        inputStream.close();
        return new ImageSize(width, height);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    throw new BitmapLoadException();
  }

  public static void saveBitmap(Bitmap bitmap, String dirPath, String fileName, Bitmap.CompressFormat format, int quality)
          throws SdCardException
  {
    // Unlike the readers, read-only storage is rejected here because this method writes.
    boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    if (!mounted) {
      throw new SdCardException();
    }
    File dir = new File(dirPath);
    // The '.nomedia' marker is added only when the folder is created here, and only for the temp,
    // thumbs and files folders.
    if (!dir.isDirectory()) {
      dir.mkdirs();
      if (dirPath.equals(AppConstants.tempDir))
        createNoMediaFile(AppConstants.tempDir);
      if (dirPath.equals(AppConstants.thumbsDir))
        createNoMediaFile(AppConstants.thumbsDir);
      if (dirPath.equals(AppConstants.filesDir))
        createNoMediaFile(AppConstants.filesDir);
    }
    try {
      FileOutputStream outputStream = new FileOutputStream(new File(dir, fileName));
      boolean written = bitmap.compress(format, quality, outputStream);
      outputStream.close();
      // compress returns false when it could not encode, and that becomes the same SdCardException
      // as an I/O failure.
      if (!written)
        throw new SdCardException();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new SdCardException();
    } catch (IOException e) {
      e.printStackTrace();
      throw new SdCardException();
    }
  }

  private static boolean isExternalStorageReady()
  {
    String state = Environment.getExternalStorageState();
    return (Environment.MEDIA_MOUNTED.equals(state)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
  }

  public static boolean fileExists(String path)
  {
    // Returns false when storage is neither mounted nor read-only, whatever exists at the path.
    if (!isExternalStorageReady()) {
      return false;
    }
    return new File(path).exists();
  }

  public static boolean deleteFile(String path)
  {
    return new File(path).delete();
  }

  public static void copyFile(String fileName, String fromDir, String toDir)
          throws SdCardException
  {
    File source = new File(fromDir, fileName);
    File target = new File(toDir, fileName);
    // Both streams are closed by the try block even when a read or write fails; an existing target
    // file is overwritten.
    try (FileInputStream inputStream = new FileInputStream(source);
         FileOutputStream outputStream = new FileOutputStream(target)) {
      byte[] buffer = new byte[2048];
      // Copies in 2048-byte chunks until read returns -1 at end of file, writing only the count
      // actually read.
      for (int count = inputStream.read(buffer);
           count != -1;
           count = inputStream.read(buffer))
        outputStream.write(buffer, 0, count);
    } catch (IOException e) {
      throw new SdCardException();
    }
  }

  /**
   * Writes an empty '.nomedia' file, which tells the Android media scanner to skip the folder; any
   * I/O error is ignored.
   */
  public static void createNoMediaFile(String dirPath)
  {
    try {
      FileWriter writer = new FileWriter(new File(dirPath, ".nomedia"));
      writer.flush();
      writer.close();
    } catch (IOException e) {
    }
  }
}
