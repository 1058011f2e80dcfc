package com.calnenix.mobile.analytics;

import java.util.Random;

/**
 * The Queue/DB management system.
 */
public final class CalnenixDataQueueHandler {
	
	/**
	 * The base destination where to send the data.
	 */
	private String _base_url;
	/**
	 * The DCSId for the given account.
	 */
	private String _dcsid;
	/**
	 * The number of transmission retry before checking the monitors again.
	 */
	private static int retries_before_sleeping = 1;
	/**
	 * The controller for toggling event processing.
	 */
	private volatile boolean _processEvents = true;
	/**
	 * Flag to indicate when the queue processor shutdown.
	 */
	private volatile boolean _terminateProcessing = false;
	/**
	 * Controller to keep track of how many retries before forcing the queue to sleep.
	 */
	private long attemptedSendCount = 1;
	/**
	 * The datastore associated with the session.
	 */
	private CalnenixDataStore _dataStore;
	/**
	 * The processing Inner class, Will handle the processing of stored data.
	 */
	private CalnenixInnerQueueHandler queueProcessingThread;
	/**
	 * The amount of time to sleep after a 500 response from transmitting.
	 */
	private static long sleep_time_after_500 = 1000;
	/**
	 * The amount of time to sleep after a 400 response from transmitting.
	 */
	private static long sleep_time_after_400 = 1000;
	/**
	 * The amount of time to sleep between transmitting events.
	 */
	private static long sleep_between_sends = 1000;
	/**
	 * The amount of time to sleep between when monitors fail.
	 */
	private static long how_often_to_check_monitors = 5000;
	/**
	 * Flag to indicate if random backoff is to be used.
	 */
	private static boolean use_random_backoff = true;
	/**
	 * The max count until the packet is delete from the queue.
	 */
	private static int max_retry = 5;
	/**
	 * The service (segment endpoint) for the Calnenix server.
	 */
	private String _svc;

	/**
	 * The queue handler constructor.
	 * 
	 * @param dStore		the datastore to use for storing the data.
	 * @param max_r			max number of retries before die.
	 * @param how_often		incremental time for sleeping (monitor failure)
	 * @param how_after500	amount to sleep after getting a 500 response code.
	 * @param how_after400	amount to sleep after getting a 400 response code.
	 * @param how_before	amount of time to sleep between sends.
	 * @param how_times		the max number of retransmits before forcing the queue to sleep.
	 * @param random		flag indication if to randomize the retry backoff.
	 * @param dcsid			the dcsid associated to the mobile account.
	 * @param base_url		base URL to the service.
	 * @param svc			Endpoint address
	 */
	protected CalnenixDataQueueHandler(CalnenixDataStore dStore,
			int max_r,
			long how_often,
			long how_after500, 
			long how_after400, 
			long how_before, 
			int how_times,
			boolean random,
			String dcsid,
			String base_url,
			String svc) {
				
		_dataStore = dStore;		
		// These settings are static, so building another handler overwrites them for every
		// instance.
		max_retry = max_r;
		how_often_to_check_monitors = how_often;
		sleep_time_after_500 = how_after500;
		sleep_time_after_400 = how_after400;
		sleep_between_sends = how_before;
		retries_before_sleeping = how_times;
		use_random_backoff = random;
		_dcsid = dcsid;
		_base_url = base_url;
		_svc = svc;
		
		// The thread is started last so that it sees every field assigned above.
		queueProcessingThread = new CalnenixInnerQueueHandler();
		queueProcessingThread.start();
	}
	
	/**
	 * The Queue processing thread.
	 */
	private class CalnenixInnerQueueHandler extends Thread {
		/**
		 * The run process for the thread
		 */
		@Override
		public void run() {
			
			try {
				// This is a startup delay; an interrupt only cuts it short, and processing still
				// begins.
				sleep(200);
			} catch (InterruptedException e) { }
			
			processQueue();
		}
	}
	
	/**
	 * Cause the thread to go to sleep, Make sure we only sleep on positive numbers
	 * 
	 * @param sleepMS : amount of time in milliseconds to sleep the thread.
	 */
	private void QueSleep(long sleepMS) {
		// Zero and negative values, such as a negative random backoff, return at once.
		if (sleepMS >= 1) { //make sure we only sleep if we need to.
			try {
				Thread.sleep(sleepMS);
			} catch (InterruptedException e) {  }
		}
	}
	
	/**
	 * The Sleep controls used to add some filtering resests and control for sleeping.
	 * 
	 * @param sleepMS	the amount of time in milliseconds to sleep the thread
	 * @return	returns true if we actually slept, false otherwise.
	 */
	private boolean QueSleepController(long sleepMS) {
		return QueSleepController(sleepMS, false);
	}
	
