/*
 * Stands in for the backend's TLS certificate: a self-signed key made at run time with the JDK's keytool, naming
 * every host the stand-in answers for, and an SSLContext that serves it and trusts it (and only it).
 */
package com.caltarel.meishi.stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SelfSignedKey {

	private static final char[] PASS = "stand-in".toCharArray();
	public final SSLContext context;

	private SelfSignedKey(SSLContext context) {
		this.context = context;
	}

	/** Makes a fresh key for hosts in a file of its own under dir (deleted at exit) and the context using it. */
	public static SelfSignedKey create(File dir, List<String> hosts) throws Exception {
		dir.mkdirs();
		File store = File.createTempFile("stand-in-key", ".p12", dir);
		store.delete();
		store.deleteOnExit();
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : hosts) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		}
		List<String> cmd = new ArrayList<String>();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		for (String a : new String[] { keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "EC", "-groupname", "secp256r1",
				"-validity", "30", "-dname", "CN=" + hosts.get(0), "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS) }) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] out = ApiStandIn.readAll(p.getInputStream());
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(out));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, PASS);
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("stand-in", ks.getCertificate("stand-in"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only the one certificate made here is trusted, so a client that uses this context
		// refuses every other server, whereas the JDK's default SSLContext trusts the system's CA
		// certificates.
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return new SelfSignedKey(ctx);
	}
}
