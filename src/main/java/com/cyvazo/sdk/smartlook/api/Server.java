package com.cyvazo.sdk.smartlook.api;

import org.jetbrains.annotations.NotNull;

// The back end the SDK talks to. Its host is a setting: the system property "smartlook.host"
// (host or host:port; a scheme or trailing slash is dropped) points the SDK at another server, e.g. a local replacement.
public final class Server {
    @NotNull
    public static final String HOST_PROPERTY = "smartlook.host";
    @NotNull
    public static final String DEFAULT_HOST = "localhost";

    @NotNull
    public final String getHost() {
        // The property is read on every call. ApiHolder reads it once, when it builds its client.
        String host = System.getProperty(HOST_PROPERTY);
        // An unset or blank property gives DEFAULT_HOST.
        if (host == null || host.trim().length() == 0) {
            return DEFAULT_HOST;
        }
        host = host.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    @NotNull
    public final String getBaseUrl() {
        // The scheme is always https. Retrofit requires a base URL that ends in "/".
        return "https://" + getHost() + "/";
    }
}
