package com.sollario.android.reader.framework.xml.links;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the links feed: links holding link elements (page, url, x, y, w, h). Each link gets
 * the type set on the handler; links are grouped by page.
 */
public class PS_LinkHandler extends DefaultHandler
{
	private HashMap<Integer, ArrayList<PS_Link>> links = new HashMap<Integer, ArrayList<PS_Link>>();
	private int type;
	
	/**
	 * Set the type given to every link parsed
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Get the parsed links by page
	 * @return HashMap
	 */
	public HashMap<Integer, ArrayList<PS_Link>> getLinks()
	{
		return links;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (name.equals("link"))
		{
			PS_Link link = new PS_Link();
			link.page = Integer.parseInt(attributes.getValue("page"));
			link.type = type;
			link.url = attributes.getValue("url");
			link.x = Float.parseFloat(attributes.getValue("x"));
			link.y = Float.parseFloat(attributes.getValue("y"));
			link.w = Float.parseFloat(attributes.getValue("w"));
			link.h = Float.parseFloat(attributes.getValue("h"));
			
			ArrayList<PS_Link> pageLinks = links.get(link.page);
			if (pageLinks == null)
			{
				pageLinks = new ArrayList<PS_Link>();
				links.put(link.page, pageLinks);
			}
			pageLinks.add(link);
		}
	}
}
