/*
 * Holds one image as a row-major int array of ARGB pixels, measures colour statistics over
 * rectangles of it, and applies colour effects that rewrite the array in place. toBitmap turns the
 * current array back into a Bitmap. Analysis methods pass their rect, with the stored scale,
 * through scaleAndClip and return -1 or null when the result has zero width or height. Effects
 * change pixels directly, so each call sees the output of the one before and the order of calls
 * shapes the result. An optional mask from setMask limits which pixels several methods read or
 * change, and weights some effects by mask alpha.
 */
package com.bravebex.appclass;

import android.graphics.Bitmap;

import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.PixelRect;

import java.util.ArrayList;
import java.util.Collections;

public final class BitmapEffects {
   /**
    * Only cleared by recycle; no shown method reads it.
    */
   private int[] scratchPixels;
   /**
    * Pixel (x, y) sits at index x + y * width, the indexing every method uses; filled by
    * loadPixels and cleared by recycle.
    */
   private int[] pixels;
   /**
    * Same row-major layout and size as pixels, and only its alpha byte is read; valid only while
    * hasMask is true.
    */
   private int[] maskPixels;
   public int width;
   public int height;
   /**
    * Factor the source bitmap was resized by (1 for the one-argument constructor), handed to
    * scaleAndClip so caller rects are matched to the stored pixels.
    */
   private float scale;
   private boolean hasMask;
   // When set, leftLightness / rightLightness replace the measured lightness of the left / right halves in applyTint
   boolean hasLightness;
   int leftLightness;
   int rightLightness;

   public BitmapEffects(Bitmap bitmap) {
      this.scale = 1.0F;
      this.loadPixels(bitmap);
   }

   /**
    * Width and height are scaled and truncated to ints before the filtered resize, e.g. scale 0.5
    * on a 1001x600 bitmap gives 500x300.
    */
   public BitmapEffects(Bitmap bitmap, float scale) {
      this.scale = scale;
      this.loadPixels(Bitmap.createScaledBitmap(bitmap, (int)(scale * (float)bitmap.getWidth()), (int)(scale * (float)bitmap.getHeight()), true));
   }

   /**
    * Sizes the array to width * height and copies the bitmap with row stride width, so indices
    * match the x + y * width layout.
    */
   private void loadPixels(Bitmap bitmap) {
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
      this.pixels = new int[this.width * this.height];
      bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
   }

   /**
    * Builds a new ARGB_8888 bitmap from the current array, so every effect applied so far is
    * included.
    */
   public final Bitmap toBitmap() {
      return Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
   }

   /**
    * Returns the mean lightness, (max + min) / 2 of the alpha-corrected channels, over
    * non-transparent pixels in the rect that the mask, if set, covers. E.g. channels 200, 100, 50
    * give (200 + 50) / 2 = 125. Returns -1 for an empty rect and 0 when no pixel qualifies,
    * because count is raised to at least 1.
    */
   public final int averageLightness(PixelRect rect) {
      PixelRect scaled = rect.scaleAndClip(this.scale, this.width, this.height);
      if(scaled.size.width != 0 && scaled.size.height != 0) {
         int count = 0;
         int total = 0;

         // Rounded bounds are capped at the image size, so a rect reaching past an edge reads only
         // existing pixels.
         for(int y = Math.round(scaled.origin.y); y < Math.min(this.height, Math.round(scaled.origin.y) + Math.round(scaled.size.height)); ++y) {
            for(int x = Math.round(scaled.origin.x); x < Math.min(this.width, Math.round(scaled.origin.x) + Math.round(scaled.size.width)); ++x) {
               int pixelIndex = x + y * this.width;
               int alpha = this.pixels[pixelIndex] >> 24 & 255;
               if(alpha != 0 && (!this.hasMask || (this.maskPixels[pixelIndex] >> 24 & 255) > 0)) {
                  // Channels are scaled by 255 / alpha before the math: stored red 64 at alpha 128
                  // gives 64 * 255 / 128 = 127.5, truncated to 127.
                  int colr = (int)((float)(this.pixels[pixelIndex] >> 16 & 255) * (255.0F / (float)alpha));
                  int colg = (int)((float)(this.pixels[pixelIndex] >> 8 & 255) * (255.0F / (float)alpha));
                  int colb = (int)((float)(this.pixels[pixelIndex] & 255) * (255.0F / (float)alpha));
                  int min = Math.min(Math.min(colr, colg), colb);
                  int value = (Math.max(Math.max(colr, colg), colb) + min) / 2;
                  if(alpha > 0) {
                     ++count;
                     total += value;
                  }
               }
            }
         }

         return total / Math.max(count, 1);
      } else {
         return -1;
      }
   }

