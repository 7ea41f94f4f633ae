/*
 * Sends an XML body as an HTTP POST with caller-supplied headers, records the server's Date
 * response header, and returns the status code. The connection opened by post is kept in a field,
 * and readResponse later reads the body from that same connection, so post must be called first. A
 * failure while writing the body is only logged, so the status code is still requested afterwards.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient {
	/**
	 * Set by each post call and read by readResponse; it holds only the most recent request.
	 */
	private HttpURLConnection connection;
	/**
	 * Overwritten only when a Date header is found, so after a response without one it keeps the
	 * earlier value, or stays empty if none was ever found.
	 */
	private String serverResponseTimeStamp = "";
	private OutputStream requestStream;

	public int post(String urlParam, HttpHeaders headers, String xml) throws IOException {
		URL url = new URL(urlParam);
		connection = (HttpURLConnection) url.openConnection();
		System.out.println("url = " + url);
		
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);

		Log.log("Request Header: ", Log.INFO);
		// Headers are applied in index order, from 0 to size()-1. They must be set before
		// writeRequestBody opens the output stream.
		for (int n = 0; n < headers.size(); n ++) {
			String name = headers.getName(n);
			String value = headers.getValue(n);
			Log.log(name + " = " + value, Log.INFO);
		    connection.setRequestProperty(name, value);
		}
		
		try {
			writeRequestBody(xml);
		} catch (Exception e) { 
			Log.logException(e, false);
		}
		
		// Only the first few response headers are scanned for the server's Date
		for (int n = 0; n < 10; n ++) {
			String key = connection.getHeaderFieldKey(n);
			String value = connection.getHeaderField(n);
			if (key != null && key.equalsIgnoreCase("Date")) {
				serverResponseTimeStamp = value;
				Log.log("serverResponseTimeStamp = " + serverResponseTimeStamp, Log.INFO);
			}
			// HttpURLConnection returns null for both key and value past the last header. The
			// status line at index 0 has a null key but a non-null value, so it does not end the
			// loop.
			if (key == null && value == null) {
				break;
			}
		}
		
		return connection.getResponseCode();
	}
	
	/**
	 * Decodes the body as UTF-8 and appends "\n" after every line read, so a body of "a\r\nb"
	 * comes back as "a\nb\n".
	 */
	public String readResponse() throws IOException {
		InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
		BufferedReader br = new BufferedReader(in);
		StringBuffer sb = new StringBuffer();
		String inputLine = "";
		try {
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
				sb.append("\n");
			}
		} finally {
			in.close();
			br.close();
		}
		return sb.toString();
	}
	
	/**
	 * Encodes the XML as UTF-8 and closes the writer and the stream, which ends the request body
	 * before the response is read.
	 */
	private void writeRequestBody(String xml) throws IOException {
		Log.log("Request XML: " + xml, Log.INFO);
		requestStream = connection.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(requestStream, "UTF-8");
		writer.write(xml);
		writer.flush();
		writer.close();
		requestStream.close();
	}	
}
