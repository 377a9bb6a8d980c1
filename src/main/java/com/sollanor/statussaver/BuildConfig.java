package com.sollanor.statussaver;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.sollanor.statussaver";
}
