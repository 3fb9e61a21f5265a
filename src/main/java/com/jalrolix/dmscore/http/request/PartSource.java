package com.jalrolix.dmscore.http.request;

interface PartSource {

	/**
	 * One piece of a request body; done marks the last piece and length counts the usable bytes of
	 * data.
	 */
	class Part {
		int length;
		boolean done;
		byte[] data;
	}

	void fillPart(Part part);

	/**
	 * Release the buffered bytes of the request
	 */
	public void clearBytes();

	/**
	 * Get the total lenght transfered
	 * 
	 * @return the length of all buffer
	 */
	public int getLength();

	/**
	 * Reset the request index to read from the first
	 */
	void reset();
}
