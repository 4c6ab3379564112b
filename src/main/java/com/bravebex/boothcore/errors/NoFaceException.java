package com.bravebex.boothcore.errors;

public final class NoFaceException extends Exception {
}
