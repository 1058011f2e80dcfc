package com.calnenix.mobile.analytics;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * DataPacket for use to move data through the event processing system
 * 
 */
public final class CalnenixDataPacket implements Delayed, Comparator<CalnenixDataPacket> {
	
	/**
	 * Unique id for the db used to reference the event.
	 */
	private long _db_id;
	
	/**
	 * The UTC time recorded at the time of storing the data.
	 */
	private long _utc;
	
	/**
	 * A Map object containing a key/value pair 
	 */
	private Map<String, String> _payload;
	
	/**
	 * The query string that will be used when transmitting the data.
	 */
	private String _queryString;
	
	/**
	 * The current retry count of the data.
	 */
	private int _retryCount;
	
	/**
	 * The response code for the current event.
	 */
	private int _responseCode;
	
	/**
	 * The time it took to receive the response.
	 */
	private long _responseTime;
	
	/**
	 * The time in UTC when the data was dequeued to send.
	 */
	private long _sentTime;
	
	/**
	 * Default constructor, Creates an empty data packet
	 */
	public CalnenixDataPacket() {
		// Both the id and the UTC time stay 0 here and in the payload constructor; only the
		// four-argument constructor, setID or setUTC give them values.
		InitData(null, null, 0);
	}
	
	/**
	 * Creates empty data packet with the db id and utc time required for database interactions.
	 * Mostly used for retrieve data during dequeueing process.
	 * 
	 * @param db_id		database id for the event.
	 * @param utc_time	the utc time recorded when the data was first collected.
	 * @param qsString	the query string snapshot to send to the Calnenix Endpoint.
	 * @param retry		the current retry count for the packet.
	 */
	public CalnenixDataPacket(long db_id, long utc_time, String qsString, int retry) {
		_db_id = db_id;
		_utc = utc_time;
		// No payload map is kept for packets built this way: getData returns a new empty map, and
		// the query string alone carries the data.
		InitData(null, qsString, retry);
	}
	
	/**
	 * Creates a data pack with the contents required for sending off to the Calnenix Endpoint.
	 * 
	 * @param payload	Key/Value pair collection of the data.
	 */
	public CalnenixDataPacket(Map<String, String> payload) {
		// The query string is a snapshot taken now, so later changes to the map or a call to
		// setData do not update it.
		InitData(payload, convertMapToQueryString(payload), 0);
	}
	
	/**
	 * Initialize the data object for use.
	 * 
	 * @param payload	the Key/Value pair collection of the data.
	 * @param qsString	The query string snapshot to use.
	 * @param retry		the current retry count for the packet.
	 */
	private void InitData(Map<String, String> payload, String qsString, int retry) {
		// A null payload becomes an empty TreeMap, so getData returns null only after
		// setData(null).
		_payload = (payload == null) ? new TreeMap<String, String>() : payload;
		_queryString = (qsString == null) ? "" : qsString;
		_retryCount = retry;
		// Every new packet starts with response code 0, which the queue handler treats as a result
		// to retry.
		_responseCode = 0;
	}
	
	/**
	 * Converts a map collection to a query string format
	 * 
	 * @param m	: map collection of the data to convert to a query string
	 * @return	a query string equivalent of the map collection
	 */
	private static String convertMapToQueryString(Map<String, String> m) {
		String qs = "";
		// A null or empty map gives "", never null.
		if (m != null && m.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("");
			boolean addSep = false;
			// Keys come in the map's own iteration order (sorted for a TreeMap), and neither keys
			// nor values are URL-encoded. For example, {a=1, b=x y} gives "a=1&b=x y", and a null
			// value is written as the text "null".
			for (String key : m.keySet()) {
				if (addSep)  {
					sb.append("&");
				}  else {
					addSep = true;
				}
				
				sb.append(key).append("=").append(m.get(key));
			}
			qs = sb.toString();
		}
		return qs;
	}	
	
	/**
	 * Clone is not supported with the packet object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException { 
		throw new CloneNotSupportedException("Clone the Packet, You can not, hmm");
	}
	
	/**
	 * Compare two Data packets for sorting based on the UTC time.
	 *                                      
	 * @param lhs	the first packet to compare.
	 * @param rhs	the second packet to compare.
	 */  
	@Override
	public int compare(CalnenixDataPacket lhs, CalnenixDataPacket rhs) {
		if(lhs._db_id != rhs._db_id) {
			if(lhs._utc > rhs._utc) {
				return 1;
			} else if(lhs._utc < rhs._utc) {
				return -1;
			}
		}
		
		return 0;
	}
	
	public int compareTo(Delayed o) {
		return 0;
	}
	
	/**
	 * Retrieve the map key/value pair collection of the data.
	 * 
	 * @return Key/Value pair collection of the data.
	 */
	public Map<String, String> getData() {
		return _payload;
	}
	
