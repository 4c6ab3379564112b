/*
 * An empty final class with no members.
 */
package com.bravebex.appclass;

public final class Placeholder {

}
