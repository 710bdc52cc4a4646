package com.unity3d.player;

// Stand-in for Unity itself (the engine that loads the game's plug-in), which can't be had here.
// It only takes the plug-in's messages: it prints each one and keeps the last.
public final class UnityPlayer {
    public static String lastMessage;

    private UnityPlayer() {
    }

    /**
     * Delivers nothing, unlike Unity, which calls that method on the named object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        lastMessage = gameObject + "." + method + ": " + message;
        System.out.println("Unity received " + lastMessage);
    }
}
