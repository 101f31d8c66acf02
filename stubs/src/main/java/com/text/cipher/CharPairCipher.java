/* Stand-in (stubs/): the checkout SDK's text cipher is not in this tree. It only lets the checkout
   code compile; it decodes nothing. */
package com.text.cipher;

public final class CharPairCipher {
    public static void decode(char[] pair, char keyA, char keyB, char keyC, char keyD) {
        throw new UnsupportedOperationException("text cipher stand-in");
    }
}
