package com.google.gson.jpush.internal.a;

import static org.junit.Assert.*;

import com.google.gson.jpush.b.a;
import com.google.gson.jpush.b.d;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Test;

public class ar_2Test {
	private static Object read(String json) {
		return new ar_2().a(new a(new StringReader(json)));
	}

	private static String write(Locale locale) throws Exception {
		StringWriter out = new StringWriter();
		new ar_2().a(new d(out), locale);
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
