/*
 * Static string helpers for splitting, slicing, hashing, URL parsing and walking JSON paths.
 * Delimiters pass through escapeRegex before String.split, so a single special character such as
 * "." or "|" splits literally while longer delimiters stay regular expressions. Empty or null
 * content yields "" from the splitting and slicing helpers.
 */
package com.alipay.mobile.uep.dataset.udf;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.net.URI;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class StringUDF {

    public static String append(String prefix, String toSubString) {
        // A null argument is concatenated as the text "null".
        return prefix + toSubString;
    }

    public static String splitIndex(String content, String splitRegex, int index) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // split drops trailing empty fields, so "a,b,," split on "," has 2 parts.
        String[] tempStrs = content.split(escapeRegex(splitRegex)) ;
        if (tempStrs == null || tempStrs.length < index) {
            return "";
        }
        // index is 1-based: "a,b,c" split on "," with index 2 returns "b", and index 4 fails the
        // length check and returns "".
        return tempStrs[index-1];
    }

    /**
     * Adds a backslash only when the whole delimiter is one of the listed single characters; ".."
     * or "\s+" stay regular expressions unchanged.
     */
    private static String escapeRegex(String splitRegex) {
        if ("*".equals(splitRegex) || "+".equals(splitRegex) || "|".equals(splitRegex)
                || "{".equals(splitRegex) || "}".equals(splitRegex) || "(".equals(splitRegex)
                || ")".equals(splitRegex) || "^".equals(splitRegex) || "$".equals(splitRegex)
                || "[".equals(splitRegex) || "]".equals(splitRegex) || "?".equals(splitRegex)
                || ",".equals(splitRegex) || "&".equals(splitRegex) || ".".equals(splitRegex)) {
            return "\\"+splitRegex;
        }
        return splitRegex;
    }

    //Notice:the position start from 0

    public static String subString(String content, int start, int end) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // start is 0-based and end exclusive; a start past the length returns "".
        if (content.length() < start) {
            return "";
        }

        // An end past the length is clamped: "hello" with 1 and 10 returns "ello".
        if (content.length() < end) {
            return content.substring(start);
        }

        return content.substring(start, end);
    }

    public static int hashCode(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return str.hashCode();
    }

    public static String parseURL(String url, String partToExtract, String key) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (TextUtils.isEmpty(partToExtract)) {
            partToExtract = "QUERY";
        }

        try {
            URI uri = new URI(url);
            if (partToExtract.toUpperCase().equals("QUERY")) {
                // Each pair is tested by case-insensitive prefix, so key "id" also matches
                // "idx=5"; the first match wins and only the text between its first and second '='
                // is returned. A URL without a query ends in the catch and returns null.
                String[] params = uri.getQuery().split("&");
                for (String param : params) {
                    if (param.toUpperCase().startsWith(key.toUpperCase())) {
                        String[] kv = param.split("=");
                        if (kv.length > 1) {
                            return kv[1];
                        }
                    }
                }
            }

            if (partToExtract.toUpperCase().equals("HOSTS")) {
                return uri.getHost();
            }

            if (partToExtract.toUpperCase().equals("PATH")) {
                return uri.getPath();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null for an unknown part name, a missing key or a URL that cannot be parsed.
        return null;
    }

    public static Object jsonValue(String jsonString, String pattern) {

        // On failure the value resolved so far is returned
        Object result = null;
        try {

            if (TextUtils.isEmpty(jsonString)) {
                return "";
            }

            int len = pattern.length();

            // A pattern shorter than two characters returns the JSON text itself.
            if (TextUtils.isEmpty(pattern) || len < 2) {
                return jsonString;
            }

            // pos counts the pattern characters consumed so far, and the loop stops once it
            // reaches len.
            int pos = 0;
            while (pos < len) {

                // The leading $ decides the root: "$." parses an object and "$[" an array, while
                // any other next character leaves result null.
                if (pattern.startsWith("$")) {
                    pattern = pattern.substring(1);
                    if (pattern.startsWith(".")) {
                        result = JSON.parseObject(jsonString);
                    } else if (pattern.startsWith("[")) {
                        result = JSON.parseArray(jsonString);
                    }
                    pos = pos + 1;
                    continue;
                }

                if (pattern.startsWith(".")) {
                    pattern = pattern.substring(1);
                    pos = pos + 1;
                    // The key runs up to whichever of '.' or '[' comes first; with "a[0].b" left,
                    // nextArray is 1 and nextObject 4, so "a" is read as an array.
                    int nextObject = pattern.indexOf(".");
                    int nextArray = pattern.indexOf("[");
                    if (nextObject == -1 && nextArray == -1) {
                        pos = len;
                        result = ((JSONObject) result).get(pattern);
                    } else if ((nextObject != -1 && nextObject < nextArray)
                            || nextArray == -1) {
                        result = ((JSONObject) result).get(pattern.substring(0, nextObject));
                        pattern = pattern.substring(nextObject);
                        pos = pos + nextObject;
                    } else {
                        result = ((JSONObject) result).getJSONArray(pattern.substring(0, nextArray));
                        pattern = pattern.substring(nextArray);
                        pos = pos + nextArray;
                    }
                    continue;
                }

                if (pattern.startsWith("[")) {
                    pattern = pattern.substring(1);
                    pos = pos + 1;

                    int nextEnd = pattern.indexOf("]");
                    // Tracing "$.a[1]": $ parses the object, .a reads array a, then this step
                    // reads element 1; if a has fewer than 2 elements the result is null.
                    int index = Integer.parseInt(pattern.substring(0, nextEnd));
                    JSONArray array = ((JSONArray) result);

                    if (array.size() < index+1) {
                        result = null;
                        break;
                    }

                    result = array.get(index);
                    pattern = pattern.substring(nextEnd + 1);
                    pos = pos + nextEnd + 1;
                    continue;
                }
                // No step matches the rest of the pattern, so the walk stops here.
                break;
            }
        } catch (Throwable te) {
            te.printStackTrace();
        }
        return result;
    }

    public static String keyValue(String content, String splitRegex, String splitKeyRegex, String key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String[] tempStrs = content.split(escapeRegex(splitRegex)) ;

        if (tempStrs == null || tempStrs.length == 0) {
            return "";
        }

        for (String tempStr : tempStrs) {
            // The key and its separator are matched after trimming, so "a=1; b=2" with ";", "="
            // and key "b" returns "2". Entries whose value contains the separator again split into
            // more than two parts and are skipped.
            if (tempStr.trim().startsWith(key+splitKeyRegex)) {
                String[] keyvalues = tempStr.split(escapeRegex(splitKeyRegex));
                if (keyvalues.length == 2) {
                    return keyvalues[1];
                }
            }
        }
        return "";
    }
}
