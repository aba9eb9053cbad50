/*
 * Static helpers for the rest of the application: reading and writing text files, parsing XML with
 * nanoxml, small string transforms (hex, substitution, XML line breaks, entity decoding), form and
 * query encoding, input checks, Swing dialogs run on the event thread, and parsing and formatting
 * X.509 certificates, CSRs and PKCS7 bundles. Errors surface as AppDataException or AppException
 * with messages looked up from AppResources by key, often after logging through AppLog.
 * Certificate parsing tries a BouncyCastle factory first and keeps that result only when the
 * signature algorithm OID equals WAPI_ALGO_OID; otherwise it parses again with the default Java
 * factory, and extractCerts and getCertsList build on that. The one field changed after class
 * loading is the last directory chosen in the file dialog, which all callers of getFileName share.
 */
package lorvivex.utils;

import lorvivex.data.AppConstants;
import lorvivex.data.GUILayout;
import lorvivex.data.KeyValuePair;
import nanoxml.XMLElement;
import nanoxml.XMLParseException;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * Implementing AppConstants lets the methods use LOG_ERROR, LOG_DEBUG and WAPI_ALGO_OID
 * unqualified; every member is static.
 */
public class AppUtils implements AppConstants
{

    //internal data members
    private static AppResources mResources = AppResources.getInstance();
    private static GUILayout mGUI = GUILayout.getInstance();
    /**
     * Holds the directory of the last approved file choice; it starts null and is updated only by
     * getFileName.
     */
    private static String mCurrentFilePath = null;

    /*
    * All static utility methods
    */
    public static String getFileData(String aFileName,boolean aPreserveNewLine,String linePrefix) throws AppDataException
    {
        // Builds the text line by line. readLine strips each line terminator, so with
        // aPreserveNewLine every kept line, the last one included, gets "\n"; without it, lines
        // are joined with no separator.
        String data = "";

        if (aFileName == null) {
            throw new AppDataException(mResources.getString("dataexception.file.invalidname"),aFileName);
        }

        //open the file for reading, wrapped in a buffered reader for easy reading; both are
        //closed on every path
        try (FileReader fr = new FileReader(aFileName); BufferedReader br = new BufferedReader(fr))
        {

            String line = br.readLine();
            while( line != null)
            {
                if (linePrefix == null) {
                    if (aPreserveNewLine) {
                        data += line + "\n";
                    } else {
                        data += line;
                    }
                } else {
                    // The prefix test runs on the trimmed line, so indented lines are excluded
                    // too, but a kept line is appended untrimmed. Example with prefix "#" and
                    // newlines kept: lines "a", "  #x", "b" give "a\nb\n". An empty prefix matches
                    // every line, so the result is empty.
                    String trimmedLine = line.trim();
                    //exclude this line if requested
                    if (! trimmedLine.startsWith(linePrefix) ) {
                        if (aPreserveNewLine) {
                            data += line + "\n";
                        } else {
                            data += line;
                        }
                    }
                }
                
                line = br.readLine();
            }
        }
        catch( FileNotFoundException ef )
        {
            // FileNotFoundException is caught before IOException because it is a subclass of it;
            // both become AppDataException carrying the localized message, the file name and the
            // cause.
            throw new AppDataException(mResources.getString("dataexception.file.notfound"),aFileName,ef);
        }
        catch( IOException ei )
        {
            throw new AppDataException(mResources.getString("dataexception.file.ioerror"),aFileName,ei);
        }

        return data;
    }

    /**
     * Same filtering as the three-argument form, but lines are always joined with no separator, so
     * line breaks are lost; a null prefix keeps every line.
     */
    public static String getFileData(String aFileName,String aPrefixToExclude) throws AppDataException
    {
        String data = "";

        if (aFileName == null) {
            throw new AppDataException(mResources.getString("dataexception.file.invalidname"),aFileName);
        }

        //open the file for reading, wrapped in a buffered reader for easy reading; both are
        //closed on every path
        try (FileReader fr = new FileReader(aFileName); BufferedReader br = new BufferedReader(fr))
        {

            String line = br.readLine();
            while( line != null)
            {
                if (aPrefixToExclude == null) {
                    data += line;
                } else {
                    String trimmedLine = line.trim();
                    //exclude this line if requested
                    if (! trimmedLine.startsWith(aPrefixToExclude) ) {
                        data += line;
                    }
                }

                line = br.readLine();
            }
        }
        catch( FileNotFoundException ef )
        {
            throw new AppDataException(mResources.getString("dataexception.file.notfound"),aFileName,ef);
        }
        catch( IOException ei )
        {
            throw new AppDataException(mResources.getString("dataexception.file.ioerror"),aFileName,ei);
        }

        return data;
    }

    /**
     * Reads the whole file with no exclusion and no line breaks.
     */
    public static String getFileData(String aFileName) throws AppDataException
    {
        return getFileData(aFileName,null);
    }

    /**
     * Delegates with no exclusion; the two-argument stream form below closes the caller's stream.
     */
    public static String getFileData(InputStream is) throws AppDataException
    {
        return getFileData(is,null);
    }

