package ca.cyletra.android.lib.core;

public final class R {
}
