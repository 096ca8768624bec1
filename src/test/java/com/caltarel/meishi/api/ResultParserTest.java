/*
 * Drives ResultParser with malformed or unusual input and checks what it returns instead of
 * throwing.
 */
package com.caltarel.meishi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltarel.meishi.mode.NewADResult;
import com.caltarel.meishi.netresponse.MaterialHotWordsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

	@Test
	public void hotWordsKeepTheEntriesBeforeABrokenOne() {
		// The second entry has only "i", so parsing stops there: the first entry is kept and the
		// third, though valid, is dropped.
		MaterialHotWordsResult result = ResultParser.parseMaterialHotWords(
				"[{\"i\":\"1\",\"t\":\"egg\",\"is_c\":\"0\"},{\"i\":\"2\"},{\"i\":\"3\",\"t\":\"rice\",\"is_c\":\"1\"}]");

		assertEquals(1, result.hot_words.size());
		assertEquals("egg", result.hot_words.get(0).t);
	}

	@Test
	public void unknownResultClassGivesNull() {
		// The result class is looked up by its name, and a name that doesn't resolve yields null
		// rather than an exception.
		assertNull(ResultParser.parseBaseResultByName("{\"code\":1}", "com.caltarel.meishi.netresponse.NoSuchResult"));
	}

	@Test
	public void adResponseWithNoAdsGivesAnEmptyMap() {
		// An empty "ad" array still gives a result with an empty map, not null, so callers can
		// call size() without a null check.
		NewADResult result = ResultParser.parseNewAd("{\"code\":1,\"obj\":{\"show_voice\":1,\"ad\":[]}}");

		assertEquals(0, result.getAd_map().size());
	}
}
