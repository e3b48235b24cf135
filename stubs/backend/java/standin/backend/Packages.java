/*
 * Stand-in backend (stands in for the app's web server): builds the files the app downloads — exam, explanation
 * and book packages (zip) — from the plain files in the data dir, encrypted with the app's Cryptography scheme.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Packages {

    static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER", CRYPTO_IV = "CRYPTO_IV_PLACEHOLDER";

    static byte[] keyBytes(String key) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
    }

    /** AES/CBC/PKCS5Padding; key and IV are the first 16 bytes of SHA-256 of the two strings. */
    static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"), new IvParameterSpec(keyBytes(iv)));
        return c.doFinal(data);
    }

    static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bos);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            ZipEntry ze = new ZipEntry(e.getKey());
            ze.setTime(0);
            z.putNextEntry(ze);
            z.write(e.getValue());
            z.closeEntry();
        }
        z.close();
        return bos.toByteArray();
    }

    /** The exam config XML. With explanations, each container names its e<n> image; otherwise "default". */
    static String examConfig(JsonObject e, boolean withExplanation) {
        StringBuilder sec = new StringBuilder(), qs = new StringBuilder();
        int n = 0, s = 0;
        for (JsonElement se : e.getAsJsonArray("sections")) {
            JsonObject so = se.getAsJsonObject();
            String name = so.get("name").getAsString();
            sec.append(sec.length() > 0 ? "," : "").append(n + 1).append('-').append(name);
            boolean first = true;
            for (JsonElement qe : so.getAsJsonArray("questions")) {
                JsonObject q = qe.getAsJsonObject();
                int img = q.get("q").getAsInt();
                qs.append("<container><instruction>").append(first ? "i" + (s % 2 + 1) : "default")
                        .append("</instruction><question>q").append(img).append("</question><option>o").append(img)
                        .append("</option><answer>").append(q.get("answer").getAsString()).append("</answer><mark>")
                        .append(q.get("mark").getAsString()).append("</mark><section>").append(name)
                        .append("</section><explanation>").append(withExplanation ? "e" + img : "default")
                        .append("</explanation></container>\n");
                first = false;
                n++;
            }
            s++;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<exam><totalquestion>" + n + "</totalquestion><negativemarking>"
                + e.get("negative").getAsInt() + "</negativemarking><examtime>" + e.get("time").getAsInt()
                + "</examtime><examinstruction>" + e.get("instruction").getAsString().replace("&", "&amp;").replace("<", "&lt;")
                + "</examinstruction><sections>" + sec + "</sections>\n<questionlist>\n" + qs + "</questionlist></exam>\n";
    }

    /** Exam package: config and q/o/i images encrypted with CRYPTO_KEY/CRYPTO_IV (one-argument getImagedata, Parser). */
    static byte[] examZip(JsonObject e, File data) throws Exception {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        String config = examConfig(e, false);
        m.put("config", encrypt(config.getBytes(StandardCharsets.UTF_8), CRYPTO_KEY, CRYPTO_IV));
        for (String t : config.split("<")) {
            String[] kv = t.split(">");
            if (kv.length == 2 && kv[0].matches("instruction|question|option") && !kv[1].equals("default") && !m.containsKey(kv[1]))
                m.put(kv[1], encrypt(Files.readAllBytes(new File(data, "exam/" + kv[1] + ".png").toPath()), CRYPTO_KEY, CRYPTO_IV));
        }
        return zip(m);
    }

    /** Explanation package: config (CRYPTO_KEY/CRYPTO_IV, read by Parser) and e<n> images under "<instId>_EXAM_KEY_PLACEHOLDER". */
    static byte[] explanationZip(JsonObject e, File data) throws Exception {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        m.put("config", encrypt(examConfig(e, true).getBytes(StandardCharsets.UTF_8), CRYPTO_KEY, CRYPTO_IV));
        String key = e.get("institute").getAsInt() + "_EXAM_KEY_PLACEHOLDER";
        for (JsonElement se : e.getAsJsonArray("sections"))
            for (JsonElement qe : se.getAsJsonObject().getAsJsonArray("questions")) {
                String name = "e" + qe.getAsJsonObject().get("q").getAsInt();
                m.put(name, encrypt(Files.readAllBytes(new File(data, "exam/" + name + ".png").toPath()), key, key));
            }
        return zip(m);
    }

    /** Book package: "book" (the PDF) and page images "_<page>_<n>", all under "<instId>_BOOK_KEY_PLACEHOLDER". */
    static byte[] bookZip(JsonObject b, File data) throws Exception {
        Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
        String key = b.get("institute").getAsInt() + "_BOOK_KEY_PLACEHOLDER";
        File dir = new File(data, "books/" + b.get("folder").getAsString());
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().equals("book.pdf") ? "book" : f.getName().replace(".png", "");
            m.put(name, encrypt(Files.readAllBytes(f.toPath()), key, key));
        }
        return zip(m);
    }
}
