/*
 * Turns one saved face photo into an aged version, using face landmarks (left eye, right eye,
 * mouth, chin) read from the AppEnvironment cache. renderBooth flips the landmarks to bottom-up
 * coordinates and builds a warp grid with a series of drags scaled by eye distance and
 * eyes-to-mouth distance. It then samples colour and lightness near the eyes and, when the masked
 * median tone is non-zero, adjusts the photo's contrast and saturation through an outline mask.
 * The photo is drawn through the grid onto a new bitmap, and per-feature textures are multiplied
 * on top before the result is desaturated. The result and the original are saved with thumbnails
 * and a status is recorded. Static fields carry anchors, tilt and the sampled tints from
 * renderBooth into drawPart, so drawPart relies on renderBooth having set them earlier in the same
 * run.
 */
package com.bravebex.appclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.exceptions.SdCardException;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.ImageSize;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.PixelRect;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.boothcore.util.Vec2;
import com.bravebex.boothcore.warp.WarpEngine;
import com.wonders.facetime.R;

import java.util.Calendar;
import java.util.Random;

/**
 * All state is static and is overwritten on each renderBooth call; the sampled tints and lightness
 * values it stores are read back by drawPart for every overlay.
 */
public final class AgingBoothRenderer {

	/**
	 * Chin landmark in bottom-up coordinates (y = view height minus cached y), written by
	 * renderBooth.
	 */
	private static Vec2 chinAnchor;
	/**
	 * Set to true when the lower sample areas replace the upper ones; it is passed to
	 * OutlineGenerator.mirrored. Nothing in this class assigns it false.
	 */
	static boolean recentered;
	private static YearsCounterView yearsCounter;
	/**
	 * Average RGB around each eye, possibly blended with or replaced by the lower sample; drawPart
	 * uses these as tints and OutlineGenerator uses them as its colours.
	 */
	private static Rgb leftSample;
	private static Rgb rightSample;
	/**
	 * Base lightness per side; drawPart adds each part's own value minus 190 to it to get the tint
	 * targets.
	 */
	private static int leftLightness;
	private static int rightLightness;
	/**
	 * Median brightness of the whole sampled photo, used as the pivot of the final contrast
	 * change.
	 */
	private static int faceBrightness;
	private static PixelRect leftEyeRect;
	private static PixelRect leftCheekRect;
	private static PixelRect rightEyeRect;
	private static PixelRect rightCheekRect;
	/**
	 * These four rectangles are built with exactly the same geometry as the four above, so
	 * lightness and colour come from the same pixels.
	 */
	private static PixelRect leftEyeLightRect;
	private static PixelRect leftCheekLightRect;
	private static PixelRect rightEyeLightRect;
	private static PixelRect rightCheekLightRect;
	/**
	 * Negated Vec2.angle of the eye axis, converted to degrees; every overlay's canvas is rotated
	 * by it so the textures follow the head tilt.
	 */
	private static float tiltDegrees;
	private static Vec2 leftEyeAnchor;
	private static Vec2 rightEyeAnchor;
	private static Vec2 mouthAnchor;
	/**
	 * Each offset is a fraction of the drawn part's width and height by which drawPart shifts the
	 * part left and up from its anchor. For example, 0.57 on a 200 px wide part puts its left edge
	 * at -114. An x above 1 (left cheek, 1.21) puts the part wholly left of the anchor, and a
	 * negative x (right cheek, -0.23) starts it right of the anchor.
	 */
	private static final Vec2 leftEyeOffset = Vec2.of(0.57f, 0.09f);
	private static final Vec2 rightEyeOffset = Vec2.of(0.42f, 0.08f);
	private static final Vec2 foreheadOffset = Vec2.of(0.52f, 1.33f);
	private static final Vec2 browOffset = Vec2.of(0.55f, 1.35f);
	private static final Vec2 leftCheekOffset = Vec2.of(1.21f, 0.71f);
	private static final Vec2 rightCheekOffset = Vec2.of(-0.23f, 0.7f);
	private static final Vec2 mouthOffset = Vec2.of(0.51f, 0.56f);
	private static final Vec2 chinOffset = Vec2.of(0.5f, 0.42f);
	/**
	 * Passed unchanged to applyTint for every part.
	 */
	private static float blendStrength = 0.6f;

	/**
	 * Selects in drawPart whether a part is tinted from the left samples, the right samples or one
	 * from each side.
	 */
	private static int LEFT_KIND = 1;
	private static int RIGHT_KIND = 2;
	private static int CENTER_KIND = 3;

	/**
	 * Linear remap from [fromA, fromB] to [toA, toB], for example mapRange(5, 0, 10, 100, 200) =
	 * 150. A value equal to fromA returns toA exactly, but when fromA equals fromB any other value
	 * divides by zero and gives an infinite or NaN float.
	 */
	public static float mapRange(float value, float fromA, float fromB, float toA, float toB) {
		if (value == fromA) {
			return toA;
		} else {
			return toA + (value - fromA) * (toB - toA) / (fromB - fromA);
		}
	}

