package ca.cyletra.android.fx.core;

public final class R {
}
