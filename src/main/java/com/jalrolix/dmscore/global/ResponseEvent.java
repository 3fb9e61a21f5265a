/*
 * Carries one request's outcome back to the code that sent it: the originating ThreadState, the
 * decoded data, an app-level code with its message, a success flag, and the HTTP status, body and
 * address of the reply. The four-argument constructor derives success from the code, while the
 * no-argument one starts with code 200, an empty message and success. After construction, code and
 * success are set independently. Many getters are aliases returning the same field.
 */
package com.jalrolix.dmscore.global;

/**
 * The answer to a request (a ThreadState): its data, a code (200 when it succeeded, else the
 * server's or the app's error code) and a message.
 */
public class ResponseEvent {

	private ThreadState state;
	private Object data;
	private int code = 200;
	private String message = "";
	private boolean success = true;
	/** The HTTP status of the reply, and its body and address. */
	private int statusCode;
	private String body;
	private String url;

	public ResponseEvent() {
	}

	public ResponseEvent(ThreadState state, Object data, int code, String message) {
		this.state = state;
		this.data = data;
		this.code = code;
		this.message = message;
		// Example: code 200 gives success true; 500 or 0 gives false.
		this.success = code == 200;
	}

	// ---------------------------------------------------------------- the request

	/** The request this answers. */
	public ThreadState getThreadState() {
		return state;
	}

	public void setState(ThreadState state) {
		this.state = state;
	}

	public void attachRequest(ThreadState state) {
		this.state = state;
	}

	public ThreadState getState() {
		return state;
	}

	public ThreadState getRequest() {
		return state;
	}

	public ThreadState getActionEvent() {
		return state;
	}

	public ThreadState getRequestState() {
		return state;
	}

	public ThreadState getAction() {
		return state;
	}

	public ThreadState request() {
		return state;
	}

	/** What was sent: the request's body; without a request, the reply's body. */
	public String getContent() {
		// Reads the request's body through its public request field; with no request attached, or
		// no request on it, the reply's body is used instead.
		return state == null || state.request == null ? body : state.request.getBody();
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// ---------------------------------------------------------------- the answer

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getModelData() {
		return data;
	}

	public Object getPayload() {
		return data;
	}

	public Object data() {
		return data;
	}

	/** 200 for success; otherwise the error code. */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		// Does not touch success; call setSuccess as well when the flag must follow the new code.
		this.code = code;
	}

	public int getResponseCode() {
		return code;
	}

	public void setResponseCode(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	public int getResultCode() {
		return code;
	}

	/** The HTTP status of the reply (0 when it was not sent over HTTP). */
	public int getStatusCode() {
		// Stays 0 unless setStatusCode is called, as for answers produced without an HTTP reply.
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return message;
	}

	public String getErrorMessage() {
		return message;
	}

	public String getModelMessage() {
		return message;
	}

	/** False once the request failed or nobody handled the answer. */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Writes the same flag as setSuccess, so isSuccess and isFailed follow whichever of these
	 * setters ran last.
	 */
	public void setHandled(boolean handled) {
		this.success = handled;
	}

	public void setConsumed(boolean consumed) {
		this.success = consumed;
	}

	public void setPending(boolean pending) {
		this.success = pending;
	}

	public boolean isFailed() {
		return !success;
	}
}
