/*
 * A final checked exception; its only constructor is the implicit no-argument one, so it carries
 * no message or cause.
 */
package com.bravebex.boothcore.exceptions;

public final class BitmapLoadException extends Exception {
}
