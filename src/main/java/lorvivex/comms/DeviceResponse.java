package lorvivex.comms;

import lorvivex.data.AppConstants;
import lorvivex.data.XMLConstants;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppUtils;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Response message of the device:
 * <response><reshdr opcode='0' msg='...'></reshdr><resdata>...</resdata></response>
 */
public class DeviceResponse implements XMLConstants, AppConstants {

	/** Response code, 0 on success */
	public int mResponseCode = OP_FAILED;

	/** Message of the device */
	public String mResponseMsg = null;

	/** Text of the element inside resdata, "" when there is none */
	public String mResponseData = "";

	/** The element inside resdata, null when there is none */
	public XMLElement mResponseXml = null;

	public DeviceResponse(String responseXml) throws AppDataException {
		XMLElement response = AppUtils.getXmlElement(responseXml);

		Vector children = response.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement)children.elementAt(i);
			String name = child.getName();
			if (TAG_RESHDR.equalsIgnoreCase(name)) {
				String code = child.getProperty(ATTR_RESCODE);
				if (AppUtils.isNumber(code)) {
					mResponseCode = Integer.parseInt(code);
				}
				mResponseMsg = child.getProperty(ATTR_RESMSG);
			} else if (TAG_RESDATA.equalsIgnoreCase(name) && child.countChildren() > 0) {
				mResponseXml = (XMLElement)child.getChildren().elementAt(0);
				mResponseData = mResponseXml.toString();
			}
		}
	}
}
