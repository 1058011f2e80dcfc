package com.calnenix.mobile.analytics;

import com.calnenix.mobile.analytics.android.CalnenixAndroidDataStore;

import java.util.Iterator;
import java.util.List;

/**
 * The actual datastore for all operations related to the persistent store.
 */
public final class CalnenixDataStore extends CalnenixAndroidDataStore {
	
	/**
	 * Simple constructor and let's pass the Max Table size to prevent over consumption of disk space.
	 * 
	 * @param maxTableSize	The max number of records to store in the database before discarding any new ones.
	 * @param log			The logger to use.
	 */
	public CalnenixDataStore(int maxTableSize, ICalnenixLogger log) {
		// Opens or creates "calnenix_analytics.db" at the version from getDatabaseVersion.
		super(CalnenixDataCollector.getContext(),
			  "calnenix_analytics.db", 
			  null, 
			  getDatabaseVersion());

		// These are assigned after super(...), so they are still unset while the superclass
		// constructor runs.
		MaxEventTableSize = maxTableSize;
		_myLogger = log;
	}
	
	/**
	 * Defines the database version.
	 * 
	 * @return	The database version.
	 */
	private static int getDatabaseVersion() {
		// Any positive QA_DATABASE_VERSION_OVERRIDE takes precedence over the built-in version 2.
		if (QA_DATABASE_VERSION_OVERRIDE > 0) {
			return QA_DATABASE_VERSION_OVERRIDE;
		}
		
		return 2;
	}
	
	/**
	 * Clone throws exception since you can not clone the DS class.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException { 
		throw new CloneNotSupportedException("Clone the DataStore, You can not, hmm");
	}

	/**
	 * Creating/defining the database structure
	 */
	@Override
	protected synchronized void createDB() {
		//determine what version of the DB we are creating
		if (getDatabaseVersion() == 1) {
			// The layout is chosen by getDatabaseVersion, not by what already exists on disk.
			createDBv1();
		} else {
			createDBv2();
		}
	}

	/**
	 * Creating/defining the database structure
	 */
	protected synchronized void createDBv1() {
		_myLogger.d("creatingDB, Database version = 1");
		_myLogger.d("NOTE: creating a v1 db is going to cause errors in the queue handler from missing columns.");
		
		// In v1, retried events live in a separate table; v2 merges them into
		// tbl_calnenix_events.
		if (!executeSQL(" CREATE TABLE IF NOT EXISTS tbl_calnenix_events ( " +
				 "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 "event_utc INTEGER NOT NULL, " +		//timestamp the event is created
				 "querystring_payload TEXT NOT NULL " +	//the querystring
				 		"    " +
				 ");")) { //if failure figure out
			
		}
		
		if (!executeSQL(" CREATE TABLE IF NOT EXISTS tbl_calnenix_retry_events( " +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"event_utc INTEGER NOT NULL, " +		//timestamp the event is created
						"querystring_payload TEXT NOT NULL, " +	//the querystring
						"retry_count INTEGER NOT NULL " +
						");")) { //if fails isolate failure
			
		}
		
		
		if (!executeSQL(" CREATE TABLE IF NOT EXISTS tbl_calnenix_state_vars ( " +
				 "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 "state_var_name VARCHAR(25) NOT NULL, " +	//name state var
				 "state_var_value TEXT NOT NULL " +			//value state var
				 " );")) {
			
		}
	}
	
	/**
	 * Creating/defining the database structure
	 */
	protected synchronized void createDBv2() {
		_myLogger.d("creatingDB, Database version = 2");
		
		// The queue handler relies on retry_count and response_code, which exist only in this
		// layout.
		executeSQL(" CREATE TABLE IF NOT EXISTS tbl_calnenix_events ( " +
						 "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						 "event_utc INTEGER NOT NULL, " +			//timestamp the event is created
						 "querystring_payload TEXT NOT NULL, " +	//the querystring
						 "   " +
						 "retry_count INTEGER NOT NULL, " +			//retry count 
						 "response_code INTEGER NOT NULL " +		//http response code for processing
						 "  " +
						 ");");
		
		executeSQL(" CREATE INDEX idxl_calnenix_events ON " + 
				"tbl_calnenix_events ( event_utc ASC );");
		
		executeSQL(" CREATE TABLE IF NOT EXISTS tbl_calnenix_state_vars ( " +
				 "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 "state_var_name VARCHAR(25) NOT NULL, " +	//name state var
				 "state_var_value TEXT NOT NULL " +			//value state var
				 ");");
	}
	
	/**
	 * Clear all stored event data.
	 */
	@Override
	protected synchronized void deleteDB() {
		try {
			truncateEventData();
		} catch (Exception e) {
			_myLogger.e("Exception thrown Deleting DB:", e);
		}
	}
	
	/**
	 * Delete an Event based off the db id for the event
	 * 
	 * @param db_id 	the db id for the event to remove
	 */
	protected synchronized void deleteEvent(long db_id) {
		deleteEventData(db_id, "tbl_calnenix_events");
	}
	
	/**
	 * Delete a state variable form the DB.
	 * 
	 * @param name	name of the value to delete.
	 */
	@Override
	public synchronized void deleteStateVariable(String name) {
		// A null name is ignored.
		if (name != null) {
			super.deleteStateVariable(name);
		}
	}
	
	/**
	 * Get the next event in the queue, after dequeueing the event is removed from the 
	 * persistent store.
	 * 
	 * @return	a data packet that represents data to send off
	 */
	protected synchronized CalnenixDataPacket dequeueEvent() {
		// Only the first packet is used, and null is returned when the fetch is empty.
		List<CalnenixDataPacket> eventFetch = retrieveEventData(1);
		CalnenixDataPacket packet = null;
		
		for (Iterator<CalnenixDataPacket> it = eventFetch.iterator(); it.hasNext();) {
			packet = it.next();
			
			break;
		}
		
		return packet;
	}
	
