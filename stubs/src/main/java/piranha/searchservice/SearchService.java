/*
 * Stand-in for the remote product-search SOAP service (namespace urn:PI/DevCentral/SoapService)
 * that the 003_piranha desktop client calls; the real service was retired long ago and this
 * machine reaches no outside host. It serves, on loopback only, the operations the client calls
 * (ArtistSearchRequest, KeywordSearchRequest, AsinSearchRequest, SimilaritySearchRequest) in
 * rpc/encoded SOAP 1.1, answering from a catalogue data file: catalogue.tsv beside this class, or
 * the file given as second argument.
 *
 * Run: java piranha.searchservice.SearchService [port [catalogue file]]; it prints its endpoint, to
 * be given to the client as -Dcmcg.piranha.endpoint=...
 */
package piranha.searchservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SearchService implements HttpHandler {

    public static final String PATH = "/onca/soap";
    static final String NS = "urn:PI/DevCentral/SoapService";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    /** Items per page of an artist or keyword search. */
    static final int PAGE_SIZE = 10;

    /** One catalogue line. */
    static class Item {
        String asin, artist, title, date, review;
        String[] similar;
    }

    private final Map<String, Item> catalogue = new LinkedHashMap<String, Item>();
    private HttpServer server;

    public SearchService(InputStream catalogueData) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(catalogueData, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f.length < 6) {
                throw new IOException("catalogue line needs 6 tab-separated fields: " + line);
            }
            Item item = new Item();
            item.asin = f[0].trim();
            item.artist = f[1].trim();
            item.title = f[2].trim();
            item.date = f[3].trim();
            item.review = f[4].trim();
            item.similar = f[5].trim().length() == 0 ? new String[0] : f[5].trim().split("\\s*,\\s*");
            catalogue.put(item.asin, item);
        }
        in.close();
    }

    /** Starts serving on 127.0.0.1 at the given port (0: any free one); returns the endpoint. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
        return getEndpoint();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new SearchFault("Client", "only POST is served");
            }
            reply = envelope(answer(exchange.getRequestBody()));
        } catch (SearchFault f) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + f.code + "</faultcode><faultstring>"
                    + escape(f.getMessage()) + "</faultstring></SOAP-ENV:Fault>");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static class SearchFault extends Exception {
        final String code;

        SearchFault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Reads the call and returns the body content of the reply. */
    String answer(InputStream request) throws SearchFault {
        Element call;
        Element params;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setExpandEntityReferences(false);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(request);
            Element body = child(doc.getDocumentElement(), "Body");
            call = body == null ? null : firstChild(body);
            params = call == null ? null : deref(firstChild(call));
        } catch (Exception e) {
            throw new SearchFault("Client", "request is not a SOAP message: " + e.getMessage());
        }
        if (call == null || params == null) {
            throw new SearchFault("Client", "request has no operation or no request argument");
        }
        String op = call.getLocalName();
        List<Item> found = new ArrayList<Item>();
        if (op.equals("ArtistSearchRequest")) {
            String artist = value(params, "artist");
            for (Item item : catalogue.values()) {
                if (item.artist.equalsIgnoreCase(artist)) {
                    found.add(item);
                }
            }
            found = page(found, value(params, "page"));
        } else if (op.equals("KeywordSearchRequest")) {
            String keyword = value(params, "keyword").toLowerCase(Locale.ROOT);
            for (Item item : catalogue.values()) {
                if (keyword.length() > 0 && (item.artist.toLowerCase(Locale.ROOT).contains(keyword)
                        || item.title.toLowerCase(Locale.ROOT).contains(keyword))) {
                    found.add(item);
                }
            }
            found = page(found, value(params, "page"));
        } else if (op.equals("AsinSearchRequest")) {
            for (String asin : value(params, "asin").split("\\s*,\\s*")) {
                if (catalogue.containsKey(asin)) {
                    found.add(catalogue.get(asin));
                }
            }
        } else if (op.equals("SimilaritySearchRequest")) {
            Item item = catalogue.get(value(params, "asin"));
            if (item != null) {
                for (String asin : item.similar) {
                    if (catalogue.containsKey(asin)) {
                        found.add(catalogue.get(asin));
                    }
                }
            }
        } else {
            throw new SearchFault("Client", "operation " + op + " is not served");
        }
        if (found.isEmpty()) {
            throw new SearchFault("Server", "There are no exact matches for the search.");
        }
        return productInfo(op, found);
    }

    /** The items of the 1-based page; an empty list past the last page. */
    private static List<Item> page(List<Item> items, String page) throws SearchFault {
        int n;
        try {
            n = page.length() == 0 ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            throw new SearchFault("Client", "page is not a number: " + page);
        }
        int from = (n - 1) * PAGE_SIZE;
        if (n < 1 || from >= items.size()) {
            return new ArrayList<Item>();
        }
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    private String productInfo(String op, List<Item> items) {
        String base = getEndpoint().substring(0, getEndpoint().length() - PATH.length());
        StringBuilder s = new StringBuilder();
        s.append("<ns:").append(op).append("Response><return xsi:type=\"ns:ProductInfo\">");
        s.append("<Details xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"ns:Details[").append(items.size()).append("]\">");
        for (Item item : items) {
            s.append("<item xsi:type=\"ns:Details\">");
            string(s, "Url", base + "/item/" + item.asin);
            string(s, "Asin", item.asin);
            string(s, "ProductName", item.title);
            string(s, "Catalog", "Music");
            s.append("<Artists xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[1]\">");
            string(s, "item", item.artist);
            s.append("</Artists>");
            string(s, "ReleaseDate", item.date);
            // no cover images are served: the client shows its no-image picture for these
            string(s, "ImageUrlLarge", base + "/images/" + item.asin + ".L.jpg");
            if (item.review.length() > 0) {
                s.append("<Reviews xsi:type=\"ns:Reviews\">");
                s.append("<CustomerReviews xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"ns:CustomerReview[1]\">");
                s.append("<item xsi:type=\"ns:CustomerReview\">");
                string(s, "Summary", item.review);
                s.append("</item></CustomerReviews></Reviews>");
            }
            s.append("</item>");
        }
        s.append("</Details></return></ns:").append(op).append("Response>");
        return s.toString();
    }

    private static void string(StringBuilder s, String name, String value) {
        s.append('<').append(name).append(" xsi:type=\"xsd:string\">").append(escape(value)).append("</").append(name).append('>');
    }

    private static String envelope(String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\" xmlns:SOAP-ENC=\"" + SOAP_ENC + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:ns=\"" + NS + "\" SOAP-ENV:encodingStyle=\"" + SOAP_ENC + "\">"
                + "<SOAP-ENV:Body>" + bodyContent + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The text of the named field of the request (name matched in any case); "" if absent. */
    private static String value(Element params, String name) {
        for (Node n = params.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getLocalName().equalsIgnoreCase(name)) {
                return deref((Element) n).getTextContent().trim();
            }
        }
        return "";
    }

    /** Follows a SOAP-encoding href="#id" to the element carrying that id. */
    private static Element deref(Element e) {
        if (e == null || !e.hasAttribute("href")) {
            return e;
        }
        String id = e.getAttribute("href").substring(1);
        Element body = (Element) e.getOwnerDocument().getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && id.equals(((Element) n).getAttribute("id"))) {
                return (Element) n;
            }
        }
        return e;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        InputStream data = args.length > 1 ? new FileInputStream(args[1])
                : SearchService.class.getResourceAsStream("catalogue.tsv");
        if (data == null) {
            throw new IOException("catalogue.tsv not found beside " + SearchService.class.getName());
        }
        SearchService service = new SearchService(data);
        System.out.println("search service at " + service.start(port));
    }
}
