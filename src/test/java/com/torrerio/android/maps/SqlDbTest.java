/*
 * Checks SqlDb against the notes table. A raw insert plus update(7, ...) sets the text of an
 * existing id, and create adds a second row. getall returns both rows in insertion order with id,
 * text and a third long column.
 */
package com.torrerio.android.maps;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlDbTest {
	@Test
	public void notesAreCreatedAndUpdatedInTheNotesTable() {
		SqlDb db = new SqlDb(RuntimeEnvironment.getApplication()).open();
		db.instert("insert into notes(id) values(7)");
		assertTrue(db.update(7, "seven"));
		assertTrue(db.create("new") > 0);
		Cursor c = db.getall();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(7, c.getInt(0));
		assertEquals("seven", c.getString(1));
		c.moveToNext();
		assertEquals("new", c.getString(1));
		// Only the row made by create is checked for a positive third column.
		assertTrue(c.getLong(2) > 0);
		c.close();
		db.close();
	}
}
