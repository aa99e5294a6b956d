package ca.cyletra.android.lib.network;

public final class R {
}
