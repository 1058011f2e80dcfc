package com.sollario.android.reader.framework.xml.searchresults;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the search results feed: searchresults holding result elements (eguid, page) with
 * the found text as content.
 */
public class PS_SearchResultsHandler extends DefaultHandler
{
	private PS_SearchResults results = new PS_SearchResults();
	/**
	 * The result being read, null outside a result element.
	 */
	private PS_SearchResults.Result result;
	private StringBuilder text = new StringBuilder();
	
	/**
	 * Get the parsed results
	 * @return PS_SearchResults
	 */
	public PS_SearchResults getResults()
	{
		return results;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (name.equals("result"))
		{
			result = new PS_SearchResults.Result();
			result.eguid = attributes.getValue("eguid");
			result.page = Integer.parseInt(attributes.getValue("page"));
			text.setLength(0);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (result != null)
		{
			result.text = text.toString().trim();
			results.results.add(result);
			result = null;
		}
	}
}
