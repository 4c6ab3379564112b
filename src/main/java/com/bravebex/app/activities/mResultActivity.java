/*
 * Result screen subclass that inherits all behavior from ResultActivity.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.ResultActivity;

public class mResultActivity extends ResultActivity{public mResultActivity(){super();}}
