/*
 * Provides MD5 hex digests and standard padded Base64 text encoding. md5Hex hashes the UTF-8 bytes
 * of a string and passes the digest to bytesToHexString. base64Encode walks the input three bytes
 * at a time through a 64-character table built once in the static block. Null, empty or failing
 * input yields an empty string instead of an exception.
 */
package com.drataro.commonsdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DataEncoders {

    private static final int EIGHT_BITS = 8;
    private static final int SIXTEEN_BITS = 16;
    private static final int TWENTY_FOUR_BITS = 24;
    private static final int SIGN = -128;
    private static final char PAD = '=';
    /**
     * Filled with A to Z at 0 to 25, a to z at 26 to 51, 0 to 9 at 52 to 61, then '+' and '/', the
     * standard Base64 alphabet.
     */
    private static final char[] lookUpBase64Alphabet = new char[64];

    static {

        char i;
        for (i = 0; i <= 25; i = (char) (i + 1)) {
            lookUpBase64Alphabet[i] = (char) ('A' + i);
        }

        for (i = 26; i <= 51; i = (char) (i + 1)) {
            lookUpBase64Alphabet[i] = (char) ('a' + (i - 26));
        }

        for (i = 52; i <= 61; i = (char) (i + 1)) {
            lookUpBase64Alphabet[i] = (char) ('0' + (i - 52));
        }

        lookUpBase64Alphabet[62] = '+';
        lookUpBase64Alphabet[63] = '/';

    }

    public static String md5Hex(final String content) {

        try {

            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null content throws here and the catch returns "". A successful MD5 digest is 16
            // bytes, so the result is 32 hex characters.
            final byte[] digyes = md5.digest(content.getBytes(StandardCharsets.UTF_8));
            return bytesToHexString(digyes);

        } catch (Throwable e) {

            return "";
        }

    }

    public static String bytesToHexString(final byte[] bytes) {

        if (bytes == null) {
            return "";
        }

        if (bytes.length == 0) {
            return "";
        }

        try {

            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte aByte : bytes) {
                int cur = aByte & 0xFF;
                // Integer.toHexString drops leading zeros, so a byte such as 0x0a needs the "0"
                // prepended to keep two lowercase digits per byte.
                if (cur < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(cur));
            }
            return sb.toString();

        } catch (Throwable e) {
            return "";
        }
    }


    public static String base64Encode(final byte[] bytes) {

        if (bytes == null) {
            return "";
        }

        final int bytesLen = bytes.length;
        if (bytesLen == 0) {
            return "";
        }

        final int bitCount = bytesLen * EIGHT_BITS;
        final int numberTriplets = bitCount / TWENTY_FOUR_BITS;
        final int lineLength;
        final char[] chars;

        // Four output characters for every started three-byte group. For example, 4 bytes give 32
        // bits, which is one full triplet plus a remainder, so 8 characters.
        if (bitCount % TWENTY_FOUR_BITS == 0) {
            lineLength = numberTriplets * 4;
        } else {
            lineLength = (numberTriplets + 1) * 4;
        }

        chars = new char[lineLength];

        byte b1, b2, b3;
        byte l, k, d;
        // the shifted sextets are narrowed to byte so the sign bits are dropped
        byte val1;
        byte val2;
        byte val3;

        int charPos = 0;
        int bytePos = 0;
        int triple = 0;

        while (triple < numberTriplets) {
            b1 = bytes[bytePos++];
            b2 = bytes[bytePos++];
            b3 = bytes[bytePos++];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);
            // For a negative byte the arithmetic shift copies the sign bit into the top bits, and
            // the XOR clears them so the index stays in range. For example, the bytes of "Man"
            // (0x4D, 0x61, 0x6E) give indices 19, 22, 5 and 46, which encode as "TWFu".
            val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            val3 = ((b3 & SIGN) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);
            chars[charPos++] = lookUpBase64Alphabet[val1];
            chars[charPos++] = lookUpBase64Alphabet[val2 | (k << 4)];
            chars[charPos++] = lookUpBase64Alphabet[(l << 2) | val3];
            chars[charPos++] = lookUpBase64Alphabet[b3 & 0x3f];
            triple++;
        }

        // One leftover byte yields two characters followed by "=="; two leftover bytes yield three
        // characters followed by a single "=".
        if (bitCount % TWENTY_FOUR_BITS == EIGHT_BITS) {
            b1 = bytes[bytePos++];
            k = (byte) (b1 & 0x03);
            d = (byte) ((b1 & SIGN) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xc0);
            chars[charPos++] = lookUpBase64Alphabet[d];
            chars[charPos++] = lookUpBase64Alphabet[k << 4];
            chars[charPos++] = PAD;
            chars[charPos] = PAD;
        } else if (bitCount % TWENTY_FOUR_BITS == SIXTEEN_BITS) {
            b1 = bytes[bytePos++];
            b2 = bytes[bytePos];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);
            val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            chars[charPos++] = lookUpBase64Alphabet[val1];
            chars[charPos++] = lookUpBase64Alphabet[val2 | (k << 4)];
            chars[charPos++] = lookUpBase64Alphabet[l << 2];
            chars[charPos] = PAD;
        }

        return new String(chars);
    }

}
