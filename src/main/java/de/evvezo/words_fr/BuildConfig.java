package de.evvezo.words_fr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
