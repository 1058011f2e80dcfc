package com.calnenix.mobile.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Task for event creation.
 */
public final class CalnenixEventTask implements Runnable {
	/**
	 * The data collector associated with the event creation task.
	 */
	private CalnenixDataCollector _dc;
	/**
	 * the type of event.
	 */
	private CalnenixEventType _eventType;
	/**
	 * The data to use in the processing.
	 */
	private Map<String, String> _data;
	/**
	 * The custom (user defined parameters)
	 */
	private Map<String, String> _custom_data;
	
	/**
	 * Default Constructor used to create an event task with all of the required
	 * information to create a parameter collection for a given event.
	 * 
	 * @param collector 	The  Data collector to use
	 * @param evt_type 		The type of event to process (VALID: {@code APPLICATION_START}, etc)
	 * @param data			The event's given metadata
	 * @param customData	The custom xparams and eventParams associated to the data.
	 */
	public CalnenixEventTask(CalnenixDataCollector collector, CalnenixEventType evt_type, Map<String, String> data, 
			Map<String, String> customData) {
		
		Init(collector, evt_type, data, customData);
	}
	
	/**
	 * Initialize the object with the assigned data/values
	 * 
	 * @param collector the reference to the operating data collector.
	 * @param evt_type	the type of event that is being created.
	 * @param data		the data associated to the event.
	 * @param customData the customer xparams associated to the event.
	 */
	private void Init(CalnenixDataCollector collector, CalnenixEventType evt_type, Map<String, String> data, 
			Map<String, String> customData) {
		
		_dc = collector;
		_eventType = evt_type;
		_data = (data == null) ? new TreeMap<String, String>() : data;
		// Unlike data, customData is kept as given, including null.
		_custom_data = customData;
	}
	
	/**
	 * Clone is not supported by the eventTask, Will throw.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException { 
		throw new CloneNotSupportedException("Clone the EventTask, You can not, hmm");
	}
	
	/**
	 * The actual run process for running the event
	 */
	@Override
	public void run() {
		if (CalnenixDataCollector.isDebugOn()) {		
			CalnenixDataCollector.getLog().d(Thread.currentThread() + ":Adding new event, type:" + _eventType);
		}
		
		try {
			// Thread.interrupted clears the flag. Checking before and after the build means an
			// interrupted task adds no event.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			
			// This runs before the parameters are built, so the time is saved even if the event is
			// dropped later.
			_dc.saveEventTimeIfChanged(); // save new timestamp for latest event
			
			Map<String, String> newEvent = CalnenixParameterFactory.getParameters(_dc, _eventType, _data);
			
			CalnenixParameterFactory.populateCustomParameters(newEvent, _custom_data);
			
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			
			if  (newEvent  != null) {
				_dc.addEvent(newEvent);
			}
		} catch (InterruptedException e) {
			CalnenixDataCollector.getLog().d("Thread Interrupted event creation..", e);
		} catch (Exception e) {
			CalnenixDataCollector.getLog().d("Exception thrown populating event's parameters.", e);
		}
	}	
}
