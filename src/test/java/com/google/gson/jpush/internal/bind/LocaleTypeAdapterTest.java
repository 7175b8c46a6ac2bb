/*
 * Round-trips Locale values through LocaleTypeAdapter with Gson's streaming reader and writer. A
 * JSON string such as "en_US" reads as language plus country, and a bare language reads as a
 * one-part locale. JSON null maps to a Java null in both directions.
 */
package com.google.gson.jpush.internal.bind;

import static org.junit.Assert.*;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Test;

public class LocaleTypeAdapterTest {
	/**
	 * Each helper builds a fresh adapter, so no adapter is shared between assertions.
	 */
	private static Object read(String json) throws Exception {
		return new LocaleTypeAdapter().read(new JsonReader(new StringReader(json)));
	}

	private static String write(Locale locale) throws Exception {
		StringWriter out = new StringWriter();
		new LocaleTypeAdapter().write(new JsonWriter(out), locale);
		return out.toString();
	}

	@Test
	public void readsAndWritesLocales() throws Exception {
		assertEquals(Locale.US, read("\"en_US\""));
		assertEquals(new Locale("zh"), read("\"zh\""));
		assertNull(read("null"));
		assertEquals("\"en_US\"", write(Locale.US));
		assertEquals("null", write(null));
	}
}
