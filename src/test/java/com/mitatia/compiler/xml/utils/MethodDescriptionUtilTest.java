package com.mitatia.compiler.xml.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MethodDescriptionUtilTest {

    @Test
    public void descriptorRules() {
        // A parameter type named like the method, and keywords inside type names, stay whole.
        assertEquals("(Ljava/lang/String;Ljava/lang/String;)I",
                MethodDescriptionUtil.processMethodDescription("i(java.lang.String,java.lang.String)int", "i", true));
        assertEquals("(Ljava/io/PrintStream;Ljava/lang/String;)V",
                MethodDescriptionUtil.processReplaceMethodDescription("println(java.io.PrintStream,java.lang.String)void", "println"));
        assertEquals("([[I[Ljava/lang/String;)[J",
                MethodDescriptionUtil.processReplaceMethodDescription("m(int[][],java.lang.String[])long[]", "m"));
        // The receiver of an instance target, and the handler's Throwable, are dropped.
        assertEquals("(Z)V", MethodDescriptionUtil.processMethodDescription("m(java.lang.Object,boolean)void", "m", false));
        assertEquals("(C)D", MethodDescriptionUtil.processTryCatchDescription(
                "onError(java.lang.Object,char,java.lang.Throwable)double", "onError", false));
    }
}
