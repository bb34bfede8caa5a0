/*
 * Stand-in, not part of the MIDlet: a small working replacement for the wallet's back-end server
 * (the one unnamed.ServerSession talks to) and for the text-message gateway that sends access
 * codes, whose messages it prints on its console. JSON over HTTP POST on 127.0.0.1, any path.
 *
 *   mvn -q compile exec:java@server   (stubs.WalletServer [port], 8642 without one)
 *
 * The system property wallet.clientVersion sets the client version it offers. Seed accounts and the service catalog are read from the classpath
 * (stubs/accounts.txt, stubs/catalog.json).
 * Tests use it in-process: new WalletServer(0), start(), getPort(), the hooks below, stop().
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class WalletServer {

    public static final int DEFAULT_PORT = 8642;

    private final Wallet wallet;
    private final int requestedPort;
    private HttpServer http;
    private ExecutorService executor;

    /** A server on port (0 = any free port) with the seed accounts and catalog on the classpath. */
    public WalletServer(int port) throws IOException {
        requestedPort = port;
        wallet = new Wallet(resource("catalog.json"), resource("accounts.txt"));
        wallet.clientVersion = System.getProperty("wallet.clientVersion", wallet.clientVersion);
    }

    private static String resource(String name) throws IOException {
        InputStream in = WalletServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("stubs/" + name + " is not on the classpath");
        }
        return read(in);
    }

    /** The whole stream as UTF-8 text; closes it. */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL the app's server-URL property should hold. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The POSTed JSON request(s), answered with status 200 and JSON (errors in the JSON too). */
    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes = wallet.handle(read(exchange.getRequestBody())).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    // ---- hooks for tests ---------------------------------------------------------------------

    /** The last access code sent by text message to phone (activation or forgotten password). */
    public String getLastAccessCode(String phone) {
        return wallet.accessCode(phone);
    }

    /** The answer to the captcha waiting for phone, or null. */
    public String getCaptchaAnswer(String phone) {
        return wallet.captcha(phone);
    }

    /** The client version reported at login; a newer one than the app's makes it offer an update. */
    public void setClientVersion(String version) {
        synchronized (wallet) {
            wallet.clientVersion = version;
        }
    }

    /** A registered account; the balance in ticks (1.00 = 10000) comes as an opening deposit. */
    public void addAccount(String phone, String name, String email, String password, String pin, long balanceInTicks) {
        wallet.addAccount(phone, name, email, password, pin, balanceInTicks);
    }

    /** The balance in ticks, or -1 for an unknown number. */
    public long getBalance(String phone) {
        return wallet.balance(phone);
    }

    /** Ends every session: the next request answers INVALID_SESSION_ID_MSG and the app logs in again. */
    public void expireSessions() {
        wallet.expireSessions();
    }

    /** A payment between two accounts (ticks), made now as if from another phone. */
    public void pay(String fromPhone, String toPhone, long ticks, String message) {
        wallet.pay(fromPhone, toPhone, ticks, message);
    }

    /** The last request of procedure the server got (JSON text), or null. */
    public String getLastRequest(String procedure) {
        synchronized (wallet) {
            Object request = wallet.lastRequests.get(procedure);
            return request == null ? null : request.toString();
        }
    }

    /** Quiet: no request log (text messages are still printed). */
    public void setQuiet(boolean quiet) {
        synchronized (wallet) {
            wallet.quiet = quiet;
        }
    }

    public static void main(String[] args) throws IOException {
        WalletServer server = new WalletServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Wallet server stand-in on " + server.getUrl() + " (client version " + server.wallet.clientVersion + ")");
        for (Wallet.Account a : server.wallet.accounts()) {
            System.out.println("  account " + (Wallet.isPersonal(a.phone) ? "+" : "") + a.phone + " " + a.name + (a.registered() ? ", access code " + a.password + ", PIN " + a.pin : "")
                    + ", balance " + Wallet.money(a.balance) + (a.merchant() ? " (merchant)" : ""));
        }
        System.out.println("  suppliers " + server.wallet.catalog.summary());
    }
}
