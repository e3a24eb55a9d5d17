/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.ihsanbal.logging;

class TextUtil {

    static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
