package com.selrario.menassah;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
