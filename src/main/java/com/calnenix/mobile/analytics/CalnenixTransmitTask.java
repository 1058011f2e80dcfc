package com.calnenix.mobile.analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Stack;

import javax.net.ssl.SSLException;

public final class CalnenixTransmitTask {
	/**
	 * Size of the chunks used when reading a stream.
	 */

	private static final int ChunkSize = 256;

	/**
	 * Response code not set
	 */

	public static final int RESPONSE_CODE_NOT_SET = 0;

	/**
	 * Network connection to host failed code
	 */

	public static final int NETWORK_CONN_TO_HOST_FAILED = 16544561;

	/**
	 * Unknown error code.
	 */

	public static final int UNKNOWN_ERROR= 11223344;

	/**
	 * Data packet.
	 */

	private CalnenixDataPacket _data;

	/**
	 * HTTP URL.
	 */

	private String _base_url;

	/**
	 * Service parameter.
	 */

	private String _svc;

	/**
	 * Data set id.
	 */

	private String _dcsid;


	/* Http Status OK Code. */
	public static final int HTTP_OK = 200;

	/* HTTP Status Accepted. */
	public static final int HTTP_ACCEPTED= 202;


	/**
	 * ILogger.
	 */

	private ICalnenixLogger _logger;


	/**
	 * Construct a new CalnenixTransmitTask for the specified data packet, url and id
	 * @param packet the data packet to send.
	 * @param url the base url of the request.
	 * @param dcsid id of this instance, will be appended to the base url.
	 */

	public CalnenixTransmitTask(CalnenixDataPacket packet, String url, String svc, String dcsid, ICalnenixLogger logger) {
		_logger = logger;
		_base_url = url;
		_svc = svc;
		_dcsid = dcsid;
		_data = packet;
	}


	/**
	 * Reads data from the supplied input stream and returns a byte array of the contents.
	 * 
	 * @param is
	 *            A stream to read from.
	 * @return Contents of stream as byte array.
	 * @throws IOException
	 *             Problem reading from stream.
	 */
	public static byte[] readStream(final InputStream is) throws IOException {
		// Read the entire resource into a local byte buffer.
		final Stack<byte[]> byteArrays = new Stack<byte[]>();
		// Chunks are kept on a stack so that after the read only the last chunk can be partly
		// filled; every earlier chunk holds exactly ChunkSize bytes.
		boolean done = false;
		int lastRead = 0;

		while (!done) {
			final byte[] chunk = new byte[ChunkSize];
			lastRead = 0;
			byteArrays.push(chunk);

			int cbRead = chunk.length;
			// Keeps reading into the same chunk until it is full or the stream ends, because a
			// single read may return fewer bytes than asked for.
			while (cbRead > 0) {
				int count = is.read(chunk, lastRead, cbRead);
				if (-1 == count) {
					done = true;
					break;
				}
				lastRead += count;
				cbRead -= count;
			}
		}
		// Determine the size of the final byte array.
		final int cbRead = (byteArrays.size() - 1) * ChunkSize + lastRead;

		// Create a buffer for the final byte array.
		final byte[] rc = new byte[cbRead];

		// Pops return the newest chunk first, so the copy fills the result from the end backwards.
		// Only the first pop uses the partial length.
		int lastStart = cbRead;
		int lastLength = lastRead;

		while (byteArrays.size() > 0) {
			final byte[] chunk = byteArrays.pop();
			lastStart -= lastLength;
			System.arraycopy(chunk, 0, rc, lastStart, lastLength);
			lastLength = ChunkSize;
		}
		return rc;
	}


    /**
     * Returns null if the packet or URL is null. Otherwise it returns the same packet with the
     * response code set and, if a status arrived, the timing set too.
     */
    private CalnenixDataPacket sendData(CalnenixDataPacket data, String baseURL )    {
        if (null == data) {
            return null;
        }
        if (null == baseURL) {
            return null;
        }
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream serverResponseStream = null;
        InputStream serverResponseErrorStream = null;
        int statusCode = RESPONSE_CODE_NOT_SET;

        try {
            _logger.d("Start of data transmit");

            // Thread.interrupted clears the flag; the catch below sets it again.
            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }

            byte[] requestData = data.getQueryString().getBytes();

            _logger.d("URL:" + baseURL + "");
            _logger.d("Data:" + data.getQueryString() +"");

            connection = (HttpURLConnection) new URL(baseURL).openConnection();

            // Times are in milliseconds: a 10 second read timeout and a 15 second connect timeout.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent",CalnenixParameterFactory.UA);
            // The header takes the byte length from the platform default charset, which can differ
            // from the string's character count.
            connection.setRequestProperty("Content-Length", Integer
                    .toString(requestData.length));
            connection.setRequestProperty("Connection", "close");

            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }

            long startTime = System.currentTimeMillis() ;
            // The sent time is recorded before the body is written, so response time covers the
            // write, the server and the status line.
            data.setSentTime(startTime);

            out = connection.getOutputStream();

            out.write(requestData);
            out.flush();

