package com.bravebex.boothcore.errors;

public final class BitmapLoadException extends Exception {
}
