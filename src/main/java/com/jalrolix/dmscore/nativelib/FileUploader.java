/*
 * Sends one local file to a fixed HTTP server as a single multipart/form-data POST, with all the
 * work done inside the constructor. It writes the opening boundary and part headers, streams the
 * file in chunks, writes the closing boundary, then asks for the response code so the exchange
 * completes. Any failure is caught and logged, so the constructor never throws.
 */
package com.jalrolix.dmscore.nativelib;

import com.jalrolix.dmscore.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploader {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		String responseBody ="";
		String serverUrl = "http://upload.example:8086/";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";


		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		public FileUploader(String sourceFileUri) {
		    
		    try (FileInputStream fileInputStream = new FileInputStream(new File(sourceFileUri)))
		    {

		        URL url = new URL(serverUrl);

		        connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.setDoOutput(true);
		        connection.setUseCaches(false);

		        connection.setRequestMethod("POST");
		        connection.setRequestProperty("Connection", "Keep-Alive");

		        // The boundary declared here must be the same string written around the part
		        // below, or the server cannot split the body.
		        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+this.boundary);
		        
		        outputStream = new DataOutputStream( connection.getOutputStream() );
	            outputStream.writeBytes(twoHyphens + boundary + lineEnd); 
	            // The filename parameter carries sourceFileUri exactly as passed, full path
	            // included.
	            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sourceFileUri +"\"" + lineEnd);
	            outputStream.writeBytes(lineEnd);
	            
	            bytesAvailable = fileInputStream.available();

	            bufferSize = Math.min(bytesAvailable, maxBufferSize);
	            buffer = new byte[bufferSize];


	            bytesRead = fileInputStream.read(buffer, 0, bufferSize);   

	            // Each pass writes a chunk, then sizes the next read from available(), capped at 1
	            // MB. For a 2.5 MB file the reads are 1 MB, 1 MB and 0.5 MB. After that
	            // available() gives 0, so read asks for 0 bytes, returns 0, and the loop ends.
	            while (bytesRead > 0)
                {

	            	outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);



                }

	            outputStream.writeBytes(lineEnd);
	            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	            
	            
		    
		        fileInputStream.close();
		        outputStream.flush();
		        outputStream.close();
		        // Asking for the response code makes the connection finish the exchange with the
		        // server; the code itself is not checked.
		        connection.getResponseCode();
		    }
		    catch (Exception e)
		    {
		        DebugLog.errorStackTrace("", e);
		    }
		}
	
}