    public static String getFileData(InputStream is,String aPrefixToExclude) throws AppDataException
    {
        // InputStreamReader here uses the platform default charset. Closing the BufferedReader
        // closes the InputStreamReader and, through it, the caller's stream, so the stream can't
        // be reused after a successful call; these closes run only when reading finishes normally.
        String data = "";
        BufferedReader br = null;
        InputStreamReader isr = null;

        if (is == null) {
            throw new AppDataException("Input Stream not initialized");
        }

        try
        {
            //read from the stream
            isr = new InputStreamReader(is);
            //wrap a buffered reader around it for easy reading
            br = new BufferedReader(isr);

            String line = br.readLine();
            while( line != null)
            {
                if (aPrefixToExclude == null) {
                    data += line;
                } else {
                    String trimmedLine = line.trim();
                    //exclude this line if requested
                    if (! trimmedLine.startsWith(aPrefixToExclude) ) {
                        data += line;
                    }
                }

                line = br.readLine();
            }
            br.close();
            isr.close();
        }
        catch( FileNotFoundException ef )
        {
            // Stream read failures map to the same messages as file failures, with null in place
            // of a file name.
            throw new AppDataException(mResources.getString("dataexception.file.notfound"),null,ef);
        }
        catch( IOException ei )
        {
            throw new AppDataException(mResources.getString("dataexception.file.ioerror"),null,ei);
        }

        return data;
    }

    public static void saveFileData(String aFileName,String aFileData) throws AppDataException
    {
        // Both a null and an empty name are refused, while the readers above check only for null.
        if (aFileName == null || aFileName.length() == 0) {
            throw new AppDataException(mResources.getString("dataexception.file.invalidname"),aFileName);
        }

        if (aFileData == null) {
            throw new AppDataException(mResources.getString("dataexception.file.invaliddata"),aFileData);
        }
        
        // FileWriter replaces any existing content instead of appending and uses the default
        // charset; an empty string produces an empty file.
        try (FileWriter fw = new FileWriter(aFileName))
        {
            fw.write(aFileData);
        }
        catch( IOException ei )
        {
            throw new AppDataException(mResources.getString("dataexception.file.ioerror"),null,ei);
        }
    }

    public static XMLElement getXmlElement(String data) throws AppDataException
    {
        XMLElement xe = null;
        // On every failure path the exception carries only the localized message; the raw XML text
        // goes to the log alone.
        if (data == null) {
            AppLog.log(LOG_ERROR,mResources.getString("dataexception.xml.invalidformat") + "\nXML Data:\n" + data);
            throw new AppDataException(mResources.getString("dataexception.xml.invalidformat"),"");
        }

        StringReader srdr = null;
        BufferedReader bfr = null;
        try
        {
            srdr = new StringReader(data);
            bfr = new BufferedReader(srdr);
            xe = new XMLElement();
            // parseFromReader fills the empty XMLElement, which then stands for the root element
            // handed back to the caller.
            xe.parseFromReader(bfr);
            bfr.close();
            srdr.close();
        }
        catch (IOException e)
        {
            AppLog.log(LOG_ERROR,mResources.getString("dataexception.xml.ioerror") + "\nXML Data:\n" + data + "\n" + e.toString());
            throw new AppDataException(mResources.getString("dataexception.xml.ioerror"),"");
        }
        catch (XMLParseException e)
        {
            AppLog.log(LOG_ERROR,mResources.getString("dataexception.xml.parseerror") + "\nXML Data:\n" + data);
            throw new AppDataException(mResources.getString("dataexception.xml.parseerror"),"");
        }
        return xe;
    }

