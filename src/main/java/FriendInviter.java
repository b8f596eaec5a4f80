import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class FriendInviter  implements Runnable{

	// Instance variables of the class
	public HttpConnection connection = null;
	public String url;

	public OutputStream outputStream = null;
	public InputStream inputStream = null;
	public String[][] result;
	public String requestBody;
	public String errorMessage = "";
	public String userId;
	public String groupId;
	public String baseRequest;
	
	public Thread runningThread;
	public Thread worker;
	
	
	public boolean hasError= false;
	/** Boolean to indicate if a request is running; volatile, as sendInvite waits for run() to clear it */
	public volatile boolean inProgress= false;


	/** Reads the connection settings from the MIDlet properties */
	public FriendInviter(MIDlet midlet) {
		// Single row: [0][0] holds "true" or "false" as text, [0][1] the message for the user.
		result = new String[1][2];
		this.url = midlet.getAppProperty("url2");
		
		this.userId = midlet.getAppProperty("uid");
		
		this.groupId = midlet.getAppProperty("gid");
		
		// Built once; a missing property appears as the text "null" in the request.
		baseRequest = "m=Event&c=FInvite&gid="+groupId+"&uid="+userId;
		
	}
	

	/** This method creates the connection with the server */
	private void openConnection() {
		try {
			connection = (HttpConnection) Connector.open(url);

			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("IF-Modified-Since","20 Nov 2001 16:33:19 GMT");
			connection.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}catch (IOException e) {

			
			errorMessage =  "Connection error.\nPlease try again";
			hasError=true;
		}catch (Exception e) {

				
				 errorMessage =  "Connection error.\nPlease try again";
				hasError=true;
			}
	}
	
	/**
	 * Invite new Friend 
	 * \param phoneNumber - friend phone number
	 * \param message - message send to friend
	 */
	
	public final String[][] sendInvite(String phoneNumber, String message) {
		
		if (!inProgress) {
			inProgress= true;
			
			// With gid G, uid U, phone F and message M this gives
			// "m=Event&c=FInvite&gid=G&uid=U&fhp=F&msg=M", with F and M form-encoded.
			this.requestBody = baseRequest+"&fhp="+encode(phoneNumber)+"&msg="+encode(message);
			
			// Opened on the caller's thread. If it fails, run() has no open connection to use and
			// ends with a connection error.
			openConnection();

			worker = new Thread(this);
			runningThread = worker;
			worker.start();
			// wait for thread to complete, so method behaves synchronously for its caller
			
			while (inProgress) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}																						
			}							
		}else {
			result[0][0]="false";
			result[0][1]="Connecting. Please wait...";
			
		}	
		
		return result;
	}
	
	/** This method cancels the running request */
	public final void cancel() {
		
		System.out.println("stop");
		// Nulling worker makes every runningThread != worker check in run() return early, and
		// those returns skip the result update at the end of run().
		worker= null;
		inProgress= false;
		// A new array is used from here on; arrays already returned by sendInvite are not changed.
		result=new String[1][2];
		result[0][0]="false";
		result[0][1]="Connection Canceled.";
		System.out.println("stop!!!");
	}

	/** Form-encodes text: letters, digits and "-_.*" stay, a space becomes '+', other UTF-8 bytes %XX */
	private static String encode(String text) {
		StringBuffer encoded = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
				encoded.append((char) b);
			} else if (b == ' ') {
				encoded.append('+');
			} else {
				encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		}
		return encoded.toString();
	}
	

	public final void run() {

		// This run's own thread, connection, streams and error: a cancelled run that ends after a
		// new request has started leaves the new one alone.
		Thread runningThread = Thread.currentThread();
		HttpConnection connection = this.connection;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		boolean hasError = false;
		String errorMessage = "";
		int responseCode;
		StringBuffer contents = null;
		int nextByte;
		try {
			// A cancelled request leaves without touching the result
			if (runningThread != worker)  {
				return;
			}
			// Write the request to the server
			try {
				outputStream = connection.openOutputStream();
				// Sends the request to the server
				if(null != requestBody){
					outputStream.write(requestBody.getBytes());
				}
			}
			catch (IOException e) {
			
				// Error sending request to the server
				errorMessage =  "No connection available. Try again.";
				hasError=true;
					
			} finally {
				try {
					if (null != outputStream){
						outputStream.close();
					}
				} catch (IOException e) {
				}
			
				finally{
					outputStream = null;
				}
			}
			// Receive the response from the server
			if (runningThread != worker) {
				return;
			}

			responseCode = connection.getResponseCode();

			if (runningThread != worker)  {
				return;
			}
			if( responseCode== HttpConnection.HTTP_OK) {
				// Open the input stream
				inputStream = connection.openInputStream();
				if (inputStream == null ) {
					// The input stream is not valid
		
					errorMessage =  "Server connection error. Please try again.";
					hasError=true;
		
				}				
				else {
					try {
						// Read all the contents from the server
						contents = new StringBuffer();
						if (runningThread != worker)  {
							return;
						}

						// Each byte becomes one char, so multi-byte characters are not decoded.
						while ((nextByte = inputStream.read()) != -1) {
							contents.append((char) nextByte);
						}
						if (runningThread != worker)  {
							return;
						}
						String reply= contents.toString();
						
						// Only the first character counts: '1' means invited. An empty body throws
						// here and ends in the catch below.
						if(reply.charAt(0)=='1'){
							
							result[0][0]="true";
							result[0][1]="You have successfully invited your friend, your friend will receive an invite message.";
						}else{
							result[0][0]="false";
							result[0][1]="Invite friend unsuccessful";
						}
						if (runningThread != worker)  {
							return;
						}
					}
					catch (Exception anyError) {
						errorMessage =  "Out of memory. Close the application and try again.";
						hasError=true;
					}
				}
			}
			else {
				errorMessage =  "connection error. Please try again.";
			
				hasError=true;
		
			}
		} catch (IOException e) {
			errorMessage =  "Connection error. Please try again";
			hasError=true;
		} catch (Exception e) {
			errorMessage =  "Connection error. Please try again";
			hasError=true;
		} finally {
			try {
				if (connection != null) {
					connection.close();
					connection= null;
				}
				if (null != inputStream) {
					inputStream.close();
					inputStream= null;
				}
				if (null != outputStream) {
					outputStream.close();
					outputStream= null;
				}
			} catch (Exception e) {}
		}
		// A cancelled run leaves the result and the wait to the request that replaced it.
		if (runningThread != worker)  {
			return;
		}
		// The error text replaces whatever the success branch wrote.
		if (hasError){
			result[0][0]="false";
			result[0][1]=errorMessage;
		}
		// Releases the wait loop in sendInvite.
		inProgress= false;
	}	
}
