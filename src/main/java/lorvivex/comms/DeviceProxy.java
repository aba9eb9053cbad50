package lorvivex.comms;

import lorvivex.data.AppConstants;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;

import java.applet.AppletContext;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the device: posts form data to its CGI and reads files from its code base.
 */
public class DeviceProxy implements AppConstants {

	/** Is it an Applet or run as standalone program */
	protected boolean mIsApplet = true;

	/** Application Resources */
	protected AppResources mResources = null;

	/** Session Cookies */
	protected String mCookies = null;

	/** Device host, port and protocol */
	protected String mHost = null;
	protected int mPort = HTTP_PORT;
	protected String mProtocol = PROTO_HTTP;

	/**
	 * Returns a DummyProxy when useDummyProxy is true, else a proxy to the device.
	 */
	public static DeviceProxy getDeviceProxy(boolean useDummyProxy) {
		if (useDummyProxy) {
			return new DummyProxy();
		}
		return new DeviceProxy();
	}

	public void isApplet(boolean isApplet) {
		mIsApplet = isApplet;
	}

	public void setResources(AppResources resources) {
		mResources = resources;
	}

	public void setCookies(String cookies) {
		mCookies = cookies;
	}

	public void setHostInfo(String host, int port, String protocol) {
		mHost = host;
		mPort = port;
		mProtocol = protocol;
	}

	/**
	 * Loads a code base file, leaving out the lines starting with "#": from the device when
	 * running as an applet, else from the local file.
	 */
	public String getFileData(String filePath)
			throws AppException, AppDataException {
		if (!mIsApplet) {
			return AppUtils.getFileData(filePath, true, COMMENT_CODE);
		}
		try {
			HttpURLConnection conn = openConnection(filePath);
			return AppUtils.getFileData(conn.getInputStream(), COMMENT_CODE);
		} catch (IOException e) {
			throw new AppException(getString("exception.device.readfailed"), filePath + "\n" + e, e);
		}
	}

	/**
	 * Posts the form data to the device and returns the response message.
	 *
	 * @param postUrl      - path of the CGI on the device.
	 * @param requestData  - form data of the request message.
	 * @return - XML representation of the response message.
	 */
	public String sendRequest(String postUrl, String requestData)
			throws AppException {
		AppLog.log(LOG_DEBUG, "**** POST REQUEST ****\n\n" + requestData + "\n");
		try {
			HttpURLConnection conn = openConnection(postUrl);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(requestData.getBytes("UTF-8"));
			out.close();
			String responseXml = new String(conn.getInputStream().readAllBytes(), "UTF-8");
			AppLog.log(LOG_DEBUG, "**** RESPONSE ****\n\n" + responseXml + "\n");
			return responseXml;
		} catch (IOException e) {
			throw new AppException(getString("exception.device.sendfailed"), e.toString(), e);
		}
	}

	/**
	 * Asks the applet context to show a page of the device.
	 */
	public void showHtml(String filePath, AppletContext context)
			throws AppException {
		try {
			context.showDocument(new URL(mProtocol, mHost, mPort, filePath));
		} catch (IOException e) {
			throw new AppException(getString("exception.device.showhtmlfailed"), e.toString(), e);
		}
	}

	private HttpURLConnection openConnection(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mProtocol, mHost, mPort, path).openConnection();
		if (mCookies != null && mCookies.length() > 0) {
			conn.setRequestProperty("Cookie", mCookies);
		}
		return conn;
	}

	/** The resources may be set before they are loaded; the shared instance stands in then. */
	private String getString(String key) {
		AppResources resources = (mResources != null) ? mResources : AppResources.getInstance();
		return resources.getString(key);
	}
}
