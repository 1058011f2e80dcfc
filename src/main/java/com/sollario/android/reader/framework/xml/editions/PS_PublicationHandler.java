package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a publication's edition list feed:
 * publication (guid, name) holding edition elements (guid, name, date dd/MM/yyyy, pages, supplement).
 */
public class PS_PublicationHandler extends DefaultHandler
{
	private PS_Publication publication = new PS_Publication();
	private boolean detectSupplements;
	
	/**
	 * Publication known by its guid alone; its settings are made from the feed
	 * @param pubGuid
	 * @param detectSupplements put editions marked supplement="yes" into supplements
	 */
	public PS_PublicationHandler(String pubGuid, boolean detectSupplements)
	{
		this.publication.guid = pubGuid;
		this.detectSupplements = detectSupplements;
	}
	
	/**
	 * Publication with settings from the settings feed
	 * @param settings
	 * @param detectSupplements put editions marked supplement="yes" into supplements
	 */
	public PS_PublicationHandler(PS_PublicationSettings settings, boolean detectSupplements)
	{
		this.publication.guid = settings.GUID;
		this.publication.settings = settings;
		this.detectSupplements = detectSupplements;
	}
	
	/**
	 * Get the parsed publication
	 * @return PS_Publication
	 */
	public PS_Publication getEditionList()
	{
		return publication;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (name.equals("publication") && publication.settings == null)
		{
			publication.settings = new PS_PublicationSettings();
			publication.settings.GUID = publication.guid;
			publication.settings.name = attributes.getValue("name");
		}
		else if (name.equals("edition"))
		{
			PS_Edition edition = new PS_Edition();
			edition.editionguid = attributes.getValue("guid");
			edition.name = attributes.getValue("name");
			edition.date = attributes.getValue("date");
			edition.pages = Integer.parseInt(attributes.getValue("pages"));
			
			if (detectSupplements && "yes".equals(attributes.getValue("supplement")))
			{
				publication.supplements.add(edition);
			}
			else
			{
				publication.editions.add(edition);
			}
		}
	}
}
