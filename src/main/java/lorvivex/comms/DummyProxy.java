/*
 * Answers device request messages locally with fixed XML instead of posting them over the network.
 * sendRequest logs the request and hands it to handleLorviVexOperations, which reads the
 * plugin-opcode parameter, picks a canned data block and/or a status message, and passes both to
 * getResponseXml to be wrapped into one response document. The canned blocks are final instance
 * strings, and no call changes any field, so each request is answered on its own with no ordering
 * between calls. Help display is refused by always throwing, and file loading is passed straight
 * to AppUtils.
 */
package lorvivex.comms;

import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppUtils;

import java.applet.AppletContext;

/**
 * Device proxy whose sendRequest never contacts a device: every answer is built in memory from the
 * request's opcode and the fixed strings below, so the same request always gets the same reply.
 */
public class DummyProxy extends DeviceProxy {

    /**
     * Loads the data from a given resource file.
     */
    public String getFileData(
            String sourceFileName)

            throws AppException, AppDataException {

        // Delegates entirely to AppUtils.getFileData, passing the name with the flag true and the
        // COMMENT_CODE constant; any AppException or AppDataException from that call reaches the
        // caller unchanged.
        return AppUtils.getFileData(sourceFileName, true, COMMENT_CODE);
    }

    /**
     * Answers a request message locally with dummy data instead of posting it.
     *
     * @param postUrl      - URL to post the request (not used).
     * @param requestData  - XML representation of the request message.
     * @return - XML representation of the response message.
     */
    public String sendRequest(String postUrl, String requestData)
            throws AppException {
        // log request message
        AppLog.log(LOG_DEBUG, "**** POST REQUEST ****\n\n" + requestData + "\n");

        // <doc-test>
        String opcode = AppUtils.getParamValue(requestData, "opcode");
        // The opcode is read only for this console trace; the reply is chosen by the separate
        // plugin-opcode parameter, so this value has no effect on the result.
        System.out.println("OP CODE >>>>>>" + opcode);
        // </doc-test>
        String responseXml = null;

        // postUrl is never read on this path, so any URL, including null, gives the same reply for
        // the same requestData.
        responseXml = handleLorviVexOperations(requestData);

        // Always a full response document, even for an unrecognised plugin opcode, because
        // handleLorviVexOperations falls back to an empty message and empty data.
        return responseXml;
    }

    public void showHtml(String filePath, AppletContext context)
            throws AppException {
        // Always throws, so a caller showing help through this proxy must handle AppException; the
        // first argument is ready-made HTML and the second a plain-text form of the same notice.
        throw new AppException(
                "<html><b>Help not available in dummy proxy</b></html>",
                "No help in dummy proxy");
    }

    /*
    * TEST METHODS USING DUMMY DATA
    */

