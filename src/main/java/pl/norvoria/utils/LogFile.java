/*
 * Renders an exception's full stack trace into a string and passes it to the string overload of
 * append.
 */
package pl.norvoria.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogFile {

    public static void append(String string) {
    }

    public static void append(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        append(errors.toString());
    }

}
