/*
 * Keeps one shared XML parser and two prepared SVG elements that carry the graph stylesheet: one
 * with the coloured CSS from ColoratoreNodiArcobaleno and one with the grey CSS from
 * ColoratoreNodiMonocromatico. The static block configures the parser and builds both elements
 * once, when the class loads. setStyle copies the chosen one into a target SVG document and drops
 * its xml-stylesheet instructions, so the styles are carried inside the file. getTypeDescription
 * turns DOM node type codes into readable names.
 */
package it.galnetia.ebook;

import it.galnetia.ebook.grafo.ColoratoreNodiArcobaleno;
import it.galnetia.ebook.grafo.ColoratoreNodiMonocromatico;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Tools per SVG ... implementa solamente la colorazione dinamica */
public class SVGTools {

    private static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    private static DocumentBuilder dBuilder;
    private static Node defsCssColorato;
    private static Node defsCssGrigio;

    static {

        String contenutoFoglioDiStile = null;
        try (InputStream isCSSColorato = (new ColoratoreNodiArcobaleno()).getStreamCSS();
                InputStream isCSSGrigio = (new ColoratoreNodiMonocromatico()).getStreamCSS()) {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);

            dbf.setValidating(false);
            // With validation off and these features disabled, the SVG DTD named in the DOCTYPE is
            // not loaded and external entities are not resolved, so parsing the inline documents
            // needs no network access.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // nessuna entità esterna durante il parsing
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dBuilder = dbf.newDocumentBuilder();

            contenutoFoglioDiStile = leggifile(isCSSColorato);
            Document doc = parseXML("<?xml version=\"1.0\" standalone=\"no\"?><!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
                    + "<svg version=\"1.1\" baseProfile=\"full\" width=\"1025\" height=\"1316\" xmlns=\"http://www.w3.org/2000/svg\"><defs>\n"
                    + "<style type=\"text/css\"><![CDATA["
                    + contenutoFoglioDiStile + "]]></style></defs></svg>");
            // The document's children are the DOCTYPE node at index 0 and the svg root at index 1,
            // so the field keeps the whole svg element, with its defs and style inside.
            defsCssColorato = doc.getChildNodes().item(1);
            contenutoFoglioDiStile = leggifile(isCSSGrigio);
            doc = parseXML("<?xml version=\"1.0\" standalone=\"no\"?><!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
                    + "<svg version=\"1.1\" baseProfile=\"full\" width=\"1025\" height=\"1316\" xmlns=\"http://www.w3.org/2000/svg\"><defs>\n"
                    + "<style type=\"text/css\"><![CDATA["
                    + contenutoFoglioDiStile + "]]></style></defs></svg>");
            defsCssGrigio = doc.getChildNodes().item(1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    /**
     * The \Z delimiter matches only at the end of input, so next() returns the stream's content as
     * one token. An empty stream makes next() throw NoSuchElementException, and closing the
     * Scanner also closes the stream.
     */
    public static final String leggifile(InputStream is) {
        String risposta = null;
        try (Scanner s = new Scanner(is);) {
            s.useDelimiter("\\Z");
            risposta = s.next();
        }
        return risposta;
    }

    /**
     * @param n <code>Document</code> documento in cui inserire il foglio di stile
     * @param colorato <code>boolean</code>se il foglio sarà in versione colorata
     */
    public static void setStyle(Document n, boolean colorato) {

        NodeList nl = n.getChildNodes();
        // Walking backwards keeps the unvisited indices valid when removeChild shrinks the live
        // NodeList.
        for (int i = nl.getLength() - 1; i >= 0; i--) { // parto dal fondo
            Node item = nl.item(i);
            if (item.getNodeName().equals("svg") && item.getNodeType() == Node.ELEMENT_NODE) {
                System.out.println("attacco il foglio di stile");
                // importNode makes a deep copy owned by n, because a node from another document
                // cannot be inserted directly. If svg has no children, item(0) is null and
                // insertBefore appends instead.
                Node importato = n.importNode(colorato ? defsCssColorato : defsCssGrigio, true);
                item.insertBefore(importato, item.getChildNodes().item(0));
            }
            if (item.getNodeName().equals("xml-stylesheet") && item.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                n.removeChild(item);
            }
        }
    }

    /**
     * @param o <code>Object</code> può essere un {@link File} o uno {@link String}.
     * @throws SAXException
     * @throws IOException
     */
    public static final Document parseXML(Object o) throws SAXException, IOException {

        // A File is parsed directly, while a String is encoded with the platform default charset
        // and parsed from memory; any other type, null included, returns null.
        if (o instanceof File) {
            return dBuilder.parse((File) o);
        } else if (o instanceof String) {
            ByteArrayInputStream input = new ByteArrayInputStream(((String) o).getBytes());
            return dBuilder.parse(input);
        }
        return null;

    }

    /** Un modo per convertire da numero a qualcosa di più comprensibile per l'uomo */
    public static String getTypeDescription(short b) {

        String risposta;
        // Codes with no case here, such as DOCUMENT_NODE and DOCUMENT_FRAGMENT_NODE, fall to
        // default and give ???; for example, 1 gives ELEMENT_NODE.
        switch (b) {
            case Node.ELEMENT_NODE:
                risposta = "ELEMENT_NODE";
                break;
            case Node.ATTRIBUTE_NODE:
                risposta = "ATTRIBUTE_NODE";
                break;
            case Node.TEXT_NODE:
                risposta = "TEXT_NODE";
                break;
            case Node.CDATA_SECTION_NODE:
                risposta = "CDATA_SECTION_NODE";
                break;
            case Node.ENTITY_REFERENCE_NODE:
                risposta = "ENTITY_REFERENCE_NODE";
                break;
            case Node.ENTITY_NODE:
                risposta = "ENTITY_NODE";
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                risposta = "PROCESSING_INSTRUCTION_NODE";
                break;
            case Node.COMMENT_NODE:
                risposta = "COMMENT_NODE";
                break;
            case Node.DOCUMENT_TYPE_NODE:
                risposta = "DOCUMENT_TYPE_NODE";
                break;
            case Node.NOTATION_NODE:
                risposta = "NOTATION_NODE";
                break;

            default:
                risposta = "???";
                break;
        }

        return risposta;
    }

}