	/**
	 * The Sleep controls used to add some filtering resests and control for sleeping.
	 * 
	 * @param sleepMS			the amount of time in milliseconds to sleep the thread
	 * @param checkMaxAttempt	bool flag to check if looking check max counts if so increment counter
	 * @return	returns true if we actually slept, false otherwise.
	 */
	private boolean QueSleepController(long sleepMS, boolean checkMaxAttempt) {
		boolean hasSlept = true;
				
		// The counter is post-incremented. With retries_before_sleeping 3, the first two calls
		// skip sleeping (count goes 1 to 2 to 3), and the third call sleeps and resets the count
		// to 1. Without the flag, every call sleeps and resets the count.
		if (checkMaxAttempt && attemptedSendCount++ < retries_before_sleeping) {
			hasSlept = false;
		} else {		     
		    QueSleep(sleepMS);
			
			attemptedSendCount = 1;
			hasSlept = true;
		}
		
		return hasSlept;
	}
	
	/**
	 * Get the access to check if we need to terminate the queue processing
	 * 
	 * @return	true if we need to terminate queue processing
	 */
	private boolean is_queueProcessingTerminated() {
		return _terminateProcessing;
	}
	
	/**
	 * Generates a random transient time before retransmitting the event
	 * 
	 * @param current_retry	used to ensure regardless of the random times
	 * 						we are sure to respect the amount of time to
	 * 						time between retransmitting the event.
	 * @return	the amount of time to add to the backoff.
	 */
	private static long random_transmit_retry_time(int current_retry) {
		// nextInt(500) lies in 0..499, so for retry 2 the result falls between 1 and 999.
		return (new Random()).nextInt(500) * current_retry + 1; 
	}
	
	/**
	 * See if event processing is currently enabled.
	 * 
	 * @return true if the process events flag is currently enabled, false otherwise
	 */
	public boolean is_processEvents() {
		return _processEvents;
	}
	
	/**
	 * The actual queue handler for getting data from the DB and sending off the
	 * actual data.  This has several nested locks for the monitor and 
	 * shared access to the database.
	 */
	public void processQueue() {
		
		CalnenixDataCollector.getLog().d("PQH:" + "event processor started, tid=" + Thread.currentThread());
		
		CalnenixDataPacket event; // the event of interest
		
		boolean queueSuspended; //flag for passing monitors 
		
		int serverResponseCode; //hold the instant transmit response code.
		
		// The flag is read here and while paused; terminateQueueHandlers interrupts a thread that
		// waits on the data store.
		while (!is_queueProcessingTerminated()) {
			QueSleep(sleep_between_sends); //pause between sends
			
			CalnenixDataCollector.getLog().d("PQH:" + "aquiring read lock on the events queue");
			
			synchronized (_dataStore) {
				
				while (_dataStore.eventsSize() == 0) {
					try {					
						// Waiting releases the _dataStore monitor, which lets inserts synchronized
						// on the same object proceed. Any exception, including an interrupt, ends
						// this thread.
						_dataStore.wait();	
					} catch (Exception e)  {
						CalnenixDataCollector.getLog().d("PQH:" + "unknown error waiting on the read_event_lock", e);
						return;
					}
				}
						
				// From here on the event exists only in memory, so every branch below that keeps
				// it must reinsert it.
				event = _dataStore.dequeueEvent();	
			}
			
			CalnenixDataCollector.getLog().d("PQH:" + "processing next event, event.utc = " + event.getUTC());
			
			// While processing is paused this polls every 500 ms, holding the dequeued event the
			// whole time. A shutdown meanwhile stores the event again and ends the thread.
			while (!_processEvents) {
				if (is_queueProcessingTerminated()) {
					_dataStore.insertEvent(event);
					return;
				}
				QueSleep(500);
			}
			
			queueSuspended = CalnenixDataCollector.getInstance().areMonitorsOk();
			
			boolean isSleeping = false;
			
			while (!queueSuspended) { //test to see if we have tripped any of the monitors
				//place in a local DB and sleep, Do not log every iteration of the loop.
				if (!isSleeping) {					
					// The event is stored once per outage. After the monitors recover, the
					// in-memory copy is not sent; the stored copy is picked up on a later pass.
					_dataStore.insertEvent(event);	
					
					CalnenixDataCollector.getLog().d("PQH:" + "Storing event due to monitor failure, event.utc = " + event.getUTC());
				}
				
				isSleeping = true;
				QueSleepController(how_often_to_check_monitors);
				queueSuspended = CalnenixDataCollector.getInstance().areMonitorsOk();
			}
			
			if (!isSleeping) {
				transmitEvent(event);
				
				serverResponseCode = event.getResponseCode();
				
				// 200 and 202 are the only success codes, and on success the event is simply
				// dropped.
				if (serverResponseCode == CalnenixTransmitTask.HTTP_OK || serverResponseCode == CalnenixTransmitTask.HTTP_ACCEPTED) {
					//transmit succeeded
				} else if (serverResponseCode == CalnenixTransmitTask.NETWORK_CONN_TO_HOST_FAILED) {	
					//there was problems connecting to the host
					//force the event to be stored
					_dataStore.insertEvent(event);
					
					// This branch does not raise the retry count, so such events are requeued with
					// no limit other than the table size.
					CalnenixDataCollector.getLog().d("PQH:" + "no network connect or the host is unreachable, attempt=" + this.attemptedSendCount + ", retries=" + retries_before_sleeping + ", sleep=" + how_often_to_check_monitors + "ms");
					
					// The sleep happens only on every retries_before_sleeping-th consecutive call
					// that passes true.
					QueSleepController(how_often_to_check_monitors, true);
				} else if (serverResponseCode == CalnenixTransmitTask.UNKNOWN_ERROR) {	
					//account for unknown error during transmission
					event.incrementRetryCount();
					
					// Counts start at 0, so with max_retry 5 a packet is sent at most 6 times. On
					// the sixth failure the count reaches 6 and the packet is dropped.
					if (event.getRetryCount() <= max_retry) {
						_dataStore.insertEvent(event); //reinsert next event attempt
					}
					
					CalnenixDataCollector.getLog().d("PQH:" + "unknown response code");
					
					QueSleepController(random_transmit_retry_time(event.getRetryCount()));
				} else if (serverResponseCode >= 500 && serverResponseCode <= 599) {	//500 response code, server error
					event.incrementRetryCount();
					
					CalnenixDataCollector.getLog().d("PQH:" + "response code 500, retryCount=" + event.getRetryCount());
					
					if (event.getRetryCount() <= max_retry) {
						_dataStore.insertEvent(event); //reinsert next event attempt
					}
					
					if (use_random_backoff) {
						// The random part is added on top of the fixed delay after a 5xx response.
						QueSleepController(random_transmit_retry_time(event.getRetryCount()) + sleep_time_after_500);
					} else {
						QueSleepController(sleep_time_after_500);
					}
				} else if ((serverResponseCode >= 400 && serverResponseCode <= 499) ||  serverResponseCode == CalnenixTransmitTask.RESPONSE_CODE_NOT_SET) {	//400 response code or no response code, retry without sleeping
					// 4xx responses and code 0 reinsert without extra sleep, so the next send
					// waits only sleep_between_sends.
					event.incrementRetryCount();
					
					CalnenixDataCollector.getLog().d("PQH:" + "response code 400, retryCount=" + event.getRetryCount());
					
					if (event.getRetryCount() <= max_retry) {
						_dataStore.insertEvent(event); //reinsert next event attempt
					}
				} else { //Undetermined response code, retry
					CalnenixDataCollector.getLog().d("PQH:" + "unhandled response code, sleeping queue processing");
			        
			        // Unlisted codes also retry without any extra sleep.
			        event.incrementRetryCount();
			        if (event.getRetryCount() <= max_retry) {
			            _dataStore.insertEvent(event);
			        }
				}
			}		
		}
	}
	
