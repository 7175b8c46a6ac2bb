/*
 * Checks the code that Test.getCode derives from a user and two date strings. The code has sixteen
 * comma-separated parts and verifies against its own inputs but not against a changed end date.
 * Test.main prints a true result followed by a false one.
 */
package com.torrerio.android.maps;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CodeTest {
	@Test
	public void codeIsTheMd5OfUserAndDates() throws Exception {
		// The class is named in full because its simple name clashes with the imported JUnit Test
		// annotation.
		String code = com.torrerio.android.maps.Test.getCode("u", "20121107", "20121207");
		assertEquals(16, code.split(",").length);
		assertTrue(com.torrerio.android.maps.Test.verify("u", "20121107", "20121207", code));
		assertFalse(com.torrerio.android.maps.Test.verify("u", "20121107", "20121208", code));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is captured in UTF-8 and restored in finally, so later tests print to the
		// console again.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			com.torrerio.android.maps.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString("UTF-8").contains("true\nfalse\n"));
	}
}