    private String handleLorviVexOperations(String requestData) {
        String plugIn = null;
        // The whole dispatch below is keyed on this value; it is compared with equals against the
        // opcode constants, so matching is exact and case-sensitive.
        String pluginOperation = AppUtils.getParamValue(requestData, "plugin-opcode");
        System.out.println("Plugin OPCODE>>>>>>" + pluginOperation);

        // Both stay null unless a branch sets them; getResponseXml turns a null into an empty
        // string, so a branch may set just one of the two.
        String data = null;
        String responseMsg = null;
        // List and get operations set data, and change operations set only a message; a value that
        // matches no branch leaves both null and yields an empty header message with empty
        // resdata.
        if (pluginOperation.equals(OP_TRUSTED_CERTS_LIST)) {
            data = TRUSTED_CERTS_DATA_XML;
            responseMsg = "Trusted certificates information reterieved";

        } else if (pluginOperation.equals(OP_TRUSTED_CERTS_IMPORT)) {
            responseMsg = "Trusted certificate imported";
        } else if (pluginOperation.equals(OP_TRUSTED_CERTS_DELETE)) {
            responseMsg = "Trusted certificate deleted";
        } else if (pluginOperation.equals(OP_SERVER_CERTS_LIST)) {
            data = SERVER_CERTS_DATA_XML;
            responseMsg = "Server certificates information reterieved";
        } else if (pluginOperation.equals(OP_SERVER_CERTS_ADD)) {
            responseMsg = "Server certificate added";
        } else if (pluginOperation.equals(OP_SERVER_CERTS_IMPORT)) {
            responseMsg = "Server certificate imported";
        } else if (pluginOperation.equals(OP_SERVER_CERTS_DELETE)) {
            responseMsg = "Server certificate deleted";
        } else if (pluginOperation.equals(OP_CSR_LIST)) {
            // The CSR list and get branches, like the user-apps branch, set no message, so their
            // replies carry msg='' beside the data.
            data = PENDING_CSR_DATA_XML;
        } else if (pluginOperation.equals(OP_CSR_GET)) {
            // Returns the same single CSR whatever alias the request names, since the request is
            // not read in this branch.
            data = PENDING_CSR_PEM_XML;
        } else if (pluginOperation.equals(OP_CSR_DELETE)) {
            responseMsg = "CSR deleted";
        } else if (pluginOperation.equals(OP_SERVER_WAPI_CERTS_IMPORT)) {
            // Reuses the message text of the server-certificate add branch, so a caller cannot
            // tell the two replies apart by msg.
            responseMsg = "Server certificate added";
        } else if (pluginOperation.equals(OP_GET_USER_APPS_INFO)) {
            // Served from USER_APPS_DATA_XML, whose aliases match the two entries in
            // SERVER_CERTS_DATA_XML.
            data = USER_APPS_DATA_XML;
        } else if (pluginOperation.equals(OP_SET_USER_APPS_INFO)) {
            responseMsg = "Apps info saved";
            
            // <doc-test>
            String alias = AppUtils.getParamValue(requestData , "alias");
            // These three values are read only for the console trace below; nothing is saved, so a
            // later get returns the same fixed USER_APPS_DATA_XML.
            String appNames = AppUtils.getParamValue(requestData , "app-names");
            String appInfoXml = AppUtils.getParamValue(requestData , "app-info");
            System.out.println("Cert Alias  >>>>>>" + alias);
            System.out.println("APP Names   >>>>>>" + appNames );
            System.out.println("APP Info XML>>>>>>" + appInfoXml);
            // </doc-test>
        }

        // create response XML doc
        String responseData = getResponseXml(responseMsg, data);
        // Prints the full response to standard output in addition to returning it, so every call
        // also produces console output.
        System.out.println("DUMMY XML: " + responseData);
        return responseData;
    }

    /**
     * Wraps a message and data into a response XML document.
     *
     * @param responseMsg  - message for the response header, may be null.
     * @param responseData - XML for the response data, may be null.
     */
    private String getResponseXml(String responseMsg, String responseData) {
        // Nulls are replaced so the concatenation below never inserts the text "null" into the
        // document.
        if (responseMsg == null)
            responseMsg = "";
        if (responseData == null)
            responseData = "";

        // The message goes into a single-quoted attribute without escaping, and the data is
        // inserted as raw XML. For example, "CSR deleted" with no data gives <response><reshdr
        // opcode='0' msg='CSR deleted' ></reshdr><resdata></resdata></response>; the header opcode
        // is always '0', whatever the request.
        return ("<response>" +
                "<reshdr " +
                    "opcode='0' " +
                    "msg='" + responseMsg + "' >" +
                "</reshdr>" +
                "<resdata>" + responseData + "</resdata>" +
                "</response>");
    }

