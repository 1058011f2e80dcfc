/*
 * Plain JUnit tests, without Robolectric, of PS_XmlParser's four parse methods: app settings, a
 * publication's edition list, search results and page links. Each method takes the feed as a
 * String and returns a model object, or null when the XML is malformed, empty, null or holds a
 * number that can't be parsed. JUnit builds a new test instance for each test, so every test gets
 * its own parser. The shared EDITIONS feed serves both edition-list tests.
 */
package com.sollario.android.reader.framework.xml;

import static org.junit.Assert.*;

import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.framework.xml.links.PS_Link;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/** The four feeds as PS_XmlParser reads them */
public class PS_XmlParserTest
{
	/**
	 * e1 has no supplement attribute, e2 has supplement="yes" and e3 has supplement="no", so the
	 * tests can see which editions are split out as supplements.
	 */
	private static final String EDITIONS = "<publication guid=\"p1\" name=\"Daily\">"
			+ "<edition guid=\"e1\" name=\"Monday\" date=\"14/12/2026\" pages=\"3\"/>"
			+ "<edition guid=\"e2\" name=\"Sport\" date=\"14/12/2026\" pages=\"2\" supplement=\"yes\"/>"
			+ "<edition guid=\"e3\" name=\"Tuesday\" date=\"15/12/2026\" pages=\"4\" supplement=\"no\"/></publication>";

	private final PS_XmlParser parser = new PS_XmlParser();

	@Test
	public void appSettingsFillFieldsAndPublicationsInOrder()
	{
		// The feed mixes known String fields, an unknown element, a non-String field (isDynamic),
		// text inside <publications>, and two publication blocks that carry their own fields.
		PS_AppSettings settings = parser.parseAppSettingsResponse("<?xml version=\"1.0\"?><appsettings>"
				+ "<nametitles>Papers</nametitles><usesPayments> yes </usesPayments><unknown>x</unknown>"
				+ "<isDynamic>false</isDynamic><publications>none</publications>"
				+ "<publication><GUID>p1</GUID><name>Daily</name><usesPayments>yes</usesPayments><other/></publication>"
				+ "<publication><GUID>p2</GUID><name>Weekly</name></publication>"
				+ "<bgColour>ff0000</bgColour></appsettings>");

		assertEquals("Papers", settings.nametitles);
		// Element text is trimmed: " yes " is stored as "yes".
		assertEquals("yes", settings.usesPayments);
		assertEquals("ff0000", settings.bgColour);
		// silent in the feed, or not a String field: defaults stay
		assertEquals("Archive", settings.namearchive);
		assertNull(settings.brandlogo);
		// isDynamic keeps its default of true despite "false" in the feed, since only String
		// fields are set.
		assertTrue(settings.isDynamic);
		// a publication's elements set its own fields, not the app's
		assertNull(settings.appid);
		// The text inside <publications> leaves the list alone; each <publication> block adds one
		// entry, in feed order.
		assertEquals(2, settings.publications.size());
		PS_PublicationSettings first = settings.publications.get(0);
		assertEquals("p1", first.GUID);
		assertEquals("Daily", first.name);
		assertEquals("yes", first.usesPayments);
		assertEquals("p2", settings.publications.get(1).GUID);
		// A field missing from a block stays null, and the unknown <other/> element is ignored.
		assertNull(settings.publications.get(1).usesPayments);
	}

	@Test
	public void malformedOrMissingFeedsGiveNull()
	{
		// An unclosed <nametitles> gives null, and so does null input.
		assertNull(parser.parseAppSettingsResponse("<appsettings><nametitles>x</appsettings>"));
		assertNull(parser.parseAppSettingsResponse(null));
		// pages="x" is not an integer, so the whole list gives null, as does an empty string.
		assertNull(parser.parsePublicationListResponse("<publication><edition guid=\"e1\" pages=\"x\"/></publication>", "p1", false));
		assertNull(parser.parsePublicationListResponse("", "p1", false));
		// An unclosed <result> gives null; a <link> with only a page attribute and no url or
		// coordinates gives null too.
		assertNull(parser.parseSearchResultsResponse("<searchresults><result eguid=\"e1\" page=\"1\">x</searchresults>"));
		assertNull(parser.parseLinksResponse("<links><link page=\"1\"/></links>", 1));
	}

