/*
 * Fills "{key}" placeholders in a template with parameter values, either as plain text or
 * URL-encoded.
 */
package net.peldanix.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StringUtil {
    public static final String replaceParams(String template, @NotNull HashMap<String, Object> parameters) {
        Set<String> keys = parameters.keySet();
        String res = template;
        // Keys are applied in HashMap order; a value that itself contains a placeholder may or may
        // not be replaced, depending on that order. A null value is written as "null".
        for (String key : keys) {
            res = res.replace(String.format("{%s}", key), String.valueOf(parameters.get(key)));
        }
        return res;
    }

    public static final String replaceURLParams(String urlTemplate, @NotNull HashMap<String, Object> parameters) {
        Set<String> keys = parameters.keySet();
        String res = urlTemplate;
        for (String key : keys) {
            try {
                // Each value is form-encoded as UTF-8, so for example "a b" becomes "a+b" before
                // it replaces "{key}".
                res = res.replace(String.format("{%s}", key), URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available
            }
        }
        return res;
    }
}
