package game.dc1ab.dominus.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int pushicon1 = 2130968611;

        private drawable() {
        }
    }
}
