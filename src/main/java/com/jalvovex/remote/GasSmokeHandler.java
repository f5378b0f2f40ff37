package com.jalvovex.remote;

import fi.iki.elonen.NanoHTTPD;
import com.jalvovex.remote.service.ElapsedTimer;

import java.util.Map;

/**
 * Data is served only while ready; stale or already sent data is cleared first.
 */
class GasSmokeHandler extends NanoHTTPD {
	/**
	 * Latest gas readings from the Gas analyzer
	 */
	private String gasData;
	/**
	 * Last flush data from Smoke Meter
	 */
	private String smokeFlush;
	/**
	 * Current template data from Smoke Meter
	 */
	private String smokeTemplate;
	/**
	 * Elapsed Timer for Gas Data
	 */
	private ElapsedTimer gasTimer;
	/**
	 * Elapsed Timer for Smoke Data
	 */
	private ElapsedTimer smokeTimer;

	private DataListener listener;
	/**
	 * True if the device is ready, data is served only then
	 */
	private boolean ready;
	/**
	 * True if served data is cleared after a request with an origin
	 */
	private boolean clearAfterTransmit;
	/**
	 * Timeout after which data counts as stale
	 */
	private int timeout;

	/**
	 * HTTP handler serving Gas and Smoke Meter data
	 *
	 * @param port     Port to open HTTP server on
	 * @param listener Listener to report all data
	 */
	GasSmokeHandler(int port, DataListener listener) {
		super(port);
		this.listener = listener;
		resetData();
	}

	/**
	 * Only an age strictly above timeout counts as stale, so the default 0 expires data once any
	 * time has passed.
	 */
	private boolean isStale(ElapsedTimer timer) {
		return timer.elapsedSeconds() > timeout;
	}

	/**
	 * A missing origin header becomes an empty string, so callers need no null check.
	 */
	private String getOrigin(IHTTPSession session) {
		Map<String, String> headers = session.getHeaders();
		String origin = headers.get("origin");
		return origin == null ? "" : origin;
	}

	/**
	 * Clears data only when the request carried an origin and clearing is enabled. The test paths
	 * are never cleared.
	 */
	private void clearOnRequest(String uri, String origin) {
		if (!origin.isEmpty() && clearAfterTransmit) {
			switch (uri) {
				case "/i3sys/gas":
					gasData = "";
					break;
				case "/i3sys/smoke":
					smokeTemplate = "";
					smokeFlush = "";
					break;
			}
		}

	}

	/**
	 * Smoke age follows smokeTimer, which restarts only when the template is set.
	 */
	private void clearIfStale(String uri) {
		switch (uri) {
			case "/i3sys/gas":
				if (isStale(gasTimer)) {
					gasData = "";
				}
				break;
			case "/i3sys/smoke":
				if (isStale(smokeTimer)) {
					smokeFlush = "";
					smokeTemplate = "";
				}
		}

	}

	private boolean isGasEmpty() {
		return !ready || gasData.isEmpty();
	}

	/**
	 * Smoke data needs both a flush and a template before it is served.
	 */
	private boolean isSmokeEmpty() {
		return !ready || smokeFlush.isEmpty() || smokeTemplate.isEmpty();
	}

	private void resetData() {
		smokeTemplate = "";
		smokeFlush = "";
		gasData = "";
		gasTimer = new ElapsedTimer();
		smokeTimer = new ElapsedTimer();
	}

	@Override
	public Response serve(IHTTPSession session) {
		Response response;
		String origin = this.getOrigin(session);
		// Non-GET requests still get the CORS header and the JSON mime type below.
		if (session.getMethod() != Method.GET) {
			response = newFixedLengthResponse("Invalid request");
		} else {
			response = newFixedLengthResponse(this.dataForPath(session.getUri(), origin));
		}
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setMimeType("application/json");
		return response;
	}

	/**
	 * Returns the response body for the given path.
	 */
	String dataForPath(String path, String origin) {
		// Stale data is dropped before lookup, so expired readings are never served.
		clearIfStale(path);
		String result = "";
		switch (path) {
			case "/i3sys/gas":
				if (!isGasEmpty()) {
					listener.record("Gas Data", path, gasData);
					result = gasData;
				}
				break;
			case "/i3sys/smoke":
				if (!isSmokeEmpty()) {
					// The template's "%FLUSH%" placeholder is replaced by the latest flush data.
					result = smokeTemplate.replace("%FLUSH%", smokeFlush);
					listener.record("Smoke Data", path, result);
				}
				break;
			case "/i3sys/gas_t":
				result = ReportBuilder.formatReport(ReportBuilder.sampleReport());
				listener.record("Gas Default Data", path, result);
				break;
			case "/i3sys/smoke_t":
				result = ReportBuilder.formatReport(ReportBuilder.testReport());
				listener.record("Smoke Default Data", path, result);
				break;
		}
		// Data is cleared only after a non-empty body was actually sent.
		if (!result.isEmpty()) {
			clearOnRequest(path, origin);
		}
		return result;
	}

	/**
	 * Clears served data after a request with an origin if {@code clearAfterTransmit} is true
	 */
	void setClearAfterTransmit(boolean clearAfterTransmit) {
		this.clearAfterTransmit = clearAfterTransmit;
	}

	/**
	 * Gas and Smoke data are served only if {@code ready} is true
	 */
	void setReady(boolean ready) {
		this.ready = ready;
	}

	void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Updates latest Gas Readings
	 */
	void setGasData(String data) {
		gasData = data;
		// Restarting the timer makes the age count from this update.
		gasTimer.restart();
	}

	/**
	 * Updates latest Smoke Flush Data
	 */
	void setSmokeFlush(String flush) {
		// Does not restart smokeTimer; only setSmokeTemplate does.
		smokeFlush = flush;
	}

	/**
	 * Updates latest Smoke Template Data
	 */
	void setSmokeTemplate(String data) {
		smokeTemplate = data;
		smokeTimer.restart();
	}

}
