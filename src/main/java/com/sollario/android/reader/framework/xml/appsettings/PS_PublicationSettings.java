/*
 * Holds the settings for one publication as public Strings. None of the fields has an initializer,
 * so usesPayments, unlike its default in PS_AppSettings, is null until assigned. Instances are
 * collected in PS_AppSettings.publications, and one can be passed to
 * PS_XmlParser.parsePublicationListResponse.
 */
package com.sollario.android.reader.framework.xml.appsettings;

/** Model object that holds details parsed for a single publication */
public class PS_PublicationSettings
{
	public String GUID;
	public String name;
	public String appid;
	public String brandlogo;
	public String adwhirlid;
	public String adwhirlidiphone;
	public String IPhoneLinksEnabled
				,IPhoneVideoEnabled
				,IPhoneWebEnabled
				,IPhoneMobclixEnabled;
	public String IPadLinksEnabled
				,IPadVideoEnabled
				,IPadWebEnabled
				,IPadMobclixEnabled;
	public String IPadSplashTime
				,IPhonePositionAdvertInReader
				,IPadPositionAdvertInReader;
	public String usesPayments;
	public String category;
	public String CustomAdvertSplash,IPadCustomAdvertSplash,IPadCustomAdvertURLInReader
					,IPadCustomAdvertURLOnOtherScreens,CustomAdvertURLReader
					,CustomAdvertURLOtherScreens;
	public String altcdnpath;
	public String iadid;
	/**
	 * One declaration creates 13 String fields, mostly iPhone and iPad pairs, and each starts as
	 * null.
	 */
	public String omnitureaccountiphone,omnituredebugtrackingiphone,omnituretrackingserveriphone,omnitureprop1iphone,omnitureprop2iphone
				  ,omnitureaccountipad,omnituredebugtrackingipad,omnituretrackingserveripad,omnitureprop1ipad,omnitureprop2ipad
				  ,psintegration,sectionsenablediphone,sectionsenabledipad;
	public String splashtime;
	/**
	 * These four latest-edition fields are all text, so latestpages must be parsed before it can
	 * be used as a count.
	 */
	public String latestname;
	public String latesteditionguid;
	public String latestpages;
	public String latestdate;
}
