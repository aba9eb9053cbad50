package lorvivex.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Application exception.
 * 
 * Contains a user message that can be displayed to the user and a longer detailed message that can be used for logging or
 * support.
 **/
public class AppException extends java.lang.Exception {

	private String mDetailedMsg = ""; // detailed msg
	private String mUserMsg = ""; // user friendly msg
	private Exception mException = null;

	public AppException(String userMsg, String detailedMsg, Exception exception) {
		super(userMsg);
		mUserMsg = userMsg;
		mDetailedMsg = detailedMsg;
		mException = exception;
	}

	public AppException(String userMsg, String detailedMsg) {
		this(userMsg, detailedMsg, null);
	}

	public AppException(String userMsg) {
		this(userMsg, null, null);
	}

	public String getUserMsg() {
		return mUserMsg;
	}

	public String getDetailedMessage() {
		// A null detailed message is concatenated as "null", e.g. new
		// AppException("x").getDetailedMessage() gives "x\nnull\n".
		return mUserMsg + "\n" + mDetailedMsg + "\n";
	}

	public String toString() {
		return super.toString();
	}

	public String getDetails() {
		String details = mUserMsg + "\n" + mDetailedMsg + "\n";
		if (mException != null) {
			Exception ex = mException;

			// iterate to the last exception
			while (ex instanceof AppException && ((AppException) ex).mException != null) {
				ex = ((AppException) ex).mException;
			}

			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			PrintWriter p = new PrintWriter(byteos);
			// The trace goes to an in-memory buffer so it can be appended to the returned text
			// rather than printed to stderr.
			ex.printStackTrace(p);
			p.flush();
			String s = byteos.toString();
			details += s;
			p.close();
		}

		return details;
	}
}
