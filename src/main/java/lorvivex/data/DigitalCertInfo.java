/*
 * Builds one certificate entry from an XML element: it strips the alias at its first dot and
 * parses the embedded PEM into an X509Certificate. The display getters then derive names, the
 * expiry date and a status icon from that parsed certificate, so they depend on the constructor
 * having parsed it. A UserApps record can be attached afterwards with setUserApps to answer
 * appIdExists queries.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppUtils;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//-------------------------------------------------------------------

public class DigitalCertInfo implements AppConstants
{
   public  String       mAlias;
   public  String       mCertPEM;
   public  String       mStatus;
   public  String       mIssuer;
   public  String       mSubject;
   public  String       mValidFrom;
   public  String       mValidTo;
   public  X509Certificate mX509Cert;
   public  UserApps     mUserApps;

   //---------------
   //Constructors
   //---------------
   public DigitalCertInfo(XMLElement xmlCert) throws AppDataException
   {
      mAlias        = null;
      mCertPEM      = null;
      mStatus       = null;
      mIssuer       = null;
      mSubject      = null;
      mValidFrom    = null;
      mValidTo      = null;
      mX509Cert    = null;
      mUserApps     = null;
      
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
            int idx = mAlias.indexOf(".");
            if(idx>0){
               mAlias = mAlias.substring(0,idx);
            }
         }

         mCertPEM      = xmlCert.getProperty("pem");
         getX509Cert(mCertPEM);
      }
   }
   

   //--------------------------------------------------------------------
   //Set the app Ids for the current certificate
   //--------------------------------------------------------------------
   public void setUserApps(UserApps arg) {
       mUserApps = arg;
   }

   //--------------------------------------------------------------------
   //Check if an appId is present for the current certificate
   //--------------------------------------------------------------------
   public boolean appIdExists(String appId) {
      boolean retVal = false;

      if(mUserApps != null) {
         // Vector.indexOf matches with equals, so the app id must match exactly. Without an
         // attached UserApps the answer is false.
         if(mUserApps.mUserAppIds.indexOf(appId) >= 0) {
            retVal = true;
         }
      }
      return retVal;
   }

   //--------------------------------------------------------------------
   //Given PEM string get the X509 certificate
   //--------------------------------------------------------------------
   private void getX509Cert(String aPEM) throws AppDataException
   {
      String cert_begin = "-----BEGIN CERTIFICATE-----";
      String cert_end   = "-----END CERTIFICATE-----";
      int p1 = aPEM.indexOf(cert_begin);
      int p3 = aPEM.indexOf(cert_end);

      // The certificate is parsed only when both markers are present and the end marker follows
      // the begin marker. Otherwise mX509Cert stays null.
      if((p1 >= 0) && (p3 > p1)) 
      {
          String mid  = aPEM.substring(p1+cert_begin.length(),p3);
          // Rebuilds the block with the body on its own lines between the two markers, dropping
          // any text outside them.
          String b64 = cert_begin + "\n" + mid + "\n" + cert_end;
          mX509Cert = AppUtils.getX509Cert(b64);
      }
   }

   //--------------------------------------------------------------------
   //Get the subject name for display purpose
   //--------------------------------------------------------------------
   public String getSubjectName()
   {
      String subjectName = mX509Cert.getSubjectDN().getName();
      String cnName = AppUtils.getPartFromDN(subjectName, "CN").trim();
      // The common name is preferred. Without it, the name becomes "OU, O" when both are present,
      // otherwise whichever one exists. For example, "OU=Unit, O=Org" gives "Unit, Org".
      // getIssuerName applies the same rules to the issuer.
      if(cnName.length()==0) 
      {
          cnName = AppUtils.getPartFromDN(subjectName, "OU").trim();
          String o = AppUtils.getPartFromDN(subjectName, "O").trim();
          if(cnName.length()>0 ) 
          {
             if(o.length() > 0){
                cnName = cnName + ", " + o;
             }
          }
          else {
             cnName = o;
          }
      } 
      return cnName;
   }

   //--------------------------------------------------------------------
   //Get the issuer name for display purpose
   //--------------------------------------------------------------------
   public String getIssuerName()
   {
      String issuerName = mX509Cert.getIssuerDN().getName();
      String cnName = AppUtils.getPartFromDN(issuerName, "CN").trim();
      if(cnName.length()==0) 
      {
          cnName = AppUtils.getPartFromDN(issuerName, "OU").trim();
          String o = AppUtils.getPartFromDN(issuerName, "O").trim();
          if(cnName.length()>0 ) 
          {
             if(o.length() > 0){
                cnName = cnName + ", " + o;
             }
          }
          else {
             cnName = o;
          }
      } 
      return cnName;
   }


   //--------------------------------------------------------------------
   //Get the expiration date for display purpose
   //--------------------------------------------------------------------
   public String getExpirationDate()
   {
      Date expDate = mX509Cert.getNotAfter();
      String dateStr = "";
      try {
         // The output shows weekday, month, day, year and 24-hour time. If formatting throws, the
         // date's default toString text is used instead.
         SimpleDateFormat dF = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss"); 
         dateStr = dF.format(expDate); 
      }
      catch (IllegalArgumentException e) {
         dateStr = expDate.toString();
      }
      return dateStr;
   }

   //--------------------------------------------------------------------
   //Display the correct status Icon
   //--------------------------------------------------------------------
   public String getStatusIcon()
   {
       String imgIcon = IMAGE_NAME_VALID;  //by default status is valid

       Date certExp = mX509Cert.getNotAfter();
       Date currentDate  = new Date();

       AppLog.log(LOG_DEBUG,"CURRENT  Date: "+currentDate.toString());
       AppLog.log(LOG_DEBUG,"Cert Exp   Date: "+certExp.toString());

       // An unexpired certificate gets the alert icon when its expiry falls within the next
       // CERT_EXPRATION_DAYS days. For example, expiring in 10 days is before today plus 30, so it
       // gets the alert icon, while expiring in 45 days stays valid.
       if(currentDate.before(certExp)) 
       {
           GregorianCalendar gc = new GregorianCalendar();
           gc.setTime(currentDate);

           //Now get the date 30 days from today, so that we can check 
           //if the certificate expires in the next 30 days
           gc.add(Calendar.DAY_OF_YEAR, CERT_EXPRATION_DAYS);
           Date nextExpDays = gc.getTime();
           AppLog.log(LOG_DEBUG,"Cert Next  Date: "+nextExpDays.toString());


           if(nextExpDays.after(certExp)) 
           {
               //Cert has not expired, but is about to expire before 30 days
               imgIcon = IMAGE_NAME_ALERT;  
           }
       } 
       else if(currentDate.after(certExp)) 
       {
            imgIcon = IMAGE_NAME_EXP;   //Cert expired - past date
       }
       return imgIcon;
   }

}
//-------------------------------------------------------------------
