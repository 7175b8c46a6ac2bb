package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.b.a;
import com.google.gson.jpush.b.c;
import com.google.gson.jpush.b.d;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

final class ar_2 extends al {
    ar_2() {
    }

    @Override
    public final Object a(a reader) {
        Locale locale = null;
        // A JSON null is consumed and yields a null Locale rather than being read as a string.
        if (reader.f() == c.i) {
            reader.j();
        } else {
            // Splits on underscores, so "en_US" gives language "en" and country "US"; tokens after
            // the third are ignored.
            StringTokenizer stringTokenizer = new StringTokenizer(reader.h(), "_");
            String nextToken = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : "";
            String nextToken2 = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            String nextToken3 = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            locale = (nextToken2 == null && nextToken3 == null) ? new Locale(nextToken) : nextToken3 == null ? new Locale(nextToken, nextToken2) : new Locale(nextToken, nextToken2, nextToken3);
        }
        return locale;
    }

    @Override
    public final void a(d writer, Object value) throws IOException {
        Locale locale = (Locale) value;
        // Writes the form the reader splits back, such as "en_US", or a JSON null for a null
        // Locale.
        writer.b(locale == null ? null : locale.toString());
    }
}
