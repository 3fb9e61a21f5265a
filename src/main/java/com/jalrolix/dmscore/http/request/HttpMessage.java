/*
 * Holds the shared state of a request or a response: the body as text or bytes, status, mode and
 * label, failure and cancel flags, a tag handed back to the caller, and the callback to notify.
 * Callbacks receive it as HttpMessage, and SaleSyncRequest casts it back to Response. Classes of
 * this package may read the package-private fields directly. HttpExecutor sets statusCode, mode,
 * label and body, and reads enabled to decide whether to go on.
 */
package com.jalrolix.dmscore.http.request;

import java.io.Serializable;

/**
 * Lop mo ta cac tham so cua request va ket qua tra ve
 */
public class HttpMessage implements Serializable {
	private static final long serialVersionUID = 1566618726661448301L;
	public static final String TYPE_TEXT = "text";

	public static final String TYPE_BINARY = "binary";

	public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

	/**
	 * The boundary is read once, when the class loads, so every multipart request shares it.
	 */
	public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data; boundary=" + JsonBuilder.getBoundary();

	/**
	 * body is the text form and bytes a binary one; setBody and the setters that call it change
	 * only body.
	 */
	String body;

	byte[] bytes;

	private Object tag;

	String bodyType;

	/**
	 * Minus one means no timeout or response code has been set yet.
	 */
	int timeout = -1;

	int responseCode = -1;

	/**
	 * Starts at 0; HttpExecutor sets it to the answer's code, or to 500 when there was no
	 * connection.
	 */
	int statusCode;

	/**
	 * HttpExecutor sets 1, 2 or 7 together with a label when no usable answer came; setErrorBody
	 * also sets 1.
	 */
	int mode;

	/**
	 * Starts empty rather than null, so callers can read the label before any is set.
	 */
	private String label = "";

	/**
	 * Cleared to stop a request: HttpExecutor checks it before sending, before a retry and before
	 * calling back.
	 */
	boolean enabled = true;

	private boolean failed = false;

	private boolean cancelled = false;

	/**
	 * Starts empty and is replaced by whatever setFailed passes, which may be null.
	 */
	private String errorMessage = "";

	String contentType;

	/**
	 * HttpExecutor reads it from the Response after the exchange; with none set, the outcome is
	 * dropped.
	 */
	private Callback callback;

	public HttpMessage() {
		// Every message starts as TYPE_TEXT until setBodyType changes it.
		this.bodyType = TYPE_TEXT;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Sets the body through the overridable setter, so subclasses such as Request also switch
	 * their encoding to text.
	 */
	public void setCodeAndBody(int mode, String body) {
		this.mode = mode;
		this.setBody(body);
	}

	/**
	 * Sets all three values in one call; HttpExecutor uses it for every attempt that got no usable
	 * answer.
	 */
	public void setCodeLabelBody(int mode, String label, String body) {
		this.mode = mode;
		this.label = label;
		this.setBody(body);
	}

	/**
	 * An error body always sets mode to 1.
	 */
	public void setErrorBody(String body) {
		this.mode = 1;
		this.setBody(body);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getMode() {
		return mode;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isFailed() {
		return failed;
	}

	/**
	 * The flag and the message are always set together; clearing the flag also replaces the
	 * message.
	 */
	public void setFailed(boolean failed, String mess) {
		this.failed = failed;
		this.errorMessage = mess;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
