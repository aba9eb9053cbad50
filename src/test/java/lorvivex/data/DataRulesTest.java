package lorvivex.data;

import static org.junit.jupiter.api.Assertions.*;

import lorvivex.AppletHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import nanoxml.XMLElement;

import org.junit.jupiter.api.Test;

/** Sorting, status icons and certificate associations that the lists rest on. */
class DataRulesTest {

    private static String cert(String alias, String cn, int days) throws Exception {
        return "<cert alias='" + alias + "' pem='" + AppletHost.newCert(cn, days) + "'/>";
    }

    private static List<String> aliases(DigitalCertsData data) {
        List<String> aliases = new ArrayList<>();
        for (Object info : data.mDigitalCertsVector) aliases.add(((DigitalCertInfo) info).mAlias);
        return aliases;
    }

    @Test
    void certsSortOnAColumnEitherWayAndShowStatusByExpiry() throws Exception {
        DigitalCertsData data = new DigitalCertsData("<certs-list type='x509'>" + cert("b.cer", "zeta", 400)
                + cert("a", "alpha", 10) + cert("c", "Mid", 100) + "</certs-list>");
        data.sort(DigitalCertsData.COL_ALIAS, true);
        assertEquals(List.of("a", "b", "c"), aliases(data));
        data.sort(DigitalCertsData.COL_SUBJECT, false);
        assertEquals(List.of("b", "c", "a"), aliases(data));
        data.sort(DigitalCertsData.COL_EXP_DATE, true);
        assertEquals(List.of("a", "c", "b"), aliases(data));

        assertEquals(List.of("certinfo", "certvalid", "certvalid"),
                List.of(data.getCertInfo(0).getStatusIcon(), data.getCertInfo(1).getStatusIcon(), data.getCertInfo(2).getStatusIcon()));
        assertEquals("certexpired", new DigitalCertsData(lorvivex.utils.AppUtils.decodeDOMEncoding(new lorvivex.comms.DeviceResponse(
                new lorvivex.comms.DummyProxy().sendRequest(null, "plugin-opcode=101")).mResponseData)).getCertInfo(0).getStatusIcon());
    }

    @Test
    void missingOptionalAttributesKeepTheDefaults() throws Exception {
        AppProperties props = new AppProperties();
        props.loadPropertiesFromData("<properties><supported-languages><language name='english' country='US'/>"
                + "</supported-languages></properties>");
        assertEquals(List.of("english", "US"), List.of(props.mLanguage, props.mCountry));

        DigitalCertsData untyped = new DigitalCertsData("<certs-list>" + cert("a", "alpha", 10) + "</certs-list>");
        assertEquals(List.of(), untyped.getDisplayData());
    }

    @Test
    void csrsSortOnAliasOrDateTextEitherWay() throws Exception {
        CSRData data = new CSRData("<csr-list><csr alias='b.csr' date='Feb 01 2026' pem='x'/>"
                + "<csr alias='a' date='Mar 01 2026' pem='y'/><csr alias='c' date='Jan 01 2026' pem='z'/></csr-list>");
        data.sort(CSRData.COL_ALIAS, true);
        assertEquals(List.of("a", "b", "c"), List.of(data.getCSRAlias(0), data.getCSRAlias(1), data.getCSRAlias(2)));
        data.sort(CSRData.COL_DATE, false);
        assertEquals(List.of("a", "c", "b"), List.of(data.getCSRAlias(0), data.getCSRAlias(1), data.getCSRAlias(2)));
        data.sort(CSRData.COL_DATE, true);
        assertEquals(List.of("b", "c", "a"), List.of(data.getCSRAlias(0), data.getCSRAlias(1), data.getCSRAlias(2)));
    }

    @Test
    void associationsUpdateMovesApplicationsToTheCertificateAndAddsNewOnes() throws Exception {
        XMLElement xml = new XMLElement();
        xml.parseString("<cert-associations><user-apps cert-alias='s1'><user-app id='web_admin'/></user-apps>"
                + "<user-apps cert-alias='s2'><user-app id='captive_portal'/></user-apps></cert-associations>");
        CertAssociations assoc = new CertAssociations(xml);

        assoc.update("s1", new Vector(List.of("captive_portal")));
        assertEquals(List.of("captive_portal"), assoc.getUserAppIds("s1"));
        assertEquals(List.of(), assoc.getUserAppIds("s2"));

        assoc.update("s3", new Vector(List.of("wapi")));
        assertEquals(List.of("wapi"), assoc.getUserAppIds("S3"));
        assertTrue(assoc.getXml().toString().contains("wapi"));
    }
}