	@Test
	public void editionListWithSettingsSeparatesSupplements()
	{
		PS_PublicationSettings settings = new PS_PublicationSettings();
		settings.GUID = "p1";
		settings.name = "The Daily";

		// true asks for supplements to be split out; the settings passed in are kept as the same
		// object, so their name wins over the feed's "Daily".
		PS_Publication publication = parser.parsePublicationListResponse(EDITIONS, settings, true);

		assertEquals("p1", publication.guid);
		assertSame(settings, publication.settings);
		assertEquals("The Daily", publication.settings.name);
		// e2 moves to supplements because of supplement="yes", while e3 with "no" stays among the
		// editions.
		assertEquals(2, publication.editions.size());
		PS_Edition monday = publication.editions.get(0);
		assertEquals("e1", monday.editionguid);
		assertEquals("Monday", monday.name);
		// The date stays the raw feed string, while pages is parsed to an int.
		assertEquals("14/12/2026", monday.date);
		assertEquals(3, monday.pages);
		assertEquals("e3", publication.editions.get(1).editionguid);
		assertEquals(1, publication.supplements.size());
		assertEquals("e2", publication.supplements.get(0).editionguid);
	}

	@Test
	public void editionListWithGuidAloneTakesFeedNameAndKeepsSupplementsInline()
	{
		// With only a GUID, the parser builds new settings holding that GUID and the name from the
		// publication element; false leaves e2 in place at index 1, and supplements is an empty
		// list rather than null.
		PS_Publication publication = parser.parsePublicationListResponse(EDITIONS, "p1", false);

		assertEquals("p1", publication.guid);
		assertEquals("p1", publication.settings.GUID);
		assertEquals("Daily", publication.settings.name);
		assertEquals(3, publication.editions.size());
		assertEquals("e2", publication.editions.get(1).editionguid);
		assertTrue(publication.supplements.isEmpty());
	}

	@Test
	public void searchResultsGiveEditionPageAndText()
	{
		// &amp; in the text is decoded, so the first result reads "budget & tax".
		PS_SearchResults results = parser.parseSearchResultsResponse("<searchresults>"
				+ "<result eguid=\"e1\" page=\"2\">budget &amp; tax</result><result eguid=\"e2\" page=\"7\">rain</result></searchresults>");

		assertEquals(2, results.results.size());
		PS_SearchResults.Result first = results.results.get(0);
		assertEquals("e1", first.eguid);
		assertEquals(2, first.page);
		assertEquals("budget & tax", first.text);
		assertEquals("e2", results.results.get(1).eguid);
		assertEquals(7, results.results.get(1).page);
		assertEquals("rain", results.results.get(1).text);
	}

	@Test
	public void linksAreGroupedByPageWithTheAskedType()
	{
		// The last argument, 4, becomes every link's type; the feed itself carries no type.
		HashMap<Integer, ArrayList<PS_Link>> links = parser.parseLinksResponse("<links>"
				+ "<link page=\"1\" url=\"http://a.example/\" x=\"0.1\" y=\"0.2\" w=\"0.3\" h=\"0.1\"/>"
				+ "<link page=\"3\" url=\"http://b.example/\" x=\"0\" y=\"0\" w=\"1\" h=\"1\"/>"
				+ "<link page=\"1\" url=\"http://c.example/\" x=\"0.5\" y=\"0.5\" w=\"0.2\" h=\"0.2\"/></links>", 4);

		// Links are grouped by page into two keys, 1 and 3; page 2 has no links, so it has no
		// entry.
		assertEquals(2, links.size());
		ArrayList<PS_Link> page1 = links.get(1);
		assertEquals(2, page1.size());
		PS_Link first = page1.get(0);
		assertEquals(1, first.page);
		assertEquals(4, first.type);
		assertEquals("http://a.example/", first.url);
		// A tolerance of 0 works because "0.1" in the feed parses to the same float as the literal
		// 0.1f.
		assertEquals(0.1f, first.x, 0f);
		assertEquals(0.2f, first.y, 0f);
		assertEquals(0.3f, first.w, 0f);
		assertEquals(0.1f, first.h, 0f);
		// Within a page, links keep their feed order: c comes after a even though a page-3 link
		// lies between them.
		assertEquals("http://c.example/", page1.get(1).url);
		assertEquals(4, links.get(3).get(0).type);
	}
}
