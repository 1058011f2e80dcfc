/*
 * Central singleton for an Android analytics library. Static fields hold configuration, set
 * through the protected setters, and the private constructor passes their current values to the
 * data store and queue handler, so those setters must run before getInstance is first called. Each
 * public on* method builds a sorted, synchronized parameter map through CalnenixParameterFactory,
 * tags it with a WT_DL value, wraps it in a CalnenixEventTask and submits it to a cached thread
 * pool; the terminate event runs inline instead. Visitor id, session start time and last event
 * time are cached in volatile fields, loaded lazily from the data store, flagged dirty on each
 * write, and written back by saveEventTimeIfChanged and shutdown. Hybrid pages exchange these
 * three values through query parameters that appendSessionParamsToURL adds and setSessionInfo(Uri)
 * reads back.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calnenix.mobile.analytics.android.CalnenixAndroidBatteryCheck;
import com.calnenix.mobile.analytics.android.CalnenixAndroidValueFetcher;
import com.calnenix.mobile.analytics.android.webViewExtension.CalnenixChromeClient;
import com.calnenix.mobile.analytics.utils.CalnenixLogTag;
import com.calnenix.mobile.analytics.utils.CalnenixLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Singleton that collects events and hands them to the data store and the queue handler.
 */
public final class CalnenixDataCollector {
  /**
   * Library build version.
   */
  public static final String BUILD_VERSION = "v1.2.0.18";
  /**
   * Single logger used by every static and instance method; every log call goes through getLog, so
   * replacing this logger changes all output.
   */
  private static final ICalnenixLogger _Log = new CalnenixLogger(new CalnenixLogTag("Calnenix"));
  /**
   * These three stay null until configuration sets them; getCalnenixIdMethod replaces a null id
   * method with the default on first read.
   */
  private static String dcsid = null;
  private static String wt_dc_url = null;
  private static CalnenixIdMethod wt_id_method = null;
  /**
   * Gates submitEventTask and onApplicationTerminate: until setConfigured(true) is called, those
   * methods silently skip their events.
   */
  private static boolean configured = false;
  /**
   * Takes the value of configured at class initialization, which is false; the constructor sets it
   * to true once the instance is fully built.
   */
  protected static boolean hasStarted = configured;
  // Android App Context needed from Launch
  private static Object context = null;
  /**
   * This control enabling the Debugging verbose Logging messages to the Console
   */
  private static boolean _debugOn = true;
  // Query parameter names used to hand session info to and from hybrid pages
  public static String hybridParamLastEventTime = "wt_vt_f_tlh";
  /**
   * These names are public and mutable; appendSessionParamsToURL and setSessionInfo(Uri) both read
   * them, so changing one changes both the written and the parsed query.
   */
  public static String hybridParamVisitorId = "wt_vtid";
  public static String hybridParamSessionStartTime = "wt_vtvs";
  // Configurable session params
  /**
   * Default value for session timeout from the last event. In milliseconds
   */
  static int sessionTimeout = 1800000;
  /**
   * Default value for session expiration from the session start time. In milliseconds
   */
  static int sessionExpiration = 28800000;
  /**
   * Guards every read-modify-write of _visitorId; getVisitorId, fetchVisitorId and
   * setCustomVisitorId nest calls that lock it again, which works because Java monitors are
   * reentrant.
   */
  protected final Object _visitorIdLock = new Object();
  protected final CalnenixDataStore _dataStore;
  protected final CalnenixDataQueueHandler _queueHandler;
  protected final CalnenixIdentityService _identityService;
  /**
   * Dirty flags: each setter sets its flag, and saveEventTimeIfChanged persists the value and
   * clears the flag.
   */
  protected volatile boolean _currentSessionStartTimeUpdated;
  protected volatile boolean _currentvisitorIdUpdated;
  protected volatile boolean _lastEventTimeUpdated;
  /**
   * Holds the sentinel "visitorID_empty" until getVisitorId replaces it with a stored or newly
   * generated id.
   */
  protected String _visitorId;
  private static String applicationVersion = "";
  /**
   * Name of the application.
   */
  private static String applicationName = "YOUR_APPLICATION_NAME_HERE";
  /**
   * Category of the application.
   */
  private static String applicationCategory = "YOUR_APPLICATION_CATEGORY_HERE";
  /**
   * Publisher of the application.
   */
  private static String applicationPublisher = "YOUR_PUBLISHER_NAME_HERE";
  /**
   * When false, submitEventTask drops every event; onApplicationTerminate does not consult this
   * flag.
   */
  private static boolean dataCollectorEnabled = true;
  // Control the use of uncaught exception handler errors.
  private static boolean catchUncaughtExceptions = true;
  private static boolean catchUncaughtExceptionStackTrace = true;
  private static String wt_dc_event_service = "events.svc";
  private static String wt_dc_id_service = "ids.svc";
  private static int wt_dc_timezone = -8;
  private static boolean dcsverbose = false;
  /**
   * Control if we Send Application.Shutdown Event before app closes
   */
  private static boolean captureApplicationShutdownEvent = true;
  private static CalnenixDCSFormat dcsFormat = CalnenixDCSFormat.PLAIN;
  /**
   * Table size, retry maximum, monitor period, the two sleeps, send delay, retries before sleeping
   * and random backoff are all handed to the constructor, so only values set before the first
   * getInstance call reach the data store and queue handler.
   */
  private static int eventTableSizeMaximum = 10000;
  private static int chargeThresholdMinimum = 40;
  private static int stackTraceCaptureLines = 1;
  private static int responseTransmitTimeout = 60;
  private static int eventRetryMaximum = 5;
  private static long how_often_to_check_monitors = 300000;
  private static long sleep_time_after_500 = 300000;
  private static long sleep_time_after_400 = 200;
  private static long sleep_between_sends = 0;
  private static int retries_before_sleeping = 3;
  private static boolean use_random_backoff = true;
  /**
   * Synchronized list; iterating over it must hold the list's own lock, as areMonitorsOk does, or
   * a concurrent add can break the iteration.
   */
  private List<ICalnenixMonitorChecker> _monitorCheckers;
  private CalnenixAndroidBatteryCheck _batteryCheck;
  /**
   * -99 means not yet loaded; the matching getter replaces it from the data store on first read,
   * and 0 is used when nothing is stored.
   */
  private volatile long _lastEventTime = -99;
  private volatile long _currentSessionStartTime = -99;
  /**
   * Also used as the lock object in addEvent, so that lock stays reachable even after shutdownNow.
   */
  private ExecutorService _eventSubmissionPool;

