/*
 * Parses a certs-list XML document into an ordered Vector of DigitalCertInfo entries and serves
 * them as table rows. An entry's position in mDigitalCertsVector is the key every index-based
 * getter uses, and getDisplayData stamps each row with it. setCertAssociations attaches apps by
 * alias and must run before getDisplayData for the apps column to be filled. sort swaps in a
 * reordered Vector, so row indices taken before a sort no longer point at the same certificates
 * and display rows must be rebuilt.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

public class DigitalCertsData implements AppConstants
{
	private AppResources 		mResources = AppResources.getInstance();
	/**
	 * Public, and replaced outright by sort, so a reference held from before a sort keeps the old
	 * order.
	 */
	public Vector				mDigitalCertsVector = new Vector();
	/**
	 * These match the first five positions of each getDisplayData row; sort orders COL_EXP_DATE by
	 * date and the rest as text.
	 */
	public static final int 	COL_STATUS = 0;
	public static final int 	COL_ALIAS = 1;
	public static final int 	COL_SUBJECT = 2;
	public static final int 	COL_ISSUER = 3;
	public static final int 	COL_EXP_DATE = 4;
	private String				mUtc = null;
	private String				mType = null;
	private CertAssociations	mCertAssociations = null;	

	public DigitalCertsData(String xmlData) throws AppDataException
	{
		XMLElement xmlElem = AppUtils.getXmlElement(xmlData);

		// mType may be null here; getDisplayData then builds no rows.
		mType = xmlElem.getProperty("type");
		
		String elemName = xmlElem.getName();
		// A root with any other name, compared ignoring case, leaves the list empty without error.
		if (elemName != null && elemName.equalsIgnoreCase("certs-list"))
		{
			Vector children = xmlElem.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				XMLElement child = (XMLElement)children.elementAt(i);
				String name = child.getName();
				// Children not named cert are skipped; kept ones stay in document order, which
				// sets the first row numbers.
				if (name != null && name.equalsIgnoreCase("cert"))
				{
					DigitalCertInfo ci = new DigitalCertInfo(child);
					mDigitalCertsVector.addElement(ci);
				}
			}
		}
	}

	/**
	 * certApps is dereferenced once per entry, so it must not be null unless the list is empty.
	 */
	public void setCertAssociations(CertAssociations certApps)
	{
		mCertAssociations = certApps;
		for (int i = 0; i < mDigitalCertsVector.size(); i++)
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(i);
			UserApps userApps = certApps.getUserApps(ci.mAlias);
			ci.setUserApps(userApps);
		}
	}
	
	/**
	 * Builds rows only when the list type is X509, ignoring case, and returns an empty Vector for
	 * any other type. Each row holds icon, alias, subject, issuer, trimmed expiry, comma-joined
	 * app names and the entry's current index.
	 */
	public Vector getDisplayData()
	{
		Vector	data = new Vector();
		for (int i = 0; i < mDigitalCertsVector.size(); i++)
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(i);
			Vector row = new Vector();

			if ("X509".equalsIgnoreCase(mType))
			{
				String alias = ci.mAlias;
				String subjectName = ci.getSubjectName();
				String issuerName = ci.getIssuerName();
				String formattedDt = ci.getExpirationDate();
				String icon = ci.getStatusIcon();
				
				String appsStr = "";
				if (ci.mUserApps != null)
				{
					Vector userAppIds = ci.mUserApps.mUserAppIds;
					for (int j = 0; j < userAppIds.size(); j++)
					{
						String appId = (String)userAppIds.elementAt(j);
						if (appId != null)
						{
							// Each name is the resource string keyed by the id with a lorvivex.
							// prefix, e.g. id mail looks up lorvivex.mail.
							String appName = mResources.getString("lorvivex." + appId);
							// A comma goes before every name but the first, so null ids leave none
							// behind, e.g. ids [a, b, null] give "A,B".
							if (appsStr.length() > 0)
							{
								appsStr += ",";
							}
							appsStr += appName;
						}
					}
				}

				row.addElement(icon);
				row.addElement(alias);
				row.addElement(subjectName);
				row.addElement(issuerName);
				row.addElement(formattedDt.trim());
				row.addElement(appsStr);
				row.addElement(new Integer(i));		// Row index into mDigitalCertsVector
				data.addElement(row);
			}
		}
		
		return data;
	}
	
	/**
	 * A row outside 0 to size-1 gives null here and in the three getters below.
	 */
	public String getCertAlias(int certRow)
	{
		String alias = null;
		if (certRow >= 0 && certRow < mDigitalCertsVector.size())
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(certRow);
			alias = ci.mAlias;
		}
		
		return alias;
	}
	
	public X509Certificate getX509Cert(int certRow)
	{
		X509Certificate x509Cert = null;
		if (certRow >= 0 && certRow < mDigitalCertsVector.size())
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(certRow);
			x509Cert = ci.mX509Cert;
		}
		
		return x509Cert;
	}

	public DigitalCertInfo getCertInfo(int certRow)
	{
		DigitalCertInfo ci = null;
		if (certRow >= 0 && certRow < mDigitalCertsVector.size())
		{
			ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(certRow);
		}
		
		return ci;
	}
	
	public UserApps getUserApps(int certRow)
	{
		UserApps userApps = null;
		if (certRow >= 0 && certRow < mDigitalCertsVector.size())
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(certRow);
			userApps = ci.mUserApps;
		}
		
		return userApps;
	}
	
	/**
	 * Returns the first row whose certificate equals the given one, or -1.
	 */
	public int getCertRow(X509Certificate x509Cert)
	{
		int certRow = -1;
		for (int i = 0; i < mDigitalCertsVector.size(); i++)
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(i);
			if (ci.mX509Cert.equals(x509Cert))
			{
				certRow = i;
				break;
			}
		}
		
		return certRow;
	}
	
	/**
	 * The match is exact and case-sensitive, unlike the constructor's tag checks.
	 */
	public int getCertRow(String certAlias)
	{
		int certRow = -1;
		if (certAlias == null)
		{
			return certRow;
		}
		for (int i = 0; i < mDigitalCertsVector.size(); i++)
		{
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsVector.elementAt(i);
			if (ci.mAlias.equals(certAlias))
			{
				certRow = i;
				break;
			}
		}
		
		return certRow;
	}
	
	/**
	 * Insertion-sorts a copy: the first entry seeds the result, each later one is placed by
	 * sortExpDateWise or sortRows, then the result replaces the list. An empty list stays as is.
	 * Ascending puts a new entry before existing equals, reversing ties; descending keeps ties in
	 * input order.
	 */
	public void sort(int colIndex, boolean aToZ)
	{
		Vector clone = (Vector)mDigitalCertsVector.clone();
		Vector sortedVector = new Vector();
		if (clone.size() > 0)
		{
			sortedVector.addElement(clone.elementAt(0));
			
			for (int i = 1; i < clone.size(); i++)
			{
				DigitalCertInfo ci = (DigitalCertInfo)clone.elementAt(i);
				if (colIndex == COL_EXP_DATE)
				{
					sortExpDateWise(sortedVector, ci, aToZ);
				}
				else
				{
					sortRows(colIndex, sortedVector, ci, aToZ);
				}
			}
			
			mDigitalCertsVector = sortedVector;
		}
	}

	/**
	 * Inserts ci before the first entry whose key it does not exceed when ascending, or before the
	 * first it exceeds when descending, else appends. Ascending with keys b, a, B: [b], then a
	 * goes to 0 giving [a, b], then B ties with b and lands before it, giving [a, B, b].
	 */
	private void sortRows(int colIndex, Vector sortedVector, DigitalCertInfo ci, boolean ascending)
	{
		// A colIndex matching no column leaves both keys empty, so every compare is 0: ascending
		// then inserts each entry at 0, reversing the list, while descending appends each, keeping
		// it.
		String ciValue = "";
		if (colIndex == COL_STATUS)
		{
			ciValue = ci.getStatusIcon();
		}
		else if (colIndex == COL_ALIAS)
		{
			ciValue = ci.mAlias;
		}
		else if (colIndex == COL_SUBJECT)
		{
			ciValue = ci.getSubjectName();
		}
		else if (colIndex == COL_ISSUER)
		{
			ciValue = ci.getIssuerName();
		}
		
		boolean inserted = false;
		for (int j = 0; j < sortedVector.size(); j++)
		{
			DigitalCertInfo cj = (DigitalCertInfo)sortedVector.elementAt(j);

			String cjValue = "";
			if (colIndex == COL_STATUS)
			{
				cjValue = cj.getStatusIcon();
			}
			else if (colIndex == COL_ALIAS)
			{
				cjValue = cj.mAlias;
			}
			else if (colIndex == COL_SUBJECT)
			{
				cjValue = cj.getSubjectName();
			}
			else if (colIndex == COL_ISSUER)
			{
				cjValue = cj.getIssuerName();
			}
			
			int retVal = ciValue.compareToIgnoreCase(cjValue);
			if (ascending)
			{
				if (retVal <= 0)
				{
					sortedVector.insertElementAt(ci, j);
					inserted = true;
					break;
				}
			}
			else
			{
				if (retVal > 0)
				{
					sortedVector.insertElementAt(ci, j);
					inserted = true;
					break;
				}
			}
		}

		if (! inserted)
		{
			sortedVector.addElement(ci);
		}
	}
	
	/**
	 * Same placement rule as sortRows, keyed on each certificate's notAfter date, so earlier
	 * expiry comes first when ascending.
	 */
	private void sortExpDateWise(Vector sortedVector, DigitalCertInfo ci, boolean ascending)
	{
		X509Certificate x509Cert = ci.mX509Cert;
		Date expDate = x509Cert.getNotAfter();
		
		boolean inserted = false;
		for (int j = 0; j < sortedVector.size(); j++)
		{
			DigitalCertInfo cj = (DigitalCertInfo)sortedVector.elementAt(j);
			x509Cert = cj.mX509Cert;
			
			int retVal = expDate.compareTo(x509Cert.getNotAfter());
			if (ascending)
			{
				if (retVal <= 0)
				{
					sortedVector.insertElementAt(ci, j);
					inserted = true;
					break;
				}
			}
			else
			{
				if (retVal > 0)
				{
					sortedVector.insertElementAt(ci, j);
					inserted = true;
					break;
				}
			}
		}

		if (! inserted)
		{
			sortedVector.addElement(ci);
		}
	}
}