	public long getDelay(TimeUnit unit) {
		return 0;
	}
	
	/**
	 * The data base Id associated to this object.
	 * 
	 * @return	The database object id.
	 */
	public long getID() {
		return _db_id;
	}
	
	/**
	 * Retrieve the query string snapshot to send to the Calnenix Servers
	 * 
	 * @return	the query string snapshot
	 */
	public String getQueryString() {
		return _queryString;
	}
	
	/**
	 * Retrieve the stored response code from the attempt of sending to the
	 * Calnenix Endpoint.
	 * 
	 * @return	the response code from sending the data.
	 */
	public int getResponseCode() {
		return _responseCode;
	}
	
	/**
	 * The amount of time taken getting the response.
	 * 
	 * @return 	the response time.
	 */
	public long getResponseTime() {
		return _responseTime;
	}
	
	/**
	 * The current retry count for this packet.
	 * 
	 * @return	the retry count from previous attempts at sending.
	 */
	public int getRetryCount() {
		return _retryCount;
	}
	
	/**
	 * Retrieve the UTC stamp of time when the data was dequeued and sent.
	 * 
	 * @return	the UTC time when the data was dequeued and sent.
	 */
	public long getSentTime() {
		return _sentTime;
	}
	
	/**
	 * The UTC time recorded when first creating the event.
	 * 
	 * @return	the UTC time recorded when the event was first created.
	 */
	public long getUTC() {
		return _utc;
	}
	
	/**
	 * Increments the assigned retry count.
	 */
	public void incrementRetryCount() {
		_retryCount++;
	}
	
	/**
	 * Checks that the query string contains both the WT_CO_F and the DCS_URI parameters.
	 * 
	 * @return 	True if both parameters are found, False otherwise.
	 */
	public boolean isValid() {
		boolean isValid = false;
		
		// Strings shorter than 17 characters are rejected without scanning.
		if (_queryString == null || _queryString.length() < 17) {	
			return isValid;
		}
		
		boolean foundEndpoint = false;
		boolean foundDcsUri = false;
		
		StringBuffer paramBuffer = new StringBuffer();
		
		//NOTE: the last parameter has no trailing '&', so the end of
		//		the string is treated as a separator too
		for (int index = 0; index < _queryString.length(); index++) {			
			// Each collected segment keeps its trailing '&'. Only the start of a segment is
			// tested, so the separator does not affect the match.
			paramBuffer.append(_queryString.charAt(index));
			
			if (_queryString.charAt(index) == '&' || index == _queryString.length() - 1 ) {
				// Both the segment and the parameter names are lowercased, so the match ignores
				// case. A key that only begins with one of the names also counts as found.
				String val = paramBuffer.toString().toLowerCase();
				paramBuffer.delete(0, paramBuffer.length()); //clear the buffer to start coping information again
				
				if (val.startsWith(CalnenixParameters.WT_CO_F.toString().toLowerCase())) {
					foundEndpoint = true;
				} else if (val.startsWith(CalnenixParameters.DCS_URI.toString().toLowerCase()))  {
					foundDcsUri = true;
				}
				
				// Stop as soon as both are seen, since later segments cannot change the result.
				if (foundEndpoint && foundDcsUri) {
					break;
				}
			}
		}
		
		if (foundEndpoint && foundDcsUri) {
			isValid = true;
		}
		
		return isValid;
	}
	
	/**
	 * Set the map collection containing the payload data for the request.
	 * 
	 * @param payload	the key value pair collection of the data.
	 */
	public void setData(Map<String, String> payload) {
		// Replacing the map leaves the query string unchanged, and isValid and sending read only
		// the query string.
		_payload = payload;
	}
	
	/**
	 * Set the unique db id for the packet.
	 * 
	 * @param db_id
	 */
	public void setID(long db_id) {
		_db_id = db_id;
	}
	
	/**
	 * Set the response code taken from the last attempt from sending the data packet.
	 * 
	 * @param code 	the response code from the http request.
	 */
	public void setResponseCode(int code) {
		_responseCode = code;
	}
	
	/**
	 * Set the time it took to receive the response.
	 * 
	 * @param ms	the time in milliseconds of how long it took to receive the response.
	 */
	public void setResponseTime(long ms) {
		_responseTime = ms;
	}
	
	/**
	 * Set the current retry count.
	 * 
	 * @param count retry count.
	 */
	public void setRetryCount(int count) {
		_retryCount = count;
	}
	
	/**
	 * Set the time in UTC when the data is dequeued to send.
	 * 
	 * @param utc_time time in utc 
	 */
	public void setSentTime(long utc_time) {
		_sentTime = utc_time;
	}
	
	/**
	 * Sets the UTC time recorded when the original event was created.
	 * 
	 * @param utc_time	the UTC time recorded when the event was created.
	 */
	public void setUTC(long utc_time) {
		_utc = utc_time;
	}
}
