/*
 * Maintains the links between certificate aliases and sets of user app ids, one UserApps record
 * per alias, built from user-apps children of an XML element. Lookups match aliases ignoring case
 * and return the first match. update edits the records in place so that the ids it is given move
 * to the named certificate. getXml turns the current records back into a cert-associations
 * element.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;

import java.util.Vector;

//-------------------------------------------------------------------

public class CertAssociations implements AppConstants
{
   public  Vector       mUserAppsVector;    //Vector of UserApps

   //---------------
   //Constructors
   //---------------
   public CertAssociations(XMLElement xmlParser) throws AppDataException
   {
      mUserAppsVector = new Vector();
      
      Vector children = xmlParser.getChildren();
      for(int i =0; i<children.size(); i++) 
      {
         XMLElement xmlChild = (XMLElement)children.elementAt(i);
         String elmNameChild = xmlChild.getName();
         if(elmNameChild != null && elmNameChild.equalsIgnoreCase("user-apps"))
         {
            UserApps userApps = new UserApps(xmlChild);
            mUserAppsVector.add(userApps);
         }
      }
   }
   

   public UserApps getUserApps(String aCertAlias)
   {
      UserApps userApps = null;

      if(aCertAlias == null) {
         return userApps;
      }

      for(int i =0; i<mUserAppsVector.size(); i++) 
      {
         userApps   = (UserApps)mUserAppsVector.elementAt(i);
         String certAlias  = userApps.mCertAlias;
         if(certAlias != null && certAlias.equalsIgnoreCase(aCertAlias)){
            return userApps;
         }
      }
      return  null;
   }

   /**
    * Returns the matched record's own id Vector, not a copy, or a new empty Vector when the alias
    * is null or unknown.
    */
   public Vector getUserAppIds(String aCertAlias)
   {
      Vector userAppIds = new Vector();
      
      if(aCertAlias == null) {
         return userAppIds;
      }

      for(int i =0; i<mUserAppsVector.size(); i++) 
      {
         UserApps userApps = (UserApps)mUserAppsVector.elementAt(i);
         String certAlias  = userApps.mCertAlias;
         if(certAlias != null && certAlias.equalsIgnoreCase(aCertAlias)){
            userAppIds = userApps.mUserAppIds;
            break;
         }
      }
      return  userAppIds;
   }

   public void printInfo()
   {
      for(int i =0; i<mUserAppsVector.size(); i++) 
      {
         UserApps userApps = (UserApps)mUserAppsVector.elementAt(i);
         userApps.printInfo();
      }
   }

   //----------------------------------------------------------------------
   //Update one Certificate Association record, i.e., update the information
   //for one certificate.
   //----------------------------------------------------------------------
   public void update(String aCertAlias, Vector aAppIds)
   {
       // Each record with a matching alias is cleared and then receives every new id. Every other
       // record has those same ids removed. For example, with A={x,y} and B={z}, update("b",[x])
       // leaves A={y} and B={x}.
       boolean updated = false;

       for(int i =0; i<mUserAppsVector.size(); i++) 
       {
          UserApps userApps = (UserApps)mUserAppsVector.elementAt(i);
          String certAlias  = userApps.mCertAlias;

          //Clear all the appIds for the current certificate
          if(aCertAlias.equalsIgnoreCase(certAlias)){
             userApps.removeAllAppIds();
          }

          //Check if the size of the new application is zero
          if(aAppIds.size() == 0) {
             //since the new application set is empty, an existing UserApps set for
             //this certificate is not required.
             updated = true;
          }

          for(int j=0; j<aAppIds.size(); j++) 
          {
             String appId = (String)aAppIds.elementAt(j);

             if(aCertAlias.equalsIgnoreCase(certAlias)){
                userApps.addAppId(appId);
                updated = true;
             }
             else {
                userApps.removeAppId(appId);
             }
          }
       }
       // A new record is appended only when no record matched and at least one id was given, or
       // when the Vector was empty to begin with.
       if(updated == false) {
          UserApps userApps = new UserApps(aCertAlias, aAppIds);
          mUserAppsVector.addElement(userApps);
       }
   }

   //----------------------------------------------------------------------
   //get an XML element ready to be sent to the server from the internal
   //vector information.
   //----------------------------------------------------------------------
   public XMLElement getXml()
   {
      XMLElement xmlElement = new XMLElement();
      xmlElement.setName("cert-associations");

      for(int i =0; i<mUserAppsVector.size(); i++) 
      {
          UserApps userApps = (UserApps)mUserAppsVector.elementAt(i);
          XMLElement xmlUserApps = userApps.getXml();
          // Records whose getXml returns null are left out of the output.
          if(xmlUserApps != null) {
             xmlElement.addChild(xmlUserApps);
          }
      }
      return xmlElement;
   }
}
//-------------------------------------------------------------------
