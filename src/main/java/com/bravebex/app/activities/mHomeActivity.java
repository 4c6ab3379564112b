/*
 * Home screen subclass that inherits everything from HomeActivity unchanged.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.HomeActivity;

public class mHomeActivity extends HomeActivity{}