    /**
     * Returned for the trusted-certificate list operation: a certs-list with four cert entries,
     * each with an alias and a one-line PEM body in its pem attribute. The first entry uses an
     * explicit closing tag and the others are self-closing, which XML treats the same way.
     */
    private final String TRUSTED_CERTS_DATA_XML =
        "<certs-list type='x509' utc='1117121028447'>"
        + "<cert alias='ca-cert2' pem='-----BEGIN CERTIFICATE-----MIICYTCCAcoCCQDNnmM8cgWpHzANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTEYMBYGA1UEChMPVGVtcCBDQSBDb21wYW55MRQwEgYDVQQLEwtEZXZlbG9wbWVudDEVMBMGA1UEAxMMVGVtcCBSb290IENBMB4XDTA3MDIyODE5MjYzNFoXDTA5MTEyNTE5MjYzNFowdTELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMRIwEAYDVQQHEwlTdW5ueXZhbGUxGDAWBgNVBAoTD1RlbXAgQ0EgQ29tcGFueTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDFRlbXAgUm9vdCBDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArkLGLAtvsJAxgWbyJjGu5zCuJTBuxYOwKnvkDXGSreLF4RCvfhXtQ/uPetETmTP/YSdSECrrFWfumPkWAo5yVV0iNWcSvfOLf/M7RnZJE4+QAslH7bvdvbXnOTzKfks6lnbS1etx7dvpWoIxorwzVqrRHchHT9IxWq5DFvPoKEkCAwEAATANBgkqhkiG9w0BAQUFAAOBgQAuwsKT1FMOzspy+RD0ROxVwJYjGD21y3wB6U724yVHMNsoLZzy7hzt0GDg/FqIVbD5OCtFVftaYCodfGpncyPiDHqc3CoGjJ+imKigLkW0TlRMFGW0vKdbtpI2ItPfv/M0jprYobo9weGX/3MPRS8dB6cy8VL8Hyp5w3M2hH5rIA==-----END CERTIFICATE-----'></cert>"
        + "<cert alias='mcCA.cer' pem='-----BEGIN CERTIFICATE-----MIICYTCCAcoCCQDNnmM8cgWpHzANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTEYMBYGA1UEChMPVGVtcCBDQSBDb21wYW55MRQwEgYDVQQLEwtEZXZlbG9wbWVudDEVMBMGA1UEAxMMVGVtcCBSb290IENBMB4XDTA3MDIyODE5MjYzNFoXDTA5MTEyNTE5MjYzNFowdTELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMRIwEAYDVQQHEwlTdW5ueXZhbGUxGDAWBgNVBAoTD1RlbXAgQ0EgQ29tcGFueTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDFRlbXAgUm9vdCBDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEArkLGLAtvsJAxgWbyJjGu5zCuJTBuxYOwKnvkDXGSreLF4RCvfhXtQ/uPetETmTP/YSdSECrrFWfumPkWAo5yVV0iNWcSvfOLf/M7RnZJE4+QAslH7bvdvbXnOTzKfks6lnbS1etx7dvpWoIxorwzVqrRHchHT9IxWq5DFvPoKEkCAwEAATANBgkqhkiG9w0BAQUFAAOBgQAuwsKT1FMOzspy+RD0ROxVwJYjGD21y3wB6U724yVHMNsoLZzy7hzt0GDg/FqIVbD5OCtFVftaYCodfGpncyPiDHqc3CoGjJ+imKigLkW0TlRMFGW0vKdbtpI2ItPfv/M0jprYobo9weGX/3MPRS8dB6cy8VL8Hyp5w3M2hH5rIA==-----END CERTIFICATE-----'/>"
        + "<cert alias='mc500.cer' pem='-----BEGIN CERTIFICATE-----MIICWTCCAcKgAwIBAgIBBDANBgkqhkiG9w0BAQQFADBqMQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTENMAsGA1UEChMETWVydTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDE1lcnUgVGVtcCBDQTAeFw0wNzAzMDUyMzI5MDJaFw0wNzA0MDQyMzI5MDJaMGkxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJDQTESMBAGA1UEBxMJU3Vubnl2YWxlMQ0wCwYDVQQKEwRNZXJ1MRQwEgYDVQQLEwtEZXZlbG9wbWVudDEUMBIGA1UEAxMLcnNpbmdobWM1MDAwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALFElLZCTT3ZJxQXkUo+ns9WxCItUBE2cIQ8WhSH3ktcBWy9bioKfmCgXeY/rfyflrcPib3rHE1ml29eUXj4+LS5cNhwXwxTmBghr7aer9ValA6gk2RKShrGojYgQTQwgfJyRoNv/ki+KVR6RlRgxqx76yZTio9Hj0JpChNHmXzTAgMBAAGjEDAOMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEEBQADgYEAd0H5DmcNbRBG5QNKwawVPb7FgIskgjvi8xg8prRqvu0Ok9PZemZz0QMK9FQFvcEPFyM800vMBljKQmwCLrTg7N9UlNVi5TfL3CWSRp/CjXDXNGuS2MYkRxi0PPS9FfRxLlXkl1Vea2sTQIItLaYuWqaE4nnV4AWii/1gUp15FFY=-----END CERTIFICATE-----'/>"
        + "<cert alias='mc1.cer' pem='-----BEGIN CERTIFICATE-----MIICWjCCAcOgAwIBAgIBATANBgkqhkiG9w0BAQQFADBqMQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTENMAsGA1UEChMETWVydTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDE1lcnUgVGVtcCBDQTAeFw0wNzAyMjgxOTQ5MDNaFw0wODAyMjMxOTQ5MDNaMGoxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJDQTERMA8GA1UEBxMITWlscGl0YXMxDDAKBgNVBAoTA0FCQzERMA8GA1UECxMIV2lyZWxlc3MxGjAYBgNVBAMTEVdpRmkgQ29udHJvbGxlciAxMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnD+2DRYCC7uBpyG/NsDj7+YZfNTZU4dV5kV/YEe3Em4ql+xhyfz33aVZuUkMcODBIk1ogMGuFyFnqWWuDTRXG7R7peyF3ONQlDca6295qpZcljJjcfzQIiUqcTTAGDfWXzSFUS9cBs9kbzCWs4u9c8HQEcWU+gEVPiTIEpGTD4wIDAQABoxAwDjAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBAUAA4GBAHAIVAlZ9SO0+97zxbV3UOndVhZRJbAYQoj+P6DSGQ9pZaqTNId782mDQcB2pRp+G2/TVqjYD5eBM6wVvoYOpiNEDpE/ps4uo8AzTgD8XYOUAKFuhSoDo918EvLDMquJ6icE0JL+tR4bwdR4vAzIkj/9qTm/BewzbR492iZ+ijcY-----END CERTIFICATE-----'/>"
        + "</certs-list>";

