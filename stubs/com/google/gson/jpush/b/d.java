// Working replacement for the bundled JSON library's writer (not served by any registry): Gson's JsonWriter does the
// writing.
package com.google.gson.jpush.b;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class d {
    private final JsonWriter writer;

    public d(Writer out) {
        this.writer = new JsonWriter(out);
    }

    /** Writes a string value, or a JSON null for null. */
    public d b(String value) throws IOException {
        writer.value(value);
        writer.flush();
        return this;
    }
}
