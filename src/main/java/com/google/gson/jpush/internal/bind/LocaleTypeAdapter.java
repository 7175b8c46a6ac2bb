/*
 * Converts a Locale to and from one JSON string: write sends locale.toString(), such as "en_US",
 * or JSON null, and read splits the text on underscores into language, country and variant.
 */
package com.google.gson.jpush.internal.bind;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

final class LocaleTypeAdapter extends TypeAdapter<Locale> {
    LocaleTypeAdapter() {
    }

    @Override
    public final Locale read(JsonReader reader) throws IOException {
        Locale locale = null;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            StringTokenizer stringTokenizer = new StringTokenizer(reader.nextString(), "_");
            // An empty string has no tokens, so the language is "".
            String language = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : "";
            String country = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            String variant = stringTokenizer.hasMoreElements() ? stringTokenizer.nextToken() : null;
            // For example, "en_US" leaves variant null and builds new Locale("en", "US"). Any
            // token after the third is ignored.
            locale = (country == null && variant == null) ? new Locale(language) : variant == null ? new Locale(language, country) : new Locale(language, country, variant);
        }
        return locale;
    }

    @Override
    public final void write(JsonWriter writer, Locale locale) throws IOException {
        writer.value(locale == null ? null : locale.toString());
    }
}
