/*
 * A final checked exception with no fields; instances differ only in their stack trace, with no
 * message or cause.
 */
package com.bravebex.boothcore.exceptions;

public final class SdCardException extends Exception {
}
