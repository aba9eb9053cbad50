/*
 * Holds one certificate signing request read from a csr element: its alias, date and PEM text. The
 * alias loses everything from its first dot onward.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;

//-------------------------------------------------------------------

public class CSRInfo implements AppConstants
{
   public  String       mAlias;
   public  String       mCreationDate;
   public  String       mCSRpem;
   
   //---------------
   //Constructors
   //---------------
   public CSRInfo(XMLElement xmlCert) throws AppDataException
   {
      mAlias        = null;
      mCreationDate = null;
      mCSRpem      = null;
      
      if(xmlCert == null)
      {
         throw new AppDataException("Invalid XML Data", "Xml data is null");
      }
      else
      {
         mAlias        = xmlCert.getProperty("alias");
         //Strip the extension from the alias name
         if(mAlias != null)
         {
            // For example, "web.csr" becomes "web" and "a.b.c" becomes "a". Because idx must be
            // greater than 0, a name such as ".x" that starts with a dot is kept whole.
            int idx = mAlias.indexOf(".");
            if(idx>0){
               mAlias = mAlias.substring(0,idx);
            }
         }
         mCreationDate = xmlCert.getProperty("date");
         mCSRpem      = xmlCert.getProperty("pem");
      }
   }
   

}
//-------------------------------------------------------------------
