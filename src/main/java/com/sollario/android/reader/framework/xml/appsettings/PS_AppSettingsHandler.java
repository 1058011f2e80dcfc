package com.sollario.android.reader.framework.xml.appsettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the application's settings feed. Each child element of appsettings whose name is
 * a public String field of PS_AppSettings sets that field to its text; each publication element adds
 * a PS_PublicationSettings filled the same way. Unknown elements are ignored.
 */
public class PS_AppSettingsHandler extends DefaultHandler
{
	private PS_AppSettings appSettings = new PS_AppSettings();
	/**
	 * The publication being read, null outside a publication element.
	 */
	private PS_PublicationSettings publication;
	private StringBuilder text = new StringBuilder();
	
	/**
	 * Get the parsed settings
	 * @return PS_AppSettings
	 */
	public PS_AppSettings getAppSettings()
	{
		return appSettings;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (name.equals("publication"))
		{
			publication = new PS_PublicationSettings();
		}
		text.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (name.equals("publication") && publication != null)
		{
			appSettings.publications.add(publication);
			publication = null;
		}
		else
		{
			setField(publication != null ? publication : appSettings, name, text.toString().trim());
		}
		text.setLength(0);
	}
	
	/**
	 * Set a public String field of the model by name; other names are ignored
	 * @param model
	 * @param name
	 * @param value
	 */
	private static void setField(Object model, String name, String value)
	{
		try
		{
			Field field = model.getClass().getField(name);
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers()))
			{
				field.set(model, value);
			}
		}
		catch (NoSuchFieldException e)
		{
			//Unknown element
		}
		catch (IllegalAccessException e)
		{
			//Not settable
		}
	}
}
