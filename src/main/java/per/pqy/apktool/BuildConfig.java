package per.pqy.apktool;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
