package cn.daltetor.light.falconeyes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