	/**
	 * Set access to the event processer sleep (suspended control)
	 * 
	 * @param processEvents	flag to enable/disable event processing
	 */
	public void set_processEvents(boolean processEvents) {
		_processEvents = processEvents;
	}
	
	/**
	 * Force the termination of the queue handlers.
	 */
	public void shutdown() {
		terminateQueueHandlers();
	}
	
	/**
	 * Terminate the queue handlers processing the stored data.
	 */
	public void terminateQueueHandlers() {
		_terminateProcessing = true;
		// Wakes the thread where it waits on the data store, which then ends it.
		queueProcessingThread.interrupt();
	}
	
	/**
	 * Initialize the setup to transmit (send) data to the Calnenix servers.
	 * 
	 * @param event : 	object holding the key value collection that need to be processed
	 * 					and sent off to the Calnenix servers.
	 */
	public void transmitEvent(CalnenixDataPacket event) {
		
		if (event != null) {
			CalnenixTransmitTask ttask = new CalnenixTransmitTask(
			        event, 
			        _base_url, 
			       _svc, 
			        _dcsid,
			        CalnenixDataCollector.getLog());
			
			try {
				// The task records the response code and time on this same packet, and
				// processQueue reads them back after this returns.
				ttask.sendEvent();
				
				CalnenixDataCollector.getLog().d("PQH:" + "results of sending the packet, reponseTime=" + event.getResponseTime() + ", reponseCode=" + event.getResponseCode() + ", retryCount=" + event.getRetryCount());
			} catch (Exception e) {
				
				if (event.getResponseCode() == CalnenixTransmitTask.RESPONSE_CODE_NOT_SET) {
					event.setResponseCode(CalnenixTransmitTask.UNKNOWN_ERROR); //unknown error during transmission, keeps an actual error code if one was set
				}
				
				CalnenixDataCollector.getLog().d("PQH:" + "transmitEvent", e);
			}
		}
	}
}
