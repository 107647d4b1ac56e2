/*
 * Builds JavaScript call strings and runs them in a WebView.
 */
package com.obraren.sceneadsdk.web;

import android.webkit.WebView;

import org.json.JSONObject;

public final class WebUtils {
    /**
     * The script that calls the given function with these arguments, strings quoted:
     * ("javascript:f()", ["a", 1]) gives "javascript:f("a",1)".
     */
    public static String buildCallScript(String function, Object... args) {
        // Removes one trailing "()", so a name given with empty parentheses still gets the
        // arguments added.
        StringBuilder script = new StringBuilder(function.replaceAll("\\(\\)$", "")).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object arg = args[i];
            // Numbers and booleans go in bare. Anything else, null included, becomes a JSON-quoted
            // string, so null turns into "null" in quotes.
            script.append(arg instanceof Number || arg instanceof Boolean ? arg : JSONObject.quote(String.valueOf(arg)));
        }
        return script.append(')').toString();
    }

    public static void evaluateScript(WebView webView, String script) {
        // Passing a null callback discards the script's result.
        webView.evaluateJavascript(script, null);
    }
}
