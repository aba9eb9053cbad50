/*
 * Holds the constants shared by the data classes, which implement this interface so they can use
 * the names without qualification. Among them are default property values, the certificate status
 * icon names, the certificate expiry warning window, log levels and operation ids.
 */
package lorvivex.data;

//-------------------------------------------------------------------

/**
 *  Application constants.
 */
public interface AppConstants
{
   public static final String    APP_VERSION = "1.0";
   public static final String    XML_VERSION = "1";


   /**
    * A compile-time boolean flag that the application's classes can read directly.
    */
   public static final boolean   JAVA_CONSOLE_OUTPUT = true;


   //Application folder names
   public static final String   APP_TRUSTED_CERTS      = "trusted-certs";
   public static final String   APP_SERVER_CERTS       = "server-certs";
   public static final String   APP_PENDING_CSR        = "pending-csr";
   public static final String   APP_SERVER_CERTS_IMPORT= "server-certs-import";
   

   /**
    * The CGI path, port numbers and protocol names are kept as separate values.
    */
   public static final String   CGI_PATH     = "/ems/cgi-bin/lorvivex_cgi";
   public static final String   HTML_HELP_PATH = "/webhelp";
   public static final String   HTML_HELP_FILE = "lorvivex_help.html";
   public static final String   PLUGIN_NAME = "plugin_lorvivex";
   /**
    * These are the standard default ports for HTTP and HTTPS.
    */
   public static final int      HTTP_PORT  = 80;
   public static final int      HTTPS_PORT = 443;

   public static final String   PROTO_HTTP = "http";
   public static final String   PROTO_HTTPS = "https";

   public static final int      BUTTON_WIDTH   = 80;
   public static final int      BUTTON_HEIGHT  = 22;

   /**
    * These are fully qualified Swing look-and-feel class names. Only the Metal class ships with
    * every Java runtime, while the com.sun ones exist only on some platforms and runtimes.
    */
   public static final String LF_MAC         = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
   public static final String LF_METAL       = "javax.swing.plaf.metal.MetalLookAndFeel";
   public static final String LF_MOTIF       = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
   public static final String LF_WINDOWS     = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
   public static final String LF_GTK         = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";

   // Names for look and feel
   public static final String NAME_WINDOWS    = "windows";
   public static final String NAME_METAL      = "metal";
   public static final String NAME_MAC        = "mac";
   public static final String NAME_MOTIF      = "motif";
   public static final String NAME_GTK	      = "gtk";

   /**
    * AppProperties uses the English language and US country values as its defaults and as the
    * fallback when setLanguage gets null or finds no match.
    */
   public static final String LANG_ENGLISH     = "english";
   public static final String LANG_FILE_PREFIX     = "lang";
   public static final String COUNTRY_US      = "US";
   public static final String TEXT_UNDEFINED = "**** TEXT NOT DEFINED ****";

   /**
    * AppProperties passes this marker to AppUtils.getFileData whenever it reads the properties
    * data.
    */
   public static final String COMMENT_CODE = "#";
   public static final String PROPERTIES_FILE = "lorvivex_properties.xml";
   /**
    * AppProperties falls back to these two values when the images-dir or image-wizlogo attribute
    * is absent.
    */
   public static final String IMAGES_DIR = "images";
   public static final String IMAGE_WIZ_LOGO = "wizlogo.jpg";

   /**
    * DigitalCertInfo.getStatusIcon returns exactly one of these three names.
    */
   public static final String IMAGE_NAME_VALID = "certvalid";
   public static final String IMAGE_NAME_EXP = "certexpired";
   public static final String IMAGE_NAME_ALERT  = "certinfo";

   public static final String BLOCKED_CHARS = " =&";
   /**
    * Each character of the string is one entry, and the escapes mean it holds a single backslash
    * and a single double quote.
    */
   public static final String ALIAS_BLOCKED_CHARS = " `~!@#$%^&*()+={}[]|\\:;<>,./?\"";

   /**
    * getStatusIcon adds this number of days to today's date to find certificates that are close to
    * expiry.
    */
   public static final int CERT_EXPRATION_DAYS = 30;

   //Log levels
   public static final int LOG_NONE        = -1;
   /**
    * The log values rise from none (-1) to info (3), and AppLog.log takes them as its first
    * argument.
    */
   public static final int LOG_ERROR       = 0;
   public static final int LOG_WARNING     = 1;
   public static final int LOG_DEBUG       = 2;
   public static final int LOG_INFO        = 3;

   public static final String ERROR_STR	    = "ERROR";
   public static final String WARNING_STR   = "WARNING";
   public static final String INFO_STR	    = "INFO";
   public static final String DEBUG_STR	    = "DEBUG";


   //Operation SUCCESS and FAILURE 
   public static final int    OP_SUCCESS = 0;
   public static final int    OP_FAILED  = -1;

   //Supported wapi certificate types
   public static final String    WAPI_CERT = "1";

   //Certificate Management Operation Ids
   public static final String OP_TRUSTED_CERTS_LIST      = "101";
   public static final String OP_TRUSTED_CERTS_IMPORT    = "102";
   public static final String OP_TRUSTED_CERTS_DELETE    = "103";
   public static final String OP_SERVER_CERTS_LIST       = "201";
   public static final String OP_SERVER_CERTS_ADD        = "202";
   public static final String OP_SERVER_CERTS_IMPORT     = "203";
   public static final String OP_SERVER_CERTS_DELETE     = "204";
   public static final String OP_CSR_LIST                = "205";
   public static final String OP_CSR_GET                 = "206";
   public static final String OP_CSR_DELETE              = "207";
   public static final String OP_SERVER_WAPI_CERTS_IMPORT  = "208";
   public static final String OP_GET_USER_APPS_INFO      = "301";
   public static final String OP_SET_USER_APPS_INFO      = "302";

   public static final String WAPI_ALGO_OID = "1.2.156.11235.1.1.1"; 

}

//-------------------------------------------------------------------