    /*
    * Usage: if (AppUtils.isNumber("42") == true ) ...
    */
    public static boolean isNumber(String aString)
    {
        // Anything Integer's constructor accepts counts: an optional sign followed by decimal
        // digits within int range. "-42" is true, while " 42", "4.2" and "2147483648" are false.
        boolean result = false;

        if (aString == null) return result;

        try
        {
            Integer i = new Integer(aString);

            //do nothing with i intentionally

            //reach here means a valid num
            result = true;
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /*
    * Usage: if (isValidRange("1111",1,100) == false) ...
    */
    public static boolean isValidRange(String aString,int aMin,int aMax)
    {
        // Both bounds are inclusive: isValidRange("100",1,100) is true and "0" is false. A
        // non-number or null gives false, the same as an out-of-range value.
        boolean result = false;

        if (aString == null) return result;

        try
        {
            int i = Integer.parseInt(aString);

            //check for lower limit
            if (i < aMin) return result;

            //check for higher limit
            if (i > aMax) return result;

            //only reach here if it is within range specified
            result = true;
        }
        catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * Runs aRunnable on the event thread and waits for it; worker threads change Swing
     * components only through this.
     */
    public static void invokeAndWait(Runnable aRunnable)
    {
        // SwingUtilities.invokeAndWait throws an Error when called from the event thread, so in
        // that case the task runs in place.
        if (SwingUtilities.isEventDispatchThread())
        {
            aRunnable.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(aRunnable);
        }
        catch (InterruptedException ie)
        {
            // The interrupt flag is restored and the method returns without knowing whether the
            // task ran.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException ite)
        {
            // A failure inside the task arrives wrapped in InvocationTargetException; its cause is
            // rethrown unchecked so callers see the task's own exception.
            throw new RuntimeException(ite.getCause());
        }
    }

    /*
    aOptionType - Predefined set option types available for selection for a JOptionPane dialog
    JOptionPane.OK_CANCEL_OPTION  : Ok/Cancel option buttons
    JOptionPane.YES_NO_CANCEL_OPTION : Yes/No/Cancel option buttons
    JOptionPane.YES_NO_OPTION : Yes/No option buttons
    JOptionPane.DEFAULT_OPTION : Just the OK button
    aMessageType - Predefined set option types available for selection for a JOptionPane dialog
    JOptionPane.ERROR_MESSAGE : Error icon displayed
    JOptionPane.INFORMATION_MESSAGE : Information icon displayed
    JOptionPane.WARNING_MESSAGE : Warning icon displayed
    JOptionPane.QUESTION_MESSAGE : Question icon displayed
    JOptionPane.PLAIN_MESSAGE : No icon displayed (Look and feel dependent)
    */
    public static int showOptionDialog(final Component aParent,final String aTitle,final String aMessage,final int aOptionType,final int aMessageType)
    {
        // Worker threads get the dialog shown on the event thread and wait for the answer.
        if (!SwingUtilities.isEventDispatchThread())
        {
            // A one-element array carries the answer out of the anonymous Runnable, which can
            // capture only effectively final locals. The recursive call runs on the event thread
            // and so takes the code below. If the wait is interrupted, the slot keeps its initial
            // 0.
            final int[] answer = new int[1];
            invokeAndWait(new Runnable() {
                public void run() {
                    answer[0] = showOptionDialog(aParent, aTitle, aMessage, aOptionType, aMessageType);
                }
            });
            return answer[0];
        }
        // Button labels come from AppResources, so the dialog shows localized text instead of
        // JOptionPane's built-in labels.
        String ok = mResources.getString("button.ok");
        String cancel = mResources.getString("button.cancel");
        String yes = mResources.getString("button.yes");
        String no = mResources.getString("button.no");

        //result stays 0 for option types not handled below
        int result = 0;

        //JOptionPane DEFAULT_OPTION (-1) option - Only a ok button shown
        if (aOptionType == JOptionPane.DEFAULT_OPTION)
        {
            // With a custom options array the return value is the index of the pressed button, or
            // JOptionPane.CLOSED_OPTION (-1) if the window is closed; here OK gives 0.
            Object[] options = { ok };
            result = JOptionPane.showOptionDialog(aParent,aMessage,aTitle,aOptionType,aMessageType,null,options,options[0]);
        }
        //JOptionPane YES_NO_OPTION (0) option - Yes / No option buttons shown
        else if (aOptionType == JOptionPane.YES_NO_OPTION)
        {
            Object[] options = { yes,no };
            // The last argument is the initially selected button: No here, and Cancel in the two
            // branches below, so pressing Enter picks the non-committing choice. Yes returns 0 and
            // No returns 1.
            result = JOptionPane.showOptionDialog(aParent,aMessage,aTitle,aOptionType,aMessageType,null,options,options[1]);
        }
        //JOptionPane YES_NO_CANCEL_OPTION (1) option - Yes / No /Cancel option buttons shown
        else if (aOptionType == JOptionPane.YES_NO_CANCEL_OPTION)
        {
            Object[] options = { yes,no,cancel };
            result = JOptionPane.showOptionDialog(aParent,aMessage,aTitle,aOptionType,aMessageType,null,options,options[2]);
        }
        //JOptionPane OK_CANCEL_OPTION (2) option - Ok and Cancel option buttons shown
        else if (aOptionType == JOptionPane.OK_CANCEL_OPTION)
        {
            Object[] options = { ok,cancel };
            result = JOptionPane.showOptionDialog(aParent,aMessage,aTitle,aOptionType,aMessageType,null,options,options[1]);
        }

        // For an option type outside the four handled, no dialog appears and 0 comes back, the
        // same value as a first-button answer.
        return result;
    }

    //converts Xml string into a nice formatted one
    public static String formatXml(String aInputData)
    {
        if (aInputData == null) return null;
        
        int loc = -1;
        String token = ">";
        String formattedData = "";
        String inputData = aInputData;

        // The text is cut after each '>' and a newline is appended there; the tail after the last
        // '>' is copied unchanged and no indentation is added. Example: "<a>x</a>" becomes
        // "<a>\nx</a>\n", with a trailing newline because the input ends in '>'.
        while(inputData.length() > 0)
        {
            loc = inputData.indexOf(token);
            if (loc >= 0)
            {
                try
                {
                    int newPos = loc + token.length();
                    String firstPart = inputData.substring(0,newPos);
                    inputData = inputData.substring(newPos);

                    firstPart += "\n";
                    formattedData = formattedData.concat(firstPart);
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    formattedData = formattedData.concat(inputData);
                    inputData = "";
                }
            }
            else
            {
                formattedData = formattedData.concat(inputData);
                inputData = "";
                break;
            }
        }
        return formattedData;
    }

    //converts ascii string into a hex one
    public static String toHex(String aAsciiString)
    {
        // Each char becomes its code in lowercase hex, padded to two digits: "A\n" gives "410a".
        // Chars above 0xff produce three or four digits, so only strings of chars below 256 come
        // back intact through toAscii.
        StringBuffer hexBuf = new StringBuffer();
        for (int i=0; i<aAsciiString.length(); i++)
        {
            String hexChar = Integer.toHexString(aAsciiString.charAt(i));
            if (hexChar.length() == 1) hexChar = "0" + hexChar;
            hexBuf.append(hexChar);
        }
        return hexBuf.toString();
    }

    public static String toAscii(String aHexString) throws AppException
    {
        // The length must be even because each pair of hex digits becomes one char, so "4142"
        // gives "AB". A pair that isn't hex fails with the same message, with the
        // NumberFormatException attached as the cause.
        if (aHexString==null || aHexString.length()%2 != 0) {
            throw new AppException(mResources.getString("exception.invalidhex"),aHexString);
        }

        StringBuffer outBuf = new StringBuffer();
        int i=0;
        while (i < aHexString.length()/2) {
            try {
                int charCode = Integer.parseInt(aHexString.substring(i*2,(i*2)+2),16);
                outBuf.append((char)charCode);
                i++;
            } catch (NumberFormatException ne)
            {
                throw new AppException(mResources.getString("exception.invalidhex"),aHexString,ne);
            }
        }
        
        return outBuf.toString();
    }

    public static String substitute(String inputData,char searchChar,String replacement)
    {
        // Each occurrence of the char is replaced. A null replacement appends the text "null",
        // because StringBuffer.append does that for a null String.
        if (inputData == null) return inputData;

        StringBuffer outputBuffer = new StringBuffer();
        for(int i=0;i<inputData.length();i++)
        {
            char ch = inputData.charAt(i);
            if (ch == searchChar) {
                outputBuffer.append(replacement);
            } else {
                outputBuffer.append(ch);
            }
        }
        return outputBuffer.toString();
    }

    public static String substitute(String inputData,String searchString,String replacement)
    {
        // Null arguments leave the input unchanged. When the whole input equals the search string
        // the replacement is returned at once, and a search string equal to its replacement would
        // change nothing, so the input is returned as is.
        if (inputData == null || searchString == null || replacement == null) return inputData;

        if (inputData.equals(searchString)) {
            return replacement;
        }

        if (searchString.equals(replacement)) {
            return inputData;
        }

        String outputData = inputData;
        try
        {
            int searchStart = 0;

            int loc = outputData.indexOf(searchString,searchStart);
            while( loc >= 0 )
            {
                String firstPart = outputData.substring(0,loc);
                String lastPart;
                if (outputData.length() >= loc + searchString.length()) {
                    lastPart = outputData.substring(loc + searchString.length());
                } else {
                    lastPart = "";
                }

                outputData = firstPart + replacement + lastPart;

                // The search resumes after the inserted replacement, so text inside it is never
                // matched again. Example: replacing "-" with "--" in "a-b-c": a match at 1 gives
                // "a--b-c" and a restart at 3; a match at 4 gives "a--b--c" and a restart at 6;
                // then there is no further match.
                searchStart = loc + replacement.length();
                
                loc = outputData.indexOf(searchString,searchStart);
            } 
        }catch (StringIndexOutOfBoundsException e) {
        }
        return outputData;
    }

    public static String getFileName(boolean aSave,Component aParent)
    {
        String fileName = null;

        // The chooser opens in the last chosen directory. mCurrentFilePath is null at first, which
        // makes JFileChooser start in its default directory.
        JFileChooser dialog = new JFileChooser(mCurrentFilePath);
        int returnValue;

        if (aSave)
        {
            dialog.setDialogTitle(mResources.getString("lorvivex.filesave.title"));
            returnValue = dialog.showSaveDialog(aParent);
        }
        else
        {
            dialog.setDialogTitle(mResources.getString("lorvivex.fileopen.title"));
            returnValue = dialog.showOpenDialog(aParent);
        }
        
        // Cancel, closing the window and a dialog error all return null, and the remembered
        // directory stays unchanged.
        if (returnValue != JFileChooser.APPROVE_OPTION) return null;

        File file = dialog.getSelectedFile();
        if (file != null)
        {
            fileName = file.getPath();
            // Only the parent directory is kept. It is shared by every caller, so opens and saves
            // both start from wherever the last approved choice was.
            mCurrentFilePath = file.getParent();
        }
        return fileName;
    }

    /*
     * This method gets a given part of DN based on the specified key
     * returns an empty string if key not found, else the value corresponding to the key
     */
    public static String getPartFromDN(String aDN,String aKeyToLookup)
    {
        // Missing input or a key that isn't found gives "", whereas getParamValue returns null in
        // the same case.
        String result = "";

        if (aDN == null || aDN.length() == 0) return result;
        if (aKeyToLookup == null || aKeyToLookup.length() == 0) return result;

        String sLocalCopy = aDN;
        if (! aDN.endsWith(",")) {
            sLocalCopy += ",";
        }

        // The DN is split on commas, then each part on '='; both halves are trimmed, the key is
        // matched case-insensitively and the first match wins. Example: "CN=host1, O=Example"
        // looked up with "o" gives "Example". A part with an empty value or an '=' inside its
        // value doesn't split into exactly two tokens and is skipped, and a comma inside a value
        // splits it.
        StringTokenizer tokenizer = new StringTokenizer(sLocalCopy,",");
        int tokenCount = tokenizer.countTokens();
        for(int j=0;j<tokenCount;j++)
        {
            String keyPart = tokenizer.nextToken();
            if( keyPart.length() > 0 )
            {
                StringTokenizer keyValTokenizer = new StringTokenizer(keyPart,"=");
                int keyValCount = keyValTokenizer.countTokens();
                if ( keyValCount == 2 )
                {
                    String key = keyValTokenizer.nextToken().trim();
                    String value = keyValTokenizer.nextToken().trim();
                    if (key.equalsIgnoreCase(aKeyToLookup)) {
                        result = value;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static X509Certificate getX509Cert(String aPemData) throws AppDataException
    {
        X509Certificate certificate = null;

        //use this code for wapi support
        try
        {
            // This stage needs aPemData to start exactly with the BEGIN marker and end exactly
            // with the END marker, because the body is cut out by the markers' lengths. Any
            // characters before or after shift the cut, and input shorter than both markers
            // together makes substring throw StringIndexOutOfBoundsException, which is not caught
            // here.
            String begin = "-----BEGIN CERTIFICATE-----";
            String end = "-----END CERTIFICATE-----";
            String cert = aPemData.substring(begin.length(), aPemData.length() - end.length());

            // addProvider returns -1 and changes nothing when a provider with that name is already
            // installed, so calling it on every parse installs BouncyCastle only once.
            Security.addProvider(new BouncyCastleProvider()); 
            CertificateFactory cf = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.decode(cert)));
            String sigAlg = certificate.getSigAlgOID();

            // Only a certificate signed with WAPI_ALGO_OID is returned from this stage. Any other
            // certificate that parsed is dropped, and the text is parsed again below with the
            // default provider.
            if (sigAlg.equals(WAPI_ALGO_OID)) {
                return certificate;
            }
        }
        catch (CertificateException ce)
        {
            System.out.println("got exception " + ce.toString());
            String errormsg = mResources.getString("lorvivex.error.invalidwapicert");
            // A BouncyCastle parse failure ends the method here and the default factory is not
            // tried. A missing provider, by contrast, only prints a message and falls through to
            // the default factory.
            throw new AppDataException(errormsg,ce.getLocalizedMessage());
        }
        catch (NoSuchProviderException ne)
        {
            System.out.println("got exception " + ne.toString());
        }

        //otherwise normal processing
        InputStream in = null;
        try
        {
            //standard java certificate factory
            AppLog.log(LOG_DEBUG,"Using Standard java Certificate Factory");
            in = new StringBufferInputStream(aPemData);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) cf.generateCertificate(in);
            in.close();
            return certificate;
        }
        catch(CertificateException ce)
        {
            AppLog.log(LOG_ERROR,ce.toString());
            String errormsg = mResources.getString("lorvivex.error.invalidx509cert");
            throw new AppDataException(errormsg,ce.getLocalizedMessage());
        }
        catch(FileNotFoundException fe)
        {
            AppLog.log(LOG_ERROR,fe.toString());
            String errormsg = mResources.getString("dataexception.file.notfound");
            throw new AppDataException(errormsg,fe.getLocalizedMessage());
        }
        catch(IOException ie)
        {
            AppLog.log(LOG_ERROR,ie.toString());
            String errormsg = mResources.getString("dataexception.file.ioerror");
            throw new AppDataException(errormsg,ie.getLocalizedMessage());
        }
    }

    public static X509Certificate getX509Cert(File aFile) throws AppDataException
    {
        // Follows the same two stages as the String form, but both stages read from the file.
        X509Certificate certificate = null;
        
        //use this code for wapi support
        try (InputStream wapiIn = new BufferedInputStream(new FileInputStream(aFile)))
        {
            System.out.println("Using BC to create certificate File"+aFile);
            Security.addProvider(new BouncyCastleProvider()); 
            CertificateFactory cf = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);   
            // The stream is closed on every path; the fallback below opens the file a second time.
            certificate = (X509Certificate) cf.generateCertificate(wapiIn);
            String sigAlg = certificate.getSigAlgOID();

            if (sigAlg.equals(WAPI_ALGO_OID)) {
                return certificate;
            }
        }
        catch (CertificateException ce)
        {
            System.out.println("got exception " + ce.toString());
            String errormsg = mResources.getString("lorvivex.error.invalidwapicert");
            throw new AppDataException(errormsg,ce.getLocalizedMessage());
        }
        catch (NoSuchProviderException ne)
        {
            System.out.println("got exception " + ne.toString());
        }
        catch(FileNotFoundException fe)
        {
            AppLog.log(LOG_ERROR,fe.toString());
            String errormsg = mResources.getString("dataexception.file.notfound");
            throw new AppDataException(errormsg,fe.getLocalizedMessage());
        }
        catch(IOException ie)
        {
            // An I/O failure in the BouncyCastle stage is only logged, so control falls through
            // and the default factory reads the file again.
            AppLog.log(LOG_ERROR,ie.toString());
        }
        
        //otherwise normal processing
        try (FileInputStream in = new FileInputStream(aFile))
        {
            //standard java certificate factory
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The default X.509 factory accepts either DER or PEM input and returns the first
            // certificate in the file.
            certificate = (X509Certificate) cf.generateCertificate(in);
            return certificate;
        }
        catch(CertificateException ce)
        {
            AppLog.log(LOG_ERROR,ce.toString());
            String errormsg = mResources.getString("lorvivex.error.invalidx509cert");
            throw new AppDataException(errormsg,ce.getLocalizedMessage());
        }
        catch(FileNotFoundException fe)
        {
            AppLog.log(LOG_ERROR,fe.toString());
            String errormsg = mResources.getString("dataexception.file.notfound");
            throw new AppDataException(errormsg,fe.getLocalizedMessage());
        }
        catch(IOException ie)
        {
            AppLog.log(LOG_ERROR,ie.toString());
            String errormsg = mResources.getString("dataexception.file.ioerror");
            throw new AppDataException(errormsg,ie.getLocalizedMessage());
        }
    }

    public static String getPostFormatData(Vector aKeyValuePairs)
    {
        // Pairs are joined as key=value with '&'. Only values are URL-encoded in UTF-8, so a space
        // becomes "+"; keys go in unchanged, and a null value becomes an empty one. Example: pairs
        // (u,"a b") and (p,"x") give "u=a+b&p=x".
        String postFormatData = "";
        for(int i=0;i<aKeyValuePairs.size();i++)
        {
            KeyValuePair pair = (KeyValuePair) aKeyValuePairs.elementAt(i);
            String key = pair.mKey;
            // Whether an '&' follows is decided by index, not by how many pairs were written, so a
            // null-key pair in last position is skipped but leaves a trailing '&' after the pair
            // before it.
            if (key == null) continue;
            
            String value = pair.mValue;
            if (value == null) value = "";
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch(UnsupportedEncodingException ue) {
            }
            
            String part = key + "=" + value;

            //e.g. u=test&p=test
            if (i < aKeyValuePairs.size() - 1) {
                part += "&";
                postFormatData += part;
            } else {
                postFormatData += part;
            }
        }
        return postFormatData;
    }

    public static String getParamValue(String aQueryString,String aParamName)
    {
        // Returns null when the name is absent. The query is split on '&' and '=' before decoding,
        // so getParamValue("u=a+b&p=x","U") gives "a b": keys match case-insensitively and the
        // value is URL-decoded. A pair with an empty value or an '=' inside its raw value is
        // skipped.
        String value = null;
        StringTokenizer tokenizer = new StringTokenizer(aQueryString,"&");
        int tokenCount = tokenizer.countTokens();
        for(int j=0;j<tokenCount;j++)
        {
            String keyPart = tokenizer.nextToken();
            if( keyPart.length() > 0 )
            {
                StringTokenizer keyValTokenizer = new StringTokenizer(keyPart,"=");
                int keyValCount = keyValTokenizer.countTokens();
                if ( keyValCount == 2 )
                {
                    String key = keyValTokenizer.nextToken().trim();
                    String val = keyValTokenizer.nextToken().trim();
                    if (key.equalsIgnoreCase(aParamName)) {
                        try {
                            value = URLDecoder.decode(val,"UTF-8");
                            break;
                        } catch (UnsupportedEncodingException ue) {
                        }
                    }
                }
            }
        }
        return value;
    }

    public static boolean isAlphaNumeric(String aData)
    {
        // Only ASCII letters and digits pass, so accented letters fail. An empty string returns
        // true because the loop never runs.
        char[] array = aData.toCharArray();
        for(int i=0;i<array.length;i++)
        {
            char ch = array[i];
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isAlphabetsOnly(String aData)
    {
        // Only ASCII letters pass; an empty string returns true.
        char[] array = aData.toCharArray();
        for(int i=0;i<array.length;i++)
        {
            char ch = array[i];
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public static String insertLineFeed(String aInput) {

        final String begin = "-----BEGIN CERTIFICATE-----";
        final String end = "-----END CERTIFICATE-----";

        if (aInput == null) return aInput;

        // A newline goes after the BEGIN marker only when the marker is there.
        String dataWithLineFeed = aInput;
        // Example: "-----BEGIN CERTIFICATE-----MIIB...-----END CERTIFICATE-----" gets a newline
        // after the BEGIN marker and another before the END marker. Running it again on its own
        // output adds a second newline at each spot.
        if (aInput.length() > 0)
        {
            StringBuffer stringBuffer = new StringBuffer(aInput);
            int pos = stringBuffer.indexOf(begin);
            if (pos >= 0) pos += begin.length();
            // pos stays -1 when the marker is missing, so pos > 0 skips the insert, and pos <
            // length skips it when the marker ends the text.
            if (pos > 0 && pos < stringBuffer.length()) {
                stringBuffer = stringBuffer.insert(pos,'\n');
            }
            // END is searched after the first insert, so its position already includes that
            // newline; pos > 0 skips an END marker at the very start.
            pos = stringBuffer.indexOf(end);
            if (pos > 0 && pos < stringBuffer.length()) {
                stringBuffer = stringBuffer.insert(pos,'\n');
            }
            dataWithLineFeed = stringBuffer.toString();
        }
        return dataWithLineFeed;
    }

    public static String decodeDOMEncoding(String aEncodedXML) {
        // "&#xa;" maps to an empty string, so encoded line feeds are removed rather than turned
        // into newlines. Each entity is replaced everywhere through substitute.
        Hashtable encodingCharsWithMatches = new Hashtable();
        encodingCharsWithMatches.put("&#xa;","");
        encodingCharsWithMatches.put("&quot;","\"");
        encodingCharsWithMatches.put("&apos;","'");
        encodingCharsWithMatches.put("&lt;","<");
        encodingCharsWithMatches.put("&gt;",">");

        // "&amp;" is decoded last, after the others, so "&amp;lt;" becomes "&lt;" and not "<".
        String encodedXMLCopy = aEncodedXML;
        Enumeration keys = encodingCharsWithMatches.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)encodingCharsWithMatches.get(key);
            encodedXMLCopy = AppUtils.substitute(encodedXMLCopy,key,value);
        }
        encodedXMLCopy = AppUtils.substitute(encodedXMLCopy,"&amp;","&");

        return encodedXMLCopy;
    }

    //Given a CSR string, this method strips any header and footer, wraps the
    //body into lines and puts the header and footer back around it
    public static String formatCSR(String aInputCSR) {
        final String begin = "-----BEGIN CERTIFICATE REQUEST-----";
        final String end = "-----END CERTIFICATE REQUEST-----";
        String formattedCSR = null;

        if (aInputCSR == null) return formattedCSR;

        // An empty string leaves formattedCSR null, the same as null input.
        if (aInputCSR.length() > 0)
        {
            String newCSR = aInputCSR;

        	// Both markers are optional. Text before BEGIN and after END is dropped, while a line
        	// break right after BEGIN stays at the start of the body.
        	int pos = newCSR.indexOf(begin);
        	if(pos >= 0) {
	        	pos += begin.length();
	            newCSR = newCSR.substring(pos);
        	}

        	pos = newCSR.indexOf(end);
        	if(pos >= 0) {
	            newCSR = newCSR.substring(0,pos);
        	}

            StringBuffer stringBuffer = new StringBuffer(newCSR);

            //insert line feeds in between
            int i = 65;
            // A newline goes in after every 65 chars. The first goes at index 65 and each later
            // one 66 further on, since each insert shifts the text by one. A 130-char body gets
            // one newline at 65, and the loop ends when i reaches 131. Line breaks already in the
            // body are kept and counted as ordinary chars.
            while( i < stringBuffer.length() ) {
                stringBuffer = stringBuffer.insert(i,'\n');
                i = i + 66;
            }

            // Inserting at 0 twice puts the newline first and then the marker in front of it. The
            // result is BEGIN, newline, body lines, newline, END, with no final newline.
            stringBuffer = stringBuffer.insert(0,'\n').insert(0,begin);
            stringBuffer = stringBuffer.insert(stringBuffer.length(),'\n');
            stringBuffer = stringBuffer.insert(stringBuffer.length(),end);
            formattedCSR = stringBuffer.toString();
        }
        return formattedCSR;
    }

    public static boolean isPKCS7Type(String aCerts)
    {
        boolean foundPKCS7Type = false;
        String pkcs7enc_begin = "-----BEGIN PKCS7-----";
        String pkcs7enc_end = "-----END PKCS7-----";
        // Both PKCS7 markers must be present, but their order isn't checked.
        if (aCerts.indexOf(pkcs7enc_begin) >= 0 &&
            aCerts.indexOf(pkcs7enc_end) > 0) {
            foundPKCS7Type = true;
        }
        return foundPKCS7Type;
    }

    public static Vector getCertsList(File aFile)
    {
        Vector certVector = new Vector();
        
        //use this code for wapi support
        try (FileInputStream inputStream = new FileInputStream(aFile))
        {
            // BouncyCastle's generateCertificates reads every certificate in the file. Any
            // exception is swallowed, so callers get an empty or partly filled Vector and can't
            // tell a failure from a file with no certificates.
            Security.addProvider(new BouncyCastleProvider());
            CertificateFactory factory = CertificateFactory.getInstance("X.509",BouncyCastleProvider.PROVIDER_NAME);
            Collection certCollection = factory.generateCertificates(inputStream); 
            Iterator certs = certCollection.iterator();
            while(certs.hasNext()) {
                X509Certificate cert = (X509Certificate)certs.next();
                certVector.addElement(cert);
            }
        }
        catch(Exception e)
        {
        }

        return certVector;
    }

    public static Vector getCertsList(String aCerts)
    {
        Vector certVector = new Vector();
        // Text with PKCS7 markers goes to the factory in one piece; anything else is split into
        // separate PEM blocks.
        if (isPKCS7Type(aCerts)) {
            certVector = extractCertsFromPkcs7(aCerts);
        } else {
            certVector = extractCerts(aCerts);
        }
        return certVector;
    }

    public static Vector extractCertsFromPkcs7(String aCerts)
    {
        Vector certVector = new Vector();

        try
        {
            // The whole string, markers and all, goes to the BouncyCastle factory. As with the
            // file form, any exception leaves the Vector empty or holding only the certificates
            // added before it.
            StringBufferInputStream inputStream = new StringBufferInputStream(aCerts);
            Security.addProvider(new BouncyCastleProvider());
            CertificateFactory factory = CertificateFactory.getInstance("X.509",BouncyCastleProvider.PROVIDER_NAME);
            Collection certCollection = factory.generateCertificates(inputStream); 
            Iterator certs = certCollection.iterator();
            while(certs.hasNext()) {
                X509Certificate cert = (X509Certificate)certs.next();
                certVector.addElement(cert);
            }
        }
        catch(Exception e)
        {
        }

        return certVector;
    }

    public static Vector extractCerts(String aCerts)
    {
        String begin = "-----BEGIN CERTIFICATE-----";
        String end = "-----END CERTIFICATE-----";
        Vector certVector = new Vector();
        String certChainString = aCerts;
        int pos1 = certChainString.indexOf(begin);
        int pos2 = certChainString.indexOf(end);
        while (pos1 >= 0 && pos2 > 0) {
            // Each BEGIN...END block is cut out with its markers, and the search continues after
            // END, so text between blocks is ignored. The cut block starts and ends exactly with
            // the markers, as getX509Cert(String) needs.
            String pemString = certChainString.substring(pos1,pos2+end.length());
            certChainString = certChainString.substring(pos2+end.length());
            pos1 = certChainString.indexOf(begin);
            pos2 = certChainString.indexOf(end);

            try
            {
                X509Certificate cert = getX509Cert(pemString);
                if (cert != null) {
                    certVector.addElement(cert);
                }
            }
            catch(AppDataException e)
            {
            }
        }
        return certVector;
    }

    public static String getCertPEMText(X509Certificate aCert) {
        byte[] certBytes = null;
        String certText = null,base64Text=null,begin="-----BEGIN CERTIFICATE-----",end="-----END CERTIFICATE-----";
        try
        {
            certBytes = aCert.getEncoded();
            // The MIME encoder wraps Base64 at 76 chars per line with "\n" separators and adds no
            // trailing separator, so the text ends with the END marker and no newline.
            base64Text = java.util.Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(certBytes);
            certText = begin + "\n" + base64Text + "\n" + end;
        }
        catch(CertificateEncodingException ce)
        {
            // On an encoding failure the exception message is returned in place of PEM text, and
            // both come back as plain strings.
            certText = ce.getLocalizedMessage();
        }

        return certText;
    }

    public static boolean isValidEmailAddress(String aEmailAddress)
    {
        boolean isEmailValid = false;

        if(aEmailAddress==null) return isEmailValid;

        // Any listed char, space included, rejects the address; letters, digits, dots, hyphens,
        // underscores and '@' pass this check.
        char[] invalidChars = {'~','`','!','#','$','%','^','&','*','(',')','+','|','\\','[',']','{','}',':',';','"','\'','<','>',',','?','/',' '};
        for (int i=0; i<invalidChars.length; i++) {
            if (aEmailAddress.indexOf(invalidChars[i]) >= 0) {
                return false;
            }
        }

        //valid email id should have an @ sign in it
        String[] parts = aEmailAddress.split("@");
        // split drops trailing empty strings, so "a@" gives one part and fails, "@b" gives an
        // empty first part, and "a@b@c" gives three parts. Only exactly one '@' with text on both
        // sides passes: "a.b@host" is valid, and the domain needs no dot.
        if ((parts.length == 2) && (parts[0].length()!=0) && (parts[1].length()!=0)) {
            isEmailValid = true;
        }

        //return TRUE only if it satisfied all tests
        return isEmailValid;
	}
}
