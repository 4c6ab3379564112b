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
  public static Bitmap drawToBitmap(Drawable paramDrawable)
  {
    Bitmap.Config localConfig = Bitmap.Config.RGB_565;
    int i = paramDrawable.getIntrinsicWidth();
    int j = paramDrawable.getIntrinsicHeight();
    Bitmap localBitmap = Bitmap.createBitmap(i, j, localConfig);
    Canvas localCanvas = new Canvas(localBitmap);
    paramDrawable.setBounds(0, 0, i, j);
    paramDrawable.draw(localCanvas);
    return localBitmap;
  }

  public static Bitmap loadSampledBitmap(String paramString, int paramInt)
          throws BitmapLoadException
  {
    if (isExternalStorageReady()) {
      File localFile = new File(paramString);
      try {
        FileInputStream localFileInputStream = new FileInputStream(localFile);
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(localFileInputStream, 1024);
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inSampleSize = paramInt;
        localOptions.inDither = false;
        localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap localBitmap = BitmapFactory.decodeStream(localBufferedInputStream, null, localOptions);
        localFileInputStream.close();
        localBufferedInputStream.close();
        switch (new ExifInterface(paramString).getAttributeInt("Orientation", -1)) {
          case 3:
            localBitmap = BitmapUtils.rotateBitmap(localBitmap, 180);
            break;
          case 6:
            localBitmap = BitmapUtils.rotateBitmap(localBitmap, 90);
            break;
          case 8:
            localBitmap = BitmapUtils.rotateBitmap(localBitmap, -90);
            break;
          default:
            break;
        }
        return localBitmap;
      } catch (FileNotFoundException localFileNotFoundException) {
        localFileNotFoundException.printStackTrace();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    throw new BitmapLoadException();
  }

  public static ImageSize readImageSize(String paramString)
          throws BitmapLoadException
  {
    if (isExternalStorageReady()) {
      try {
        FileInputStream localFileInputStream = new FileInputStream(new File(paramString));
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
        int i = localOptions.outWidth;
        int j = localOptions.outHeight;
        localFileInputStream.close();
        return new ImageSize(i, j);
      } catch (FileNotFoundException localFileNotFoundException) {
        localFileNotFoundException.printStackTrace();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
    throw new BitmapLoadException();
  }

  public static void saveBitmap(Bitmap paramBitmap, String paramString1, String paramString2, Bitmap.CompressFormat paramCompressFormat, int paramInt)
          throws SdCardException
  {
    boolean bool = "mounted".equals(Environment.getExternalStorageState());
    if (!bool) {
      throw new SdCardException();
    }
    File localFile1 = new File(paramString1);
    if (!localFile1.isDirectory()) {
      localFile1.mkdirs();
      if (paramString1.equals(AppConstants.tempDir))
        createNoMediaFile(AppConstants.tempDir);
      if (paramString1.equals(AppConstants.thumbsDir))
        createNoMediaFile(AppConstants.thumbsDir);
      if (paramString1.equals(AppConstants.filesDir))
        createNoMediaFile(AppConstants.filesDir);
    }
    try {
      FileOutputStream localFileOutputStream = new FileOutputStream(new File(localFile1, paramString2));
      boolean written = paramBitmap.compress(paramCompressFormat, paramInt, localFileOutputStream);
      localFileOutputStream.close();
      if (!written)
        throw new SdCardException();
    } catch (FileNotFoundException localFileNotFoundException) {
      localFileNotFoundException.printStackTrace();
      throw new SdCardException();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
      throw new SdCardException();
    }
  }

  private static boolean isExternalStorageReady()
  {
    String str = Environment.getExternalStorageState();
    return ("mounted".equals(str)) || ("mounted_ro".equals(str));
  }

  public static boolean fileExists(String paramString)
  {
    if (!isExternalStorageReady()) {
      return false;
    }
    return new File(paramString).exists();
  }

  public static boolean deleteFile(String paramString)
  {
    return new File(paramString).delete();
  }

  public static void copyFile(String paramString1, String paramString2, String paramString3)
          throws SdCardException
  {
    File localFile1 = new File(paramString2, paramString1);
    File localFile2 = new File(paramString3, paramString1);
    try (FileInputStream localFileInputStream = new FileInputStream(localFile1);
         FileOutputStream localFileOutputStream = new FileOutputStream(localFile2)) {
      byte[] arrayOfByte = new byte[2048];
      for (int i = localFileInputStream.read(arrayOfByte);
           i != -1;
           i = localFileInputStream.read(arrayOfByte))
        localFileOutputStream.write(arrayOfByte, 0, i);
    } catch (IOException localIOException) {
      throw new SdCardException();
    }
  }

  public static void createNoMediaFile(String paramString)
  {
    try {
      FileWriter localFileWriter = new FileWriter(new File(paramString, ".nomedia"));
      localFileWriter.flush();
      localFileWriter.close();
    } catch (IOException localIOException) {
    }
  }
}
