/*
 * Opens the single SQLite database "meishi" at schema version 3 and keeps five tables there:
 * shopping_list, recently_viewed, collection, recipe and dish_in_recipe. onCreate builds the
 * tables and seeds two recipe rows, "我的菜单" with is_mine -3 and "我的文章" with is_mine -2. On upgrade,
 * onUpgrade adds missing columns through addColumn. addColumn decides whether a column exists by
 * searching the table's stored CREATE text in sqlite_master, so repeating it does no harm.
 * ensureDefaultRecipes can be called on an open database to recreate or re-tag the two seeded
 * rows.
 */
package com.caltarel.meishi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	String name;
	int version;
	/**
	 * Shared instance; getInstance is synchronized so concurrent first calls build only one
	 * helper.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// null is passed instead of factory, so SQLite opens with the default cursor factory.
		super(context, name, null, version);
		this.name = name;
		this.version = version;
	}

	public synchronized static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Only the context from the first call is kept; later calls return this same helper
			// whatever context they pass.
			instance = new DatabaseHelper(context, "meishi", null, 3);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// shopping_list has no primary key, so the same material can be stored more than once.
		db.execSQL("create table if not exists shopping_list(material_id INTEGER, "
				+ "dish_id INTEGER, dish_name TEXT, material_name TEXT, is_video INTEGER, rate TEXT, "
				+ "material_count TEXT, material_type_name TEXT, is_c TEXT, bought INTEGER,cook_step TEXT, cook_time TEXT, dish_kouwei TEXT, titlepic TEXT, cook_gongyi TEXT)");
		db.execSQL("create table if not exists recently_viewed(id INTEGER PRIMARY KEY,"
				+ "name TEXT,photo TEXT,descr TEXT,item_type INTEGER,is_video INTEGER,cook_step TEXT,"
				+ "author TEXT,cook_time TEXT,dish_kouwei TEXT,cook_gongyi TEXT,rate TEXT,visited_time TEXT)");
		db.execSQL("create table if not exists collection(id INTEGER PRIMARY KEY,"
				+ "name TEXT,photo TEXT,author TEXT,descr TEXT,is_video INTEGER,item_type INTEGER,cook_step TEXT,"
				+ "cook_time TEXT,dish_kouwei TEXT,cook_gongyi TEXT,rate TEXT,deleted INTEGER DEFAULT 0,operation_time TEXT)");
		db.execSQL("create table if not exists recipe(recipe_id TEXT,recipe_name TEXT,type INTEGER,"
				+ "tj_type INTEGER,recipe_photo TEXT,dish_count INTEGER,descr TEXT,user_id TEXT,"
				+ "user_name TEXT,user_photo TEXT,create_time TEXT,is_mine INTEGER,"
				+ "deleted INTEGER DEFAULT 0,operation_time TEXT)");
		// Both seeded rows use recipe_id "0"; only is_mine (-3 for the menu, -2 for articles) and
		// the name tell them apart.
		ContentValues cv = new ContentValues();
		cv.put(DatabaseConstants.RECIPE_ID, "0");
		cv.put(DatabaseConstants.RECIPE_NAME, "我的菜单");
		cv.put(DatabaseConstants.CREATE_TIME,System.currentTimeMillis());
		cv.put(DatabaseConstants.DISH_COUNT, 0);
		cv.put(DatabaseConstants.IS_MINE, -3);// 标识我的菜单
		db.insert(DatabaseConstants.RECIPE_TABLE, null, cv);
		ContentValues cv_shiguang = new ContentValues();
		cv_shiguang.put(DatabaseConstants.RECIPE_ID, "0");
		cv_shiguang.put(DatabaseConstants.RECIPE_NAME, "我的文章");
		cv_shiguang.put(DatabaseConstants.CREATE_TIME,System.currentTimeMillis());
		cv_shiguang.put(DatabaseConstants.DISH_COUNT, 0);
		cv_shiguang.put(DatabaseConstants.IS_MINE, -2);// 标识我的文章
		db.insert(DatabaseConstants.RECIPE_TABLE, null, cv_shiguang);
		db.execSQL("create table if not exists dish_in_recipe(recipe_id TEXT,recipe_name TEXT,id TEXT,"
				+ "operation_time TEXT,deleted INTEGER DEFAULT 0)");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The switch is on newVersion, not oldVersion, so with the helper fixed at 3 only case 3
		// runs. For example, going from 1 to 3 adds the five shopping_list columns, checks the
		// menu row, then checks eight more columns. Each case repeats the earlier steps, which is
		// harmless because addColumn skips columns that already exist.
		switch (newVersion) {
		case 2:
			// The column additions and the menu fix commit together in one transaction.
			db.beginTransaction();
			addShoppingListColumns(db);
			db.setTransactionSuccessful();
			db.endTransaction();
			break;
		case 3:
			db.beginTransaction();
			addShoppingListColumns(db);
			addMissingColumns(db);
			db.setTransactionSuccessful();
			db.endTransaction();
			break;
		case 4:
			db.beginTransaction();
			addShoppingListColumns(db);
			addMissingColumns(db);
			db.setTransactionSuccessful();
			db.endTransaction();
			break;
		default:
			break;
		}

	}

	/**
	 * Every column added here gets TEXT default '', even is_video, which onCreate declares
	 * INTEGER.
	 */
	private void addMissingColumns(SQLiteDatabase db){
		/**收藏**/
		addColumn(db, "collection", "rate");
		addColumn(db, "collection", "author");
		/**最近**/
		addColumn(db, "recently_viewed", "rate");
		addColumn(db, "recently_viewed", "author");
		/**共用**/
		addColumn(db, "collection", "is_video");
		addColumn(db, "recently_viewed", "is_video");
		addColumn(db, "shopping_list", "is_video");
		addColumn(db, "shopping_list", "rate");
	}

	private void addShoppingListColumns(SQLiteDatabase db) {
		String[] shopping_list_columns_3 = { "cook_step", "cook_time",
				"dish_kouwei", "titlepic", "cook_gongyi" };
		for (int i = 0; i < shopping_list_columns_3.length; i++) {
			addColumn(db, "shopping_list", shopping_list_columns_3[i]);
		}
		// Runs inside onUpgrade's open transaction, so the menu row fix commits along with the new
		// columns.
		ensureMenuRecipe(db);
	}

	/**版本更新后 确保我的菜单存在**/
	private void ensureMenuRecipe(SQLiteDatabase db){
		// Rows are matched by name, not by is_mine. A count of 0 inserts a fresh menu row;
		// otherwise is_mine is reset on every row with that name. SQLite's INTEGER affinity stores
		// the string "-3" as the number -3.
		String sql = "select count(*) from " + DatabaseConstants.RECIPE_TABLE
				+ " where " + DatabaseConstants.RECIPE_NAME + " = '" + "我的菜单"
				+ "'";
		Cursor cs = db.rawQuery(sql, null);
		if (cs != null) {
			if (cs.moveToFirst()) {
				if (cs.getInt(0) < 1) {// 说明菜单被删除了
					ContentValues cv = new ContentValues();
					cv.put(DatabaseConstants.RECIPE_ID, "0");
					cv.put(DatabaseConstants.RECIPE_NAME, "我的菜单");
					cv.put(DatabaseConstants.CREATE_TIME,
							System.currentTimeMillis());
					cv.put(DatabaseConstants.DISH_COUNT, 0);
					cv.put(DatabaseConstants.IS_MINE, -3);// 标识我的菜单
					db.insert(DatabaseConstants.RECIPE_TABLE, null, cv);
				} else {
					ContentValues cv = new ContentValues();
					cv.put(DatabaseConstants.IS_MINE, "-3");
					db.update(DatabaseConstants.RECIPE_TABLE, cv,
							DatabaseConstants.RECIPE_NAME + "=?", new String[] { "我的菜单" });
				}
				cs.close();
			}
		}
	}
	
	public void addColumn(SQLiteDatabase db, String tbname, String item) {
		if (!columnExists(db, tbname, item)) {
			// Existing rows receive the default '' in the new column.
			String exec = "ALTER TABLE " + tbname + " ADD COLUMN " + item
					+ " TEXT default('');";
			db.execSQL(exec);
		}
	}

	public boolean columnExists(SQLiteDatabase db, String tbname, String item) {
		boolean res = false;
		Cursor cursor = null;
		// The table's CREATE statement is read from sqlite_master; only the first matching row is
		// examined.
		String select = "select sql from sqlite_master where tbl_name=?;";
		cursor = db.rawQuery(select, new String[] { tbname });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				String str = cursor.getString(0);

				// The name must be preceded by a space or comma and followed by a space, as in
				// "...,rate TEXT" or " rate TEXT". A table with no row in sqlite_master gives
				// false.
				if (str.contains(" " + item + " ")
						|| str.contains("," + item + " ")) {
					res = true;
				}
			}
			cursor.close();
		}
		return res;
	}
	
	/**
	 * 确保我的菜单和我的文章存在
	 * 
	 * @param db
	 */
	public void ensureDefaultRecipes(SQLiteDatabase db) {
		// A null database is skipped without any action.
		if (db != null) {
			/** 我的菜单 */
			String sql1 = "select count(*) from " + DatabaseConstants.RECIPE_TABLE
					+ " where " + DatabaseConstants.RECIPE_NAME + " = '" + "我的菜单"
					+ "'";
			Cursor cs1 = db.rawQuery(sql1, null);
			if (cs1 != null) {
				if (cs1.moveToFirst()) {
					// The count is read and the cursor closed before any write on the same
					// connection.
					int count = cs1.getInt(0);
					cs1.close();
					if (count < 1) {
						db.beginTransaction();
						// 说明菜单被删除了
						ContentValues cv = new ContentValues();
						cv.put(DatabaseConstants.RECIPE_ID, "0");
						cv.put(DatabaseConstants.RECIPE_NAME, "我的菜单");
						cv.put(DatabaseConstants.CREATE_TIME,
								System.currentTimeMillis());
						cv.put(DatabaseConstants.DISH_COUNT, 0);
						cv.put(DatabaseConstants.IS_MINE, -3);// 标识我的菜单
						db.insert(DatabaseConstants.RECIPE_TABLE, null, cv);
						db.setTransactionSuccessful();
						db.endTransaction();
					} else {
						// The row already exists, so it is re-tagged with is_mine -3 on every
						// call, even when the value is already correct.
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						cv.put(DatabaseConstants.IS_MINE, "-3");
						db.update(DatabaseConstants.RECIPE_TABLE, cv,
								DatabaseConstants.RECIPE_NAME + "=?",
								new String[] { "我的菜单" });
						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}
			}

			/** 我的文章 */
			String sql2 = "select count(*) from " + DatabaseConstants.RECIPE_TABLE
					+ " where " + DatabaseConstants.RECIPE_NAME + " = '" + "我的文章"
					+ "'";
			// Same check for the articles row: it is inserted with is_mine -2 when missing,
			// otherwise re-tagged with "-2".
			Cursor cs2 = db.rawQuery(sql2, null);
			if (cs2 != null) {
				if (cs2.moveToFirst()) {
					int count = cs2.getInt(0);
					cs2.close();
					if (count < 1) {
						db.beginTransaction();
						// 说明文章被删除了
						ContentValues cv = new ContentValues();
						cv.put(DatabaseConstants.RECIPE_ID, "0");
						cv.put(DatabaseConstants.RECIPE_NAME, "我的文章");
						cv.put(DatabaseConstants.CREATE_TIME,
								System.currentTimeMillis());
						cv.put(DatabaseConstants.DISH_COUNT, 0);
						cv.put(DatabaseConstants.IS_MINE, -2);// 标识我的文章
						db.insert(DatabaseConstants.RECIPE_TABLE, null, cv);
						db.setTransactionSuccessful();
						db.endTransaction();
					} else {
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						cv.put(DatabaseConstants.IS_MINE, "-2");
						db.update(DatabaseConstants.RECIPE_TABLE, cv,
								DatabaseConstants.RECIPE_NAME + "=?", new String[] { "我的文章" });
						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}
			}
		}
	}
	
}
