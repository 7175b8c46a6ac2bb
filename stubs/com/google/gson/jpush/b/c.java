// Working replacement for the bundled JSON library's token kinds (not served by any registry), in the order of Gson's
// JsonToken: a BEGIN_ARRAY, b END_ARRAY, c BEGIN_OBJECT, d END_OBJECT, e NAME, f STRING, g NUMBER, h BOOLEAN, i NULL,
// j END_DOCUMENT.
package com.google.gson.jpush.b;

public enum c {
    a, b, c, d, e, f, g, h, i, j
}
