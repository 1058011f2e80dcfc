package com.sollario.android.reader.framework.xml;

import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettingsHandler;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.framework.xml.editions.PS_PublicationHandler;
import com.sollario.android.reader.framework.xml.links.PS_Link;
import com.sollario.android.reader.framework.xml.links.PS_LinkHandler;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResultsHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Each parse method builds a new reader for every call, so one instance can be reused across
 * feeds. No parse method throws; any failure returns null instead.
 */
public class PS_XmlParser
{	
	/**
	 * Default Constructor
	 */
	public PS_XmlParser() { }
	
	/**
     * Initialize XML Reader
     * @return XMLReader
     * @throws ParserConfigurationException
     * @throws SAXException
     */
	protected XMLReader initializeReader() throws ParserConfigurationException, SAXException
	{
		//Get Factory/Parser Instances
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
	    SAXParser saxP = saxPF.newSAXParser();
	    XMLReader xmlreader = saxP.getXMLReader();
	    
	    //Do not resolve external entities
	    try
	    {
	    	// Turning these off keeps entity references in a response from pulling in outside
	    	// content. A parser that rejects either feature throws SAXException, which is
	    	// swallowed so parsing still goes ahead with that parser's defaults.
	    	xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    }
	    catch (SAXException e)
	    {
	    	//Parser does not support these features
	    }
		
		return xmlreader;
	}
	
	 /**
     * Parse AppSettings Feed Response
     * @param xmlResponse
     * @return AppSettings
     */
    public PS_AppSettings parseAppSettingsResponse(String xmlResponse)
    {
    	// Stays null if setup or parsing fails. A null xmlResponse makes StringReader throw, which
    	// the catch also turns into a null result.
    	PS_AppSettings AppSettings = null;
    	
    	try
        {
    		//Initialize Reader
    		XMLReader xmlreader = initializeReader();
    		
    		//Setup SAX Parser
    		PS_AppSettingsHandler settingsHandler = new PS_AppSettingsHandler();
    		xmlreader.setContentHandler(settingsHandler);
    		     			 
    		//Parse XML
    		xmlreader.parse(new InputSource(new StringReader(xmlResponse)));
    	 
    		//Return Settings
    		AppSettings = settingsHandler.getAppSettings();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Callers must handle null here; a feed that fails partway returns nothing, not partly
        // filled settings.
        return AppSettings;
    }
    
    /**
     * Parse Publications List Feed Response
     * @param xmlResponse
     * @param pubGuid
     * @param detectSupplements
     * @return PS_Publication
     */
    public PS_Publication parsePublicationListResponse(String xmlResponse, String pubGuid, boolean detectSupplements)
    {
    	// Assigned only after parse completes, so a malformed feed returns null rather than a
    	// partial list.
    	PS_Publication EditionList = null;
    	
    	try
        {
    		//Initialize Reader
    		XMLReader xmlreader = initializeReader();
    		
    		//Setup SAX Parser
    		PS_PublicationHandler pubHandler = new PS_PublicationHandler(pubGuid, detectSupplements);
    		xmlreader.setContentHandler(pubHandler);
    		
    		//Parse XML
            xmlreader.parse(new InputSource(new StringReader(xmlResponse)));
    		
    		EditionList = pubHandler.getEditionList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return EditionList;
    }
    
    /**
     * Parse Publication List Feed Response
     * @param xmlResponse
     * @param settings
     * @param detectSupplements
     * @return PS_Publication
     */
    public PS_Publication parsePublicationListResponse(String xmlResponse, PS_PublicationSettings settings, boolean detectSupplements)
    {
    	// Same flow as the pubGuid overload, but the handler is configured from a settings object.
    	PS_Publication EditionList = null;
    	
    	try
        {
    		//Initialize Reader
    		XMLReader xmlreader = initializeReader();
    		
    		//Setup SAX Parser
    		PS_PublicationHandler pubHandler = new PS_PublicationHandler(settings, detectSupplements);
    		xmlreader.setContentHandler(pubHandler);
    		
    		//Parse XML
            xmlreader.parse(new InputSource(new StringReader(xmlResponse)));
    		
    		EditionList = pubHandler.getEditionList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return EditionList;
    }
    
    /**
     * Parse Search Results Feed Response
     * @param xmlResponse
     * @return PS_SearchResults
     */
    public PS_SearchResults parseSearchResultsResponse(String xmlResponse)
    {
    	// Null when parsing fails, so callers must check before reading results.
    	PS_SearchResults SearchResults = null;
    	
    	try
        {
    		//Initialize Reader
    		XMLReader xmlreader = initializeReader();
    		
    		//Setup SAX Parser
    		PS_SearchResultsHandler srHandler = new PS_SearchResultsHandler();
    		xmlreader.setContentHandler(srHandler);
    		
    		//Parse XML
            xmlreader.parse(new InputSource(new StringReader(xmlResponse)));
    		
            SearchResults = srHandler.getResults();
        }
    	catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return SearchResults;
    }
    
    /**
     * Parse Links Feed Response
     * @param xmlResponse
     * @param linkType
     * @return HashMap
     */
	public HashMap<Integer, ArrayList<PS_Link>> parseLinksResponse(String xmlResponse, int linkType)
	{
		// Pages map to their link lists. The result is null on any failure.
		HashMap<Integer, ArrayList<PS_Link>> PageLinks = null;
		
		try
		{
			//Initialize Reader
    		XMLReader xmlreader = initializeReader();
    		
    		//Setup SAX Parser
    		PS_LinkHandler lHandler = new PS_LinkHandler();
    		// The type is set before parse begins, because parse is when the handler receives its
    		// events.
    		lHandler.setType(linkType);
    		xmlreader.setContentHandler(lHandler);
    		
    		//Parse XML
            xmlreader.parse(new InputSource(new StringReader(xmlResponse)));
    		
            PageLinks = lHandler.getLinks();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return PageLinks;
	}
}
