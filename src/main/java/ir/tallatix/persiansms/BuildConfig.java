package ir.tallatix.persiansms;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