   /**
    * Returns the median of (r + g + b) / 3 over non-transparent, masked pixels in the rect, -1 for
    * an empty rect and 0 if none qualify. For an even count the upper middle is taken: sorted
    * values 10, 20, 30, 40 give index 2, so 30.
    */
   public final int medianBrightness(PixelRect rect) {
      rect = rect.scaleAndClip(this.scale, this.width, this.height);
      if(rect.size.width != 0 && rect.size.height != 0) {
         ArrayList values = new ArrayList();

         for(int y = Math.round(rect.origin.y); y < Math.min(this.height, Math.round(rect.origin.y) + Math.round(rect.size.height)); ++y) {
            for(int x = Math.round(rect.origin.x); x < Math.min(this.width, Math.round(rect.origin.x) + Math.round(rect.size.width)); ++x) {
               int index = x + y * this.width;
               int alpha = this.pixels[index] >> 24 & 255;
               if(alpha != 0 && (!this.hasMask || (this.maskPixels[index] >> 24 & 255) > 0)) {
                  int colr = (int)((float)(this.pixels[index] >> 16 & 255) * (255.0F / (float)alpha));
                  int colg = (int)((float)(this.pixels[index] >> 8 & 255) * (255.0F / (float)alpha));
                  int colb = (int)((float)(this.pixels[index] & 255) * (255.0F / (float)alpha));
                  values.add(Integer.valueOf((colr + colg + colb) / 3));
               }
            }
         }

         Collections.sort(values);
         int median = 0;
         if(values.size() > 0) {
            median = ((Integer)values.get(values.size() / 2)).intValue();
         }

         return median;
      } else {
         return -1;
      }
   }

