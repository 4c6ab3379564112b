/*
 * Finds faces in a bitmap with the platform FaceDetector and picks the one nearest the image
 * centre. detectFaces must run first, because it fills the face array, count and centre that
 * findClosestFace reads. Until then the count is zero, and findClosestFace throws NoFaceException.
 */
package com.bravebex.boothcore.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;

import com.bravebex.boothcore.exceptions.NoFaceException;

public final class FaceFinder
{
  private FaceDetector.Face[] faces;
  private int actualCount;
  private int centerX;
  private int centerY;
  private FaceDetector detector;

  public final void detectFaces(Bitmap bitmap)
  {
    try
    {
      // The detector needs RGB_565; only this copy is recycled afterwards, so the caller's bitmap
      // is untouched.
      bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
      centerX = bitmap.getWidth() / 2;
      centerY = (bitmap.getHeight() / 2);
      faces = new FaceDetector.Face[5];
      detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 5);
      actualCount = detector.findFaces(bitmap, faces);
      bitmap.recycle();
    }
    catch (OutOfMemoryError e)
    {
      Log.e("FatBooth", "We have no memory to run face detection. Return no face detected.", e);
      // Running out of memory is reported as zero faces, so findClosestFace will throw
      // NoFaceException.
      actualCount = 0;
    }
  }

  public static PointF midPointOf(FaceDetector.Face face)
  {
    PointF midPoint = new PointF();
    face.getMidPoint(midPoint);
    return midPoint;
  }

  public final FaceDetector.Face findClosestFace()
          throws NoFaceException
  {
    if (actualCount <= 0)
      throw new NoFaceException();
    FaceDetector.Face face = faces[0];
    PointF pointFPrec = new PointF();
    faces[0].getMidPoint(pointFPrec);
    for (int i = 1; i < actualCount; ++i) {
      PointF pointFCur = new PointF();
      faces[i].getMidPoint(pointFCur);
      // Ties keep the earlier face. E.g. with centre (100,100), a midpoint at (130,140) is 50 away
      // and one at (100,120) is 20 away, so the second wins.
      if (Math.hypot(pointFCur.x - centerX, pointFCur.y - centerY) >= Math.hypot(pointFPrec.x - centerX, pointFPrec.y - centerY))
        continue;
      face = faces[i];
      faces[i].getMidPoint(pointFPrec);
    }
    if (face.eyesDistance() < 0.0F)
      throw new NoFaceException();
    return face;
  }
}
