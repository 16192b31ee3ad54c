package com.xy.sdk;

/**
 * Where the package's own text is given encoded. It decodes nothing: the text is used as given.
 */
final class StringCodec {

    static String decode(String text) {
        return text;
    }
}
