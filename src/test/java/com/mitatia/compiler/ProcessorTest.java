/*
 * Compiles small annotated classes through JavacRun and compares the configuration entries the
 * processor writes with expected strings. Each test deletes the configuration first, so only
 * entries from its own compilations are present. The cases cover SkipClass splitting, class-name
 * normalisation, descriptors with and without the receiver, the handler's Throwable, default
 * values, and what is printed and written when required names are missing.
 */
package com.mitatia.compiler;

import static com.mitatia.compiler.JavacRun.compile;
import static com.mitatia.compiler.JavacRun.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class ProcessorTest {

    @Before
    public void removeConfig() {
        // Without this, entries left by an earlier test in the same JVM would show up in the next
        // assertions.
        JavacRun.CONFIG.delete();
    }

    @Test
    public void skipClassAndReplaceMethodInvoke() throws Exception {
        compile("Invokes", "@SkipClass(packageName = \"a.b#c.d\")\n"
                + "public class Invokes {\n"
                + "  @ReplaceMethodInvoke(className = \"android/util/Log\", methodName = \"i\", isStatic = true)\n"
                + "  public static int i(String tag, String msg) { return 0; }\n"
                + "  @ReplaceMethodInvoke(className = \"java.io.PrintStream.class\", methodName = \"println\",\n"
                + "      skipClassName = \"sample.Invokes\", excludeClassName = \"java.io.Console\")\n"
                + "  public static void println(java.io.PrintStream out, String text) {}\n"
                + "}\n");
        // One '#'-separated packageName yields one SkipClass entry per package, in the order
        // written.
        assertEquals(Arrays.asList("a.b", "c.d"), entries("SkipClass"));
        // For the static Log.i target both String parameters stay in methodDescriptor; for the
        // instance println target the leading PrintStream receiver is dropped from
        // methodDescriptor but kept in replaceMethodDescriptor, and "java.io.PrintStream.class" is
        // stored as "java.io.PrintStream".
        assertEquals(Arrays.asList(
                "className=android.util.Log methodName=i methodDescriptor=(Ljava/lang/String;Ljava/lang/String;)I"
                        + " replaceClassName=sample.Invokes replaceMethodName=i",
                "className=java.io.PrintStream methodName=println methodDescriptor=(Ljava/lang/String;)V"
                        + " replaceClassName=sample.Invokes replaceMethodName=println"
                        + " replaceMethodDescriptor=(Ljava/io/PrintStream;Ljava/lang/String;)V"
                        + " skipClassName=sample.Invokes excludeOwner=java.io.Console"),
                entries("ReplaceMethodInvoke"));
    }

    @Test
    public void replaceMethodCode() throws Exception {
        // isStatic is left at its default false, so the leading Object parameter is taken as the
        // target's receiver.
        compile("Codes", "public class Codes {\n"
                + "  @ReplaceMethodCode(className = \"org/sample/Calc\", methodName = \"add\")\n"
                + "  public static int add(Object calc, int a, int b) { return a + b; }\n"
                + "}\n");
        // The Object receiver is dropped, leaving (II)I, and isInterrupt is written with its
        // default true although the annotation never sets it.
        assertEquals(Collections.singletonList("className=org.sample.Calc methodName=add methodDescriptor=(II)I"
                        + " isInterrupt=true replaceClassName=sample.Codes replaceMethodName=add"
                        + " replaceMethodDescriptor=(Ljava/lang/Object;II)I"),
                entries("ReplaceMethodCode"));
    }

    @Test
    public void tryCatchMethod() throws Exception {
        compile("Catches", "public class Catches {\n"
                + "  @TryCatchMethod(className = \"org.sample.Clock.java\", methodName = \"tick\")\n"
                + "  public static void onTick(Object clock, long n, Throwable error) {}\n"
                + "}\n");
        // Both the leading Object receiver and the trailing Throwable are dropped from the
        // target's descriptor, so (Object, long, Throwable) becomes (J)V, while the handler's own
        // descriptor keeps all three.
        assertEquals(Collections.singletonList("className=org.sample.Clock methodName=tick methodDescriptor=(J)V"
                        + " throwClassName=sample.Catches throwMethodName=onTick"
                        + " throwMethodDescriptor=(Ljava/lang/Object;JLjava/lang/Throwable;)V"),
                entries("TryCatchMethod"));
    }

    @Test
    public void missingNamesAreReportedAndCompilationSucceeds() throws Exception {
        // compile asserts success, so a missing packageName must not fail the compilation; the
        // message appears in the captured output and no SkipClass entry is written.
        String output = compile("NoPackage", "@SkipClass public class NoPackage {}\n");
        assertTrue(output, output.contains("packageName can not be null"));
        assertEquals(Collections.emptyList(), entries("SkipClass"));

        output = compile("NoClass", "public class NoClass {\n"
                + "  @ReplaceMethodInvoke(methodName = \"run\")\n"
                + "  public static void run(Object target) {}\n"
                + "}\n");
        // A missing className is handled the same way: reported in the output, with no
        // ReplaceMethodInvoke entry written.
        assertTrue(output, output.contains("className or methodName can not be null"));
        assertEquals(Collections.emptyList(), entries("ReplaceMethodInvoke"));
    }
}