  /**
   * Runs exactly once, from SingletonHolder, on the first getInstance call.
   */
  private CalnenixDataCollector() {
    // Reads the static configuration now; later setter calls do not reach this data store or queue
    // handler through this constructor.
    _dataStore = new CalnenixDataStore(getEventTableSizeMaximum(), getLog());
    _queueHandler = new CalnenixDataQueueHandler(_dataStore, getEventRetryMaximum(), getMonitorCheckPeriod(),
        getHowLongToSleepAfter500(), getHowLongToSleepAfter400(), getSleepBetweenSends(),
        getRetryAttemptsBeforeSleeping(), getUseRandomBackoffOnTransFailure(), getDcsid(), getWt_dc_url(),
        getWt_dc_event_service());
    // Receives this before Init has set the visitor id sentinel, the monitor list and the pool.
    _identityService = new CalnenixIdentityService(this);
    // Must run before anything reads _visitorId or submits events, since those fields are null
    // until Init assigns them.
    Init();// Initialize all members
    // Registers a shutdown hook thread whose start method calls shutdown, which persists session
    // times, sends the terminate event and stops the pool, queue handler and data store in that
    // order.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void start() {
        shutdown();
      }
    });
    hasStarted = true;
  }

  /**
   * Forces the most basic init need outside the constructor.
   */
  private void Init() {
    // Setting the sentinel makes the first getVisitorId call load or generate the real id; it also
    // raises the visitor-id dirty flag, but saveEventTimeIfChanged resolves the sentinel through
    // getVisitorId before writing.
    setVisitorId("visitorID_empty");
    _monitorCheckers = Collections.synchronizedList(new LinkedList<ICalnenixMonitorChecker>());
    // A cached pool creates threads on demand and reuses idle ones, so event submission never
    // blocks the caller waiting for a free worker.
    _eventSubmissionPool = Executors.newCachedThreadPool();
  }

  protected static boolean captureApplicationShutdownEvent() {
    return captureApplicationShutdownEvent;
  }

  protected static boolean captureUncaughtExceptionStackTrace() {
    return catchUncaughtExceptionStackTrace;
  }

  protected static boolean catchUncaughtExceptions() {
    return catchUncaughtExceptions;
  }

  // Calnenix Methods
  /**
   * Method to fetch Install Referrer Stored after app has been downloaded and Android Play Store launch application
   */
  public static String firstReferrer() {
    // Returns the empty string when the referrer lookup throws; a null returned by the lookup
    // itself is passed through as is.
    String localReferrer = "";
    try {
      localReferrer = CalnenixAndroidValueFetcher.getAndroidMarketReferrer(getContext());
    } catch (Exception e) {
    }
    return localReferrer;
  }

  protected static String getApplicationCategory() {
    return applicationCategory;
  }

  protected static String getApplicationName() {
    return applicationName;
  }

  protected static String getApplicationPublisher() {
    return applicationPublisher;
  }

  protected static String getApplicationVersion() {
    return applicationVersion;
  }

  public static int getChargeThresholdMinimum() {
    return chargeThresholdMinimum;
  }

  protected static Object getContext() {
    // A missing context is only logged at debug level; callers still get null and must cope with
    // it.
    if (context == null) {
      getLog()
          .d(
              "WTDC.getContext: returning null context object. CalnenixConfigurator.ConfigureDC may not have been called, reference http://product.calnenix.com/DC/Android/mobile_adding_tracking_to_android.html section (4).");
    }
    return context;
  }

  protected static CalnenixDCSFormat getDcsFormat() {
    return dcsFormat;
  }

  protected static String getDcsid() {
    return dcsid;
  }

  protected static int getEventRetryMaximum() {
    return eventRetryMaximum;
  }

  protected static int getEventTableSizeMaximum() {
    return eventTableSizeMaximum;
  }

  protected static long getHowLongToSleepAfter400() {
    return sleep_time_after_400;
  }

  protected static long getHowLongToSleepAfter500() {
    return sleep_time_after_500;
  }

  /**
   * Each call reinstalls the uncaught exception handler if another handler has replaced it, then
   * returns the single instance, building it on the first call.
   */
  public static CalnenixDataCollector getInstance() {

    // Register the uncaught exception handler if it isn't installed yet
    if (catchUncaughtExceptions && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CalnenixUncaughtExceptionHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CalnenixUncaughtExceptionHandler());
    }
    // Touching INSTANCE triggers SingletonHolder's class initialization, which the JVM runs once
    // under a lock, so concurrent first callers still get the same object.
    return SingletonHolder.INSTANCE;
  }

  public static ICalnenixLogger getLog() {
    return _Log;
  }

  protected static long getMonitorCheckPeriod() {
    return how_often_to_check_monitors;
  }

  protected static int getResponseTransmitTimeout() {
    return responseTransmitTimeout;
  }

  protected static int getRetryAttemptsBeforeSleeping() {
    return retries_before_sleeping;
  }

  protected static int getSessionExpiration() {
    return sessionExpiration;
  }

  protected static int getSessionTimeout() {
    return sessionTimeout;
  }

  protected static long getSleepBetweenSends() {
    return sleep_between_sends;
  }

  protected static int getStackTraceCaptureLines() {
    return stackTraceCaptureLines;
  }

  protected static int getTimezoneOffset() {
    return wt_dc_timezone;
  }

  protected static boolean getUseRandomBackoffOnTransFailure() {
    return use_random_backoff;
  }

  protected static CalnenixIdMethod getCalnenixIdMethod() {
    // Lazily fills in the default, so the getter never returns null even if the setter was given
    // null.
    if (wt_id_method == null) {
      wt_id_method = CalnenixIdMethod.defaultValue;
    }
    return wt_id_method;
  }

  protected static String getWt_dc_event_service() {
    return wt_dc_event_service;
  }

  protected static String getWt_dc_id_service() {
    return wt_dc_id_service;
  }

  protected static String getWt_dc_url() {
    return wt_dc_url;
  }

  protected static boolean isConfigured() {
    return configured;
  }

  protected static boolean isDataCollectorEnabled() {
    return dataCollectorEnabled;
  }

  public static boolean isDebugOn() {
    return _debugOn;
  }

  protected static boolean sendDcsverbose() {
    return dcsverbose;
  }

  protected static void setApplicationCategory(String applicationCategory) {
    CalnenixDataCollector.applicationCategory = applicationCategory;
  }

  protected static void setApplicationName(String applicationName) {
    CalnenixDataCollector.applicationName = applicationName;
  }

  protected static void setApplicationPublisher(String applicationPublisher) {
    CalnenixDataCollector.applicationPublisher = applicationPublisher;
  }

  protected static void setApplicationVersion(String applicationVersion) {
    CalnenixDataCollector.applicationVersion = applicationVersion;
  }

  protected static void setCaptureApplicationShutdownEvent(boolean captureApplicationShutdownEvent) {
    CalnenixDataCollector.captureApplicationShutdownEvent = captureApplicationShutdownEvent;
  }

  protected static void setCatchUncaughtExceptionStackTrace(boolean catchUncaughtExceptionStackTrace) {
    CalnenixDataCollector.catchUncaughtExceptionStackTrace = catchUncaughtExceptionStackTrace;
  }

  protected static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
    CalnenixDataCollector.catchUncaughtExceptions = catchUncaughtExceptions;
  }

  protected static void setChargeThresholdMinimum(int chargeThresholdMinimum) {
    // Clamps the threshold: 150 becomes 100, 0 or -5 become 30, and 55 stays 55.
    if (chargeThresholdMinimum > 100) {
      CalnenixDataCollector.chargeThresholdMinimum = 100;
    } else if (chargeThresholdMinimum < 1) {
      CalnenixDataCollector.chargeThresholdMinimum = 30;
    } else {
      CalnenixDataCollector.chargeThresholdMinimum = chargeThresholdMinimum;
    }

  }

  /**
   * Public, unlike the other setters, so application code can switch event submission on or off
   * directly.
   */
  public static void setConfigured(boolean configured) {
    CalnenixDataCollector.configured = configured;
  }

  protected static void setContext(Object context) {
    CalnenixDataCollector.context = context;
  }

  protected static void setDataCollectorEnabled(boolean dataCollectorEnabled) {
    CalnenixDataCollector.dataCollectorEnabled = dataCollectorEnabled;
  }

  protected static void setDcsFormat(CalnenixDCSFormat dcsFormat) {
    CalnenixDataCollector.dcsFormat = dcsFormat;
  }

  protected static void setDcsid(String dcsid) {
    CalnenixDataCollector.dcsid = dcsid;
  }

  protected static void setDcsverbose(boolean dcsverbose) {
    CalnenixDataCollector.dcsverbose = dcsverbose;
  }

  /**
   * To control Logger-DC level Debug Messages
   *
   * @param debugModeOn
   *          set to true if you want to see verbose Debug messages from Calnenix Library to the LogCat Console
   */
  protected static void setDebugOn(boolean debugModeOn) {
    _debugOn = debugModeOn;
  }

  protected static void setEventRetryMaximum(int eventRetryMaximum) {
    CalnenixDataCollector.eventRetryMaximum = eventRetryMaximum;
  }

  protected static void setEventTableSizeMaximum(int eventTableSizeMaximum) {
    CalnenixDataCollector.eventTableSizeMaximum = eventTableSizeMaximum;
  }

  protected static void setHowLongToSleepAfter400(long how_long_to_sleep_after_400) {
    sleep_time_after_400 = how_long_to_sleep_after_400;
  }

  protected static void setHowLongToSleepAfter500(long how_long_to_sleep_after_500) {
    sleep_time_after_500 = how_long_to_sleep_after_500;
  }

  protected static void setMonitorCheckPeriod(long how_often_to_check) {
    how_often_to_check_monitors = how_often_to_check;
  }

  protected static void setResponseTransmitTimeout(int responseTransmitTimeout) {
    CalnenixDataCollector.responseTransmitTimeout = responseTransmitTimeout;
  }

  protected static void setRetryAttemptsBeforeSleeping(int retries_before_sleep) {
    retries_before_sleeping = retries_before_sleep;
  }

  protected static void setSessionExpiration(int sessionExpiration) {
    CalnenixDataCollector.sessionExpiration = sessionExpiration;
  }

  protected static void setSessionTimeout(int sessionTimeout) {
    CalnenixDataCollector.sessionTimeout = sessionTimeout;
  }

  protected static void setSleepBetweenSends(long sleep_time_between) {
    sleep_between_sends = sleep_time_between;
  }

  protected static void setStackTraceCaptureLines(int stackTraceDepth) {
    CalnenixDataCollector.stackTraceCaptureLines = stackTraceDepth;
  }

  protected static void setTimezoneOffset(int wt_dc_timezone) {
    CalnenixDataCollector.wt_dc_timezone = wt_dc_timezone;
  }

  protected static void setUseRandomBackoffOnTransFailure(boolean useRandomBackoff) {
    use_random_backoff = useRandomBackoff;
  }

  protected static void setCalnenixIdMethod(CalnenixIdMethod id_method) {
    wt_id_method = id_method;
  }

  protected static void setWt_dc_event_service(String wt_dc_event_service) {
    CalnenixDataCollector.wt_dc_event_service = wt_dc_event_service;
  }

  protected static void setWt_dc_id_service(String wt_dc_id_service) {
    CalnenixDataCollector.wt_dc_id_service = wt_dc_id_service;
  }

  protected static void setWt_dc_url(String Wt_dc_url) {
    if (Wt_dc_url.endsWith("/") && Wt_dc_url.length() > 2) {
      Wt_dc_url = Wt_dc_url.substring(0, Wt_dc_url.length() - 1);
    }

    wt_dc_url = Wt_dc_url;
  }

  /**
   * Persists both session times before the terminate event so the stored values reflect the state
   * before that event; each later step sits in its own try so one failure does not skip the rest.
   */
  private void shutdown() {
    // save the event time
    getDataStore().insertStateVariable("lastEventTime", String.valueOf(getLastEventTime()));
    // save the session time
    getDataStore().insertStateVariable("currentSessionStartTime", String.valueOf(getCurrentSessionStartTime()));

    // send the app.terminate event
    if (captureApplicationShutdownEvent()) {
      try {
        // Runs synchronously through onApplicationTerminate, so the event is processed before the
        // pool and data store are shut down below; a parameter error is swallowed.
        getInstance().onApplicationTerminate(applicationName, null);
      } catch (IllegalCalnenixParameterValueException e) {
      }
    }
    // stop the event submission pool
    try {
      // shutdownNow interrupts running workers and returns the tasks that were queued but never
      // started; only their count is logged, and those events are not run.
      List<Runnable> result = _eventSubmissionPool.shutdownNow();
      getLog().d("Number of Events unsaved before shutdown :" + result.size());
    } catch (Exception ex) {
    }
    // stop the queue handler
    try {
      // Stopped after the pool, so no worker is still handing events to it while it shuts down.
      _queueHandler.shutdown();
    } catch (Exception e) {
    }
    // try closing out the DB
    try {
      // Closed last, after every writer above has had its turn.
      getDataStore().close();
    } catch (Exception ex) {
    }
  }

  /**
   * Silently drops the event when collection is disabled or configuration has not completed; the
   * caller gets no signal either way.
   */
  private void submitEventTask(CalnenixEventTask eventToSubmit) {
    if (dataCollectorEnabled) {
      try {
        if (isConfigured()) {
          // The returned Future is discarded, so an exception thrown inside the task is captured
          // by it and never seen here.
          _eventSubmissionPool.submit(eventToSubmit);
        }
      } catch (RejectedExecutionException e) {
        // the pool no longer accepts tasks, run the event on the calling thread
        try {
          // Once the pool has been shut down it rejects new tasks, so the event runs on the
          // calling thread instead; any exception it throws is swallowed.
          eventToSubmit.run();
        } catch (Exception ex) {
        }
      } catch (Exception e) {
      }
    }
  }

  public void Initialize() {

  }

  /**
   * Private Method to create Data Packet and Persistently store it
   *
   * @param params
   *          makes up the parameters for the request
   */
  protected boolean addEvent(Map<String, String> params) {
    // Returns true only when params is non-null and the data store insert completes without
    // throwing; a null map just returns false.
    boolean wasItAdded = false;

    // Locking the pool object makes concurrent event tasks insert into the data store one at a
    // time.
    synchronized (_eventSubmissionPool) {
      try {
        if (params != null) {
          CalnenixDataPacket dataPacket = new CalnenixDataPacket(params);
          getDataStore().insertEvent(dataPacket);
          wasItAdded = true;

        }
      } catch (Exception e) {
        getLog().e("Exception thrown adding Event to datastore:" + e.getMessage(), e);
      }
    }
    return wasItAdded;
  }

  /**
   * Returns true unless the add throws; duplicates and null are accepted, and a null entry makes
   * areMonitorsOk throw when it calls isOk.
   */
  protected boolean addMonitorChecker(ICalnenixMonitorChecker monitorToAdd) {
    boolean wasItAdded = false;
    try {
      _monitorCheckers.add(monitorToAdd);
      wasItAdded = true;
    } catch (Exception e) {
    }
    return wasItAdded;
  }

  public String appendSessionParamsToURL(String _url) {
    return String.format("%s%s%s=%s&%s=%s&%s=%s", _url, !_url.contains("?") ? "?" : "&", hybridParamVisitorId, this
        .getVisitorId(), hybridParamLastEventTime, getLastEventTime(), hybridParamSessionStartTime,
        getCurrentSessionStartTime());
  }

  /**
   * An empty or null list counts as healthy; otherwise &= evaluates every monitor, not just up to
   * the first failure, and the result is true only if all report ok.
   */
  protected boolean areMonitorsOk() {
    boolean success = true;
    if ((_monitorCheckers) != null && (_monitorCheckers.size() > 0)) {
      synchronized (_monitorCheckers) {
        for (ICalnenixMonitorChecker monitor : _monitorCheckers) {
          success &= monitor.isOk();
        }
      }
    }
    return success;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Blocks cloning so the singleton cannot be duplicated through clone.
    throw new CloneNotSupportedException("Clone the DataCollector, You can not, hmm");
  }

  public void extendsWebView(WebView webview) {
    // Casts the stored context to Context; if no context was set, the chrome client is built with
    // null.
    extendsWebView(webview, new CalnenixChromeClient((Context) getContext()));
  }

  public void extendsWebView(WebView webview, CalnenixChromeClient chromeClient) {
    webview.setWebChromeClient(chromeClient);
  }

  /**
   * A stored id always wins; only when none is stored does the identity service generate one with
   * the configured id method, and that id is persisted immediately.
   */
  protected String fetchVisitorId() {

    synchronized (_visitorIdLock) {

      String visitorId = getDataStore().retrieveStateVariable("visitorId");

      if (visitorId == null) {
        visitorId = _identityService.getConfiguredUniqueId(getCalnenixIdMethod());
        getDataStore().insertStateVariable("visitorId", visitorId);
      }
      return visitorId;
    }
  }

  protected CalnenixAndroidBatteryCheck getBatteryChecker() {
    return _batteryCheck;
  }

  /**
   * First call loads the stored value, or 0 when none is stored; if the stored text fails to
   * parse, the field stays -99 and -99 is returned, so the next call retries the load.
   */
  protected long getCurrentSessionStartTime() {
    if (_currentSessionStartTime == -99) {
      long sessionStartTime = 0;
      try {

        String sessionTimingString = getDataStore().retrieveStateVariable("currentSessionStartTime");
        if (sessionTimingString != null) {
          sessionStartTime = Long.parseLong(sessionTimingString);
        }
        // Marks the time dirty even though it was just read, so the next saveEventTimeIfChanged
        // writes it back unchanged.
        setCurrentSessionStartTime(sessionStartTime);
      } catch (Exception ex1) {
      }
    }
    return _currentSessionStartTime;
  }

  protected CalnenixDataStore getDataStore() {
    return _dataStore;
  }

  /**
   * Same lazy-load rules as getCurrentSessionStartTime: stored value, else 0, and -99 returned
   * when the stored text cannot be parsed.
   */
  protected long getLastEventTime() {
    if (_lastEventTime == -99) {
      long eventTime = 0;
      try {

        String eventTimeString = getDataStore().retrieveStateVariable("lastEventTime");
        if (eventTimeString != null) {
          eventTime = Long.parseLong(eventTimeString);
        }
        setLastEventTime(eventTime);
      } catch (Exception ex1) {
      }
    }
    return _lastEventTime;
  }

  protected CalnenixDataQueueHandler getQueueHandler() {
    return _queueHandler;
  }

  /**
   * Resolves the sentinel on first use through fetchVisitorId; the lock keeps two threads from
   * generating different ids at once.
   */
  protected String getVisitorId() {
    synchronized (_visitorIdLock) {
      if (_visitorId.equals("visitorID_empty")) {
        setVisitorId(fetchVisitorId());
      }
      return _visitorId;
    }
  }

  /**
   * @return true if queue is set to paused
   */
  public boolean isEventQueuePaused() {
    // Reports the inverse of the queue handler's processing flag, so true means events are stored
    // but not sent.
    return !_queueHandler.is_processEvents();
  }

  /**
   * Every on* method builds a fresh TreeMap wrapped as synchronized, fills base parameters through
   * CalnenixParameterFactory, adds event-specific values and submits a CalnenixEventTask;
   * lifecycle events use WT_DL "61", clicks, ads and media use "60", and views, custom, search and
   * conversion use "0".
   */
  public void onActivityEnd(String className, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/activity/end", className,
        className, "end");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.ACTIVITY_END, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  public void onActivityPause(String className, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/activity/pause", className,
        className, "pause");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.ACTIVITY_PAUSE, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  public void onActivityStart(String className, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/activity/start", className,
        className, "start");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.ACTIVITY_START, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  /**
   * @param eventPath
   * @param viewName
   * @param tagName
   * @param extendedParams
   * @param adName
   * @throws IllegalCalnenixParameterValueException
   */
  public void onAdClickEvent(String eventPath, String viewName, String tagName, Map<String, String> extendedParams,
      String adName) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    // A null eventPath falls back to the default path; the view name fills both name arguments of
    // populateBaseParameters.
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/ad/click",
        viewName, viewName, "adclick");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_A_AN, adName);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_A_AC, "1");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_EV, tagName);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "60");
    // Create a new Event Task and throw it on the queue
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_AD_CLICK, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  /**
   * @param eventPath
   * @param viewName
   * @param tagName
   * @param extendedParams
   * @param adNames
   * @throws IllegalCalnenixParameterValueException
   */
  public void onAdImpressionEvent(String eventPath, String viewName, String tagName, Map<String, String> extendedParams,
      String[] adNames) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/ad/impression",
        viewName, viewName, "adimpression");
    // Add ad names and ad impressions, separated by ';', skipping empty names.
    boolean addSeparator = false;
    // Builds parallel ";"-joined lists, skipping null and empty names: {"a", null, "", "b"} gives
    // WT_A_AN "a;b" and WT_A_AI "1;1"; a null array throws NullPointerException at adNames.length.
    StringBuffer adIds = new StringBuffer();
    StringBuffer adImpressions = new StringBuffer();
    for (int i = 0; i < adNames.length; i++) {
      if ((adNames[i] != null) && (adNames[i].length() > 0)) {
        if (addSeparator) {
          adIds.append(";");
          adImpressions.append(";");
        }
        adIds.append(adNames[i]);
        adImpressions.append("1");
        addSeparator = true;
      }
    }
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_A_AN, adIds.toString());
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_A_AI, adImpressions.toString());
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_EV, tagName);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "60");
    // Create a new Event Task and throw it on the queue
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_AD_IMPRESSION,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }

  public void onApplicationError(String viewName, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/application/error",
        viewName, viewName, "error");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_ERROR, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  public void onApplicationStart(String viewName, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/application/start",
        viewName, viewName, "startup");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_START, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  public void onApplicationTerminate(String viewName, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    // runs synchronously, as it is called while the application shuts down
    if (isConfigured()) {
      CalnenixParameterFactory.populateBaseParameters(this, defaultParams, "/application/terminate",
          viewName, viewName, "exit");
      CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "61");
      CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_TERMINATE,
          defaultParams, extendedParams);
      eventTask.run();
    }
  }

  public void onButtonClick(String eventPath, String viewName, String tagName, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/button",
        viewName, viewName, "button");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "60");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_EV, tagName);
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_BUTTON_CLICK,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }

  public void onContentView(String eventPath, String viewName, String contentGroup,
      Map<String, String> extendedParams, String contentAction) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/content/view", viewName, viewName,
        "content");
    // Content group and action go through the same extended-parameter helper that onProductView
    // uses for product group and category.
    CalnenixParameterFactory.populateExtendedParameters(defaultParams, contentGroup, contentAction);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_CONTENT_VIEW,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }

  /**
   * @param eventPath
   * @param viewName
   * @param contentGroup
   * @param extendedParams
   * @param contentAction
   * @param transId
   * @throws IllegalCalnenixParameterValueException
   */
  public void onConversionEvent(String eventPath, String viewName, String contentGroup,
      Map<String, String> extendedParams, String contentAction, String transId)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/conversion", viewName, viewName,
        "conversion");
    CalnenixParameterFactory.populateExtendedParameters(defaultParams, contentGroup, contentAction);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_CONV, transId);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_SI_CS, "1");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    // Unlike firstReferrer, this referrer lookup is not wrapped in a try, so any exception it
    // throws reaches the caller before the event is submitted.
    CalnenixParameterFactory
        .hydrateValue(defaultParams, CalnenixParameters.WT_FR, CalnenixAndroidValueFetcher
            .getAndroidMarketReferrer(getContext()));
    // Create a new Event Task and throw it on the queue
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_CONVERSION,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }


  /**
   * @param eventPath
   * @param viewName
   * @param extendedParams
   * @throws IllegalCalnenixParameterValueException
   */
  public void onCustomEvent(String eventPath, String viewName, Map<String, String> extendedParams)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams, eventPath != null ? eventPath
        : "/custom",
        viewName, viewName, "custom");
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    // Create a new Event Task and throw it on the queue
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_CUSTOM, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  /**
   * @param eventPath
   * @param viewName
   * @param contentGroup
   * @param extendedParams
   * @param contentAction
   * @param contentOrder
   * @param contentName
   * @param wtMediaAction
   * @throws IllegalCalnenixParameterValueException
   */
  public void onMediaEvent(String eventPath, String viewName, String contentGroup, Map<String, String> extendedParams,
      String contentAction, String contentOrder, String contentName, String wtMediaAction)
      throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/media", viewName, viewName, "media");
    CalnenixParameterFactory.populateExtendedParameters(defaultParams, contentGroup, contentAction);
    // The media action, order and name fill the three WT_CLIP parameters after the shared content
    // parameters have been set.
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_CLIP_EV, wtMediaAction);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_CLIP_N, contentOrder);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_CLIP_T, contentName);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "60");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_MEDIA_EVENT,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }

  public void onProductView(String eventPath, String viewName, String productGroup, Map<String, String> extendedParams,
      String productCategory, String productId, String productSku) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/product/view", viewName, viewName,
        "product");
    // Product group and category take the content group and action slots of
    // populateExtendedParameters.
    CalnenixParameterFactory.populateExtendedParameters(defaultParams, productGroup, productCategory);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_PN_ID, productId);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_PN_SKU, productSku);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_PRODUCT_VIEW,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }

  public void onScreenView(String eventPath, String viewName, String contentGroup, Map<String, String> extendedParams,
      String contentAction) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/screen/view", viewName, viewName,
        "screen");
    CalnenixParameterFactory.populateExtendedParameters(defaultParams, contentGroup, contentAction);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_SCREEN_VIEW,
        defaultParams, extendedParams);
    submitEventTask(eventTask);
  }


  public void onSearchEvent(String eventPath, String viewName, String tagName, Map<String, String> extendedParams,
      String searchString, String searchResults) throws IllegalCalnenixParameterValueException {
    Map<String, String> defaultParams = Collections.synchronizedMap(new TreeMap<String, String>());
    CalnenixParameterFactory.populateBaseParameters(this, defaultParams,
        eventPath != null ? eventPath : "/search", viewName, viewName, "search");
    // Search string and result count are passed as given; hydrateValue decides how null values are
    // handled.
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_OSS, searchString);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_OSS_R, searchResults);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_EV, tagName);
    CalnenixParameterFactory.hydrateValue(defaultParams, CalnenixParameters.WT_DL, "0");
    CalnenixEventTask eventTask = new CalnenixEventTask(this, CalnenixEventType.APPLICATION_SEARCH, defaultParams,
        extendedParams);
    submitEventTask(eventTask);
  }

  /**
   * Opens the URL, with the session parameters appended, through an ACTION_VIEW intent
   *
   * @param url
   *          The URL to open
   * @param context
   *          Android context used to start the activity
   */
  public void openURL(String url, Context context) {
    // Session parameters are appended before the intent is built, so the opened page receives
    // visitor id and session times; startActivity throws if no activity can handle the URI.
    url = appendSessionParamsToURL(url);
    Intent openWebPage = new Intent(Intent.ACTION_VIEW);
    openWebPage.setData(Uri.parse(url));
    context.startActivity(openWebPage);
    getLog().d("openURL: " + url);
  }

  /**
   * Inverts its argument: passing true pauses sending, passing false resumes it.
   */
  public void pauseEventQueueProcessing(boolean pauseQueueProcess) {
    _queueHandler.set_processEvents(!pauseQueueProcess);
  }

  /**
   * Writes only the values whose dirty flag is set, clearing each flag after its write; the
   * getters used here may first load the value from the store.
   */
  protected void saveEventTimeIfChanged() {
    // if the _lastEventTime has been updated. Save it to the data store

    if (_lastEventTimeUpdated) {
      getDataStore().insertStateVariable("lastEventTime", String.valueOf(getLastEventTime()));
      _lastEventTimeUpdated = false;
    }

    if (_currentSessionStartTimeUpdated) {
      getDataStore().insertStateVariable("currentSessionStartTime", String.valueOf(getCurrentSessionStartTime()));
      _currentSessionStartTimeUpdated = false;
      getLog().d("Saving new sessionStartTime to disk.");
    }
    // visitorId
    if (_currentvisitorIdUpdated) {
      // getVisitorId resolves the sentinel first, so the placeholder string itself is never
      // written as the visitor id.
      String visitorId = getVisitorId();
      getDataStore().insertStateVariable("visitorId", visitorId);
      _currentvisitorIdUpdated = false;
      getLog().d("Saving new visitorId to disk.");
    }
  }

  /**
   * Also registers the check as a monitor, so a failing battery check makes areMonitorsOk return
   * false; calling this twice registers it twice.
   */
  protected void setBatteryChecker(CalnenixAndroidBatteryCheck batteryCheck) {
    _batteryCheck = batteryCheck;
    addMonitorChecker(_batteryCheck);
  }

  protected void setCurrentSessionStartTime(long sessionTimingToSave) {
    _currentSessionStartTime = sessionTimingToSave;
    _currentSessionStartTimeUpdated = true;
  }

  /**
   * An unchanged id leaves both the id and the last event time untouched. When the id does change,
   * the last event time is reset to 0. A null id drops the custom one: the stored id is deleted, and
   * the next read fetches the configured id afresh.
   */
  public void setCustomVisitorId(String vid) {
    // Runs under the visitor-id lock so the comparison and the update below cannot interleave with
    // another id change.
    synchronized (_visitorIdLock) {
      String currentVisitorId = getVisitorId();
      // Null-aware comparison: with current "A", passing "A" does nothing, "B" replaces the id and
      // resets the last event time to 0, and null deletes the stored id and restores the sentinel.
      if (vid == null ? currentVisitorId != null : !vid.equals(currentVisitorId)) {
        if (vid == null) {
          getDataStore().deleteStateVariable("visitorId");
        }
        setVisitorId(vid == null ? "visitorID_empty" : vid);
        // Resetting to 0 makes the last event time start over for the new visitor id.
        setLastEventTime(0);
        getLog().d("setCustomVisitorId: " + vid);
      }
    }
  }

  protected void setLastEventTime(long eventTimeToSave) {
    _lastEventTime = eventTimeToSave;
    _lastEventTimeUpdated = true;
  }

  /**
   * Set Session Info parameters from the query of entryUri.
   */
  public void setSessionInfo(Uri entryUri, Context context) {
    // Null input is ignored without logging, leaving session state unchanged.
    if (entryUri == null || context == null) {
      return;
    }

    String entryQuery = entryUri.getQuery();
    if (entryQuery == null) {
      return;
    }

    Map<String, String> queryMap = new HashMap<String, String>();

    // Splits pairs on "&" and "=" without URL decoding: "wt_vtid=abc&flag" maps flag to null,
    // "a=b=c" keeps only "b", and a repeated key keeps its last value.
    String[] queryPairs = entryQuery.split("&");
    for (int i = 0; i < queryPairs.length; i++) {
      String[] queryPair = queryPairs[i].split("=");
      queryMap.put(queryPair[0], queryPair.length > 1 ? queryPair[1] : null);
    }

    String visitorId = queryMap.get(hybridParamVisitorId);
    String currentSessionStartTime = queryMap.get(hybridParamSessionStartTime);
    String lastEventTime = queryMap.get(hybridParamLastEventTime);
    String dcsref = queryMap.get("dcsref");

    // Session state changes only when all three parameters are present; any one alone is ignored.
    if ((visitorId != null) && (currentSessionStartTime != null) && (lastEventTime != null)) {
      setSessionInfo(visitorId, currentSessionStartTime, lastEventTime);
    }
    if (dcsref != null) {
      // The dcsref value is stored on its own, whether or not the session parameters were present.
      CalnenixAndroidValueFetcher.setAndroidDcsref(dcsref, context);
    }
  }

  /**
   * Set Session Info parameters from the given visitor id, session start time and last event time,
   * e.g. when they are brought into the app from url querystring parameters.
   */
  public void setSessionInfo(String visitorId, String currentSessionStartTime, String lastEventTime) {
    // The times are parsed first, so a non-numeric one leaves the session unchanged. The order of
    // the setters matters: setCustomVisitorId resets the last event time to 0 when the id changes,
    // so the last event time has to be set after it or the passed value would be lost.
    long sessionStartTime, lastEventTimeValue;
    try {
      sessionStartTime = Long.parseLong(currentSessionStartTime);
      lastEventTimeValue = Long.parseLong(lastEventTime);
    } catch (NumberFormatException e) {
      return;
    }
    // A null visitorId passed directly to this overload drops the custom id, as setCustomVisitorId
    // does for null.
    setCustomVisitorId(visitorId);
    setCurrentSessionStartTime(sessionStartTime);
    setLastEventTime(lastEventTimeValue);
    // Logs the raw strings as received, after all three values have been applied.
    getLog().d("setSessionInfo: id=" + visitorId + ", ss=" + currentSessionStartTime + ", le=" + lastEventTime);
  }

  /**
   * Always raises the dirty flag, even when the new id equals the current one, so the next
   * saveEventTimeIfChanged writes it.
   */
  protected void setVisitorId(String vid) {
    synchronized (_visitorIdLock) {
      _visitorId = vid;
      _currentvisitorIdUpdated = true;
    }
  }

  /**
   * Same flag as pauseEventQueueProcessing, but with direct sense: true resumes sending, false
   * pauses it.
   */
  protected void toggleEventQueueProcessing(boolean processEvents) {
    _queueHandler.set_processEvents(processEvents);
  }

  /**
   * Holder class whose initialization, on first access to INSTANCE, creates the single collector.
   */
  private static class SingletonHolder {
    private final static CalnenixDataCollector INSTANCE = new CalnenixDataCollector();

  }

}
