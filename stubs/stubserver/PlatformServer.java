// Replacement for the SDK maker's platform server, which can't be had here: the account API
// (/api/...), the pay-channel list, and the Google and MoL payment callbacks. It does the work from
// what the SDK sends, with accounts in memory, starting from accounts.txt beside this file. It listens
// on the ports the SDK names (83 http, 447 https); the JVM's hosts file (stubs/hosts) points the
// SDK's host names at this machine. Sign rule: lower-case hex MD5 of UserName + Password + AppKey,
// Password being the MD5 of the password.
package stubserver;

import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.UtilMD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PlatformServer implements HttpHandler {
	static final class Account {
		String uid, userName, password, userType, changedPassword, bindType, token;
	}

	private final Map<String, String> appKeys = new HashMap<String, String>();
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<String, Account> byUid = new HashMap<String, Account>();
	private final Map<String, Account> guests = new HashMap<String, Account>();
	private final Map<String, Account> facebook = new HashMap<String, Account>();
	private final Set<String> creditedOrders = new HashSet<String>();
	private String paySecret;
	private int nextUid = 20001;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stubserver.started") != null)
			return;
		PlatformServer handler = new PlatformServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 83), 0);
		http.createContext("/", handler);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 447), 0);
		char[] pass = System.getProperty("stub.storepass").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(System.getProperty("stub.keystore")), pass);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", handler);
		https.start();
		System.setProperty("stubserver.started", "true");
	}

	PlatformServer() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				PlatformServer.class.getResourceAsStream("accounts.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("app"))
				appKeys.put(f[1], f[2]);
			else if (f[0].equals("paysecret"))
				paySecret = f[1];
			else if (f[0].equals("user"))
				add(f[1], f[2], f[3], f[4], f[5], f[6]);
		}
		in.close();
	}

	private Account add(String uid, String name, String password, String userType, String changed, String bind) {
		Account a = new Account();
		a.uid = uid;
		a.userName = name;
		a.password = password;
		a.userType = userType;
		a.changedPassword = changed;
		a.bindType = bind;
		byUid.put(uid, a);
		if (name.length() > 0)
			byName.put(name, a);
		return a;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> f = form(exchange);
			String body;
			String type = "application/json; charset=utf-8";
			if (path.equals("/channel/paychannel.xml")) {
				body = Strings.read(PlatformServer.class.getResourceAsStream("paychannel.xml"));
				type = "text/xml; charset=utf-8";
			} else if (path.equals("/pay/google")) {
				body = googleCallback(f);
			} else if (path.equals("/pay/mol")) {
				String scheme = exchange.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http";
				body = scheme + "://" + exchange.getRequestHeaders().getFirst("Host") + "/pay/mol/page?orderid="
						+ f.get("orderid") + "&channel=" + f.get("channel");
				type = "text/plain; charset=utf-8";
			} else if (path.equals("/pay/mol/page")) {
				body = "<html><body><h3>MoL payment</h3><p>Order " + exchange.getRequestURI().getQuery()
						+ ": unpaid. No payment gateway here.</p></body></html>";
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/api/")) {
				body = account(path.substring(5), f).toString();
			} else {
				reply(exchange, 404, "text/plain", "not found");
				return;
			}
			reply(exchange, 200, type, body);
		} catch (Exception e) {
			try {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject account(String call, Map<String, String> f) throws Exception {
		if (call.equals("thirdlogin")) {
			String fbId = f.get("");
			if (fbId == null || fbId.length() == 0 || !appKeys.containsKey(f.get("AppId")))
				return refuse(3, "unknown Facebook user or app");
			Account a = facebook.get(fbId);
			boolean first = a == null;
			if (first) {
				a = add(String.valueOf(nextUid++), "fb_" + fbId, "", "4", "1", "4");
				facebook.put(fbId, a);
			}
			return answer(a).put("FirstLogin", first);
		}
		String key = appKeys.get(f.get("AppId"));
		String name = value(f, "UserName"), password = value(f, "Password");
		if (key == null || !UtilMD5.getMD5(name + password + key).equals(f.get("Sign")))
			return refuse(1, "bad sign");
		if (call.equals("Login")) {
			Account a = byName.get(name);
			if (a == null || !a.password.equals(password) || "50".equals(a.userType))
				return refuse(2, "wrong user name or password");
			return answer(a);
		}
		if (call.equals("Register")) {
			if (name.length() == 0 || password.length() == 0 || byName.containsKey(name))
				return refuse(4, "user name taken or empty");
			return answer(add(String.valueOf(nextUid++), name, password, "1", "1", "1"));
		}
		if (call.equals("Guest/GuestLogin")) {
			String device = value(f, "DeviceId");
			if (device.length() == 0)
				return refuse(5, "no device id");
			Account a = guests.get(device);
			if (a == null) {
				a = add(String.valueOf(nextUid++), "", "", "50", "1", "0");
				guests.put(device, a);
			}
			if (!"50".equals(a.userType))
				return refuse(6, "this device's guest account is bound: log in with its user name");
			return answer(a);
		}
		if (call.equals("Guest/Bind")) {
			Account a = byUid.get(value(f, "UId"));
			if (a == null || !"50".equals(a.userType) || !value(f, "Token").equals(a.token))
				return refuse(7, "not a guest session");
			if (name.length() == 0 || password.length() == 0 || byName.containsKey(name))
				return refuse(4, "user name taken or empty");
			a.userName = name;
			a.password = password;
			a.userType = "1";
			a.bindType = "1";
			byName.put(name, a);
			return answer(a);
		}
		return refuse(9, "unknown call " + call);
	}

	private static JSONObject answer(Account a) throws Exception {
		a.token = UUID.randomUUID().toString();
		return new JSONObject().put("Code", 0).put("UId", a.uid).put("UserName", a.userName).put("Token", a.token)
				.put("ChangedPassword", a.changedPassword).put("BindType", a.bindType).put("UserType", a.userType);
	}

	private static JSONObject refuse(int code, String message) throws Exception {
		return new JSONObject().put("Code", code).put("Message", message);
	}

	/** 0: credited now; 4: this store order was credited before; 1: bad sign. */
	private String googleCallback(Map<String, String> f) {
		String sign = UtilMD5.getMD5(value(f, "OrderId") + value(f, "ThirdOrderId") + value(f, "Puid")
				+ value(f, "Price") + value(f, "Gamecoins") + paySecret);
		int result = !sign.equals(f.get("Sign")) ? 1 : creditedOrders.add(value(f, "ThirdOrderId")) ? 0 : 4;
		return "{\"result\":" + result + "}";
	}

	private static String value(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static Map<String, String> form(HttpExchange exchange) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		String body = Strings.read(exchange.getRequestBody());
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq >= 0)
				fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return fields;
	}

	/** The SDK encodes some forms and not others; a value that is not encoded stays as it is. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws Exception {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
