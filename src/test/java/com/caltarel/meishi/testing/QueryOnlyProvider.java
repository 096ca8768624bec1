/*
 * Base for test content providers that stand in for the phone's gallery or contacts: query stays
 * abstract for each subclass, while every write is refused.
 */
package com.caltarel.meishi.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A test's content provider that only answers queries (the phone's gallery, its contacts). */
public abstract class QueryOnlyProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded, so it can be queried.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