	/**
	 * The counter view is stored and stepped from 4 rolling digits down to 0 as the stages finish.
	 * A BitmapLoadException while loading the start image ends the call silently. Save failures
	 * inside the inner try skip the remaining saves and the status update.
	 */
	public static void renderBooth(Context context, int viewWidth, int viewHeight, YearsCounterView counterView) {
		try {
			// Integer division: a 720 px wide view gives 24 px square cells, and a view narrower
			// than 30 px gives 0.
			int gridDivisor = 30;
			int cellSize = viewWidth / gridDivisor;
			WarpEngine warpEngine = new WarpEngine(viewWidth, viewHeight);
			ImageSize cellImageSize = new ImageSize(cellSize, cellSize);
			// The cell size is set on the engine before init is called.
			warpEngine.setCellSize(cellImageSize);
			warpEngine.init();
			ImageSize imageSize = new ImageSize(viewWidth, viewHeight);
			// Cached landmarks are in y-down image coordinates; each is read through a fresh
			// getInstance call.
			Vec2 screenLeftEye = Vec2.of(AppEnvironment.getInstance(context).getCache().getLeftEye().x, AppEnvironment.getInstance(context).getCache().getLeftEye().y);
			Vec2 screenRightEye = Vec2.of(AppEnvironment.getInstance(context).getCache().getRightEye().x, AppEnvironment.getInstance(context).getCache().getRightEye().y);
			Vec2 screenMouth = Vec2.of(AppEnvironment.getInstance(context).getCache().getMouth().x, AppEnvironment.getInstance(context).getCache().getMouth().y);
			Vec2 screenChin = Vec2.of(AppEnvironment.getInstance(context).getCache().getChin().x, AppEnvironment.getInstance(context).getCache().getChin().y);
			Vec2 invertedLeftEye;
			Vec2 invertedRightEye;

			Log.d("AgingBooth", "imageSize width = " + imageSize.width + " height = " + imageSize.height);

			// Flips y to a bottom-up system for the warp and the anchors: with height 1280, an eye
			// at y 500 becomes 780.
			invertedLeftEye = Vec2.of(screenLeftEye.x, imageSize.height - screenLeftEye.y);
			invertedRightEye = Vec2.of(screenRightEye.x, imageSize.height - screenRightEye.y);
			Vec2 invertedMouth = Vec2.of(screenMouth.x, imageSize.height - screenMouth.y);
			Vec2 invertedChin = Vec2.of(screenChin.x, imageSize.height - screenChin.y);
			leftEyeAnchor = invertedLeftEye;
			rightEyeAnchor = invertedRightEye;
			mouthAnchor = invertedMouth;
			chinAnchor = invertedChin;

			// eyeX points from the left eye to the right, and eyesToMouth from the eye midpoint to
			// the mouth. Every drag radius below is a multiple of these distances, so the effect
			// scales with face size.
			Vec2 eyeX = Vec2.subtract(invertedRightEye, invertedLeftEye);
			float eyeDistance = Vec2.distance(invertedLeftEye, invertedRightEye);
			tiltDegrees = -((float) Math.toDegrees(Vec2.angle(eyeX)));
			Vec2 eyesMidpoint = Vec2.midpoint(invertedRightEye, invertedLeftEye);
			Vec2 eyesToMouth = Vec2.subtract(invertedMouth, eyesMidpoint);
			float eyesToMouthDist = Vec2.distance(eyesMidpoint, invertedMouth);
			float mouthToChinDist = Vec2.distance(invertedMouth, invertedChin);
			Log.d("AgingBooth", "scene = " + warpEngine);


			// Falloff and step count stay set on the engine, so each group of drags sets its own
			// values first.
			warpEngine.setFalloffExponent(0.7f);
			warpEngine.setSteps(3);
			// Worked example with eyeX (100,0), unit eyesToMouth (0,-1), mouthToChinDist 60,
			// eyesToMouthDist 120 and chin (300,400). The start is (300,400) - (80,0) + (0,48) =
			// (220,448). The target is (220,448) + (0,-12) + (-5,0) = (215,436), and the radius
			// argument is 0.38 * 120 = 45.6.
			Vec2 chinLeftA = Vec2.add(invertedChin, Vec2.scale(eyeX, -0.8f));
			Vec2 chinLeftB = Vec2.scale(Vec2.normalize(eyesToMouth), -0.8f * mouthToChinDist);
			Vec2 chinLeftStart = Vec2.add(chinLeftA, chinLeftB);
			Vec2 chinLeftTarget = Vec2.add(Vec2.add(chinLeftStart, Vec2.scale(Vec2.normalize(eyesToMouth), mouthToChinDist * 0.2f)), Vec2.scale(eyeX, -0.05f));
			warpEngine.applyDrag(chinLeftStart, chinLeftTarget, 0.38f * eyesToMouthDist);
			warpEngine.setSteps(2);
			// Called with the eye and 0.4 of the eye distance at step count 2, then releaseHandle
			// is called on the engine's warp before the steps return to 3.
			warpEngine.setHandle(invertedLeftEye, 0.4f * eyeDistance);
			warpEngine.warp.releaseHandle();
			warpEngine.setSteps(3);
			// Mirror of the left chin drag: the same offsets, with the sign of the eyeX terms
			// reversed.
			Vec2 chinRightA = Vec2.add(invertedChin, Vec2.scale(eyeX, 0.8f));
			Vec2 chinRightB = Vec2.scale(Vec2.normalize(eyesToMouth), -0.8f * mouthToChinDist);
			Vec2 chinRightStart = Vec2.add(chinRightA, chinRightB);
			Vec2 chinRightTarget = Vec2.add(Vec2.add(chinRightStart, Vec2.scale(Vec2.normalize(eyesToMouth), mouthToChinDist * 0.2f)), Vec2.scale(eyeX, 0.05f));
			warpEngine.applyDrag(chinRightStart, chinRightTarget, 0.38f * eyesToMouthDist);
			warpEngine.setSteps(2);
			warpEngine.setHandle(invertedRightEye, 0.4f * eyeDistance);
			warpEngine.warp.releaseHandle();
			warpEngine.setSteps(1);
			warpEngine.setFalloffExponent(1.0f);
			// Ten drag pairs run along the eye axis. They start half an eye distance left of the
			// mouth and are spaced eyeDistance/12 apart, so with eyeDistance 120 they sit at -60,
			// -50, ... , +30 from the mouth. Inside the loop the local foreheadOffset hides the
			// static field of the same name; the drawPart call after the loop still uses the
			// static one.
			int brushCount = 10;
			for (int i = 0; i < brushCount; i++) {
				Vec2 foreheadStart = Vec2.add(invertedMouth, Vec2.scale(Vec2.normalize(eyeX), -(eyeDistance / 2.0f)));
				Vec2 foreheadOffset = Vec2.scale(Vec2.normalize(eyeX), eyeDistance / 12.0f * i);
				Vec2 foreheadPosition = Vec2.add(foreheadStart, foreheadOffset);
				// Lifted 0.2 of eyesToMouth back toward the eyes and pulled 0.025 of it toward the
				// mouth. The second point lies 0.4 further toward the mouth and is pushed back
				// 0.04.
				Vec2 foreheadLift = Vec2.add(foreheadPosition, Vec2.scale(eyesToMouth, -0.2f));
				Vec2 foreheadTarget = Vec2.add(foreheadLift, Vec2.scale(eyesToMouth, 0.025f));
				warpEngine.applyDrag(foreheadLift, foreheadTarget, 0.15f * eyesToMouthDist);
				Vec2 cheekLift = Vec2.add(foreheadLift, Vec2.scale(eyesToMouth, 0.4f));
				Vec2 cheekTarget = Vec2.add(cheekLift, Vec2.scale(eyesToMouth, -0.04f));
				warpEngine.applyDrag(cheekLift, cheekTarget, 0.15f * eyesToMouthDist);
			}
			warpEngine.setSteps(1);
			warpEngine.setFalloffExponent(1.0f);
			// Each crow's-feet point sits 0.3 of eyeX outside its eye and 0.1 of eyesToMouth
			// toward the brow, then moves 0.04 toward the mouth.
			Vec2 crowsFeetLeftA = Vec2.add(invertedLeftEye, Vec2.scale(eyeX, -0.3f));
			Vec2 crowsFeetLeftB = Vec2.add(crowsFeetLeftA, Vec2.scale(eyesToMouth, -0.1f));
			Vec2 crowsFeetLeftTarget = Vec2.add(crowsFeetLeftB, Vec2.scale(eyesToMouth, 0.04f));
			warpEngine.applyDrag(crowsFeetLeftB, crowsFeetLeftTarget, 0.24f * eyesToMouthDist);
			Vec2 crowsFeetRightA = Vec2.add(invertedRightEye, Vec2.scale(eyeX, 0.3f));
			Vec2 crowsFeetRightB = Vec2.add(crowsFeetRightA, Vec2.scale(eyesToMouth, -0.1f));
			Vec2 crowsFeetRightTarget = Vec2.add(crowsFeetRightB, Vec2.scale(eyesToMouth, 0.04f));
			warpEngine.applyDrag(crowsFeetRightB, crowsFeetRightTarget, 0.24f * eyesToMouthDist);
			// Moved 0.3 of eyesToMouth away from the mouth and 0.42 of eyeX outward, then pulled
			// 0.06 toward the mouth.
			Vec2 eyeBagLeftA = Vec2.add(invertedLeftEye, Vec2.scale(eyesToMouth, -0.3f));
			Vec2 eyeBagLeftB = Vec2.add(eyeBagLeftA, Vec2.scale(eyeX, -0.42f));
			Vec2 eyeBagLeftTarget = Vec2.add(eyeBagLeftB, Vec2.scale(eyesToMouth, 0.06f));
			warpEngine.applyDrag(eyeBagLeftB, eyeBagLeftTarget, 0.3f * eyesToMouthDist);
			Vec2 eyeBagRightA = Vec2.add(invertedRightEye, Vec2.scale(eyesToMouth, -0.3f));
			Vec2 eyeBagRightB = Vec2.add(eyeBagRightA, Vec2.scale(eyeX, 0.42f));
			Vec2 eyeBagRightTarget = Vec2.add(eyeBagRightB, Vec2.scale(eyesToMouth, 0.06f));
			warpEngine.applyDrag(eyeBagRightB, eyeBagRightTarget, 0.3f * eyesToMouthDist);
			// Both scale factors are 0.0f, so the target equals the start point for both eyelid
			// drags.
			Vec2 eyelidLeftA = Vec2.add(invertedLeftEye, Vec2.scale(eyesToMouth, -0.15f));
			Vec2 eyelidLeftB = Vec2.add(eyelidLeftA, Vec2.scale(eyeX, 0.0f));
			Vec2 eyelidLeftTarget = Vec2.add(eyelidLeftB, Vec2.scale(eyesToMouth, 0.0f));
			warpEngine.applyDrag(eyelidLeftB, eyelidLeftTarget, 0.15f * eyesToMouthDist);
			Vec2 eyelidRightA = Vec2.add(invertedRightEye, Vec2.scale(eyesToMouth, -0.15f));
			Vec2 eyelidRightB = Vec2.add(eyelidRightA, Vec2.scale(eyeX, 0.0f));
			Vec2 eyelidRightTarget = Vec2.add(eyelidRightB, Vec2.scale(eyesToMouth, 0.0f));
			warpEngine.applyDrag(eyelidRightB, eyelidRightTarget, 0.15f * eyesToMouthDist);

			yearsCounter = counterView;
			Random random = new Random();
			// The target year is the current calendar year plus 30 to 35, since nextInt(6) yields
			// 0 to 5.
			int ageOffset = random.nextInt(6);
			Calendar calendar = Calendar.getInstance();
			int targetYear = calendar.get(Calendar.YEAR) + 30 + ageOffset;
			long renderTimestamp = System.currentTimeMillis();
			int rollingDigits = 4;
			yearsCounter.setValue(targetYear, renderTimestamp, rollingDigits);


			// Any BitmapLoadException here goes to the outer catch. The render target takes the
			// view size but the loaded bitmap's pixel config.
			Bitmap originalBitmap = ImageStorage.loadSampledBitmap(AppConstants.tempDir + AppConstants.getStartImageName(), 0);
			Bitmap renderTarget = Bitmap.createBitmap(viewWidth, viewHeight, originalBitmap.getConfig());
			Canvas warpCanvas = new Canvas(renderTarget);
			Paint warpPaint = new Paint();
			warpPaint.setFilterBitmap(true);
			warpPaint.setAntiAlias(true);
			// meshCoords is the same array object as the warp's vertex array, so the passes below
			// change the warp's vertices in place. originalCoords is the snapshot they read from.
			// The grid holds (scaleX+1)*(scaleY+1) vertices of two floats each.
			float[] meshCoords = warpEngine.warp.vertices;
			float[] originalCoords = meshCoords.clone();
			// Rotate the mesh by 180 degrees (x from the opposite corner, y from the opposite row).
			for (int row = 0; row < warpEngine.scaleY + 1; row++) {
				for (int col = 0; col < warpEngine.scaleX + 1; col++) {
					// With scaleX 2 and scaleY 3, vertex (row 0, col 0) takes x from flat index 22
					// (last row, last column) and y from index 19 (last row, column 0).
					int targetIndex = ((warpEngine.scaleX + 1) * row + col) * 2;
					int sourceIndex = ((warpEngine.scaleY - row) * (warpEngine.scaleX + 1) + (warpEngine.scaleX - col)) * 2;
					int sourceYIndex = ((warpEngine.scaleY - row) * (warpEngine.scaleX + 1) + col) * 2 + 1;
					meshCoords[targetIndex] = originalCoords[sourceIndex];
					meshCoords[targetIndex + 1] = originalCoords[sourceYIndex];
				}
			}
			// Combined with the pass above, each vertex ends up holding both x and y of the vertex
			// in the mirrored row and the same column, which is a vertical flip of the rows.
			float[] blendedCoords = meshCoords.clone();
			// Mirror the x coordinates within each row.
			for (int row = 0; row < warpEngine.scaleY + 1; row++) {
				for (int col = 0; col < warpEngine.scaleX + 1; col++) {
					int index = ((warpEngine.scaleX + 1) * row + col) * 2;
					int mirroredIndex = ((warpEngine.scaleX + 1) * row + (warpEngine.scaleX - col)) * 2;
					meshCoords[index] = blendedCoords[mirroredIndex];
				}
			}
			// Map normalized [-1, 1] coordinates to pixels, flipping y.
			for (int row = 0; row < warpEngine.scaleY + 1; row++) {
				for (int col = 0; col < warpEngine.scaleX + 1; col++) {
					int index = ((warpEngine.scaleX + 1) * row + col) * 2;
					// With viewWidth 720, x = -1 maps to 0, x = 0 to 360 and x = 1 to 720. For y,
					// 1 maps to the top (0) and -1 to viewHeight.
					meshCoords[index] = (meshCoords[index] / 2.0f + 0.5f) * viewWidth;
					meshCoords[index + 1] = viewHeight - (meshCoords[index + 1] / 2.0f + 0.5f) * viewHeight;
				}
			}
			Vec2 leftEyePosition = Vec2.of(AppEnvironment.getInstance(context).getCache().getLeftEye().x,
					AppEnvironment.getInstance(context).getCache().getLeftEye().y);
			Vec2 rightEyePosition = Vec2.of(AppEnvironment.getInstance(context).getCache().getRightEye().x,
					AppEnvironment.getInstance(context).getCache().getRightEye().y);
			// The perpendicular is taken from the y-down eye vector, while the centres below use
			// the flipped positions.
			Vec2 eyeNormalUnit = Vec2.perpendicular(Vec2.subtract(rightEyePosition, leftEyePosition));
			ImageSize eyePositionImageSize = new ImageSize(viewWidth, viewHeight);
			Vec2 adjustedLeftEye = Vec2.of(leftEyePosition.x, eyePositionImageSize.height - leftEyePosition.y);
			Vec2 adjustedRightEye = Vec2.of(rightEyePosition.x, eyePositionImageSize.height - rightEyePosition.y);
			Vec2 eyeDelta = Vec2.subtract(adjustedRightEye, adjustedLeftEye);
			float interOcularDistance = Vec2.length(eyeDelta);
			BitmapEffects regionSampler = new BitmapEffects(originalBitmap, 0.5f);

			// Every sample rectangle is 0.6 by 0.24 interocular distances and is centred on its
			// point: with a distance of 100 it is 60 x 24 px, starting 30 px left of and 12 px
			// above the centre.
			float leftEyeUpOffset = 0.5f * interOcularDistance;
			Vec2 leftEyeCenter = Vec2.add(adjustedLeftEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), -leftEyeUpOffset));

