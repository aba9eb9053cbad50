/*
 * Holds a certificate alias and the ids of apps tied to it, read from or written back to the
 * user-apps XML shape. getXml emits ids as user-app children in list order.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;

import java.util.Vector;

// <user-apps cert-alias="..."><user-app id="..." /></user-apps>
public class UserApps implements AppConstants
{
	public String	mCertAlias = null;
	public Vector 	mUserAppIds = new Vector();
	
	public UserApps(XMLElement userAppsElem) throws AppDataException
	{
		// First get user-apps attributes and set object properties.
		mCertAlias = userAppsElem.getProperty("cert-alias");
	
		// Second process children elements and set object properties.	
		Vector children = userAppsElem.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			XMLElement child = (XMLElement)children.elementAt(i);
			String id = child.getProperty("id");
			// Children with a missing or empty id are skipped; duplicates are kept here, unlike in
			// addAppId.
			if (id != null && id.length() > 0)
			{
				mUserAppIds.addElement(id);
			}
		}
	}
	
	/**
	 * Keeps the caller's Vector itself, so later changes through either reference are shared.
	 */
	public UserApps(String certAlias, Vector userAppsIds)
	{
		mCertAlias = certAlias;
		mUserAppIds = userAppsIds;
	}
	
	public void addAppId(String appId)
	{
		// indexOf compares with equals, so an id already present is not added twice.
		int index = mUserAppIds.indexOf(appId);
		if (index < 0)
		{
			mUserAppIds.addElement(appId);
		}
	}

	public void removeAllAppIds()
	{
		// Swaps in a new Vector instead of clearing, so a Vector passed to the constructor keeps
		// its ids.
		mUserAppIds = new Vector();
	}

	public void removeAppId(String appId)
	{
		mUserAppIds.removeElement(appId);
	}

	public void printInfo()
	{
	}
	
	public XMLElement getXml()
	{
		XMLElement xmlElem = new XMLElement();
		xmlElem.setName("user-apps");
		
		if (mCertAlias != null)
		{
			xmlElem.addProperty("cert-alias", mCertAlias);
		}
		
		for (int j = 0; j < mUserAppIds.size(); j++)
		{
			String id = (String)mUserAppIds.elementAt(j);
			if (id != null && id.length() > 0)
			{
				XMLElement userApp = new XMLElement();
				userApp.setName("user-app");
				userApp.addProperty("id", id);
				xmlElem.addChild(userApp);
			}
		}

		return xmlElem;
	}
}
