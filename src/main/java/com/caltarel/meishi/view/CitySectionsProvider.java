/*
 * Presents the adapter as a one-column cursor: AbstractCursor moves the position, getCount and
 * getString answer from the adapter row at that position, and every numeric getter returns 0
 * because only the string column is read.
 */
package com.caltarel.meishi.view;

import android.database.AbstractCursor;

import com.caltarel.meishi.adapter.CityListAdapter;
import com.caltarel.meishi.mode.MCity;

/**
 * Read-only cursor over the rows of a CityListAdapter for AlphabetIndexer: one column holding
 * each city's pinyin, upper-cased, and "#" for the located city that heads the list, so every row
 * falls into the section of its initial letter.
 */
public class CitySectionsProvider extends AbstractCursor {

	private static final String[] COLUMNS = { "pinyin" };
	private final CityListAdapter adapter;

	public CitySectionsProvider(CityListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String getString(int column) {
		MCity city = (MCity) adapter.getItem(getPosition());
		// Compared by reference, so only the adapter's own current-city object maps to "#"; a city
		// without pinyin also goes there rather than failing on toUpperCase.
		if (city == adapter.getCurrentCity() || city.pinyin == null) {
			return "#";
		}
		return city.pinyin.toUpperCase();
	}

	@Override
	public short getShort(int column) {
		return 0;
	}

	@Override
	public int getInt(int column) {
		return 0;
	}

	@Override
	public long getLong(int column) {
		return 0;
	}

	@Override
	public float getFloat(int column) {
		return 0;
	}

	@Override
	public double getDouble(int column) {
		return 0;
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
