/*
 * Builds one Language per child of the given element, whatever the child's name, and answers name
 * lists and country lookups from that array.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;

import java.util.Vector;

public class SupportedLanguages implements AppConstants
{
	public Language[] mLanguage = null;
	
	public SupportedLanguages(XMLElement xmlElem) throws AppDataException
	{
		Vector children = xmlElem.getChildren();
		mLanguage = new Language[children.size()];
		for (int i = 0; i < children.size(); i++)
		{
			XMLElement child = (XMLElement)children.elementAt(i);
			mLanguage[i] = new Language(child);
		}
	}
	
	/**
	 * Names come in document order with null ones skipped, so positions may not line up with
	 * mLanguage.
	 */
	public Vector getLanguages()
	{
		Vector languages = new Vector();
		if (mLanguage != null)
		{
			for (int i = 0; i < mLanguage.length; i++)
			{
				String languageName = mLanguage[i].mName;
				if (languageName != null)
				{
					languages.add(languageName);
				}
			}
		}
		
		return languages;
	}

	/**
	 * Returns the country of the first language whose name matches ignoring case, or null when
	 * none matches or selectedLanguage is null.
	 */
	public String getCountry(String selectedLanguage)
	{
		String retVal = null;
		if (mLanguage != null)
		{
			for (int i = 0; i < mLanguage.length; i++)
			{
				String languageName = mLanguage[i].mName;
				if (languageName != null && selectedLanguage != null && languageName.equalsIgnoreCase(selectedLanguage))
				{
					retVal = mLanguage[i].mCountry;
					break;
				}
			}
		}
		
		return retVal;
	}

}
