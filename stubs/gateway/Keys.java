/*
 * Part of the gateway stand-in (a local stand-in for the outside payment, bank and push hosts).
 * Small shared helpers for the channel parts' keys and signatures: an RSA key pair kept as two Base64
 * files under a folder (read, or made and written), PKCS#12 stores, keytool runs, PEM text, the test
 * key file (stubs/gateway/test-keys.properties), and signing (RSA signatures, MD5, HMAC-SHA256, hex).
 * JDK only.
 */
package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Keys {

    /** The test key file's entries, read once; null until first asked for. */
    private static Properties testKeys;

    private Keys() {
    }

    // ---- key files and stores ---------------------------------------------------------------

    /**
     * {private PKCS8 Base64, public X.509 Base64} of an RSA pair kept in two files under dir: read
     * (and checked to be keys) when both are there, else made (2048 bits) and written. Makes dir.
     */
    static String[] loadOrMakePair(Path dir, String privateFile, String publicFile) throws Exception {
        Files.createDirectories(dir);
        Path priv = dir.resolve(privateFile);
        Path pub = dir.resolve(publicFile);
        if (Files.isRegularFile(priv) && Files.isRegularFile(pub)) {
            String p = Files.readString(priv).trim();
            String q = Files.readString(pub).trim();
            privateKey(p);
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(q)));
            return new String[] {p, q};
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String p = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String q = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        Files.writeString(priv, p);
        Files.writeString(pub, q);
        return new String[] {p, q};
    }

    /** An RSA private key from its PKCS8 Base64 text. */
    static PrivateKey privateKey(String pkcs8Base64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8Base64)));
    }

    /** A PKCS#12 store read from its file. */
    static KeyStore loadStore(Path p12, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    /** Runs the JDK's keytool with the arguments in dir (null: the working directory); fails with its output. */
    static void keytool(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (dir != null) {
            builder.directory(dir.toFile());
        }
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException("keytool " + String.join(" ", args) + " failed: " + output);
        }
    }

    /** The certificate as PEM text (Base64 in lines of 64, BEGIN / END CERTIFICATE). */
    static String pem(X509Certificate cert) throws GeneralSecurityException {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    // ---- the test key file ------------------------------------------------------------------

    /**
     * An entry of the test key file, trimmed; "" when it has none or no file is found. The file is
     * read once, at the first call (at start), from -Dgateway.testKeys=<file>, else
     * stubs/gateway/test-keys.properties under the working directory, else under the project root
     * (two levels above the compiled classes, target/gateway).
     */
    static synchronized String testKey(String name) {
        if (testKeys == null) {
            testKeys = readTestKeys();
        }
        return testKeys.getProperty(name, "").trim();
    }

    private static Properties readTestKeys() {
        List<Path> candidates = new ArrayList<>();
        if (System.getProperty("gateway.testKeys") != null) {
            candidates.add(Paths.get(System.getProperty("gateway.testKeys")));
        }
        candidates.add(Paths.get("stubs", "gateway", "test-keys.properties"));
        try {
            // target/gateway (the compiled classes) -> the project root
            Path classes = Paths.get(Keys.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (classes.getParent() != null && classes.getParent().getParent() != null) {
                candidates.add(classes.getParent().getParent().resolve("stubs/gateway/test-keys.properties"));
            }
        } catch (Exception e) {
            // only the other places then
        }
        Properties keys = new Properties();
        for (Path path : candidates) {
            if (Files.isRegularFile(path)) {
                try (InputStream in = Files.newInputStream(path)) {
                    keys.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + path, e);
                }
                Http.log("test keys from " + path.toAbsolutePath().normalize() + " (WeChat test merchant appid "
                        + keys.getProperty("wechat.appId") + ", mch_id " + keys.getProperty("wechat.mchId") + ")");
                return keys;
            }
        }
        Http.log("no test-keys.properties found (" + candidates + "); the keys read from it are empty, answers are"
                + " signed with an empty key");
        return keys;
    }

    // ---- signing ----------------------------------------------------------------------------

    /** Base64 of the signature (SHA256withRSA, SHA1withRSA, ...) over the text's UTF-8 bytes. */
    static String sign(String algorithm, PrivateKey key, String text) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * Drops the empty fields of the (sorted) form and joins the others as k1=v1&k2=v2, values as they
     * are: the text the notification signatures of Alipay (rsaCheckV1) and ICBC cover.
     */
    static String signedContent(Map<String, String> form) {
        form.values().removeIf(v -> v == null || v.isEmpty());
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return content.toString();
    }

    static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the text's UTF-8 bytes, lower-case hex (32 digits). */
    static String md5Hex(String s) {
        return hex(md5(s));
    }

    /** HMAC-SHA256 of the text keyed with key (both UTF-8), lower-case hex. */
    static String hmacSha256Hex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** n decimal digits derived from s through its MD5 (the same s, the same digits). */
    static String digits(String s, int n) {
        StringBuilder sb = new StringBuilder(new BigInteger(1, md5(s)).toString());
        while (sb.length() < n) {
            sb.insert(0, '0');
        }
        return sb.substring(sb.length() - n);
    }
}
