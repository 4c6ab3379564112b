package com.bravebex.boothcore.errors;

public final class SdCardException extends Exception {
}
