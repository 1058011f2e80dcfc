package com.sollario.android.reader.framework.xml.links;

/** Model object holding one link area of a page; x, y, w and h are fractions of the page */
public class PS_Link
{
	public int page;
	public int type;
	public String url;
	public float x;
	public float y;
	public float w;
	public float h;
}
