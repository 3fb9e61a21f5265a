/*
 * Describes one outgoing HTTP call (method, url, retry count, response type and body) and hands
 * that body over as a single Part through fillPart. The encoding is kept next to the content:
 * setBody marks it text, setBytes marks it binary, and fillPart reads it to pick which of the two
 * inherited body fields to send. getUrl builds the address from baseUrl and urlMapping only while
 * no explicit url is set. Response.readBody later reads the response type to decide whether the
 * answer is decoded as text or kept as bytes.
 */
package com.jalrolix.dmscore.http.request;

import com.jalrolix.dmscore.util.DebugLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Sends its whole body as one part, text or binary depending on which setter ran last.
 */
public class Request extends HttpMessage implements PartSource, Serializable {
	private static final long serialVersionUID = 4411700311841215395L;

	public static final String METHOD_GET = "GET";

	public static final String METHOD_POST = "POST";

	public static final String TYPE_TEXT = "text";

	public static final String TYPE_BINARY = "binary";

	/**
	 * Setting bytes or body switches the encoding, so the last setter called decides what fillPart
	 * sends.
	 */
	public static final String ENCODING_BINARY = "binary";

	public static final String ENCODING_TEXT = "text";

	private String method;

	private String path;

	private String url;

	private int retries;

	private String encoding;

	private String responseType;

	/** The server's address and the service path; together they make the url when none is set. */
	private String baseUrl;

	private String urlMapping;

	private int actionCode;

	/**
	 * Defaults are a GET with an empty path, no retries, a text body and a text response. url,
	 * baseUrl and urlMapping stay null, and actionCode stays 0.
	 */
	public Request() {
		this.method = METHOD_GET;
		this.path = "";
		this.retries = 0;
		this.encoding = ENCODING_TEXT;
		this.responseType = TYPE_TEXT;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * This can override what setBody or setBytes chose. fillPart treats any value other than
	 * ENCODING_TEXT as binary.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * An explicit url always wins. Otherwise the result is baseUrl followed by urlMapping, and a
	 * null mapping counts as empty, so base "A" with mapping "/m" gives "A/m" and base "A" with no
	 * mapping gives "A". With neither url nor baseUrl the result is null.
	 */
	public String getUrl() {
		if (url == null && baseUrl != null) {
			return baseUrl + (urlMapping == null ? "" : urlMapping);
		}
		return url;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setUrlMapping(String urlMapping) {
		this.urlMapping = urlMapping;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	/** The request's ThreadState travels as its tag, so the response hands it back. */
	public void setState(Object state) {
		setTag(state);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setBytes(byte[] bytes) {
		super.setBytes(bytes);
		this.encoding = ENCODING_BINARY;
	}

	/**
	 * Thiet lap body la text
	 */
	@Override
	public void setBody(String body) {
		super.setBody(body);
		this.encoding = ENCODING_TEXT;
	}

	public void reset() {

	}

	/**
	 * Always zero; this class does not count transferred bytes.
	 */
	public int getLength() {
		return 0;
	}

	@Override
	public void clearBytes() {
		// Only the byte body is dropped; the text body and the encoding stay. A request still
		// marked binary then sends an empty part of length zero.
		bytes = null;
	}

	/**
	 * Fill the part with the whole body, as text or as bytes
	 */
	@Override
	public void fillPart(Part part) {
		try {

			// Text is encoded as UTF-8. Any other encoding value, including null, goes to the byte
			// branch, because ENCODING_TEXT.equals(null) is false.
			if (ENCODING_TEXT.equals(encoding)) {
				// A null text body sends an empty part, like a binary request with no bytes.
				part.data = body == null ? null : body.getBytes("UTF8");
			} else {
				part.data = bytes;
			}
			// The whole body is delivered in this one call, so the part is marked done at once and
			// is never filled in pieces.
			part.done = true;
			// A binary request with no bytes sends an empty part of length zero instead of
			// failing.
			part.length = part.data == null ? 0 : part.data.length;

		} catch (UnsupportedEncodingException e) {
			// The exception comes from getBytes before any assignment, so part.data, done and
			// length keep whatever they held before; the failure is only logged.
			DebugLog.errorStackTrace("", e);
		}

	}
}
