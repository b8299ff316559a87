package in.srain.cube.views.ptr.util;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
