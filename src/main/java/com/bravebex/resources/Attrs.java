package com.bravebex.resources;

/**
 * Attribute resource ids.
 */
public final class Attrs {

}
