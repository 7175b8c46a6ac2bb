// Working replacement for the bundled JSON library's reader (not served by any registry): Gson's JsonReader does the
// reading; I/O and syntax errors come out as Gson's unchecked JsonIOException / JsonSyntaxException.
package com.google.gson.jpush.b;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;

public class a {
    private final JsonReader reader;

    public a(Reader in) {
        this.reader = new JsonReader(in);
    }

    /** Peeks at the next token. */
    public c f() {
        try {
            return c.values()[reader.peek().ordinal()];
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** Reads the next string (a number is read as its text). */
    public String h() {
        try {
            return reader.nextString();
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    /** Reads the next value, a JSON null. */
    public void j() {
        try {
            reader.nextNull();
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    private static RuntimeException wrap(IOException e) {
        return e instanceof MalformedJsonException ? new JsonSyntaxException(e) : new JsonIOException(e);
    }
}
