package com.sollario.android.reader.framework.xml.editions;

/** Model object holding one edition of a publication's edition list feed */
public class PS_Edition
{
	public String editionguid;
	public String name;
	/**
	 * The edition's date as the feed gives it, dd/MM/yyyy.
	 */
	public String date;
	public int pages;
}
