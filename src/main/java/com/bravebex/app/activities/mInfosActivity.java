/*
 * Info screen subclass with no members, taking all behavior from InfosActivity.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InfosActivity;

public class mInfosActivity extends InfosActivity{}
