package com.galrilor.manshirtphotoeditor;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
