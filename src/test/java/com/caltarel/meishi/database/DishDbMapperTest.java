/*
 * Unpacks the offline database shipped in the app's raw resources into a file, opens it read-only
 * and maps one recipe row with DishDbMapper. The check pins the columns the lists read: title,
 * summary, step, mt and the item kind.
 */
package com.caltarel.meishi.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Rows of the shipped offline database (res/raw/meishi) read as the recipe lists show them. */
@RunWith(RobolectricTestRunner.class)
public class DishDbMapperTest {

	@Test
	public void recipeRowBecomesADishOfTheRecipeKind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file lives under the app's files folder, because SQLiteDatabase opens a path, not a
		// resource stream.
		File db = new File(app.getFilesDir(), "meishij8.db");
		try (ZipInputStream zip = new ZipInputStream(app.getResources().openRawResource(R.raw.meishi))) {
			// Only the first entry of the archive is copied, so the database must be that entry.
			zip.getNextEntry();
			// REPLACE_EXISTING lets a rerun in the same files folder overwrite the earlier copy
			// instead of failing.
			Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);

		// The cursor is handed over unread, so the mapper has to advance it itself; a query for id
		// 1001 must give exactly one dish.
		List<DishInfo> dishes = DishDbMapper.readDishList(database.rawQuery("select * from recipe where id = ?", new String[] { "1001" }));

		assertEquals(1, dishes.size());
		DishInfo dish = dishes.get(0);
		assertEquals("西红柿炒鸡蛋", dish.title);
		assertEquals("家常快手菜，酸甜下饭。", dish.smalltext);
		assertEquals("4", dish.step);
		assertEquals("<10分钟", dish.mt);
		// item_type 1 is the recipe kind that the mapper gives to rows of the recipe table.
		assertEquals(1, dish.item_type);
		database.close();
	}
}
