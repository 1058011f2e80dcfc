package com.sollario.android.reader.framework.xml.searchresults;

import java.util.ArrayList;

/** Model object holding the results of a search feed */
public class PS_SearchResults
{
	public ArrayList<Result> results = new ArrayList<Result>();
	
	/** One search hit: the edition, its page and the text found */
	public static class Result
	{
		public String eguid;
		public int page;
		public String text;
	}
}
