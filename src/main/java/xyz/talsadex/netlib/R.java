package xyz.talsadex.netlib;

public final class R {

    private R() {
    }
}
