/*
 * Empty subclass giving this package its own Facebook share activity.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.FacebookShareActivity;

public class mFacebookShareActivity extends FacebookShareActivity {}
