/*
 * Holds where one face's features sit: both eyes, mouth and chin as Points, plus the distance
 * between the eyes and an orientation vector. All of it is reached through plain getters and
 * setters that do no checks.
 */
package com.bravebex.boothcore.model;

import android.graphics.Point;

import com.bravebex.boothcore.util.Vec2;

public final class FaceLandmarks {
	private Point chinPosition;

	private float eyeDistance;

	private Point leftEyePosition;
	private Point mouthPosition;
	/**
	 * No method of this class assigns it, so getOrientation returns whatever this field holds
	 * without this class ever setting it.
	 */
	private Vec2 orientation;
	private Point rightEyePosition;

	public final float getEyeDistance() {
		return eyeDistance;
	}

	/**
	 * Getters hand back the stored Point itself, so a caller that moves the returned Point also
	 * moves it inside this object.
	 */
	public final Point getLeftEye() {
		return leftEyePosition;
	}

	public final Point getRightEye() {
		return rightEyePosition;
	}

	public final Point getMouth() {
		return mouthPosition;
	}

	public final Point getChin() {
		return chinPosition;
	}

	public final Vec2 getOrientation() {
		return orientation;
	}

	public final void setLeftEye(Point leftEyePosition) {
		this.leftEyePosition = leftEyePosition;
	}

	public final void setRightEye(Point rightEyePosition) {
		this.rightEyePosition = rightEyePosition;
	}

	public final void setMouth(Point mouthPosition) {
		this.mouthPosition = mouthPosition;
	}

	public final void setChin(Point chinPosition) {
		this.chinPosition = chinPosition;
	}

	public final void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}

	@Override
	public final String toString() {
		// Prints under the label FaceInfo and leaves out orientation.
		return "FaceInfo [chinPosition=" + chinPosition + ", eyeDistance=" + eyeDistance + ", leftEyePosition=" + leftEyePosition + ", mouthPosition=" + mouthPosition + ", rightEyePosition=" + rightEyePosition + "]";
	}
}
