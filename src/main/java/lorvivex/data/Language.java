/*
 * Reads a language's name and country attributes from one XML element into public fields.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;

public class Language implements AppConstants
{
	public String	mName = null;
	public String	mCountry = null;
	
	public Language(XMLElement xmlElem) throws AppDataException
	{
		mName = xmlElem.getProperty("name");
		mCountry = xmlElem.getProperty("country");
	}
}
