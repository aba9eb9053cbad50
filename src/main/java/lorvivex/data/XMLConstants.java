/*
 * Names the XML tags, attributes and fixed values used in request and response messages, including
 * certificate and CSR lists.
 */
package lorvivex.data;

public interface XMLConstants
{
	/**
	 * Wrapper tags for request and response envelopes, followed by the response code and message
	 * attributes.
	 */
	public static final String TAG_REQHDR = "reqhdr";
	public static final String TAG_REQDATA = "reqdata";
	public static final String TAG_RESHDR = "reshdr";
	public static final String TAG_RESDATA = "resdata";
	public static final String ATTR_RESCODE = "opcode";
	public static final String ATTR_RESMSG = "msg";
	
	/**
	 * These equal the literals DigitalCertsData checks: the certs-list root, cert children and the
	 * type attribute.
	 */
	public static final String TAG_CERTS_LIST = "certs-list";
	public static final String TAG_CSR_LIST = "csr-list";
	public static final String TAG_CERT = "cert";
	public static final String TAG_CSR = "csr";
	public static final String ATTR_OPCODE = "plugin-opcode";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_ALIAS = "alias";
	public static final String ATTR_PEM = "pem";
	public static final String ATTR_SELF_SIGNED = "self-signed";
	public static final String ATTR_KEY_ALGO = "key-algo";
	public static final String ATTR_KEY_SIZE = "key-size";
	public static final String ATTR_KEY_PSWD = "key-password";
	public static final String ATTR_VALIDITY = "validity";
	public static final String ATTR_OPENSSL_CONF = "openssl-conf";
	public static final String ATTR_CHAIN = "chain";
	public static final String ATTR_DATE = "date";
	public static final String ATTR_APP_NAMES = "app-names";
	public static final String ATTR_APPS_INFO = "apps-info";
	public static final String ATTR_REMOVED_APP_NAMES = "removed-app-names";
	public static final String ATTR_IS_WAPI = "wapi-cert";
	/**
	 * VAL_X509 is lower case, yet DigitalCertsData compares the type with X509 ignoring case, so
	 * either form matches.
	 */
	public static final String VAL_X509 = "x509";
	public static final String VAL_CSR = "csr";
	public static final String VAL_TRUE = "true";
	public static final String VAL_FALSE = "false";
}
