package de.nornenex.bloodpressurecompanion;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
