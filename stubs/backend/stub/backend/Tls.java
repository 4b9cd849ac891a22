package stub.backend;

import com.sun.net.httpserver.HttpsConfigurator;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in's TLS identity, for what the app fetches over https only: a self-signed EC key and
 * certificate for 127.0.0.1, made with the JDK's keytool when the stand-in first needs it. The
 * host running the app trusts the certificate through javax.net.ssl.trustStore = trustStore(), and
 * the app is given its public key pin (pin()) as its string-array pinned_public_keys.
 */
public final class Tls {

	private static final String PASSWORD = "standin";
	private static KeyStore keyStore;

	private Tls() {
	}

	private static synchronized KeyStore keyStore() throws Exception {
		if (keyStore == null) {
			Path dir = Files.createTempDirectory("standin-tls");
			File file = dir.resolve("key.p12").toFile();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname",
					"secp256r1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype",
					"PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (process.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (java.io.InputStream in = Files.newInputStream(file.toPath())) {
				store.load(in, PASSWORD.toCharArray());
			}
			file.delete();
			dir.toFile().delete();
			keyStore = store;
		}
		return keyStore;
	}

	static HttpsConfigurator configurator() throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return new HttpsConfigurator(context);
	}

	/** A PKCS12 trust store file (password "standin") that holds the stand-in's certificate. */
	public static Path trustStore() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("standin", keyStore().getCertificate("standin"));
		Path file = Files.createTempFile("standin-trust", ".p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			trust.store(out, PASSWORD.toCharArray());
		}
		file.toFile().deleteOnExit();
		return file;
	}

	/** The certificate's public key pin: Base64 of the SHA-256 of its encoded public key. */
	public static String pin() throws Exception {
		byte[] key = keyStore().getCertificate("standin").getPublicKey().getEncoded();
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(key));
	}
}