    /**
     * Returned for the server-certificate list operation, with the same certs-list layout and
     * attribute values as the trusted list but two entries whose aliases are server-cert1 and
     * server-cert2.
     */
    private final String SERVER_CERTS_DATA_XML =
        "<certs-list type='x509' utc='1117121028447'>"
        + "<cert alias='server-cert1' pem='-----BEGIN CERTIFICATE-----MIICWTCCAcKgAwIBAgIBBDANBgkqhkiG9w0BAQQFADBqMQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTENMAsGA1UEChMETWVydTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDE1lcnUgVGVtcCBDQTAeFw0wNzAzMDUyMzI5MDJaFw0wNzA0MDQyMzI5MDJaMGkxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJDQTESMBAGA1UEBxMJU3Vubnl2YWxlMQ0wCwYDVQQKEwRNZXJ1MRQwEgYDVQQLEwtEZXZlbG9wbWVudDEUMBIGA1UEAxMLcnNpbmdobWM1MDAwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALFElLZCTT3ZJxQXkUo+ns9WxCItUBE2cIQ8WhSH3ktcBWy9bioKfmCgXeY/rfyflrcPib3rHE1ml29eUXj4+LS5cNhwXwxTmBghr7aer9ValA6gk2RKShrGojYgQTQwgfJyRoNv/ki+KVR6RlRgxqx76yZTio9Hj0JpChNHmXzTAgMBAAGjEDAOMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEEBQADgYEAd0H5DmcNbRBG5QNKwawVPb7FgIskgjvi8xg8prRqvu0Ok9PZemZz0QMK9FQFvcEPFyM800vMBljKQmwCLrTg7N9UlNVi5TfL3CWSRp/CjXDXNGuS2MYkRxi0PPS9FfRxLlXkl1Vea2sTQIItLaYuWqaE4nnV4AWii/1gUp15FFY=-----END CERTIFICATE-----'></cert>"
        + "<cert alias='server-cert2' pem='-----BEGIN CERTIFICATE-----MIICWjCCAcOgAwIBAgIBATANBgkqhkiG9w0BAQQFADBqMQswCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExEjAQBgNVBAcTCVN1bm55dmFsZTENMAsGA1UEChMETWVydTEUMBIGA1UECxMLRGV2ZWxvcG1lbnQxFTATBgNVBAMTDE1lcnUgVGVtcCBDQTAeFw0wNzAyMjgxOTQ5MDNaFw0wODAyMjMxOTQ5MDNaMGoxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJDQTERMA8GA1UEBxMITWlscGl0YXMxDDAKBgNVBAoTA0FCQzERMA8GA1UECxMIV2lyZWxlc3MxGjAYBgNVBAMTEVdpRmkgQ29udHJvbGxlciAxMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnD+2DRYCC7uBpyG/NsDj7+YZfNTZU4dV5kV/YEe3Em4ql+xhyfz33aVZuUkMcODBIk1ogMGuFyFnqWWuDTRXG7R7peyF3ONQlDca6295qpZcljJjcfzQIiUqcTTAGDfWXzSFUS9cBs9kbzCWs4u9c8HQEcWU+gEVPiTIEpGTD4wIDAQABoxAwDjAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBAUAA4GBAHAIVAlZ9SO0+97zxbV3UOndVhZRJbAYQoj+P6DSGQ9pZaqTNId782mDQcB2pRp+G2/TVqjYD5eBM6wVvoYOpiNEDpE/ps4uo8AzTgD8XYOUAKFuhSoDo918EvLDMquJ6icE0JL+tR4bwdR4vAzIkj/9qTm/BewzbR492iZ+ijcY-----END CERTIFICATE-----'></cert>"
        + "</certs-list>";

