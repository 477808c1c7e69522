/*
 * Test helper that drives the system Java compiler over one sample source and reads back the
 * configuration XML the processor writes. compile lays out the project directories, writes the
 * source and runs javac with console output captured; entries parses CONFIG and flattens each
 * entry of one kind into a string for comparison. Tests call compile and then entries, so entries
 * reflects whatever the compilations so far left in CONFIG.
 */
package com.mitatia.compiler;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Compiles annotated sources with javac, the processor found on -processorpath through its
 * META-INF/services entry, in a Gradle-like layout: sources of module "lib", the config in "app".
 */
final class JavacRun {
    static final File PROJECT = new File("target/proj");
    /**
     * Tests share this one path, so a file left by one test is seen by the next unless it is
     * removed.
     */
    static final File CONFIG = new File(PROJECT, "app/MitaTiaConfigGen.xml");

    private JavacRun() {
    }

    /** Compiles one source of package "sample", asserts that javac succeeds and returns all it and the processor printed. */
    static String compile(String className, String source) throws Exception {
        File generated = new File(PROJECT, "lib/build/generated/source/apt");
        File classes = new File(PROJECT, "lib/build/classes");
        File file = new File(PROJECT, "lib/src/main/java/sample/" + className + ".java");
        generated.mkdirs();
        classes.mkdirs();
        CONFIG.getParentFile().mkdirs();
        file.getParentFile().mkdirs();
        // The package line and wildcard import are prepended, so callers pass only the class and
        // its annotations, and the class name must match className.
        Files.write(file.toPath(), ("package sample;\nimport com.mitatia.annotation.*;\n" + source).getBytes(StandardCharsets.UTF_8));
        // This path is the only classpath given, so the annotations the source uses must resolve
        // from it, and as processor path it lets javac find and run the processor with dom4j
        // beside it.
        String path = location(MitaTiaProcessor.class) + File.pathSeparator + location(Document.class);

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
        StringWriter diagnostics = new StringWriter();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out and System.err are swapped for one capturing stream so that messages the
        // processor prints, such as the missing-name errors ProcessorTest looks for, land in the
        // returned text; the finally block restores both even when javac throws.
        PrintStream out = System.out, err = System.err, capture = new PrintStream(printed, true);
        System.setOut(capture);
        System.setErr(capture);
        boolean success;
        try {
            success = javac.getTask(diagnostics, files, null,
                    Arrays.asList("-classpath", path, "-processorpath", path,
                            "-s", generated.getPath(), "-d", classes.getPath()),
                    null, files.getJavaFileObjects(file)).call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Diagnostics come first, then printed text; the whole text is also the assertion message,
        // so a failed compilation shows why.
        String output = diagnostics + printed.toString("UTF-8");
        assertTrue(output, success);
        return output;
    }

    /** Each root child named kind as "child=text ..." in file order, or its text where it has no children. */
    static List<String> entries(String kind) throws Exception {
        List<String> result = new ArrayList<>();
        // With no CONFIG, as right after ProcessorTest deletes it, the result is an empty list
        // rather than a read error.
        if (!CONFIG.exists()) {
            return result;
        }
        for (Element entry : new SAXReader().read(CONFIG).getRootElement().elements(kind)) {
            StringBuilder text = new StringBuilder();
            for (Element child : entry.elements()) {
                // A space goes before every child but the first, e.g. children className=a.B and
                // methodName=run give "className=a.B methodName=run".
                text.append(text.length() == 0 ? "" : " ").append(child.getName()).append('=').append(child.getText());
            }
            // Entries without child elements yield their text, so
            // "<TryCatchMethod>stale</TryCatchMethod>" gives "stale" and a SkipClass entry gives
            // its package, such as "a.b".
            result.add(entry.elements().isEmpty() ? entry.getText() : text.toString());
        }
        return result;
    }

    private static String location(Class<?> type) throws Exception {
        // Going through toURI before File turns the code source URL into a file system path, with
        // escaped characters such as spaces decoded.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
