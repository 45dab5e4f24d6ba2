package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The audit SOAP service (SOAP 1.1, document/literal, .NET style). Dispatches on the local name of the
 * first Body child; parameters are matched by local name, case-insensitively, in any namespace, with a
 * positional fallback. A string parameter that carries markup may arrive as child elements (the app's
 * transport un-escapes it) or as escaped text; both are read.
 */
final class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://www.mobileservice.example/WebServices/MobileService/V1/";

    /** Becomes HTTP 500 with a SOAP Fault. */
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store store;

    Soap(Store store) {
        this.store = store;
    }

    /** Handles one request; returns the response envelope, or throws a Fault. */
    String handle(byte[] body, StringBuilder log) throws Fault {
        Element method = method(body);
        String name = method.getLocalName();
        log.append(name);
        List<Element> params = Store.children(method);
        switch (name) {
            case "Authenticate": {
                Store.Session s = store.authenticate(text(params, "username", 0).trim(), text(params, "password", 1),
                        text(params, "account", 2));
                log.append(s == null ? " refused" : " ok");
                return response(name, s == null ? "" : s.ticket);
            }
            case "JoinQueue":
                store.joinQueue(session(params));
                return response(name, "true");
            case "GetQueuePosition":
                return response(name, String.valueOf(store.queuePosition(session(params))));
            case "BeginSynch":
                session(params);
                return response(name, "true");
            case "EndSynch":
                store.leaveQueue(session(params));
                return response(name, "true");
            case "CacheUpdate": {
                Store.Session s = session(params);
                String table = tableName(param(params, "dataset", 1));
                List<Map<String, String>> rows = store.rowsFor(table, s);
                if (rows == null) throw new Fault("soap:Client", "Unknown table " + table);
                log.append(' ').append(table).append(" (").append(rows.size()).append(" rows)");
                StringBuilder ds = new StringBuilder();
                for (Map<String, String> r : rows) Store.appendRow(ds, table, r);
                return response(name, Store.escape(rows.isEmpty() ? "<NewDataSet />" : "<NewDataSet>\n" + ds + "</NewDataSet>"));
            }
            case "UploadCall": {
                Store.Session s = session(params);
                Map<String, String> call = new LinkedHashMap<>();
                flatten(content(param(params, "call", 1)), "", call);
                List<Map<String, String>> answers = null, pictures = null;
                Element answersParam = param(params, "answers", 2);
                if (answersParam != null) {
                    answers = new ArrayList<>();
                    pictures = new ArrayList<>();
                    Element dataSet = find(content(answersParam), "NewDataSet");
                    for (Element row : dataSet == null ? List.<Element>of() : Store.children(dataSet)) {
                        Map<String, String> cols = new LinkedHashMap<>();
                        for (Element c : Store.children(row)) cols.put(c.getLocalName(), c.getTextContent());
                        if (row.getLocalName().equals("Answers")) answers.add(cols);
                        else if (row.getLocalName().equals("PictureBlobs")) pictures.add(cols);
                    }
                }
                log.append(" call ").append(call.get("CallID")).append(' ').append(call.get("Status"))
                        .append(answers == null ? "" : ", " + answers.size() + " answers, " + pictures.size() + " pictures");
                try {
                    store.saveCall(s, call, answers, pictures);
                } catch (IllegalArgumentException e) {
                    throw new Fault("soap:Client", e.getMessage());
                } catch (Exception e) {
                    throw new Fault("soap:Server", "Could not store the call: " + e);
                }
                return response(name, "true");
            }
            case "UploadMessages": {
                Store.Session s = session(params);
                Element id = find(content(param(params, "message", 1)), "MessageID");
                if (id == null) throw new Fault("soap:Client", "No MessageID in the message");
                Map<String, String> fields = new LinkedHashMap<>();
                for (Element c : Store.children((Element) id.getParentNode())) fields.put(c.getLocalName(), c.getTextContent());
                log.append(" message ").append(fields.get("MessageID")).append(" response=").append(fields.get("Response"));
                try {
                    store.saveMessage(s, fields);
                } catch (IllegalArgumentException e) {
                    throw new Fault("soap:Client", e.getMessage());
                } catch (Exception e) {
                    throw new Fault("soap:Server", "Could not store the message: " + e);
                }
                return response(name, "true");
            }
            default:
                throw new Fault("soap:Client", "Unknown method " + name);
        }
    }

    static String response(String method, String escapedValue) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><" + method
                + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escapedValue + "</" + method + "Result></" + method
                + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(Fault f) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault><faultcode>"
                + f.code + "</faultcode><faultstring>" + Store.escape(String.valueOf(f.getMessage()))
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---------------------------------------------------------------- request parsing

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // report by exception only, nothing on stderr
        return b;
    }

    private static Element method(byte[] body) throws Fault {
        Element env;
        try {
            env = builder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            throw new Fault("soap:Client", "Unreadable request: " + e.getMessage());
        }
        for (Element e : Store.children(env)) {
            if (e.getLocalName().equals("Body") && ENV.equals(e.getNamespaceURI())) {
                List<Element> content = Store.children(e);
                if (!content.isEmpty()) return content.get(0);
            }
        }
        throw new Fault("soap:Client", "No SOAP 1.1 Body with a method element");
    }

    private static Element param(List<Element> params, String name, int position) {
        for (Element p : params) if (p.getLocalName().equalsIgnoreCase(name)) return p;
        return position < params.size() && !known(params.get(position).getLocalName()) ? params.get(position) : null;
    }

    private static boolean known(String localName) {
        return List.of("username", "password", "account", "ticket", "dataset", "call", "answers", "message")
                .contains(localName.toLowerCase());
    }

    private static String text(List<Element> params, String name, int position) throws Fault {
        Element p = param(params, name, position);
        if (p == null) throw new Fault("soap:Client", "Missing parameter " + name);
        return p.getTextContent();
    }

    private Store.Session session(List<Element> params) throws Fault {
        Store.Session s = store.session(text(params, "ticket", 0));
        if (s == null) throw new Fault("soap:Client", "Invalid or expired ticket");
        return s;
    }

    /** The parameter's markup: its own child elements, or its text parsed as XML when it was sent escaped. */
    private static Element content(Element param) throws Fault {
        if (param == null) throw new Fault("soap:Client", "Missing parameter");
        if (!Store.children(param).isEmpty()) return param;
        String text = param.getTextContent().trim();
        if (!text.startsWith("<")) return param;
        try {
            return builder().parse(new InputSource(new StringReader("<p>" + text.replaceFirst("^<\\?xml[^>]*\\?>", "") + "</p>")))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new Fault("soap:Client", "Unreadable parameter " + param.getLocalName() + ": " + e.getMessage());
        }
    }

    /** The table a CacheUpdate asks for: the first xs:element/@name other than NewDataSet, or a bare table name. */
    private String tableName(Element dataset) throws Fault {
        Element root = content(dataset);
        for (Element e : descendants(root)) {
            String n = e.getAttribute("name");
            if (e.getLocalName().equals("element") && !n.isEmpty() && !n.equals("NewDataSet")) return n;
        }
        String text = root.getTextContent().trim();
        if (store.tables.containsKey(text)) return text;
        throw new Fault("soap:Client", "The dataset request names no table");
    }

    private static List<Element> descendants(Element e) {
        List<Element> out = new ArrayList<>();
        for (Element c : Store.children(e)) {
            out.add(c);
            out.addAll(descendants(c));
        }
        return out;
    }

    private static Element find(Element root, String localName) {
        if (root.getLocalName().equals(localName)) return root;
        for (Element e : descendants(root)) if (e.getLocalName().equals(localName)) return e;
        return null;
    }

    /**
     * Leaf texts keyed by their element path below the parameter, e.g. Position.LatLng.Latitude; the
     * .NET wrappers IntegerAsString / DateTimeAsString are dropped (UserID, EarliestDate, ...).
     */
    private static void flatten(Element e, String prefix, Map<String, String> out) {
        for (Element c : Store.children(e)) {
            String key = c.getLocalName().equals("IntegerAsString") || c.getLocalName().equals("DateTimeAsString")
                    ? prefix.replaceAll("\\.$", "") : prefix + c.getLocalName();
            if (Store.children(c).isEmpty()) out.put(key, c.getTextContent());
            else flatten(c, key.isEmpty() ? "" : key + ".", out);
        }
    }
}
