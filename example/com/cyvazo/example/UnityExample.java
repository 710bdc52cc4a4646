package com.cyvazo.example;

import game.dc1ab.androidcommunicator.PerformanceHelper;

// Does Unity's part for the game's plug-in: asks it for the device's performance.
public final class UnityExample {
    public static void main(String[] args) {
        // A static call with no arguments, made the way Unity calls it.
        PerformanceHelper.GetPerformance();
    }
}
