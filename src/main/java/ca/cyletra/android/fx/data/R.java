package ca.cyletra.android.fx.data;

public final class R {
}
