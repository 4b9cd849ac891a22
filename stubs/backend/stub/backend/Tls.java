package stub.backend;

import com.sun.net.httpserver.HttpsConfigurator;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in's TLS identity, for what the app fetches over https only (the health library page,
 * news attachments): a self-signed EC key for 127.0.0.1, made for this stand-in alone. The app
 * pins its public key (string-array pinned_public_keys); the host running the app must trust its
 * certificate, e.g. through javax.net.ssl.trustStore = trustStore().
 */
public final class Tls {

	private static final char[] PASSWORD = "standin".toCharArray();
	private static final String KEYSTORE = "MIIEAgIBAzCCA6wGCSqGSIb3DQEHAaCCA50EggOZMIIDlTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRL7YRhdz/LJ8XP7yFMqANm2NO9rwICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEMxdh4ZmpxBh0rI8PtPKx9sEUP89hKyrLNCq7XWkwvL68n/ZHtUJE2TSRuwZvOx2NbQz5mVrrQYHq0ErTH3/XmlPEDBxOHliRVT3IlenJNSUOdjQuv1aev5C3jOpGLYpdKx9MUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTczOTE5MDEwNDYwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQU8K3rjsGesxTg5dt7NK5wmaH3RnsCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBCcqVReY6rOLN5PPiphYXMHgIIB0NUIEU5gD7SyGgqcIPKA1eBVvTrnklWtXff4VyVbxhn48q4+XwUs7pTtTI+bjlxvVeMyMFQMI1oehOM8FK7h5DQOEDNmlHRrequY5FLKNY6Y4T7n5ppj1T+JwVwdg95dFXA33UPCTD2J3iRTbhdnJhw1To6MwDgrLjKeHVAv8VZFPcodi1wulkcR/jaRvA6AwS5q/WHXdZEzJLaOH/9Y3NkwzrM0VlZLhKVXmhOvXWWd7/COi2Ck4QopxO9wOA3DQgTo1nAKCk/GyOTK5bnkkAdnsDzH4XPXiaoqpmJ0a8lRwe+DvtZe/j6Jl8QJ65CFvQWHinwvKLUM0kwD/jy0A0FL6GSzNxm6PpK34Pzq9YVF1/LN/ijf6UG75x9Rdy9UupWYpBY+ky0tcsdY4Y7QoK3MfGsze12hMVcZ4WwF9pNmXysOLw/2MO1+nqYKHKHQ4K9sqGWA4vp57fP8ov96LkpAQy9/eC+6jO14XHqRokTmtNIxgiPy059fvQvFp4d4IhTrUFHu5Nbz4G9Rt6Njj/qInlhvP+GiJ2NvG/v+DkA89AX2QP0oc8+s9m1U+Cy6tSISULp6jIWMY86SMXdIKo8wOn9vS8Ahq21LWLnR0wL5ME0wMTANBglghkgBZQMEAgEFAAQg0MUDD0pzZU3SFDAatyWx5gOZlhTJ/trdr1GHKFxwoHsEFJBJh5E/63Zlinq+03hI+HVEagygAgInEA==";

	private Tls() {
	}

	private static KeyStore keyStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASSWORD);
		return store;
	}

	static HttpsConfigurator configurator() throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD);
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
			trust.store(out, PASSWORD);
		}
		file.toFile().deleteOnExit();
		return file;
	}
}
