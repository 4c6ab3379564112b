/*
 * A checked exception that cannot be subclassed; callers must catch or declare it, and it carries
 * no message.
 */
package com.bravebex.boothcore.exceptions;

public final class NoFaceException extends Exception {
}
