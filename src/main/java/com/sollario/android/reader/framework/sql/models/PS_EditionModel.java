/*
 * Plain data holder for one stored edition: its identifiers, name, dates, page count and download
 * progress, with download_state holding one of the constants below.
 */
package com.sollario.android.reader.framework.sql.models;

public class PS_EditionModel {
	
    /**
     * The download states are distinct int codes; only 0, 1, 2 and 4 are defined, so
     * download_state should be compared against these constants.
     */
    public static final int DOWNLOAD_QUEUED 		= 0;
    public static final int DOWNLOAD_PAUSED 		= 1;
    public static final int DOWNLOAD_IN_PROGRESS 	= 2;
    public static final int DOWNLOAD_FINISHED 		= 4;
	
	public Long id;
	public String pubGuid;
	public String guid;
	public String name;
	public String date;
	public String lastModified;
	public int downloadProgress;
	public int download_state;
	public int pageCount;
}
