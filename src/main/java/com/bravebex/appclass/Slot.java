/*
 * Record for one ray of OutlineGenerator.render: its end points, its sample positions, their
 * colours and a selection flag for each sample.
 */
package com.bravebex.appclass;

import com.bravebex.boothcore.util.Vec2;

import java.util.ArrayList;

final class Slot {
	final OutlineGenerator owner;
	public Vec2 outerPoint;
	public Vec2 innerPoint;
	public ArrayList samples;
	public ArrayList values;
	public ArrayList selected;
	Slot(OutlineGenerator owner) {
		this.owner = owner;
	}
};