			leftEyeRect = new PixelRect((int) (leftEyeCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (leftEyeCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int) (0.6f * interOcularDistance),
					(int) (0.24f * interOcularDistance));

			// Cheek centres move 0.4 distances along the normal and 0.05 outward along the eye
			// axis, negative for the left side and positive for the right.
			float leftCheekDownOffset = 0.4f * interOcularDistance;
			float leftCheekSideOffset = 0.05f * -interOcularDistance;
			Vec2 leftCheekCenter = Vec2.add(Vec2.add(adjustedLeftEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), leftCheekDownOffset)),
					Vec2.scale(Vec2.normalize(eyeDelta), leftCheekSideOffset));

			leftCheekRect = new PixelRect((int) (leftCheekCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (leftCheekCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int) (0.6f * interOcularDistance),
					(int) (0.24f * interOcularDistance));

			float rightEyeUpOffset = 0.5f * interOcularDistance;
			Vec2 rightEyeCenter = Vec2.add(adjustedRightEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), -rightEyeUpOffset));

			rightEyeRect = new PixelRect((int)(rightEyeCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int)(rightEyeCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int)(0.6f * interOcularDistance),
					(int)(0.24f * interOcularDistance));

			float rightCheekDownOffset = 0.4f * interOcularDistance;
			float rightCheekSideOffset = 0.05f * interOcularDistance;
			Vec2 rightCheekCenter = Vec2.add(Vec2.add(adjustedRightEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), rightCheekDownOffset)),
					Vec2.scale(Vec2.normalize(eyeDelta), rightCheekSideOffset));

			rightCheekRect = new PixelRect((int) (rightCheekCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (rightCheekCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int) (0.6f * interOcularDistance),
					(int) (0.24f * interOcularDistance));

			// Sampling must finish before regionSampler.recycle() further down.
			leftSample = regionSampler.averageColor(leftEyeRect);
			rightSample = regionSampler.averageColor(rightEyeRect);
			Rgb leftCheekColor = regionSampler.averageColor(leftCheekRect);
			Rgb rightCheekColor = regionSampler.averageColor(rightCheekRect);

			float leftEyeLightUpOffset = 0.5f * interOcularDistance;
			Vec2 leftEyeLightCenter = Vec2.add(adjustedLeftEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), -leftEyeLightUpOffset));

			leftEyeLightRect = new PixelRect((int) (leftEyeLightCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (leftEyeLightCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int)(0.6f * interOcularDistance),
					(int)(0.24f * interOcularDistance));

			float leftCheekLightDownOffset = 0.4f * interOcularDistance;
			float leftCheekLightSideOffset = 0.05f * -interOcularDistance;
			Vec2 leftCheekLightCenter = Vec2.add(Vec2.add(adjustedLeftEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), leftCheekLightDownOffset)),
					Vec2.scale(Vec2.normalize(eyeDelta), leftCheekLightSideOffset));

			leftCheekLightRect = new PixelRect((int) (leftCheekLightCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (leftCheekLightCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int) (0.6f * interOcularDistance),
					(int) (0.24f * interOcularDistance));

			float rightEyeLightUpOffset = 0.5f * interOcularDistance;
			Vec2 rightEyeLightCenter = Vec2.add(adjustedRightEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), -rightEyeLightUpOffset));

			rightEyeLightRect = new PixelRect((int) (rightEyeLightCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (rightEyeLightCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int) (0.6f * interOcularDistance),
					(int) (0.24f * interOcularDistance));

			float rightCheekLightDownOffset = 0.4f * interOcularDistance;
			float rightCheekLightSideOffset = 0.05f * interOcularDistance;
			Vec2 rightCheekLightCenter = Vec2.add(Vec2.add(adjustedRightEye, Vec2.scale(Vec2.normalize(eyeNormalUnit), rightCheekLightDownOffset)),
					Vec2.scale(Vec2.normalize(eyeDelta), rightCheekLightSideOffset));

			rightCheekLightRect = new PixelRect((int) (rightCheekLightCenter.x - ((0.6f * interOcularDistance) / 2.0f)),
					(int) (rightCheekLightCenter.y - ((0.24f * interOcularDistance) / 2.0f)),
					(int)(0.6f * interOcularDistance),
					(int)(0.24f * interOcularDistance));
			leftLightness = regionSampler.averageLightness(leftEyeLightRect);
			rightLightness = regionSampler.averageLightness(rightEyeLightRect);
			// Measured over the sampler's own width and height, that is the whole photo.
			faceBrightness = regionSampler.medianBrightness(new PixelRect(0, 0, regionSampler.width, regionSampler.height));
			int leftCheekLightness = regionSampler.averageLightness(leftCheekLightRect);
			int rightCheekLightness = regionSampler.averageLightness(rightCheekLightRect);
			regionSampler.recycle();
			// Each delta is the lower sample minus the upper one. With an upper value of 120, a
			// lower value of 150 gives a delta of 30, which exceeds 27, so 150 is used alone. A
			// lower value of 140 gives 20, so the result is the average, 130.
			int leftLightnessDelta = leftCheekLightness - leftLightness;
			int rightLightnessDelta = rightCheekLightness - rightLightness;
			// Use the lower samples alone when they differ too much from the upper ones; otherwise average both.
			if (leftLightnessDelta > 27 || rightLightnessDelta > 27 || leftLightnessDelta < -200 || rightLightnessDelta < -200) {
				leftLightness = leftCheekLightness;
				rightLightness = rightCheekLightness;
				leftSample = leftCheekColor;
				rightSample = rightCheekColor;
				recentered = true;
			} else {
				leftLightness = (leftCheekLightness + leftLightness) / 2;
				rightLightness = (rightLightness + rightCheekLightness) / 2;
				// These change the Rgb objects returned by averageColor in place, and the same
				// objects are stored in leftSample and rightSample.
				leftSample.red = (leftSample.red + leftCheekColor.red) / 2;
				leftSample.green = (leftSample.green + leftCheekColor.green) / 2;
				leftSample.blue = (leftSample.blue + leftCheekColor.blue) / 2;
				rightSample.red = (rightSample.red + rightCheekColor.red) / 2;
				rightSample.green = (rightSample.green + rightCheekColor.green) / 2;
				rightSample.blue = (rightSample.blue + rightCheekColor.blue) / 2;
			}

			OutlineGenerator outlineGenerator = new OutlineGenerator();
			// The generator receives the landmarks in y-down coordinates, not the flipped ones.
			// Both bitmaps it returns are recycled after the tone adjustment.
			outlineGenerator.sourceBitmap = originalBitmap;
			outlineGenerator.leftPoint = Vec2.of(AppEnvironment.getInstance(context).getCache().getLeftEye().x, AppEnvironment.getInstance(context).getCache().getLeftEye().y);
			outlineGenerator.rightPoint = Vec2.of(AppEnvironment.getInstance(context).getCache().getRightEye().x, AppEnvironment.getInstance(context).getCache().getRightEye().y);
			outlineGenerator.tailPoint = Vec2.of(AppEnvironment.getInstance(context).getCache().getChin().x, AppEnvironment.getInstance(context).getCache().getChin().y);
			outlineGenerator.primaryColor = leftSample;
			outlineGenerator.secondaryColor = rightSample;
			outlineGenerator.mirrored = recentered;
			Bitmap generatedOutlineMask = outlineGenerator.render(context);
			Bitmap generatedOutlineShadow = outlineGenerator.adjustOutline(context);
			yearsCounter.setRollingDigits(3);
			// Sets the blur radii: with faceWidth 200 the shadow blur is int(0.5 * 0.14 * 200 *
			// 0.5) = 7 and the mask blur is int(200 * 0.06 * 0.25) = 3.
			float faceWidth = AppEnvironment.getInstance(context).getCache().getEyeDistance();
			BitmapEffects blendedBitmap = new BitmapEffects(originalBitmap, 0.5f);
			blendedBitmap.setMask(generatedOutlineMask);
			int blendedBitmapToneScore = blendedBitmap.medianBrightness(BitmapEffects
					.createRect(originalBitmap.getWidth(), originalBitmap.getHeight()));
			Bitmap shadowedBitmap = null;
			// A zero median skips the whole adjustment and keeps 76.5f / blendedBitmapToneScore
			// finite. The unadjusted start image is then drawn.
			if (blendedBitmapToneScore != 0) {
				BitmapEffects shadowBitmap = new BitmapEffects(generatedOutlineShadow, 0.5f);
				shadowBitmap.blur((int) ((0.5f * (0.14f * (faceWidth / 1.0f))) * 0.5f), 5);
				// Measured before blendedBitmap is recycled two lines later.
				int shadowBitmapContrast = blendedBitmap.medianBrightness(BitmapEffects
						.createRect(originalBitmap.getWidth(), originalBitmap.getHeight()));
				shadowedBitmap = shadowBitmap.toBitmap();
				shadowBitmap.recycle();
				blendedBitmap.recycle();
				BitmapEffects finalBitmap = new BitmapEffects(originalBitmap);
				BitmapEffects maskBitmap = new BitmapEffects(generatedOutlineMask, 0.5f);
				yearsCounter.setRollingDigits(2);
				// Equals 100 - 50 * (255 - score) / 255: a score of 255 gives 100, 153 gives 80
				// and 0 gives 50.
				int finalBitmapTarget = (int) (100.0f - (100.0f * (0.5f * ((255.0f - blendedBitmapToneScore) / 255.0f))));
				maskBitmap.blur((int) ((faceWidth / 1.0f) * 0.06f * 0.5f * 0.5f), 7);
				Bitmap maskBitmapBlurred = maskBitmap.toBitmap();
				maskBitmap.recycle();
				// Each mask is scaled to finalBitmap's size. The blurred outline mask is active
				// for the contrast step, and the shadow mask replaces it before the saturation
				// step.
				finalBitmap.setMask(BitmapUtils.scaleBitmap(maskBitmapBlurred, finalBitmap.width, finalBitmap.height));
				float maskContrast = 255.0f - blendedBitmapToneScore;
				// A score of 153 gives a contrast factor of 0.5, pivoting on shadowBitmapContrast.
				finalBitmap.adjustContrast(76.5f / blendedBitmapToneScore, shadowBitmapContrast);
				finalBitmap.setMask(BitmapUtils.scaleBitmap(shadowedBitmap, finalBitmap.width, finalBitmap.height));
				if (shadowBitmapContrast > 100) {
					// Above 100 the target shrinks in proportion: a contrast of 177 removes 77/155
					// of it, so 80 becomes 40, and 255 removes all of it.
					finalBitmapTarget = (int) (finalBitmapTarget - (finalBitmapTarget * ((shadowBitmapContrast - 100) / 155.0f)));
				}
				// With a score of 153, maskContrast is 102 and the second argument is 1.2 - 0.4 *
				// 0.72 = 0.912.
				finalBitmap.adjustSaturation(finalBitmapTarget, 1.2f - ((maskContrast / 255.0f) * 1.2f * 0.6f));
				originalBitmap = finalBitmap.toBitmap();
				finalBitmap.recycle();
			}
			generatedOutlineMask.recycle();
			generatedOutlineShadow.recycle();
			System.gc();
			Bitmap renderedBitmap = originalBitmap;
			// Draws the photo through the grid of scaleX by scaleY cells; meshCoords must hold at
			// least (scaleX+1)*(scaleY+1)*2 floats, and no per-vertex colours are given.
			warpCanvas.drawBitmapMesh(renderedBitmap, warpEngine.scaleX, warpEngine.scaleY, meshCoords, 0, null, 0, warpPaint);
			yearsCounter.setRollingDigits(1);
			Vec2 eyeCenter = Vec2.midpoint(rightEyeAnchor, leftEyeAnchor);
			Bitmap textureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.texture_1_dark);
			// Each overlay follows the same sequence: save, translate to its anchor (converted
			// back to y-down), rotate by the tilt, draw, then restore so the next overlay starts
			// from an untransformed canvas.
			warpCanvas.save();
			warpCanvas.translate(eyeCenter.x, warpCanvas.getHeight() - eyeCenter.y);
			warpCanvas.rotate(tiltDegrees);
			// The two integers are the part's own left and right lightness values that drawPart
			// compares with the sampled ones.
			drawPart(textureBitmap, CENTER_KIND, 2.5f, chinOffset, warpCanvas, 246, 246, context);
			textureBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(leftEyeAnchor.x, warpCanvas.getHeight() - leftEyeAnchor.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap leftEyeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_eye_1_dark);
			drawPart(leftEyeBitmap, LEFT_KIND, 0.93f, leftEyeOffset, warpCanvas, 227, 227, context);
			leftEyeBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(rightEyeAnchor.x, warpCanvas.getHeight() - rightEyeAnchor.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap rightEyeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_eye_1_dark);
			drawPart(rightEyeBitmap, RIGHT_KIND, 0.93f, rightEyeOffset, warpCanvas, 222, 222, context);
			rightEyeBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(eyeCenter.x, warpCanvas.getHeight() - eyeCenter.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap foreheadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.forehead_1_dark);
			drawPart(foreheadBitmap, CENTER_KIND, 1.85f, foreheadOffset, warpCanvas, 247, 248, context);
			foreheadBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(eyeCenter.x, warpCanvas.getHeight() - eyeCenter.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap browFurrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brow_furrow_1_dark);
			drawPart(browFurrowBitmap, CENTER_KIND, 0.28f, browOffset, warpCanvas, 231, 231, context);
			browFurrowBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(mouthAnchor.x, warpCanvas.getHeight() - mouthAnchor.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap leftNasolabialBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_cheek_1_dark);
			drawPart(leftNasolabialBitmap, LEFT_KIND, 0.68f, leftCheekOffset, warpCanvas, 233, 233, context);
			leftNasolabialBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(mouthAnchor.x, warpCanvas.getHeight() - mouthAnchor.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap rightNasolabialBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_cheek_1_dark);
			drawPart(rightNasolabialBitmap, RIGHT_KIND, 0.67f, rightCheekOffset, warpCanvas, 230, 230, context);
			rightNasolabialBitmap.recycle();
			warpCanvas.restore();
			warpCanvas.save();
			warpCanvas.translate(mouthAnchor.x, warpCanvas.getHeight() - mouthAnchor.y);
			warpCanvas.rotate(tiltDegrees);
			Bitmap mouthBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mouth_1_dark);
			drawPart(mouthBitmap, CENTER_KIND, 1.35f, mouthOffset, warpCanvas, 248, 246, context);
			mouthBitmap.recycle();
			warpCanvas.restore();
			BitmapEffects contrastAdjustedBitmap = new BitmapEffects(renderTarget);
			renderTarget.recycle();
			// Desaturate, then a contrast change of -0.1 around the median brightness sampled
			// earlier.
			contrastAdjustedBitmap.desaturate();
			contrastAdjustedBitmap.adjustContrast(-0.1f, faceBrightness);
			Bitmap finalRenderedBitmap = contrastAdjustedBitmap.toBitmap();
			contrastAdjustedBitmap.recycle();
			yearsCounter.setRollingDigits(0);
			try {
				// One timestamp names all four files: the result is saved as _r and the original
				// as _o, both in full size (quality 70) and as a thumbnail (quality 50).
				long timestamp = System.currentTimeMillis();
				ImageStorage.saveBitmap(finalRenderedBitmap, AppConstants.filesDir,
						timestamp + "_r.jpg",
						Bitmap.CompressFormat.JPEG, 70);
				// The thumbnail keeps the aspect ratio using integer maths: a 720 x 1280 view
				// gives 240 x 426.
				Bitmap thumbnailBitmap = BitmapUtils.scaleBitmap(finalRenderedBitmap, viewWidth / 3, ((viewWidth / 3) * viewHeight) / viewWidth);
				ImageStorage.saveBitmap(thumbnailBitmap, AppConstants.thumbsDir,
						timestamp + "_r.jpg",
						Bitmap.CompressFormat.JPEG, 50);
				thumbnailBitmap.recycle();
				// The start image is reloaded because originalBitmap may now hold the
				// tone-adjusted version.
				Bitmap referenceBitmap = ImageStorage.loadSampledBitmap(
						AppConstants.tempDir + AppConstants.getStartImageName(),
						0);
				ImageStorage.saveBitmap(referenceBitmap, AppConstants.filesDir,
						timestamp + "_o.jpg",
						Bitmap.CompressFormat.JPEG, 70);
				Bitmap referenceThumbnail = BitmapUtils.scaleBitmap(referenceBitmap, viewWidth / 3,
						((viewWidth / 3) * viewHeight) / viewWidth);
				ImageStorage.saveBitmap(referenceThumbnail, AppConstants.thumbsDir,
						timestamp + "_o.jpg",
						Bitmap.CompressFormat.JPEG, 50);
				referenceThumbnail.recycle();
				// Reached only when every save above succeeded; a failure in either catch leaves
				// the status unchanged.
				SettingsStore.getInstance(context).setResultStatus("rendered");
				SettingsStore.getInstance(context).setProcessingTime(String.valueOf(timestamp));
			} catch (SdCardException e) {
			} catch (BitmapLoadException e2) {
			}
		} catch (BitmapLoadException e) {
		}
	}

	/**
	 * Tints one texture, sizes it to the face and multiplies it onto the canvas around the current
	 * origin. The caller must already have translated and rotated the canvas to the anchor. The
	 * source bitmap is recycled here.
	 */
	private static void drawPart(Bitmap sourceBitmap, int kind, float scale, Vec2 partOffset, Canvas canvas, int partLeftLightness, int partRightLightness, Context context) {
		Rgb leftTint;
		Rgb rightTint;
		BitmapEffects partRenderer = new BitmapEffects(sourceBitmap);
		// Each target is the sampled lightness plus the part's value minus 190, but never below
		// the part's value. With part value 227, a sample of 150 gives 187, which is raised to
		// 227, while 210 gives 247.
		int leftTarget = leftLightness + (partLeftLightness - 190);
		int rightTarget = rightLightness + (partRightLightness - 190);
		if (leftTarget < partLeftLightness) {
			leftTarget = partLeftLightness;
		}
		if (rightTarget < partRightLightness) {
			rightTarget = partRightLightness;
		}
		// Side parts use one side's tint and target for both halves, and centre parts take each
		// half from its own side.
		if (kind == LEFT_KIND) {
			rightTarget = leftTarget;
			leftTint = leftSample;
			rightTint = leftSample;
		} else if (kind == RIGHT_KIND) {
			leftTarget = rightTarget;
			leftTint = rightSample;
			rightTint = rightSample;
		} else {
			leftTint = leftSample;
			rightTint = rightSample;
		}
		partRenderer.hasLightness = true;
		partRenderer.leftLightness = partLeftLightness;
		partRenderer.rightLightness = partRightLightness;
		partRenderer.applyTint(leftTint, rightTint, blendStrength, leftTarget, rightTarget);
		Bitmap preparedBitmap = partRenderer.toBitmap();
		partRenderer.recycle();
		sourceBitmap.recycle();
		Vec2 photoLeftEye = Vec2.of(AppEnvironment.getInstance(context).getCache().getLeftEye().x,
				AppEnvironment.getInstance(context).getCache().getLeftEye().y);
		Vec2 photoRightEye = Vec2.of(AppEnvironment.getInstance(context).getCache().getRightEye().x,
				AppEnvironment.getInstance(context).getCache().getRightEye().y);
		Vec2 photoMouth = Vec2.of(AppEnvironment.getInstance(context).getCache().getMouth().x,
				AppEnvironment.getInstance(context).getCache().getMouth().y);
		// Flipped with the canvas height, which equals the view height because the canvas wraps
		// the render target.
		Vec2 screenLeftEye = Vec2.of(photoLeftEye.x, canvas.getHeight() - photoLeftEye.y);
		Vec2 screenRightEye = Vec2.of(photoRightEye.x, canvas.getHeight() - photoRightEye.y);
		Vec2 screenMouth = Vec2.of(photoMouth.x, canvas.getHeight() - photoMouth.y);
		float centerEyeDistance = Vec2.distance(screenLeftEye, screenRightEye);
		float centerHeight = Vec2.distance(Vec2.midpoint(screenRightEye, screenLeftEye), screenMouth);
		float preparedAspectRatio = preparedBitmap.getHeight() / (float) preparedBitmap.getWidth();

		Paint partPaint = new Paint();
		partPaint.setFilterBitmap(false);
		partPaint.setAntiAlias(true);
		partPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		// Height reduces to aspect * scale * centerHeight. With scale 0.93, eye distance 120,
		// centerHeight 130 and aspect 0.5, the part is 111 x 60 px.
		int partWidthPx = (int) Math.abs(scale * centerEyeDistance);
		int partHeightPx = (int) Math.abs((centerHeight / centerEyeDistance) * (preparedAspectRatio * (scale * centerEyeDistance)));
		ImageSize resultImageSize = new ImageSize(partWidthPx, partHeightPx);

		// With width 111 and offset x 0.57, the part spans from -63 to 48 around the anchor.
		int partLeft = (int) (-resultImageSize.width * partOffset.x);
		int partTop = (int) (-resultImageSize.height * partOffset.y);
		Rect rectPart;
		rectPart = new Rect(partLeft, partTop,
				(int) (-resultImageSize.width * partOffset.x + resultImageSize.width),
				(int) (-resultImageSize.height * partOffset.y + resultImageSize.height));

		// A null source rectangle scales the whole tinted bitmap into rectPart. MULTIPLY darkens
		// the photo wherever the texture is darker than white.
		canvas.drawBitmap(preparedBitmap, null, rectPart, partPaint);
	}
}
