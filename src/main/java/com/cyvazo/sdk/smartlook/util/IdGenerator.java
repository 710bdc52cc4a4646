/*
 * Builds random strings by drawing characters one at a time from a fixed alphabet with
 * SecureRandom. generateToken yields 10 characters from a 64-symbol set that includes '-' and '_'.
 * generateSaltOfLength uses only uppercase letters and digits, and generateSalt fixes that length
 * at 18.
 */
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
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz";
        StringBuilder salt = new StringBuilder();
        Random random = new SecureRandom();
        while (salt.length() < 10) {
            // nextFloat lies in [0,1), so scaling by the alphabet length and truncating gives an
            // index from 0 to 63; for example, 0.5 * 64 picks index 32.
            salt.append(characters.charAt((int) (random.nextFloat() * ((float) characters.length()))));
        }
        String token = salt.toString();
        Intrinsics.checkExpressionValueIsNotNull(token, "salt.toString()");
        return token;
    }

    @NotNull
    public static final String generateSaltOfLength(int length) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random random = new SecureRandom();
        // A length of zero or less skips the loop and returns an empty string.
        while (salt.length() < length) {
            salt.append(characters.charAt((int) (random.nextFloat() * ((float) characters.length()))));
        }
        String result = salt.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "salt.toString()");
        return result;
    }

    @NotNull
    public static final String generateSalt() {
        return generateSaltOfLength(18);
    }
}
