package com.cyvazo.sdk.smartlook.util;

import java.security.SecureRandom;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class IdGenerator {
    public static final IdGenerator INSTANCE = new IdGenerator();

    private IdGenerator() {
    }

    @NotNull
    public static final String generateToken() {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        while (sb.length() < 10) {
            sb.append(str.charAt((int) (random.nextFloat() * ((float) str.length()))));
        }
        String sb2 = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) sb2, "salt.toString()");
        return sb2;
    }

    @NotNull
    public static final String generateSaltOfLength(int i) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        while (sb.length() < i) {
            sb.append(str.charAt((int) (random.nextFloat() * ((float) str.length()))));
        }
        String sb2 = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) sb2, "salt.toString()");
        return sb2;
    }

    @NotNull
    public static final String generateSalt() {
        return generateSaltOfLength(18);
    }
}
