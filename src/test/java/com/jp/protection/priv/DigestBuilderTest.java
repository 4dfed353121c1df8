/*
 * Checks that DigestBuilder hashes, in entry order, the bytes named by a product's digest entries,
 * taken from jar entries and folder files. It also checks that the builder tells its listeners of
 * start, errors and finish. setUp writes, in a fresh temporary folder for each test, a jar holding
 * a/A.class with bytes 1, 2, 3 and a conf folder holding f.txt with bytes 4, 5. build clears the
 * log, so the events of each call are checked on their own.
 */
package com.jp.protection.priv;

import static org.junit.jupiter.api.Assertions.*;

import com.jp.protection.priv.products.DigestBuildConfig;
import com.jp.protection.priv.products.DigestEntryBase;
import com.jp.protection.priv.products.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DigestBuilderTest {

    @TempDir
    Path fDir;
    String fJar;
    String fFolder;
    List<String> fLog = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        fJar = fDir.resolve("app.jar").toString();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fJar))) {
            out.putNextEntry(new ZipEntry("a/A.class"));
            out.write(new byte[] { 1, 2, 3 });
        }
        fFolder = Files.createDirectory(fDir.resolve("conf")).toString();
        Files.write(fDir.resolve("conf/f.txt"), new byte[] { 4, 5 });
    }

    byte[] build(Product product, DigestBuildConfig cfg) throws Exception {
        fLog.clear();
        DigestBuilder builder = new DigestBuilder(product);
        builder.addDigestBuilderListener(new DigestBuilderListener() {
            public void buildStarted(DigestBuilder b, DigestBuildConfig c) { fLog.add("started"); }
            public void buildFinished(DigestBuilder b, DigestBuildConfig c, boolean ok) { fLog.add("finished " + ok); }
            public void onError(DigestBuilder b, String message) { fLog.add("error " + message); }
            public void onError(DigestBuilder b, Throwable e) { fLog.add("error " + e); }
        });
        return builder.build(cfg);
    }

    Product product(String archive, String entry, int type) {
        Product product = new Product();
        product.setDigestAlgorithm("SHA-256");
        product.getDigestEntries().add(new DigestEntryBase(archive, entry, type));
        return product;
    }

    @Test
    void digestOverJarEntriesAndFolderFiles() throws Exception {
        // Type 0 reads the jar entry, and types 1 and 2 on the folder both read f.txt. The digest
        // therefore covers 1, 2, 3, then 4, 5 twice, which is SHA-256 over 1, 2, 3, 4, 5, 4, 5.
        Product product = product(fJar, "/a/A.class", 0);
        product.getDigestEntries().add(new DigestEntryBase(fFolder, "/f.txt", 1));
        product.getDigestEntries().add(new DigestEntryBase(fFolder, "/f.txt", 2));
        byte[] digest = build(product, null);
        assertEquals(List.of("started", "finished true"), fLog);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[] { 1, 2, 3, 4, 5, 4, 5 }), digest);
        // A second build gives the same bytes, and rewriting f.txt as 4, 6 changes the digest.
        assertArrayEquals(digest, build(product, null));
        Files.write(fDir.resolve("conf/f.txt"), new byte[] { 4, 6 });
        assertFalse(MessageDigest.isEqual(digest, build(product, null)));
    }

    @Test
    void missingEntryOrUnreadableFileGivesNull() throws Exception {
        // A missing jar entry is reported by its name without the leading slash; the build then
        // finishes false and returns null.
        assertNull(build(product(fJar, "/a/Missing.class", 0), null));
        assertEquals(List.of("started", "error a/Missing.class", "finished false"), fLog);
        // A missing folder file is reported by its absolute path.
        File missing = new File(fFolder, "/gone.txt");
        assertNull(build(product(fFolder, "/gone.txt", 2), null));
        assertEquals(List.of("started", "error " + missing.getAbsolutePath(), "finished false"), fLog);
        // A missing jar still ends with finish false as the third event, whatever the error text
        // says.
        assertNull(build(product(fDir.resolve("none.jar").toString(), "/a/A.class", 0), null));
        assertEquals("finished false", fLog.get(2));
        Product other = product(fJar, "/a/A.class", 0);
        // With this runtime config set on the product, the build also returns null after three
        // events.
        other.setDigestRuntimeConfig(new Product.DigestRuntimeConfig(1, null));
        assertNull(build(other, null));
        assertEquals(3, fLog.size());
    }

    @Test
    void parentMapMovesEntryToAnotherArchive() throws Exception {
        // The parent map sends entries that name lib/old.jar to the real jar, so the digest equals
        // one built straight from the jar.
        DigestBuildConfig cfg = new DigestBuildConfig(null, 0);
        cfg.getParentMapEntries().put("lib/old.jar", new DigestBuildConfig.ParentMapEntry(fJar));
        byte[] moved = build(product("lib/old.jar", "/a/A.class", 0), cfg);
        assertArrayEquals(build(product(fJar, "/a/A.class", 0), null), moved);
        // assertNotNull keeps the equality above from passing on two nulls.
        assertNotNull(moved);
    }
}
