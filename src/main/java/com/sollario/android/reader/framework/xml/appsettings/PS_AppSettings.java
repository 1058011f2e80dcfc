/*
 * Holds app-wide settings as public mutable fields that callers read and assign directly.
 * PS_XmlParser.parseAppSettingsResponse returns an instance taken from PS_AppSettingsHandler, or
 * null if parsing throws. Almost every value is kept as a String, including switches, colours and
 * numbers, so consumers must compare or parse the text themselves. Fields with an initializer
 * start at that default, and all others start as null.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import java.util.ArrayList;

/** Model object holding details parsed from the application's settings feed */
public class PS_AppSettings
{	
	/**
	 * Starts as an empty list rather than null, so per-publication PS_PublicationSettings entries
	 * can be appended and iterated without a null check.
	 */
	public ArrayList<PS_PublicationSettings> publications = new ArrayList<PS_PublicationSettings>();
	/**
	 * Yes/no switches are stored as lower-case text rather than booleans, so callers must test
	 * them with string equality against "yes" or "no".
	 */
	public String usesPayments = "no";
	public String AppShutdownSecs;
	public String Mobclix;
	public String IPadMobclixEnabled;
	public String IPhoneMobclixEnabled;
	public String IPadOmniture;
	public String IPadYahoo;
	public String IPadCalneNix;
	public String IPhoneOmniture;
	public String IPhoneYahoo;
	public String IPhoneCalneNix;
	public String MainTabbarBGColor;
	public String TabbarTextColor;
	public String TabbarBGColor;
	public String LogoLandTablet;
	public String LogoPortTablet;
	public String LoadFirstTitle;
	public String ChangeAdvertOnSwipe;
	public String gradientTopColour;
	public String gradientBottomColour;
	public String brandlogo;
	public String placeholderimage;
	public String backgroundTileImage;
	public String SHKAppName;
	public String SHKTwitterCallbackUrl;
	public String SHKTwitterConsumerKey;
	public String SHKTwitterSecret;
	public String GAIphoneCode;
	public String GAIpadCode;
	public String appdetails;
	public String appid;
	/**
	 * One declaration creates six separate String fields, and none has an initializer, so each
	 * starts as null.
	 */
	public String CustomAdvertSplash,IPadCustomAdvertSplash,IPadCustomAdvertURLInReader
				,IPadCustomAdvertURLOnOtherScreens,CustomAdvertURLReader
				,CustomAdvertURLOtherScreens;
	public String adwhirlid;
	public String adwhirlidiphone;
	public String IPhoneLinksEnabled
				,IPhoneVideoEnabled
				,IPhoneWebEnabled;
	public String IPadLinksEnabled
				,IPadVideoEnabled
				,IPadWebEnabled;
	public String IPadSplashTime
				,IPhonePositionAdvertInReader
				,IPadPositionAdvertInReader
				,usesAdvertsOtherScreens
				,usesiPadAdvertsOtherScreens;
	public String LogoLandTabletRet;
	public String LogoPortTabletRet;
	public String LogoLandPhone;
	public String LogoLandPhoneRet;
	public String LogoPortPhone;
	public String LogoPortPhoneRet;
	public String brandlogoretina;
	public String placeholderimageretina;
	public String InitGoogleInLibrary;
	public String customLoginDescription;
	public String customLoginFirstPlaceholder;
	public String customLoginImage;
	public String customLoginSecondPlaceholder;
	public String lastModified;
	public String openingscreenurlIPhone;
	public String openingscreenurlIPhoneLand;
	public String openingscreenurlIPad;
	public String openingscreenurlIPadLand;
	public String splashtime;
	public String usesHomeTab = "no";
	public String reverseReader = "no";
	public String usePush = "no";
	public String restoreButtonText;
	public String purchaseButtonText;
	public String iadid;
	public String showIntro;
	
	/**
	 * This is the only Boolean field, and it is boxed with a default of true, so it can be tested
	 * directly, unlike the yes/no strings.
	 */
	public Boolean isDynamic = true;
	
	public String showSelectedTitle = "no";
	/**
	 * Colour defaults are six hex-digit strings with no leading '#', for example 000000 for black
	 * here and ffffff for white below.
	 */
	public String bgColour = "000000";
	public String useGradientBackground = "no";
	public String useBackgroundImage = "no";
	public String selectedColour = "ffffff";
	/**
	 * A number kept as text: Integer.parseInt on this default gives 30, and a non-numeric value
	 * assigned later would make that call throw.
	 */
	public String selectedFont = "30";
	public String showHeader = "no";
	public String showlogo = "no";
	public String useRedLinks = "yes";
	public String showDownloadButton = "yes";
	public String btnDownloadBGColour = "ffffff";
	public String btnDownloadTextColour = "000000";
	public String showReadButton = "yes";
	public String btnReadBGColour = "ffffff";
	public String btnReadTextColour = "000000";
	public String showListViewButton = "yes";
	public String btnListViewBGColour = "ffffff";
	public String btnListViewTextColour = "000000";
	/**
	 * The about, FAQ and privacy locations default to fixed web page addresses, so they are usable
	 * before any value is assigned.
	 */
	public String aboutlocation = "http://www.vendor.example/terms.aspx";
	public String faqlocation = "http://www.vendor.example/FAQ.aspx";
	public String SHKMyAppURL = "";
	public String namereader = "Reader";
	public String namearchive = "Archive";
	public String namedownloads = "Downloads";
	public String namesettings = "Settings";
	public String nametitles = "Titles";
	public String namesubs = "Subscriptions";
	public String ContactDeveloperEmail = "support@vendor.example";
	public String privacylocation = "http://www.vendor.example/privacy.aspx";
	public String showregistration = "no";
	public String showRefreshButton = "yes";
	public String refreshButtonBackgroundColour = "ffffff";
	public String refreshButtonTextColour = "000000";
	public String showSecondBox = "yes";
	public String usePassword = "yes";
	
	/**
	 * One declaration creates 22 String fields, none initialised, so each is null until assigned.
	 * Any that carry counts or flags still arrive as text.
	 */
	public String bannerColour, 
				  numberofpagespreloading,
				  disableSinglePage,
		     	  hastiling, 
		     	  hastilingpad,
		     	  alternativeSkin,
		     	  euromoneyID,
		     	  euromoneyPass,
		     	  crossappurl,
		     	  crossappalturl,
		     	  crossapptext,
		     	  crossappurlipad,
		     	  crossappalturlipad,
		     	  crossapptextipad,
		     	  crossappimageurl,
		     	  crossappimageurlipad,
		     	  crossappposition,
		     	  crossapppositionipad,
		     	  rememberlastpage,
		     	  facebookApiKey,
		     	  facebookApiSecret,
		     	  autodownload; 
	public String subinfoboxtext;
	public String subinfoboximage;
	public String showsubinfobox = "no";
	/**
	 * The last two switches default to "no", so the subscription info box and custom login stay
	 * off unless a value of "yes" is assigned.
	 */
	public String showCustomLogin = "no";
}