            statusCode = connection.getResponseCode();

            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }

            if (HTTP_OK == statusCode) {
                serverResponseStream = connection.getInputStream();

                long endTime = System.currentTimeMillis() ;
                data.setResponseCode(statusCode);
                data.setResponseTime(endTime-startTime);

                _logger.d("Request took :" + data.getResponseTime() +"ms");

                byte[] bResponseResult = CalnenixTransmitTask.readStream(serverResponseStream);

                String sResponse = new String(bResponseResult);

                _logger.d("successful response :" + sResponse);
            }
            else {
                long endTime = System.currentTimeMillis() ;
                data.setResponseCode(statusCode);
                data.setResponseTime(endTime-startTime);

                _logger.d("Request errored out in :" + data.getResponseTime() + "ms . code:" + connection.getResponseCode());
                serverResponseErrorStream = connection.getErrorStream();
                byte[] bResponseResult = null;
                if (serverResponseErrorStream != null) {
                    bResponseResult = CalnenixTransmitTask.readStream(serverResponseErrorStream);
                }
                else {
                    bResponseResult = "no error stream".getBytes();
                }
                String sResponse = new String(bResponseResult);
                _logger.d("Response was not ok, " + sResponse);
            }

            _logger.d("Transmission successfull");

        } catch (SocketTimeoutException ste) {
            data.setResponseCode(NETWORK_CONN_TO_HOST_FAILED);
            _logger.w("SocketTimeoutException : Treating it as if we were offline, this could mean the phone is in airplane mode: error message=" + ste.getMessage());
        } catch (SocketException se) {
            data.setResponseCode(NETWORK_CONN_TO_HOST_FAILED);
            _logger.w("SocketException : Treating it as if we were offline, this could mean the phone is in airplane mode: error message=" + se.getMessage());
        } catch (UnknownHostException uhe) {
            data.setResponseCode(NETWORK_CONN_TO_HOST_FAILED);
            _logger.w("UnknownHostException : thrown while transmitting data: error message=" + uhe.getMessage());
        } catch (SSLException ssle) {
            data.setResponseCode(500);
            _logger.e("SSLException thrown while transmitting data.", ssle);
        } catch (IOException ioe) {
            data.setResponseCode(400);
            _logger.e("IOException thrown while trasnmitting data.", ioe);
        } catch (InterruptedException e1) {
            // An interrupt after the status line was read keeps the real HTTP status, and only
            // falls back to 500 if no status was received.
            if (statusCode == RESPONSE_CODE_NOT_SET) {
                data.setResponseCode(500);
            } else {
                data.setResponseCode(statusCode);
            }
            _logger.e("InterruptedException occurred while transmitting data.", e1);
            // The check that threw cleared the flag; it is set again for the caller to see.
            Thread.currentThread().interrupt();
        } catch (Exception e1) {
            // If a status was already read, the packet keeps whatever code it already holds.
            if (statusCode == RESPONSE_CODE_NOT_SET) {
                data.setResponseCode(400);
            }
            _logger.e("General Exception Error while transmitting data.", e1);
        } finally {
            /*
             * Clean up the connection.
             */
            if (null != connection) {
                // Close failures are ignored so that one stream failing to close does not stop the
                // others from closing.
                connection.disconnect();
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {}
                out = null;
            }

            if (serverResponseStream != null) {
                try {
                    serverResponseStream.close();
                } catch (IOException e) {
                }
                serverResponseStream = null;
            }
            if(serverResponseErrorStream != null) {
                try {
                    serverResponseErrorStream.close();
                } catch (IOException e) {
                }
                serverResponseErrorStream = null;
            }
        }

        _logger.d("Transmission of data data.");

        return data;
    }

    /**
     * Clone the TransmitTask, You can not hmm
     *
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // This always throws, so a task can never be cloned.
        throw new CloneNotSupportedException("Clone the TransmitTask, You can not, hmm");
    }

    public CalnenixDataPacket get_dataPacket() {
        return _data;
    }

    public void sendEvent() throws Exception {
        CalnenixDataPacket data = get_dataPacket();

        StringBuilder URL = new StringBuilder();
        // The URL has the form base/dcsid/svc, with query parameters added after a "?".
        URL.append(_base_url).append("/").append(_dcsid).append("/").append(_svc);

        boolean hasAddedParameter = false;

        //if format is xml then add the format
        if(CalnenixDataCollector.getDcsFormat() != CalnenixDCSFormat.PLAIN ){
            URL.append("?");
            URL.append(CalnenixParameters.DCS_FORMAT).append("=xml");
            hasAddedParameter = true;
        }

        //if verbose logging is turned on, then add logging to the URL.
        if (CalnenixDataCollector.sendDcsverbose()){
            if(hasAddedParameter == false){
                URL.append("?");
            } else {
                URL.append("&");
            }
            URL.append(CalnenixParameters.DCS_VERBOSE).append("=true");
        }
        // The returned packet is not used. Results are read from the same packet object, which
        // sendData updates in place.
        sendData(data, URL.toString());
    }

}