    /**
     * Returned for the CSR list operation: each csr carries alias, date and pem attributes, and
     * unlike the certificate lists above, the PEM text keeps embedded newline characters inside
     * the attribute.
     */
    private final String PENDING_CSR_DATA_XML =
        "<csr-list>"
        + "<csr alias='server-cert1' date='Jan 12 2007' pem='-----BEGIN CERTIFICATE REQUEST-----\nMIIBqjCCARMCAQAwajELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMREwDwYDVQQH\nEwhNaWxwaXRhczEMMAoGA1UEChMDQUJDMREwDwYDVQQLEwhXaXJlbGVzczEaMBgG\nA1UEAxMRV2lGaSBDb250cm9sbGVyIDEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\nAoGBAKcP7YNFgILu4GnIb82wOPv5hl81NlTh1XmRX9gR7cSbiqX7GHJ/PfdpVm5S\nQxw4MEiTWiAwa4XIWepZa4NNFcbtHul7IXc41CUNxrrb3mqllyWMmNx/NAiJSpxN\nMAYN9ZfNIVRL1wGz2RvMJazi71zwdARxZT6ARU+JMgSkZMPjAgMBAAGgADANBgkq\nhkiG9w0BAQUFAAOBgQA7H83YXycfalrJARr131NBydWpKtMnVLkhyutqoklD7Sfy\nSZL/OiurgE48ZvrfVuk+p/W+SwqZqxDaTTAFhqHVN6TyYcn3LWJ5NOs3NfHBkcts\nwhuzHb365K/ko7CdFALrn69wMsejSO/egvkDkPKyXUBMiHAdUzKz5jw5Kt7Qfw==\n-----END CERTIFICATE REQUEST-----\n'></csr>"
        + "<csr alias='aaaaa' date='Feb 12 2007' pem='-----BEGIN CERTIFICATE REQUEST-----\nMIIBqjCCARMCAQAwajELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMREwDwYDVQQH\nEwhNaWxwaXRhczEMMAoGA1UEChMDQUJDMREwDwYDVQQLEwhXaXJlbGVzczEaMBgG\nA1UEAxMRV2lGaSBDb250cm9sbGVyIDEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\nAoGBAKcP7YNFgILu4GnIb82wOPv5hl81NlTh1XmRX9gR7cSbiqX7GHJ/PfdpVm5S\nQxw4MEiTWiAwa4XIWepZa4NNFcbtHul7IXc41CUNxrrb3mqllyWMmNx/NAiJSpxN\nMAYN9ZfNIVRL1wGz2RvMJazi71zwdARxZT6ARU+JMgSkZMPjAgMBAAGgADANBgkq\nhkiG9w0BAQUFAAOBgQA7H83YXycfalrJARr131NBydWpKtMnVLkhyutqoklD7Sfy\nSZL/OiurgE48ZvrfVuk+p/W+SwqZqxDaTTAFhqHVN6TyYcn3LWJ5NOs3NfHBkcts\nwhuzHb365K/ko7CdFALrn69wMsejSO/egvkDkPKyXUBMiHAdUzKz5jw5Kt7Qfw==\n-----END CERTIFICATE REQUEST-----\n'></csr>"
        + "</csr-list>";

