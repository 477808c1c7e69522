package com.example;

import com.mitatia.annotation.ReplaceMethodCode;
import com.mitatia.annotation.ReplaceMethodInvoke;
import com.mitatia.annotation.SkipClass;
import com.mitatia.annotation.TryCatchMethod;

@SkipClass(packageName = "com.example.bean#com.example.vendor")
public class Hooks {

    // Calls to android.util.Log.i(String, String) go here instead.
    @ReplaceMethodInvoke(className = "android/util/Log", methodName = "i", isStatic = true)
    public static int i(String tag, String msg) {
        return 0;
    }

    // The body of com.example.Player.play(java.io.PrintStream) is replaced; the receiver comes first.
    @ReplaceMethodCode(className = "com.example.Player", methodName = "play")
    public static void play(Object player, java.io.PrintStream out) {
    }

    // What com.example.Parser.parse(String) throws is handed here, after the receiver and argument.
    @TryCatchMethod(className = "com.example.Parser.java", methodName = "parse")
    public static int onParseError(Object parser, String text, Throwable error) {
        return -1;
    }
}
