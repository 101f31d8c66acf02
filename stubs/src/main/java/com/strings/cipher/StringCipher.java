/* Stand-in (stubs/): the checkout SDK's string cipher is not in this tree. It only lets the checkout
   code compile; it decodes nothing. */
package com.strings.cipher;

public final class StringCipher {
    public static void transform(char[] pair, char keyA, char keyB, char keyC, char keyD) {
        throw new UnsupportedOperationException("string cipher stand-in");
    }
}
