/*
 * Turns an encrypted exam config file into an XmlValuesModel. The bytes are decrypted in memory
 * with Cryptography and fed to a SAX reader, whose handler XMLParser builds the model as elements
 * arrive.
 */
package com.bm.thetrickcentre.utils.xmlparser;

import android.util.Log;

import com.bm.thetrickcentre.utils.cryptography.Cryptography;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads an exam package's config: decrypts it with AppController's CRYPTO_KEY/CRYPTO_IV (as the
 * panel does the package's images) and runs XMLParser over the XML.
 */
public class Parser {

    /**
     * Returns the parsed exam, or null when the file is missing, does not decrypt or is not the
     * exam XML. examName only labels the log line.
     */
    public static XmlValuesModel readConfiguration(String configPath, String examName) {
        try {
            // A missing file or a failed decryption arrives as IllegalStateException from
            // decryptFile and ends in the catch below.
            byte[] xml = new Cryptography().getImagedata(configPath);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // XMLParser matches on localName
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            XMLParser handler = new XMLParser();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(xml)));
            // Reached only when the whole document parsed without an exception.
            return handler.data;
        } catch (Exception e) {
            Log.e("Parser", "readConfiguration " + examName + ": " + e);
            return null;
        }
    }
}
