/*
 * Holds three strings, a URL, a data string and a version, set either directly or parsed from a
 * character buffer of key=value lines.
 */
package com.appsflyer.a;

import java.util.Scanner;

public final class b_2 {
    public String c;
    public String b;
    public String d;

    String a;

    public b_2(String url, String data, String version) {
        this.c = url;
        this.b = data;
        this.a = version;
    }

    /**
     * If a key appears on several lines, the last one wins, and a key that never appears leaves
     * its field null; for example, "url= x " stores "x".
     */
    public b_2(char[] buf) {
        // Reads "url=", "version=" and "data=" lines; other lines are ignored
        Scanner s = new Scanner(new String(buf));
        while (s.hasNextLine()) {
            String ln = s.nextLine();
            if (ln.startsWith("url=")) {
                c = ln.substring(4).trim();
            } else if (ln.startsWith("version=")) {
                a = ln.substring(8).trim();
            } else if (ln.startsWith("data=")) {
                b = ln.substring(5).trim();
            }
        }
        s.close();
    }
}
