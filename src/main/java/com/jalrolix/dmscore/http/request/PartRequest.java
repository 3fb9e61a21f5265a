/*
 * Fills each Part from an ImageDataStream set earlier through setDataStream, closing the stream
 * once the part counts as done.
 */
package com.jalrolix.dmscore.http.request;

import com.jalrolix.dmscore.util.DebugLog;

import java.io.IOException;

public class PartRequest extends Request {

	ImageDataStream source;

	public void setDataStream(ImageDataStream source) {
		this.source = source;
	}

	@Override
	public void fillPart(Part part) {
		try {

			part.data = new byte[source.data.length];
			source.fillBuffer(part.data);
			// done follows part.length, which fillPart itself leaves unchanged.
			part.done = part.length != -1;

			if (part.done) {
				source.close();
			}

		} catch (IOException e) {
			DebugLog.errorWithThrowable("getNextPart", "fail", e);
		}

	}
}
