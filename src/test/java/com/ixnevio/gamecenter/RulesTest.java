/*
 * Checks on their own the JSON lookup by a key's value, the counting progress dialog of
 * ProgressDialogUtl, and the file and hash rows of DatabaseManager.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.utl.ProgressDialogUtl;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void jsonObjectIsFoundByKeyOrNull() throws Exception {
		GameCenterActivity activity = new UnityBridge().activity;
		JSONArray servers = new JSONArray("[{\"sid\":\"1\",\"n\":\"a\"},{\"sid\":\"2\",\"n\":\"b\"}]");
		// Looks up the element whose sid equals "2" and returns that object.
		assertEquals("b", activity.getJSONObjectByJSONArray("sid", "2", servers).getString("n"));
		// No element matches, so the result is null rather than an exception.
		assertNull(activity.getJSONObjectByJSONArray("sid", "3", servers));
	}

	@Test
	public void progressCountsToTotalAndDismissResets() {
		GameCenterActivity activity = new UnityBridge().activity;
		// The message is the prefix followed by count/total and starts at 0, as "copy 0/10".
		ProgressDialogUtl.showProgress(activity, "copy ", 10, true);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("copy 0/10", shadowOf(dialog).getMessage());
		// setMessage changes only the count on the same dialog: 4 gives "copy 4/10".
		ProgressDialogUtl.setMessage(4);
		assertEquals("copy 4/10", shadowOf(dialog).getMessage());
		ProgressDialogUtl.dismiss();
		assertFalse(dialog.isShowing());
		// After dismiss, a new dialog starts counting from 0 again with its own total.
		ProgressDialogUtl.showProgress(activity, "load ", 3, true);
		assertEquals("load 0/3", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		ProgressDialogUtl.dismiss();
	}

	@Test
	public void databaseKeepsOneHashPerFile() {
		// Clears any leftover instance so getInstance opens the database for this test's
		// application.
		ReflectionHelpers.setStaticField(DatabaseManager.class, "db", null);
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		for (String file : new String[] { "a.txt", "b.txt" }) {
			ContentValues values = new ContentValues();
			values.put("file", file);
			values.put("hash", "h-" + file);
			values.put("v", 0);
			db.insert(values);
		}
		assertEquals("h-a.txt", db.SelectHash("a.txt"));
		// Deleting by file name removes only that file's row.
		db.delete("a.txt");
		assertNull(db.SelectHash("a.txt"));
		assertEquals("h-b.txt", db.SelectHash("b.txt"));
		// deleteAll empties the table but keeps it.
		db.deleteAll();
		assertNull(db.SelectHash("b.txt"));
		// After the drop the table is gone, so a query throws SQLiteException instead of returning
		// null.
		db.dropTable();
		try {
			db.SelectHash("b.txt");
			fail("the table is still there");
		} catch (SQLiteException e) {
			// dropped
		}
		db.close();
		// Closed and cleared so no later test gets this closed instance.
		ReflectionHelpers.setStaticField(DatabaseManager.class, "db", null);
	}
}