	/**
	 * Gets the current size of the record store
	 * 
	 * @return	the size of the current table.
	 */
	protected synchronized int eventsSize() {
		return getTableCount("tbl_calnenix_events");
	}
	
	/**
	 * Let's insert an event at the end of the event queue.
	 * 
	 * @param packet	packet to store.
	 */
	protected synchronized void insertEvent(CalnenixDataPacket packet) {
		if (packet != null) {
			// When the table is full, the new event is discarded and older ones are kept.
			if (eventsSize() < MaxEventTableSize) {			
				String queryString = packet.getQueryString();
				// Negative retry counts and response codes are stored as 0.
				int retryCount = (packet.getRetryCount() >= 1) ? packet.getRetryCount() : 0;
				long utc_time = packet.getUTC();
				int responseCode = (packet.getResponseCode() >= 1) ? packet.getResponseCode() : 0;
				
				// Only the query string is persisted, not the payload map.
				insertEventData(queryString, retryCount, "tbl_calnenix_events", utc_time, responseCode);
			} else {
				_myLogger.d("The max event table size has been hit.  Lastest event not being stored.");
			}
		}
	}
	
	/**
	 * Insert a state variable into the DB.
	 * 
	 * @param name	name of the value to insert.
	 * @param val	value to assign to name/key
	 */
	public synchronized void insertStateVariable(String name, String val) {
		// Nothing is stored if either the name or the value is null.
		if (name != null && val != null) {
			insertOrUpdateStateVariable(name, val);
		}
	}

	/**
	 * Retrieve saved/stored events from the database.
	 * 
	 * @param limit	the max number of events to retrieve.
	 * @return list of stored events.
	 */
	protected synchronized List<CalnenixDataPacket> retrieveEvents(int limit) {
		return retrieveEventData(limit);
	}
	
	/**
	 * Retrieve a state variable from the DB.
	 * 
	 * @param name	name of the value to retrieve.
	 * 
	 * @return	The value of the stored parameter name.
	 */
	public synchronized String retrieveStateVariable(String name) {
		// A null name gives null without querying.
		return (name != null) ? getStateVariableValue(name) : null;
	}
	
	/**
	 * This method is used to trim the number of events being stored
	 * based off the user setting for max event table size.
	 */
	public synchronized void trimEventData() {
			
		trimEventTable("tbl_calnenix_events", MaxEventTableSize);	
	}
	
	/**
	 * "Empties" the struct of all the values.
	 */
	public synchronized void truncateEventData() {
		truncateTable("tbl_calnenix_events");
	}
	
	/**
	 * Attempt to upgrade the DB to the newer version of the DB structure..
	 * 
	 * @param oldVersion	Old version before the upgrade starts
	 * @param newVersion	The target version to move to.
	 */
	@Override
	protected synchronized void upgradeDB(int oldVersion, int newVersion) {
		
		int upgradeFailCount = 0;
		
		if (oldVersion == 1 && newVersion == 2) {
			//v1 to v2 upgrade, update the TBL to _+v2 structure.
			
			//1. add retry_count to first table
			boolean updateFail = false;
			
			// Step 2 runs only if this column was added, because its SELECT needs four matching
			// columns.
			updateFail = !executeSQL(" ALTER TABLE tbl_calnenix_events " +
					" ADD retry_count INTEGER NOT NULL DEFAULT 0 ;");
			
			//2. move the data from retry to the new event table 
			if (!updateFail && doesTableExists("tbl_calnenix_retry_events")) {
				// At this point the table has exactly four columns, since response_code is added
				// in step 3. The four-column SELECT therefore matches its width, and moving step 3
				// earlier would break this insert. A NULL _id takes the next id of the events
				// table, since the two tables number their rows alike.
				if (!executeSQL("INSERT   INTO tbl_calnenix_events " +
						 "SELECT NULL, event_utc, querystring_payload, retry_count " +
						 " FROM tbl_calnenix_retry_events")) {
					_myLogger.d("Upgrading database, Select into for retryTable failed!");
				}
				
				if (!executeSQL("DROP TABLE IF EXISTS tbl_calnenix_retry_events ;")) {
					_myLogger.d("Upgrading database, Drop old retryTable failed!");
				}		
			} else {
				//either the column could not be added or there is no retry table to copy from
				_myLogger.d("Upgrading database, ATF");
			}
			
			//3. add the response code
			updateFail = updateFail | !executeSQL(" ALTER TABLE tbl_calnenix_events " +
					" ADD response_code INTEGER NOT NULL DEFAULT 0 ;");
			
			// Only failures of the two ALTER statements are counted; copy and drop failures are
			// logged but not counted.
			upgradeFailCount = (updateFail) ? 1 : 0;
		} else if (oldVersion == 2 && newVersion == 1) {
			//drop the tables and recreate the v1 structure
			
			if (!executeSQL("DROP TABLE IF EXISTS tbl_calnenix_retry_events ;")) {
				_myLogger.d("Upgrading database, Drop old retryTable failed!");
			}
			
			if (!executeSQL("DROP TABLE IF EXISTS tbl_calnenix_events ;")) {
				_myLogger.d("Upgrading database, Drop new/old events table failed!");
			}
			
			if (!executeSQL("DROP TABLE IF EXISTS tbl_calnenix_state_vars ;")) {
				_myLogger.d("Upgrading database, Drop stateVar table failed!");
			}
			
			createDBv1();
		}
		
		if (upgradeFailCount != 0) {
			_myLogger.d("Atleast one SQL statement failed turing DB upgrade!");
		}
	}
}
