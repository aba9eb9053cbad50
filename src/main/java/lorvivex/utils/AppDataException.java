/*
 * Carries a short user message, a detailed message and an optional wrapped exception. getDetails
 * joins the two messages and appends the stack trace of the innermost exception reached through
 * chained AppDataException causes.
 */
package lorvivex.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class AppDataException extends java.lang.Exception {

	private String mDetailedMsg = "";
	private String mUserMsg = "";
	private Exception mException = null;

	public AppDataException(String userMsg, String detailedMsg, Exception exception) {
		// Passing the user message to the superclass makes getMessage and toString report it too.
		super(userMsg);
		mUserMsg = userMsg;
		mDetailedMsg = detailedMsg;
		mException = exception;
	}

	public AppDataException(String userMsg, String detailedMsg) {
		this(userMsg, detailedMsg, null);
	}

	public AppDataException(String userMsg) {
		this(userMsg, null, null);
	}

	public String getUserMsg() {
		return mUserMsg;
	}

	public String getDetailedMessage() {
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
			while (ex instanceof AppDataException && ((AppDataException) ex).mException != null) {
				ex = ((AppDataException) ex).mException;
			}

			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			PrintWriter p = new PrintWriter(byteos);
			ex.printStackTrace(p);
			p.flush();
			String s = byteos.toString();
			details += s;
			p.close();
		}

		return details;
	}
}
