/*
 * Empty subclass giving this package its own camera activity class.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.CameraActivity;

public class mCameraActivity extends CameraActivity {}
