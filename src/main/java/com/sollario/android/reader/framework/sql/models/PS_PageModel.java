/*
 * Plain data holder for one stored page, linking a page number to its pubGuid, eguid and guid
 * identifiers.
 */
package com.sollario.android.reader.framework.sql.models;

public class PS_PageModel {
	
	public Long id;
	public String pubGuid;
	public String eguid;
	public String guid;
	public String name;
	public int page;
}
