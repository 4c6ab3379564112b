/*
 * Maps a resource name to its int id by reading, through reflection, a public static field of that
 * name from one of seven table classes, one per resource kind.
 */
package com.bravebex.appclass;

import com.bravebex.resources.Anims;
import com.bravebex.resources.Colors;
import com.bravebex.resources.Drawables;
import com.bravebex.resources.Layouts;
import com.bravebex.resources.Strings;
import com.bravebex.resources.Styles;
import com.bravebex.resources.ViewIds;

/**
 * Resolves resource names to their ids through the tables in com.bravebex.resources.
 */
public final class ResourceIds {

	/**
	 * Reads the static int field named name; an unknown name or an inaccessible field becomes an
	 * IllegalArgumentException, so callers get an unchecked error rather than a default id.
	 */
	private static int lookup(Class table, String name) {
		try {
			return table.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("No resource named " + name + " in " + table.getSimpleName());
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static int getLayoutId(String name) { return lookup(Layouts.class, name); }
	public static int getViewId(String name) { return lookup(ViewIds.class, name); }
	public static int getDrawableId(String name) { return lookup(Drawables.class, name); }
	public static int getStringId(String name) { return lookup(Strings.class, name); }
	public static int getColorId(String name) { return lookup(Colors.class, name); }
	public static int getStyleId(String name) { return lookup(Styles.class, name); }
	public static int getAnimId(String name) { return lookup(Anims.class, name); }
}
