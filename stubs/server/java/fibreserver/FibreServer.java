/*
 * Stand-in for the Fibre server: the SOAP service ClientService.asmx (namespace
 * http://ae.fibre.services/) that the app logs in to, downloads its databases from and uploads
 * its edits to, which these machines do not have. A small program of its own on 127.0.0.1:
 *
 *   java -cp <test class path> fibreserver.FibreServer <port> [store folder, default target/fibre-server]
 *
 * run from the project folder (or with -Dfibreserver.root=<project folder>), which holds the
 * schema (src/main/assets/schema) and the seed (stubs/server/data/seed.sql). Every answer comes
 * from its Store. Tests start it as a separate process with startProcess and end it with stop.
 */
package fibreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class FibreServer {

    private static final String NAMESPACE = "http://ae.fibre.services/";
    private static final String ERROR_NOT_AUTHENTICATED = "You are not logged in. Please log in again.";

    private final Store store;
    private final HttpServer http;

    private FibreServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ClientService.asmx", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args.length > 1 ? args[1] : "target/fibre-server");
        Store store = new Store(folder, new File(System.getProperty("fibreserver.root", ".")));
        new FibreServer(port, store).http.start();
        System.out.printf("Fibre stand-in server at http://127.0.0.1:%d/ClientService.asmx, store %s%n", port, folder.getAbsolutePath());
    }

    /** Starts the server as a separate java process on the test class path and waits until it accepts connections. */
    public static Process startProcess(int port, File store) throws IOException, InterruptedException {
        store.mkdirs();
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath, FibreServer.class.getName(), String.valueOf(port), store.getAbsolutePath());
        File log = new File(store, "server.log");
        builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        Process process = builder.start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                if (process.isAlive()) return process;
            } catch (IOException notYet) {
                // not listening yet
            }
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                process.destroy();
                throw new IOException("The stand-in Fibre server did not start, see " + log);
            }
            Thread.sleep(100);
        }
    }

    public static void stop(Process process) throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }

    /* HTTP and SOAP */

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        String method = "?";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Call call = new Call(factory.newDocumentBuilder().parse(exchange.getRequestBody()), host(exchange));
            method = call.method;
            String result;
            try {
                result = answer(call);
                System.out.printf("%s done%n", method);
            } catch (Store.Refused refused) {
                if (method.startsWith("Download")) throw refused;
                result = result(false, refused.getMessage(), "");
                System.out.printf("%s refused: %s%n", method, refused.getMessage());
            }
            reply = String.format("<%1$sResponse xmlns=\"%2$s\"><%1$sResult>%3$s</%1$sResult></%1$sResponse>", method, NAMESPACE, result);
        } catch (Exception e) {
            if (!(e instanceof Store.Refused)) e.printStackTrace();
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode>" + el("faultstring", e.getMessage() != null ? e.getMessage() : e.toString()) + "</soap:Fault>";
            System.out.printf("%s failed: %s%n", method, e);
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    /** The content of <MethodResult>: Success, Message, ShowMessage and the method's own parts, or a file's base64. */
    private String answer(Call call) throws Exception {
        switch (call.method) {
            case "Authenticate": {
                Map<String, String> user = store.user(call.header("Username"), call.header("Password"));
                if (user == null) throw new Store.Refused("Invalid username or password");
                return result(true, "OK", el("AuthenticationToken", store.newToken(user.get("UserId")))
                        + "<FibreUser>" + el("UserId", user.get("UserId")) + el("UserName", user.get("UserName")) + el("FirstName", user.get("FirstName"))
                        + el("LastName", user.get("LastName")) + el("Email", user.get("Email"))
                        + el("IsAdmin", "1".equals(user.get("IsAdmin")) ? "true" : "false") + "</FibreUser>");
            }
            case "GetAvailablePublications": {
                StringBuilder list = new StringBuilder();
                for (Map<String, String> p : store.publications(user(call))) {
                    list.append("<Publication>");
                    for (String key : new String[]{"PublicationId", "SubscriptionId", "ApplicationDatabaseId", "PublicationName", "DatabaseName", "Description", "SiteName", "Status"})
                        list.append(el(key, p.get(key)));
                    list.append("</Publication>");
                }
                return result(true, "OK", "<PublicationsList>" + list + "</PublicationsList>");
            }
            case "GetFibreServerUrl":
                user(call);
                publication(call.param("publicationId"));
                return result(true, "http://" + call.host + "/", "");
            case "Subscribe": {
                String userId = user(call);
                Map<String, String> s = store.subscribe(userId, publication(call.param("publicationId")).get("PublicationId"));
                return result(true, "OK", "<Subscription>" + el("SubscriptionId", s.get("SubscriptionId")) + el("PublicationId", s.get("PublicationId"))
                        + el("UserId", s.get("UserId")) + el("LastSyncDateTime", s.get("LastSyncDateTime")) + "</Subscription>");
            }
            case "Unsubscribe":
                user(call);
                if (!store.unsubscribe(call.param("subscriptionId"))) throw new Store.Refused("Subscription not found");
                return result(true, "Unsubscribed", "");
            case "BeginDownload":
                return result(true, "OK", el("SynchronisationId", store.beginSynchronisation(subscription(call).get("SubscriptionId"), "Download")));
            case "DownloadDatabase":
                return Base64.getEncoder().encodeToString(store.publicationFile(subscription(call)));
            case "EndDownload":
                store.endSynchronisation(subscription(call).get("SubscriptionId"), "Download");
                return result(true, "OK", "");
            case "GetChainageFileLastUpdatedDateTime":
                user(call);
                return result(true, "OK", el("DateTime", publication(call.param("publicationId")).get("ChainageUpdatedOn")));
            case "BeginChainageDownload":
                user(call);
                return result(true, publication(call.param("publicationId")).get("PublicationId") + ".chainage.zip", "");
            case "DownloadChainage":
                user(call);
                return Base64.getEncoder().encodeToString(store.chainageFile(publication(call.param("publicationId"))));
            case "EndChainageDownload":
                user(call);
                return result(true, "OK", "");
            case "BeginUpload":
                store.beginSynchronisation(subscription(call).get("SubscriptionId"), "Upload");
                return result(true, "OK", "");
            case "SaveRecord":
                subscription(call);
                store.save(call.param("safeTableName"), call.param("idColumnName"), call.param("idValue"), call.list("columns"), call.list("values"));
                return result(true, "OK", "");
            case "DeleteRecord":
                subscription(call);
                store.delete(call.param("safeTableName"), call.param("idSafeColumnName"), call.param("idValue"));
                return result(true, "OK", "");
            case "EndUpload":
                store.endSynchronisation(subscription(call).get("SubscriptionId"), "Upload");
                return result(true, "OK", "");
            case "SaveLog": {
                user(call);
                StringBuilder line = new StringBuilder();
                for (String key : new String[]{"logDate", "logLevel", "userName", "firstName", "lastName", "publicationName", "subscriptionId", "service", "method", "action", "details", "error"})
                    line.append(line.length() == 0 ? "" : "\t").append(String.valueOf(call.param(key)).replaceAll("\\s+", " "));
                store.saveLog(line.toString());
                return result(true, "OK", "");
            }
            case "UploadDatabase": {
                user(call);
                byte[] database = Base64.getMimeDecoder().decode(String.valueOf(call.param("database")));
                File file = store.saveUpload(call.param("publicationId"), call.param("userName"), call.param("backupDate"), database);
                System.out.printf("UploadDatabase kept %s%n", file);
                return result(true, "Database uploaded", "");
            }
            case "GetImage":
            case "GetSignature": {
                subscription(call);
                boolean image = call.method.equals("GetImage");
                String data = image ? store.image("Images", "ImageID", call.param("imageId")) : store.image("Signature", "ID", call.param("signatureId"));
                if (data == null || data.isEmpty()) throw new Store.Refused(image ? "Image not found" : "Signature not found");
                return result(true, data.replaceAll("\\s", ""), "");
            }
            case "SynchroniseDifferential": {
                Map<String, String> s = subscription(call);
                return result(true, "OK", el("SynchronisationId", store.beginSynchronisation(s.get("SubscriptionId"), "Differential"))
                        + el("SubscriptionId", s.get("SubscriptionId")) + el("SynchronisationDateTime", Store.now()) + el("XmlData", store.changes(s)));
            }
            case "MarkDifferentialSynchronisationComplete":
                user(call);
                store.markSynchronised(call.param("synchronisationId"), call.param("synchronisationDateTime"));
                return result(true, "OK", "");
            default:
                throw new UnsupportedOperationException("Unknown method " + call.method);
        }
    }

    private String user(Call call) throws Exception {
        String userId = store.userOfToken(call.header("AuthenticatedToken"));
        if (userId == null) throw new Store.Refused(ERROR_NOT_AUTHENTICATED);
        return userId;
    }

    private Map<String, String> publication(String publicationId) throws Exception {
        Map<String, String> publication = store.publication(publicationId);
        if (publication == null) throw new Store.Refused("Publication not found");
        return publication;
    }

    private Map<String, String> subscription(Call call) throws Exception {
        user(call);
        Map<String, String> subscription = store.subscription(call.param("subscriptionId"));
        if (subscription == null) throw new Store.Refused("Subscription not found");
        return subscription;
    }

    private static String result(boolean success, String message, String parts) {
        return "<Success>" + success + "</Success>" + el("Message", message) + "<ShowMessage>" + !success + "</ShowMessage>" + parts;
    }

    /** An element with escaped text; nothing for a null or empty value (an empty element reads as "anyType{}"). */
    static String el(String name, String value) {
        if (value == null || value.isEmpty()) return "";
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /** One SOAP request: the method (the Body's element), its parameters by name, the header's credentials. */
    private static final class Call {
        final String method;
        final String host;
        private final Element request;
        private final Element header;
        private final boolean encrypted;

        Call(Document document, String host) {
            Element envelope = document.getDocumentElement();
            request = first(child(envelope, "Body"));
            method = request.getLocalName();
            this.host = host;
            Element soapHeader = child(envelope, "Header");
            header = soapHeader == null ? null : child(soapHeader, "AuthenticationSoapHeader");
            encrypted = "true".equalsIgnoreCase(text(child(header, "IsEncrypted")));
        }

        String param(String name) {
            Element e = child(request, name);
            if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                    || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))) return null;
            return e.getTextContent();
        }

        /** A string list: the parameter's child elements in order, whatever their names. */
        List<String> list(String name) {
            List<String> items = new ArrayList<>();
            Element list = child(request, name);
            for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) items.add(n.getTextContent());
            return items;
        }

        String header(String name) throws Exception {
            String value = text(child(header, name));
            return encrypted ? decrypt(value) : value;
        }

        private static Element child(Element parent, String localName) {
            for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
            return null;
        }

        private static Element first(Element parent) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) return (Element) n;
            throw new IllegalArgumentException("Empty SOAP Body");
        }

        private static String text(Element e) {
            return e == null ? null : e.getTextContent().trim();
        }
    }

    /** Undoes the app's header encryption: AES/CBC/PKCS5Padding, key "FibreHeaderKey01", zero IV, UTF-8, Base64. */
    static String decrypt(String base64) throws Exception {
        if (base64 == null || base64.isEmpty()) return base64;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("FibreHeaderKey01".getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