    /**
     * A single csr element with the server-cert1 alias and no date attribute, used as the reply
     * for fetching one request.
     */
    private final String PENDING_CSR_PEM_XML =
        "<csr alias='server-cert1' pem='-----BEGIN CERTIFICATE REQUEST-----\nMIIBqjCCARMCAQAwajELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMREwDwYDVQQH\nEwhNaWxwaXRhczEMMAoGA1UEChMDQUJDMREwDwYDVQQLEwhXaXJlbGVzczEaMBgG\nA1UEAxMRV2lGaSBDb250cm9sbGVyIDEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\nAoGBAKcP7YNFgILu4GnIb82wOPv5hl81NlTh1XmRX9gR7cSbiqX7GHJ/PfdpVm5S\nQxw4MEiTWiAwa4XIWepZa4NNFcbtHul7IXc41CUNxrrb3mqllyWMmNx/NAiJSpxN\nMAYN9ZfNIVRL1wGz2RvMJazi71zwdARxZT6ARU+JMgSkZMPjAgMBAAGgADANBgkq\nhkiG9w0BAQUFAAOBgQA7H83YXycfalrJARr131NBydWpKtMnVLkhyutqoklD7Sfy\nSZL/OiurgE48ZvrfVuk+p/W+SwqZqxDaTTAFhqHVN6TyYcn3LWJ5NOs3NfHBkcts\nwhuzHb365K/ko7CdFALrn69wMsejSO/egvkDkPKyXUBMiHAdUzKz5jw5Kt7Qfw==\n-----END CERTIFICATE REQUEST-----\n'></csr>";

    /**
     * Maps each server certificate alias to the user applications bound to it, with one user-app
     * id per alias here.
     */
    private final String USER_APPS_DATA_XML =
        "<cert-associations>"
        + "<user-apps cert-alias='server-cert1' ><user-app id='captive_portal' /></user-apps>"
        + "<user-apps cert-alias='server-cert2' ><user-app id='web_admin' /></user-apps>"
        + "</cert-associations>";
}
