/*
 * Defines integer screen-orientation codes as a source-only annotation, with a singleton companion
 * that mirrors the codes and reduces any code to portrait or landscape.
 */
package com.cyvazo.sdk.smartlook.analytics.orientation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenOrientation {
    int PORTRAIT = 0;
    int LANDSCAPE_90 = 1;
    /**
     * No code 2 is defined here.
     */
    int LANDSCAPE_270 = 3;
    Companion Companion = ScreenOrientation.Companion.$$INSTANCE;

    final class Companion {

        static final Companion $$INSTANCE = new Companion();
        public static final int PORTRAIT = ScreenOrientation.PORTRAIT;
        public static final int LANDSCAPE_90 = ScreenOrientation.LANDSCAPE_90;
        public static final int LANDSCAPE_270 = ScreenOrientation.LANDSCAPE_270;

        private Companion() {
            super();
        }

        // Portrait stays 0, every landscape variant collapses to 1.
        public final int toSimpleOrientation(int screenOrientation) {
            switch (screenOrientation) {
                case PORTRAIT:
                    return 0;
            }
            // Any value other than 0 lands here, including undefined ones: 3 returns 1, and so do
            // 2 and -1.
            return 1;
        }

    }

}
