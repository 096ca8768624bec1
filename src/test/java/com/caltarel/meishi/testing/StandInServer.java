package com.caltarel.meishi.testing;

import com.caltarel.meishi.stub.server.ApiStandIn;
import com.caltarel.meishi.stub.server.SelfSignedKey;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Starts the API stand-in (stubs/server) once per JVM and sends every request of every client to it: the JVM's
 * hosts file (-Djdk.net.hosts.file, set in the pom's surefire argLine, read by the JDK at each look-up) maps every
 * host the code names to a loopback address of this run's own (a random 127.x.y.z, ports 80 and 443), and the
 * stand-in's self-signed key becomes the JVM's default TLS trust. Robolectric sandboxes share the one server: the
 * JVM-wide state sits in the system properties.
 */
public final class StandInServer {

	private static final String KEY = "meishi.standin";
	private static final Pattern URL_HOST = Pattern.compile("https?://([A-Za-z0-9.-]+)");
	private static ApiStandIn server;

	private StandInServer() {
	}

	/** Starts the stand-in unless this JVM already runs it; returns its loopback address. */
	public static synchronized String start() {
		synchronized (System.getProperties()) {
			String address = System.getProperty(KEY + ".address");
			if (address != null) {
				return address;
			}
			try {
				address = startNow();
			} catch (Exception e) {
				throw new IllegalStateException("API stand-in did not start", e);
			}
			System.setProperty(KEY + ".address", address);
			System.getProperties().put(KEY + ".received", server.received);
			System.getProperties().put(KEY + ".inClear", server.inClear);
			return address;
		}
	}

	/** The stand-in started from this class loader (null when another Robolectric sandbox started it). */
	public static ApiStandIn server() {
		return server;
	}

	/** What the stand-in received so far, oldest first ("METHOD /path {params}"), whichever sandbox started it. */
	@SuppressWarnings("unchecked")
	public static List<String> received() {
		start();
		return (List<String>) System.getProperties().get(KEY + ".received");
	}

	/** Requests that carried the user's credentials over plain http ("METHOD /path"), since the last Screens.reset(). */
	@SuppressWarnings("unchecked")
	public static List<String> inClear() {
		start();
		return (List<String>) System.getProperties().get(KEY + ".inClear");
	}

	private static String startNow() throws Exception {
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile == null) {
			throw new IllegalStateException("run with -Djdk.net.hosts.file=<file> (the pom's surefire argLine sets it)");
		}
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		TreeSet<String> hosts = codeHosts(new File(base, "src/main/java"), new File(base, "stubs/java"));
		SSLContext ssl = SelfSignedKey.create(new File(base, "target"), new java.util.ArrayList<String>(hosts)).context;
		ApiStandIn s = new ApiStandIn(new File(base, "stubs/server/data"));
		Random random = new Random();
		for (int attempt = 0;; attempt++) {
			InetAddress address = InetAddress.getByAddress(new byte[] { 127, (byte) (16 + random.nextInt(200)),
					(byte) (1 + random.nextInt(254)), (byte) (1 + random.nextInt(254)) });
			try {
				s.start(address, 80, 443, ssl);
			} catch (BindException e) {
				if (attempt < 20) {
					continue;
				}
				throw e;
			}
			writeHosts(new File(hostsFile).toPath(), address.getHostAddress(), hosts);
			SSLContext.setDefault(ssl);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> hosts.contains(host));
			server = s;
			return address.getHostAddress();
		}
	}

	/** Every host named in an http(s) URL of the given source trees (IP literals aside). */
	static TreeSet<String> codeHosts(File... roots) throws IOException {
		TreeSet<String> hosts = new TreeSet<String>();
		for (File root : roots) {
			if (!root.isDirectory()) {
				continue;
			}
			try (Stream<Path> files = Files.walk(root.toPath())) {
				for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					Matcher m = URL_HOST.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
					while (m.find()) {
						String host = m.group(1).toLowerCase();
						if (!host.matches("[0-9.]+") && host.contains(".")) {
							hosts.add(host);
						}
					}
				}
			}
		}
		return hosts;
	}

	/** Writes the hosts file in one move, so a look-up never sees half of it; localhost and this machine stay local. */
	private static void writeHosts(Path file, String address, TreeSet<String> hosts) throws IOException {
		StringBuilder sb = new StringBuilder("127.0.0.1 localhost");
		try {
			sb.append(' ').append(new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath())).trim());
		} catch (IOException ignored) {
		}
		sb.append('\n');
		for (String h : hosts) {
			sb.append(address).append(' ').append(h).append('\n');
		}
		Files.createDirectories(file.toAbsolutePath().getParent());
		Path tmp = Files.createTempFile(file.toAbsolutePath().getParent(), "hosts", ".tmp");
		Files.write(tmp, sb.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
