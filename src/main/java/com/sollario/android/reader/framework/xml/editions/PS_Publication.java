package com.sollario.android.reader.framework.xml.editions;

import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;

import java.util.ArrayList;

/** Model object holding a publication's edition list feed */
public class PS_Publication
{
	public String guid;
	public PS_PublicationSettings settings;
	public ArrayList<PS_Edition> editions = new ArrayList<PS_Edition>();
	public ArrayList<PS_Edition> supplements = new ArrayList<PS_Edition>();
}
