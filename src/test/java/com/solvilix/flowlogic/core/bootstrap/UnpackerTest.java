package com.solvilix.flowlogic.core.bootstrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher's class loader and its self extraction.
 */
class UnpackerTest {

    /**
     * A class request runs the counter handed in through equals and gives the bootstrap's class.
     * @throws Exception when the class is not found
     */
    @Test
    void classRequestRunsHandedInCounter() throws Exception {
        ClassLoader cl = Unpacker.getClassLoader();
        final int[] runs = {0};
        Runnable counter = new Runnable() {
            public void run() {
                runs[0]++;
            }
        };
        assertFalse(cl.equals(counter));
        assertSame(SplashScreen.class, cl.loadClass(SplashScreen.class.getName()));
        assertEquals(1, runs[0]);
    }

    /**
     * Embedded jars are written next to the running code; the check follows their presence and size.
     * @param dir folder for the package the test writes
     * @throws Exception on a write or read failure
     */
    @Test
    void extractsEmbeddedJarsNextToSelf(@TempDir File dir) throws Exception {
        byte[] lib = "embedded library".getBytes("UTF-8");
        File pkg = new File(dir, "package.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(pkg));
        out.putNextEntry(new JarEntry("lib/unpacker-test.jar"));
        out.write(lib);
        out.close();
        File extracted = new File(Unpacker.getSelf().getParentFile(), "lib/unpacker-test.jar");
        extracted.delete();
        JarFile jar = new JarFile(pkg);
        try {
            assertFalse(Unpacker.isLibLoaded(jar));
            Unpacker.loadPackage(jar);
            assertArrayEquals(lib, Files.readAllBytes(extracted.toPath()));
            assertTrue(Unpacker.isLibLoaded(jar));

            FileOutputStream grown = new FileOutputStream(extracted, true);
            grown.write('!');
            grown.close();
            assertFalse(Unpacker.isLibLoaded(jar));
        } finally {
            jar.close();
            extracted.delete();
        }
    }

    /**
     * A main class that cannot be started is reported to the launcher, which tells the user.
     */
    @Test
    void failedStartIsReported() {
        try {
            Unpacker.runMain("com.solvilix.flowlogic.core.bootstrap.Missing", new String[0]);
            fail("the failed start was dropped");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
