package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppUtils;

import java.io.InputStream;
import java.util.Vector;

//-------------------------------------------------------------------

/**
 *  Stores various properties of the application.
 */
public class AppProperties implements AppConstants
{
   public int     	mWizWidth;
   public int     	mWizHeight;

   public String	mLanguage;
   public String  	mCountry;
   public String  	mImagesDir = IMAGES_DIR;
   public String  	mImageWizLogo = IMAGE_WIZ_LOGO;
   public String 	mGuiTheme;

   public String 	mLogLevel;
   public String 	mLogFile;

   public SupportedLanguages	mSupportedLanguages;
   public UserApps		mUserApps;


   //---------------
   //Constructors
   //---------------
   public AppProperties()
   {
      // Wizard size used when the properties file has no valid numeric width and height.
      mWizWidth       = 700;
      mWizHeight      = 550;
      mLanguage   	= LANG_ENGLISH;  //default value
      mCountry		= COUNTRY_US;	 //default value
      mGuiTheme       = null;
      mLogLevel       = null;
      mLogFile        = null;
      mSupportedLanguages = null;
   } 
   

   //------------------------------------------------------------
   //Loads all the properties from the properties file
   //------------------------------------------------------------
   public void loadProperties(String prpsFile) throws AppDataException
   {
      String xmlData       = AppUtils.getFileData(prpsFile,COMMENT_CODE);
      initXmlData(xmlData);
   }


   //------------------------------------------------------------
   //Loads all the properties from the XML data String given
   //------------------------------------------------------------
   public void loadPropertiesFromData(String xmlData)
                    throws AppDataException
   {
      initXmlData(xmlData);
   }


   //------------------------------------------------------------
   //Loads all the properties from the given input stream
   //------------------------------------------------------------
   public void loadProperties(InputStream reader) throws AppDataException
   {
      String xmlData       = AppUtils.getFileData(reader,COMMENT_CODE);
      initXmlData(xmlData);
   }

   /**
    * Fills the fields from the XML root element. The language and country defaults set here are
    * overwritten by a later supported-languages child only where it names them.
    */
   private void initXmlData(String xmlData)
                    throws AppDataException
   {
      XMLElement xmlParser = AppUtils.getXmlElement(xmlData);
      if(xmlParser == null) {
         // Thrown when the data cannot be parsed into an XML element.
         throw new AppDataException("Invalid XML Data", "Xml data is null");
      }

      String wsz = xmlParser.getProperty("wiz-width");
      String whz = xmlParser.getProperty("wiz-height");

      // Both values must be numeric for either to be applied, so the width and height are always
      // updated as a pair.
      if(AppUtils.isNumber(wsz) && AppUtils.isNumber(whz))
      {
         mWizWidth       = Integer.parseInt(wsz);
         mWizHeight      = Integer.parseInt(whz);
      }

      mLogLevel = xmlParser.getProperty("log-level");
      mLogFile  = xmlParser.getProperty("log-file");

      mGuiTheme = xmlParser.getProperty("gui-theme");

      if(mLanguage == null) {
        mLanguage = LANG_ENGLISH;
      }

      if(mCountry == null){
        mCountry = COUNTRY_US;
      }

      //Set Images Directory
      mImagesDir = xmlParser.getProperty("images-dir");
      if(mImagesDir == null){
         mImagesDir = IMAGES_DIR;
      }

      //Set the image for the header of wizard
      mImageWizLogo = xmlParser.getProperty("image-wizlogo");
      if(mImageWizLogo == null){
         mImageWizLogo = IMAGE_WIZ_LOGO;
      }

      Vector children = xmlParser.getChildren();
      for(int i=0;i<children.size();i++) 
      {
         XMLElement xmlProp = (XMLElement)children.elementAt(i);
         String elmName = xmlProp.getName();

         if(elmName != null && elmName.equalsIgnoreCase("supported-languages")) 
         {
            // These overwrite the earlier defaults, which stay when an attribute is missing.
            mLanguage = xmlProp.getProperty("default-language", mLanguage);
            mCountry = xmlProp.getProperty("default-country", mCountry);

            mSupportedLanguages = new SupportedLanguages(xmlProp);
         }
         else if(elmName != null && elmName.equalsIgnoreCase("user-apps")) 
         {
            mUserApps = new UserApps(xmlProp);
            // Logs the parsed user-app data.
            mUserApps.printInfo();
         }
      }
   }

   //---------------------
   //Returns list of Languages supported as a Vector
   //---------------------
   public Vector getSupportedLanguages()
   {
      // Never returns null; the result is empty when no supported-languages element was loaded.
      Vector retVec = new Vector();
      if(mSupportedLanguages != null){
         retVec = mSupportedLanguages.getLanguages();
      }
      return  retVec;
   }

   //---------------------
   //Returns Country for the Language argument
   //---------------------
   public String getCountry(String language)
   {
      String retCountry= null;
      if(mSupportedLanguages != null){
         retCountry = mSupportedLanguages.getCountry(language);
      }
      return retCountry;
   }


   //---------------------
   //Sets the language and the corresponding country
   //---------------------
   public void setLanguage(String aLanguage)
   {
      if(aLanguage == null) {
         mLanguage = LANG_ENGLISH;
         mCountry = COUNTRY_US;
         return;
      }

      Vector vSuppLanguages = getSupportedLanguages();

      boolean found = false;
      for(int i=0; i< vSuppLanguages.size(); i++) 
      {
         String lang = (String)vSuppLanguages.elementAt(i);
         if(lang != null && lang.indexOf(aLanguage) == 0){
            mLanguage = lang;
            // mCountry can become null if this language has no country entry.
            mCountry = getCountry(lang);
            found = true;
            break;
         }
      }
      if(found == false) {
         mLanguage = LANG_ENGLISH;
         mCountry = COUNTRY_US;
      }
   }

   //---------------------
   //Returns application IDs
   //---------------------
   public Vector getUserAppIds()
   {
      // Returns the UserApps list itself, not a copy; changes to it reach mUserApps.
      Vector retVec = new Vector();
      if(mUserApps != null){
         retVec = mUserApps.mUserAppIds;
      }
      return  retVec;
   }


}
//-------------------------------------------------------------------
