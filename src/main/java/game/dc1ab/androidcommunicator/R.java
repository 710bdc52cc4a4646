package game.dc1ab.androidcommunicator;

public final class R {
    private R() {
    }
}
