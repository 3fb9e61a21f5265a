/*
 * Holds the server's answer to a Request and fills its body from the connection stream. Because
 * the request's tag is carried over, the state set through Request.setState comes back with the
 * answer. readBody picks text or byte reading from the request's response type, and the attached
 * request also decides isEnabled.
 */
package com.jalrolix.dmscore.http.request;

import com.jalrolix.dmscore.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds a server response and copies its timeout, content type, tag, callback and response code
 * from the request.
 */
public class Response extends HttpMessage {
	static final int INITIAL_CAPACITY = 32;
	/**
	 * These constants are not used by the reads below, which use buffers of 256 bytes and 1024
	 * characters.
	 */
	static final int CHUNK_SIZE = 512;
	Request request;
	int readCount = 0;

	public Response(Request req) {
		super();
		this.request = req;
		this.setBodyType(TYPE_TEXT);
		this.setResponseCode(req.getResponseCode());
		this.setTimeout(req.getTimeout());
		this.setContentType(req.getContentType());
		this.setTag(req.getTag());
		this.setCallback(req.getCallback());
	}

	public Response() {
	}

	/**
	 * Doc byte gui tu server
	 * 
	 * @param stream
	 */
	private void readBytes(InputStream stream) {
		// Reads in chunks of 256 bytes until end of stream. Both streams are closed only on
		// success; a failure is logged and leaves the previous bytes untouched, since setBytes is
		// never reached.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] mBuf = new byte[256];
			for (;;) {
				int read = stream.read(mBuf);
				if (read == -1) {
					break;
				}
				bos.write(mBuf, 0, read);
			}
			byte[] result = bos.toByteArray();
			setBytes(result);
			bos.close();
			stream.close();
		} catch (IOException e) {
			DebugLog.errorStackTrace("", e);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}

	}

	/**
	 * On a read error the text read so far is still stored as the body.
	 */
	private void readText(InputStream stream) {
		StringBuffer answer = new StringBuffer();
		InputStreamReader reader = null;
		try {
			// The text is always decoded as UTF-8, whatever the content type says.
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[1024];
			// read starts at 1 so the loop runs at least once. It stops at the first read that
			// returns 0 or -1.
			int read = 1;
			while (read > 0) {
				read = reader.read(buffer, 0, 1024);
				if (read > 0) {
					answer.append(buffer, 0, read);
				}
			}
		} catch (IOException e) {
			DebugLog.errorStackTrace("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}
		setBody(answer.toString());
	}

	public Request getRequest() {
		return request;
	}

	/**
	 * Without a request nothing is read and the stream is left open.
	 */
	public void readBody(InputStream stream) throws IOException {
		if (request != null) {
			// Any response type other than text is read as raw bytes.
			if (TYPE_TEXT.equals(request.getResponseType())) {
				readText(stream);
			} else {
				readBytes(stream);
			}
		}
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public boolean isEnabled() {
		if (request != null) {
			return request.isEnabled();
		}
		// A response with no request attached counts as enabled.
		return true;
	}

}
