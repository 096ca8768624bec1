/*
 * Stores ingredient names in the shicai SQLite table and searches them by substring. The
 * constructor takes the shared helper's writable database and creates the table if it is missing,
 * so any new instance can insert or search right away.
 */
package com.caltarel.meishi.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.UILApplication;

import java.util.ArrayList;
import java.util.List;

public class IngredientDao {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private static final String TABLE = "shicai";
	private static final String ID_COLUMN = "_id";
	private static final String NAME_COLUMN = "name";
	private static final int VALUE_ZERO = 0;
	private static final int VALUE_ONE = 1;

	public IngredientDao() {
		dbHelper = DatabaseHelper.getInstance(UILApplication.getInstance());
		database = dbHelper.getWritableDatabase();

		// _id is an INTEGER PRIMARY KEY, so the null inserted into it lets SQLite assign the next
		// rowid.
		String sql = "create table if not exists " + TABLE + "(" + ID_COLUMN
				+ " INTEGER PRIMARY KEY," + NAME_COLUMN + " TEXT)";
		database.execSQL(sql);
	}

	public void insertAll(String[] shicaiList) {
		// All names share one transaction. An exception skips setTransactionSuccessful, so
		// endTransaction rolls back every row from this call. Duplicate names become separate
		// rows.
		database.beginTransaction();
		try {
			for (String shicai : shicaiList) {
				String sql = "INSERT INTO " + TABLE + " VALUES (null,?)";
				database.execSQL(sql, new Object[] { shicai });
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
	}

	public List<String> search(String name) {
		List<String> list = new ArrayList<String>();
		String sql = "select name from " + TABLE + " where name like ? limit 0,10";
		// The term is wrapped in % wildcards for a substring match, e.g. egg matches any name
		// containing egg. LIMIT 0,10 caps the result at ten rows.
		Cursor cursor = database.rawQuery(sql, new String[] { "%" + name + "%" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (list.size() > 10)
					return list;
				list.add(cursor.getString(0));
			}
		}
		return list;
	}

	public boolean tableExists(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		
		// Counts sqlite_master entries of type table with the trimmed name. A count above 0
		// returns true, and any query error returns false.
		String DB_CHECK_TABLE_EXISTS = "select count(*) as c from sqlite_master where type ='table' and name =? ";

		try {
			Cursor cursor = database.rawQuery(DB_CHECK_TABLE_EXISTS, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}

			}

		} catch (Exception e) {
			return false;
		}
		return result;
	}

}
