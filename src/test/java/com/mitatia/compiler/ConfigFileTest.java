/*
 * Checks how the processor treats an existing configuration file across two compilations in one
 * JVM. A stale file is written first; the first compilation must drop its TryCatchMethod entry,
 * and the second, which declares only SkipClass, must replace the SkipClass entries while keeping
 * the ReplaceMethodInvoke entry from the first.
 */
package com.mitatia.compiler;

import static com.mitatia.compiler.JavacRun.compile;
import static com.mitatia.compiler.JavacRun.entries;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** Runs in a JVM of its own (see pom.xml), so its first compilation is the processor's first init. */
public class ConfigFileTest {

    @Test
    public void staleFileIsRemovedAndEachKindReplacesOnlyItsOwnEntries() throws Exception {
        // The directory has to exist before the write, since compile, which would create it, has
        // not run yet.
        JavacRun.CONFIG.getParentFile().mkdirs();
        Files.write(JavacRun.CONFIG.toPath(), "<configuration><TryCatchMethod>stale</TryCatchMethod></configuration>".getBytes(StandardCharsets.UTF_8));

        compile("First", "@SkipClass(packageName = \"a.b\")\n"
                + "public class First {\n"
                + "  @ReplaceMethodInvoke(className = \"a.B\", methodName = \"run\", isStatic = true)\n"
                + "  public static void run() {}\n"
                + "}\n");
        assertEquals(Collections.emptyList(), entries("TryCatchMethod"));
        assertEquals(Collections.singletonList("a.b"), entries("SkipClass"));
        assertEquals(1, entries("ReplaceMethodInvoke").size());

        // Second declares no ReplaceMethodInvoke, so the single entry counted next can only be the
        // one left by First.
        compile("Second", "@SkipClass(packageName = \"c.d\") public class Second {}\n");
        assertEquals(Collections.singletonList("c.d"), entries("SkipClass"));
        assertEquals(1, entries("ReplaceMethodInvoke").size());
    }
}