   // Blends the tint from leftTint (left edge) to rightTint (right edge) and shifts brightness
   // from leftTarget (left) to rightTarget (right) relative to the current lightness.
   public final void applyTint(Rgb leftTint, Rgb rightTint, float strength, int leftTarget, int rightTarget) {
      // Equal tints switch to one tint and the left shift for the whole image; otherwise both are
      // interpolated along x.
      boolean gradient = true;
      if(leftTint.red == rightTint.red && leftTint.green == rightTint.green && leftTint.blue == rightTint.blue) {
         gradient = false;
      }

      int currentLeft;
      int currentRight;
      // Stored lightness values, when enabled, replace the measurement. Otherwise both halves are
      // measured as width / 2 wide, so for odd widths the last column is left out.
      if(this.hasLightness) {
         currentLeft = this.leftLightness;
         currentRight = this.rightLightness;
      } else {
         currentLeft = this.averageLightness(new PixelRect(0, 0, this.width / 2, this.height));
         currentRight = this.averageLightness(new PixelRect(this.width / 2, 0, this.width / 2, this.height));
      }

      // Shift is the gap between target and current lightness: a target of 140 against a measured
      // 120 adds 20 to every channel on that side.
      int leftShift = leftTarget - currentLeft;
      int rightShift = rightTarget - currentRight;

      // Every non-transparent pixel is changed; the mask is not consulted here.
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int index = x + y * this.width;
            int alpha = this.pixels[index] >> 24 & 255;
            if(alpha != 0) {
               Rgb target;
               int shift;
               if(gradient) {
                  // t follows x across the width and is clamped to 0..1, then weights the right
                  // tint against the left; the shift is mapped along x from leftShift to
                  // rightShift the same way.
                  float t = AgingBoothRenderer.mapRange((float)x, 0.0F, (float)this.width, 0.0F, 1.0F);
                  if(t < 0.0F) {
                     t = 0.0F;
                  } else if(t > 1.0F) {
                     t = 1.0F;
                  }

                  float inverse = 1.0F - t;
                  target = new Rgb();
                  target.red = (int)((float)leftTint.red * inverse + (float)rightTint.red * t);
                  target.green = (int)((float)leftTint.green * inverse + (float)rightTint.green * t);
                  target.blue = (int)((float)leftTint.blue * inverse + (float)rightTint.blue * t);
                  shift = (int)AgingBoothRenderer.mapRange((float)x, 0.0F, (float)this.width, (float)leftShift, (float)rightShift);
               } else {
                  target = leftTint;
                  shift = leftShift;
               }

               int red = (int)((float)(this.pixels[index] >> 16 & 255) * (255.0F / (float)alpha));
               int green = (int)((float)(this.pixels[index] >> 8 & 255) * (255.0F / (float)alpha));
               int blue = (int)((float)(this.pixels[index] & 255) * (255.0F / (float)alpha));
               int targetMin = Math.min(Math.min(target.red, target.green), target.blue);
               int targetMax = Math.max(Math.max(target.red, target.green), target.blue);
               int pixelMin = Math.min(Math.min(red, green), blue);
               int pixelRange = Math.max(Math.max(red, green), blue) - pixelMin;
               int targetRange = targetMax - targetMin;
               float ratio;
               // ratio compares the pixel's chroma (max - min) with the tint's as smaller over
               // larger, keeping it within 0..1: pixel range 100 against tint range 40 gives 0.4,
               // and 20 against 40 gives 0.5.
               if(pixelRange > targetRange) {
                  ratio = (float)targetRange / (float)pixelRange;
               } else {
                  ratio = (float)pixelRange / (float)targetRange;
               }

               if(ratio == Float.POSITIVE_INFINITY) {
                  ratio = ratio > 0.0F?1.0F:0.0F;
               }

               // Both ranges zero gives 0 / 0 = NaN; a comparison with NaN is false, so ratio
               // becomes 0.
               if(Float.isNaN(ratio)) {
                  ratio = ratio > 0.0F?1.0F:0.0F;
               }

               // Each channel moves by the tint's offset from its own mean, scaled by strength and
               // ratio, plus the shift. E.g. tint 200, 150, 100 has mean 150, so with strength 0.5
               // and ratio 1 red gains 25 and blue loses 25 before the shift.
               int mean = (target.red + target.green + target.blue) / 3;
               int newRed = (int)((float)red + (float)(target.red - mean) * strength * ratio) + shift;
               int newGreen = (int)((float)green + (float)(target.green - mean) * strength * ratio) + shift;
               int newBlue = (int)((float)blue + (float)(target.blue - mean) * strength * ratio) + shift;
               // Clamped to 0..255 before alpha is reapplied, so no channel spills into a
               // neighbouring byte of the packed int.
               if(newRed > 255) {
                  newRed = 255;
               }

               if(newGreen > 255) {
                  newGreen = 255;
               }

               if(newBlue > 255) {
                  newBlue = 255;
               }

               if(newRed < 0) {
                  newRed = 0;
               }

               if(newGreen < 0) {
                  newGreen = 0;
               }

               if(newBlue < 0) {
                  newBlue = 0;
               }

               // Channels are scaled back by alpha / 255 and the original alpha byte is kept.
               newBlue = (int)((float)newBlue * ((float)alpha / 255.0F));
               newGreen = (int)((float)newGreen * ((float)alpha / 255.0F));
               newRed = (int)((float)newRed * ((float)alpha / 255.0F));
               this.pixels[index] = alpha << 24 | newRed << 16 | newGreen << 8 | newBlue;
            }
         }
      }

   }

   /**
    * Pushes each channel away from pivot: c - (pivot - c) * amount equals c + (c - pivot) *
    * amount, so with pivot 128 and amount 0.5, 178 becomes 203 and 78 becomes 53; a negative
    * amount pulls toward pivot instead. With a mask, pixels of mask alpha 0 are skipped and the
    * rest are weighted by mask alpha / 255; without one pct stays 1.
    */
   public final void adjustContrast(float amount, int pivot) {
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int index = x + y * this.width;
            int alpha = this.pixels[index] >> 24 & 255;
            float pct = 1.0F;
            if(alpha != 0) {
               if(this.hasMask) {
                  int maskAlpha = this.maskPixels[index] >> 24 & 255;
                  if(maskAlpha == 0) {
                     continue;
                  }
                  pct = maskAlpha / 255.0F;
               }

               int colr = (int)((float)(this.pixels[index] >> 16 & 255) * (255.0F / (float)alpha));
               int colg = (int)((float)(this.pixels[index] >> 8 & 255) * (255.0F / (float)alpha));
               int colb = (int)((float)(this.pixels[index] & 255) * (255.0F / (float)alpha));
               int valr = (int)((float)colr - (float)(pivot - colr) * amount * pct);
               int valg = (int)((float)colg - (float)(pivot - colg) * amount * pct);
               int valb = (int)((float)colb - (float)(pivot - colb) * amount * pct);
               // Clamped before alpha is reapplied so each value fits one byte.
               if(valr > 255) {
                  valr = 255;
               }

               if(valg > 255) {
                  valg = 255;
               }

               if(valb > 255) {
                  valb = 255;
               }

               if(valr < 0) {
                  valr = 0;
               }

               if(valg < 0) {
                  valg = 0;
               }

               if(valb < 0) {
                  valb = 0;
               }

               valr = (int)((float)valr * ((float)alpha / 255.0F));
               valg = (int)((float)valg * ((float)alpha / 255.0F));
               valb = (int)((float)valb * ((float)alpha / 255.0F));
               this.pixels[index] = alpha << 24 | valr << 16 | valg << 8 | valb;
            }
         }
      }

   }

   // Only masked pixels are affected; without a mask the strength stays 0
   public final void adjustSaturation(int brightness, float desaturation) {
      // Brightness is added scaled by mask weight pct, then each channel is pulled toward the mean
      // of the three by desaturation * pct. E.g. pct 1, desaturation 0.5 and channels 200, 100, 60
      // (mean 120): red becomes 200 - 40 = 160.
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int index = x + y * this.width;
            float pct = 0.0F;
            if(this.hasMask) {
               int maskAlpha = this.maskPixels[index] >> 24 & 255;
               if(maskAlpha == 0) {
                  continue;
               }
               pct = maskAlpha / 255.0F;
            }

            // Alpha is read only after the mask test, and transparent pixels are not skipped as in
            // the other effects.
            int alpha = this.pixels[index] >> 24 & 255;
            int colr = (int)((float)(this.pixels[index] >> 16 & 255) * (255.0F / (float)alpha));
            int colg = (int)((float)(this.pixels[index] >> 8 & 255) * (255.0F / (float)alpha));
            int colb = (int)((float)(this.pixels[index] & 255) * (255.0F / (float)alpha));
            int valr = (int)((float)colr + (float)brightness * pct);
            int valg = (int)((float)colg + (float)brightness * pct);
            int valb = (int)((float)colb + (float)brightness * pct);
            int meanval = (valr + valg + valb) / 3;
            // The compound assignment narrows the float result back to int, truncating toward
            // zero.
            valr -= (valr - meanval) * desaturation * pct;
            valg -= (valg - meanval) * desaturation * pct;
            valb -= (valb - meanval) * desaturation * pct;
            if(valr > 255) {
               valr = 255;
            }

            if(valg > 255) {
               valg = 255;
            }

            if(valb > 255) {
               valb = 255;
            }

            if(valr < 0) {
               valr = 0;
            }

            if(valg < 0) {
               valg = 0;
            }

            if(valb < 0) {
               valb = 0;
            }

            valr = (int)((double)valr * ((double)alpha / 255.0D));
            valg = (int)((double)valg * ((double)alpha / 255.0D));
            valb = (int)((double)valb * ((double)alpha / 255.0D));
            this.pixels[index] = alpha << 24 | valr << 16 | valg << 8 | valb;
         }
      }

   }

   /**
    * Pulls every pixel's channels 60% of the way toward their mean, with no mask or alpha test.
    * E.g. 200, 100, 60 (mean 120) become 152, 112, 96.
    */
   public final void desaturate() {
      for(int i = 0; i < this.pixels.length; ++i) {
         int alpha = this.pixels[i] >> 24 & 255;
         int colr = (int)((float)(this.pixels[i] >> 16 & 255) * (255.0F / (float)alpha));
         int colg = (int)((float)(this.pixels[i] >> 8 & 255) * (255.0F / (float)alpha));
         int colb = (int)((float)(this.pixels[i] & 255) * (255.0F / (float)alpha));
         int meanval = (colr + colg + colb) / 3;
         colr = (int)((float)colr - (float)(colr - meanval) * 0.6F);
         colg = (int)((float)colg - (float)(colg - meanval) * 0.6F);
         colb = (int)((float)colb - (float)(colb - meanval) * 0.6F);
         if(colr > 255) {
            colr = 255;
         }

         if(colg > 255) {
            colg = 255;
         }

         if(colb > 255) {
            colb = 255;
         }

         if(colr < 0) {
            colr = 0;
         }

         if(colg < 0) {
            colg = 0;
         }

         if(colb < 0) {
            colb = 0;
         }

         colr = (int)((float)colr * ((float)alpha / 255.0F));
         colg = (int)((float)colg * ((float)alpha / 255.0F));
         colb = (int)((float)colb * ((float)alpha / 255.0F));
         this.pixels[i] = alpha << 24 | colr << 16 | colg << 8 | colb;
      }

   }

   // Stretches the whole image so the histogram range of the region maps to 0..255
   public final void stretchLevels(PixelRect rect) {
      PixelRect scaled = rect.scaleAndClip(this.scale, this.width, this.height);
      if(scaled.size.width != 0 && scaled.size.height != 0) {
         int[] bins = new int[256];
         // Threshold is 0.1% of the whole image's pixel count, not the rect's: 640x480 = 307200
         // pixels gives 307.
         int threshold = (int)(0.001F * (float)(this.height * this.width));

         // Bins average the stored channels without alpha correction; these bounds are not capped
         // at width and height, so the rect from scaleAndClip must already lie inside the image.
         for(int y = Math.round(scaled.origin.y); y < Math.round(scaled.origin.y) + Math.round(scaled.size.height); ++y) {
            for(int x = Math.round(scaled.origin.x); x < Math.round(scaled.origin.x) + Math.round(scaled.size.width); ++x) {
               int index = x + y * this.width;
               int sum = (this.pixels[index] >> 16 & 255) + (this.pixels[index] >> 8 & 255);
               ++bins[(sum + (this.pixels[index] & 255)) / 3];
            }
         }

         int low;
         // low is the first bin holding more than threshold pixels, falling back to 0 if none
         // does; high searches down from 255 the same way with fallback 0.
         for(low = 0; low < 256 && bins[low] <= threshold; ++low) {
            ;
         }

         if(low >= 256) {
            low = 0;
         }

         int high;
         for(high = 255; high >= 0 && bins[high] <= threshold; --high) {
            ;
         }

         if(high < 0) {
            high = 0;
         }

         // Every pixel of the image, not only the rect, is remapped per channel from low..high
         // onto 0..255 through mapRange and then clamped.
         for(int i = 0; i < this.height * this.width; ++i) {
            int red = this.pixels[i] >> 16 & 255;
            int green = this.pixels[i] >> 8 & 255;
            int blue = this.pixels[i] & 255;
            red = (int)AgingBoothRenderer.mapRange((float)red, (float)low, (float)high, 0.0F, 255.0F);
            green = (int)AgingBoothRenderer.mapRange((float)green, (float)low, (float)high, 0.0F, 255.0F);
            blue = (int)AgingBoothRenderer.mapRange((float)blue, (float)low, (float)high, 0.0F, 255.0F);
            if(blue > 255) {
               blue = 255;
            }

            if(green > 255) {
               green = 255;
            }

            if(red > 255) {
               red = 255;
            }

            if(blue < 0) {
               blue = 0;
            }

            if(green < 0) {
               green = 0;
            }

            if(red < 0) {
               red = 0;
            }

            // The 0xFF000000 mask keeps the original alpha byte.
            this.pixels[i] = blue | green << 8 | red << 16 | (0xFF000000 & this.pixels[i]);
         }

      }
   }

   // Averages the pixels on a vertical and a horizontal line of the given radius through (x, y)
   private void blurPixel(int x, int y, int radius, int direction) {
      // Sums ARGB over a column segment and a row segment through (x, y) and writes the average
      // back in place, so later pixels in a sweep read neighbours already blurred. Direction 1
      // covers centre - radius up to centre + radius - 1, the other centre - radius + 1 up to
      // centre + radius; with radius above 0 the centre pixel is counted once in each segment.
      int red = 0;
      int green = 0;
      int blue = 0;
      int alpha = 0;
      int count = 0;
      int target = x + y * this.width;
      int pixel;
      int pos;
      if(direction == 1) {
         for(pos = y - radius; pos < y + radius; ++pos) {
            if(pos >= 0 && pos < this.height && x >= 0 && x < this.width) {
               pixel = x + pos * this.width;
               alpha += this.pixels[pixel] >> 24 & 255;
               red += this.pixels[pixel] >> 16 & 255;
               green += this.pixels[pixel] >> 8 & 255;
               blue += this.pixels[pixel] & 255;
               ++count;
            }
         }

         for(pos = x - radius; pos < x + radius; ++pos) {
            if(pos >= 0 && pos < this.width && y >= 0 && y < this.height) {
               pixel = pos + y * this.width;
               alpha += this.pixels[pixel] >> 24 & 255;
               red += this.pixels[pixel] >> 16 & 255;
               green += this.pixels[pixel] >> 8 & 255;
               blue += this.pixels[pixel] & 255;
               ++count;
            }
         }
      } else {
         for(pos = y + radius; pos > y - radius; --pos) {
            if(pos >= 0 && pos < this.height && x >= 0 && x < this.width) {
               pixel = x + pos * this.width;
               alpha += this.pixels[pixel] >> 24 & 255;
               red += this.pixels[pixel] >> 16 & 255;
               green += this.pixels[pixel] >> 8 & 255;
               blue += this.pixels[pixel] & 255;
               ++count;
            }
         }

         for(pos = x + radius; pos > x - radius; --pos) {
            if(pos >= 0 && pos < this.width && y >= 0 && y < this.height) {
               pixel = pos + y * this.width;
               alpha += this.pixels[pixel] >> 24 & 255;
               red += this.pixels[pixel] >> 16 & 255;
               green += this.pixels[pixel] >> 8 & 255;
               blue += this.pixels[pixel] & 255;
               ++count;
            }
         }
      }

      // Radius 0 leaves both loops empty; count is forced to 1 to avoid dividing by zero, and the
      // written pixel is then all zeros.
      if(count == 0) {
         ++count;
      }

      if(target < this.pixels.length) {
         this.pixels[target] = alpha / count << 24 | red / count << 16 | green / count << 8 | blue / count;
      }

   }

   /**
    * Even passes sweep top-left to bottom-right with direction 0, odd passes bottom-right to
    * top-left with direction 1, so the side from which already-blurred neighbours are read
    * alternates. Zero or negative passes leave the pixels unchanged.
    */
   public final void blur(int radius, int passes) {
      int horizontal = 0;

      for(int i = 0; i < passes; ++i) {
         int y;
         int x;
         if(horizontal == 0) {
            for(y = 0; y < this.height; ++y) {
               for(x = 0; x < this.width; ++x) {
                  this.blurPixel(x, y, radius, horizontal);
               }
            }

            horizontal = 1;
         } else {
            for(y = this.height - 1; y >= 0; --y) {
               for(x = this.width - 1; x >= 0; --x) {
                  this.blurPixel(x, y, radius, horizontal);
               }
            }

            horizontal = 0;
         }
      }

   }

   /**
    * Null clears the mask; otherwise the image is scaled to the current width and height when they
    * differ and copied, so mask indices line up with pixels.
    */
   public final void setMask(Bitmap image) {
      this.maskPixels = null;
      if(image != null) {
         this.hasMask = true;
         boolean sameSize = image.getWidth() == this.width && image.getHeight() == this.height;
         image = sameSize?image:BitmapUtils.scaleBitmap(image, this.width, this.height);
         this.maskPixels = new int[this.width * this.height];
         image.getPixels(this.maskPixels, 0, this.width, 0, 0, this.width, this.height);
      } else {
         this.hasMask = false;
      }

      System.gc();
   }

   /**
    * Returns the per-channel medians of the alpha-corrected colours of non-transparent, masked
    * pixels in the rect. Channels are sorted separately, so the result can combine red, green and
    * blue from different pixels. The upper middle is taken for even counts; null for an empty rect
    * or when no pixel qualifies.
    */
   public final Rgb medianColor(PixelRect rect) {
      rect = rect.scaleAndClip(this.scale, this.width, this.height);
      if(rect.size.width != 0 && rect.size.height != 0) {
         ArrayList blues = new ArrayList();
         ArrayList greens = new ArrayList();
         ArrayList reds = new ArrayList();

         for(int i = Math.round(rect.origin.y); i < Math.round(rect.origin.y) + Math.round(rect.size.height); ++i) {
            for(int j = Math.round(rect.origin.x); j < Math.round(rect.origin.x) + Math.round(rect.size.width); ++j) {
               int pixelLoc = j + i * this.width;
               int alpha = this.pixels[pixelLoc] >> 24 & 255;
               if(alpha != 0 && (!this.hasMask || (this.maskPixels[pixelLoc] >> 24 & 255) > 0)) {
                  int colr = this.pixels[pixelLoc] >> 16 & 255;
                  int colg = this.pixels[pixelLoc] >> 8 & 255;
                  int colb = this.pixels[pixelLoc] & 255;
                  int blue = (int)((float)colb * (255.0F / (float)alpha));
                  int green = (int)((float)colg * (255.0F / (float)alpha));
                  int red = (int)((float)colr * (255.0F / (float)alpha));
                  blues.add(Integer.valueOf(blue));
                  greens.add(Integer.valueOf(green));
                  reds.add(Integer.valueOf(red));
               }
            }
         }

         Collections.sort(blues);
         Collections.sort(greens);
         Collections.sort(reds);
         if(blues.size() > 0) {
            int middle = blues.size() / 2;
            return new Rgb(((Integer)reds.get(middle)).intValue(), ((Integer)greens.get(middle)).intValue(), ((Integer)blues.get(middle)).intValue());
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Rect anchored at the origin, e.g. a full-image rect built from width and height.
    */
   public static PixelRect createRect(int width, int height) {
      return new PixelRect(0, 0, width, height);
   }

   /**
    * Drops all pixel arrays, so any later call that reads pixels, such as toBitmap or an effect,
    * throws NullPointerException; width and height keep their values.
    */
   public final void recycle() {
      this.pixels = null;
      this.scratchPixels = null;
      this.maskPixels = null;
      System.gc();
   }

   /**
    * Returns high - low from the same thresholded histogram stretchLevels builds, e.g. first and
    * last qualifying bins 30 and 220 give 190. With no bin above threshold both ends fall back to
    * 0 and the result is 0, so it is never negative except the -1 for an empty rect.
    */
   public final int brightnessRange(PixelRect rect) {
      rect = rect.scaleAndClip(this.scale, this.width, this.height);
      if(rect.size.width != 0 && rect.size.height != 0) {
         int[] bins = new int[256];
         int minThreshold = (int)(0.001F * (float)(this.height * this.width));

         for(int y = Math.round(rect.origin.y); y < Math.round(rect.origin.y) + Math.round(rect.size.height); ++y) {
            for(int x = Math.round(rect.origin.x); x < Math.round(rect.origin.x) + Math.round(rect.size.width); ++x) {
               int index = x + y * this.width;
               int red = this.pixels[index] >> 16 & 255;
               int green = this.pixels[index] >> 8 & 255;
               int blue = this.pixels[index] & 255;
               ++bins[(red + green + blue) / 3];
            }
         }

         int start;
         for(start = 0; start < 256 && bins[start] <= minThreshold; ++start) {
            ;
         }

         if(start >= 256) {
            start = 0;
         }

         int end;
         for(end = 255; end >= 0 && bins[end] <= minThreshold; --end) {
            ;
         }

         if(end < 0) {
            end = 0;
         }

         return end - start;
      } else {
         return -1;
      }
   }

   /**
    * Returns the mean alpha-corrected colour of non-transparent, masked pixels in the rect, using
    * integer division: reds 100 and 201 average to 150. With no qualifying pixel the count becomes
    * 1 and the result is 0, 0, 0; an empty rect gives null.
    */
   public final Rgb averageColor(PixelRect rect) {
      rect = rect.scaleAndClip(this.scale, this.width, this.height);
      if(rect.size.width != 0 && rect.size.height != 0) {
         int pixelCount = 0;
         int red = 0;
         int green = 0;
         int blue = 0;

         for(int y = Math.round(rect.origin.y); y < Math.min(this.height, Math.round(rect.origin.y) + Math.round(rect.size.height)); ++y) {
            for(int x = Math.round(rect.origin.x); x < Math.min(this.width, Math.round(rect.origin.x) + Math.round(rect.size.width)); ++x) {
               int index = x + y * this.width;
               int alpha = this.pixels[index] >> 24 & 255;
               if(alpha != 0 && (!this.hasMask || (this.maskPixels[index] >> 24 & 255) > 0)) {
                  ++pixelCount;
                  red += (int)((float)(this.pixels[index] >> 16 & 255) * (255.0F / (float)alpha));
                  green += (int)((float)(this.pixels[index] >> 8 & 255) * (255.0F / (float)alpha));
                  blue += (int)((float)(this.pixels[index] & 255) * (255.0F / (float)alpha));
               }
            }
         }

         if(pixelCount == 0) {
            ++pixelCount;
         }

         return new Rgb(red / pixelCount, green / pixelCount, blue / pixelCount);
      } else {
         return null;
      }
   }
}
