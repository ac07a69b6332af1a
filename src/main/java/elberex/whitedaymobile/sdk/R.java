package elberex.whitedaymobile.sdk;

public final class R {
    private R() { }
}
