// Working replacement for the bundled JSON library's type adapter base (not served by any registry): reads a value
// from a reader and writes one to a writer.
package com.google.gson.jpush;

import com.google.gson.jpush.b.a;
import com.google.gson.jpush.b.d;

import java.io.IOException;

public abstract class al {
    public al() {
    }

    public abstract Object a(a reader);

    public abstract void a(d writer, Object value) throws IOException;
}
