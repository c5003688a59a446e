/*
 * Evaluates rule expressions against user-behavior events and returns booleans, derived values and
 * time-window bounds. initVariables runs a list of MethodEntity entries in order. Each entry's
 * arguments come from literal values, from results computed earlier in the same run, or from
 * fields read off the current event through readEventField. Each result is stored under the
 * entry's return name. callLogicMethod and callValueMethod pick a UDF helper by an upper-case name
 * and return false or null, after a trace warning, when the argument count does not match.
 * getFromTime and getUnitTime turn a unit and a count into a start timestamp based on the current
 * local day or hour.
 */
package com.alipay.mobile.uep.dataset.utils;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.udf.DateUDF;
import com.alipay.mobile.uep.dataset.udf.LogicUDF;
import com.alipay.mobile.uep.dataset.udf.MathUDF;
import com.alipay.mobile.uep.dataset.udf.StringUDF;
import com.alipay.mobile.uep.event.UEPAppRouteEvent;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPInputEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.event.UEPScanEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class holds no fields. Each helper works only from its arguments, the UDF classes it calls
 * and, for the time helpers, the current clock.
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep", Level = "base-component")
public class Utils {
    /**
     * Evaluates each entry in list order and collects the results by return name, so a later entry
     * can name an earlier result as a parameter. For example, entry A returns "x" as "host", and
     * entry B with a parameter named host then receives "x". A null or empty list yields an empty
     * map. A repeated return name keeps the last value.
     */
    public static Map<String, Object> initVariables(Object currentObject, List<MethodEntity> fields){
        // The map is created fresh for each call. Results are shared only among the entries of
        // this one list.
        Map<String, Object> valueMap = new HashMap<>();
        if (fields != null && fields.size() > 0) {
            for(MethodEntity methodEntity : fields){
                String methodName = methodEntity.mMethodName;
                // Arguments are resolved against the map as it stands at this point, so only
                // entries earlier in the list are visible. Reordering the list changes which names
                // resolve from results and which fall back to the event.
                Object[] params = initParams(currentObject, valueMap, methodEntity);
                Object result = callValueMethod(methodName, params);
                // A null result is stored too. getParameterContent treats a stored null like a
                // missing key and reads the event field of that name instead.
                valueMap.put(methodEntity.mReturnName, result);
            }
        }
        return  valueMap;
    }

    /**
     * Builds the argument array in parameter order. It returns null rather than an empty array
     * when the entry has no parameters, and the dispatchers then see a null varargs array.
     */
    public static Object[] initParams(Object currentObject, Map<String, Object> valueMap, MethodEntity methodEntity) {
        Object[] params = null;
        if (methodEntity != null && methodEntity.parameters != null && methodEntity.parameters.length > 0) {
            params = new Object[methodEntity.parameters.length];
            for (int i = 0; i < params.length; i++) {
                // A non-null literal value wins. A parameter with a null value is resolved by its
                // name, so a literal can never supply null itself.
                if (methodEntity.parameters[i].value != null) {
                    params[i] = methodEntity.parameters[i].value;
                } else {
                    params[i] = getParameterContent(currentObject, valueMap, methodEntity.parameters[i].name);
                }
            }
        }
        return params;
    }

    /**
     * Looks in computed results first, then reads the event field of the same name. A key that
     * maps to null in valueMap also falls through to the event.
     */
    public static Object getParameterContent(Object currentObject, Map<String, Object> valueMap, String fieldName) {
        Object result = null;
        if (valueMap != null) {
            result = valueMap.get(fieldName);
        }
        if (result == null) {
            result = readEventField(currentObject, fieldName);
        }
        return result;
    }

    /**
     * Dispatches a comparison by exact, case-sensitive name. A wrong argument count logs a warning
     * and ends in the final return false, and so does an unknown name. NOTEQUAL, NOTCONTAIN and
     * NOTIN therefore also give false, not true, on bad counts.
     */
    public static boolean callLogicMethod(String methodName, Object... params){
        if ("EQUAL".equals(methodName)){
            if (params != null && params.length == 2){
                return LogicUDF.equal(params[0], params[1]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"EQUAL Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("NOTEQUAL".equals(methodName)){
            if (params != null && params.length == 2){
                return !LogicUDF.equal(params[0], params[1]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"NOTEQUAL Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("CONTAIN".equals(methodName)){
            if (params != null && params.length == 2){
                // Both arguments are cast to String, so a number here throws ClassCastException
                // instead of returning false.
                return LogicUDF.contain((String)params[0], (String)params[1]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"Contain Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("NOTCONTAIN".equals(methodName)){
            if (params != null && params.length == 2){
                return !LogicUDF.contain((String)params[0], (String)params[1]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"NOTCONTAIN Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("GREATERTHAN".equals(methodName)){
            if (params != null && params.length == 2){
                // Both sides go through toString and Double.valueOf, so mixed types compare
                // numerically. For example, Integer 5 and String "5.0" both become 5.0. A
                // non-numeric string throws NumberFormatException, which this method does not
                // catch.
                return LogicUDF.greaterThan(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"GREATERTHAN Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("LESSTHAN".equals(methodName)){
            if (params != null && params.length == 2){
                return LogicUDF.lessThan(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"LESSTHAN Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("IN".equals(methodName)){
            // At least two arguments: the first is the value tested, and the rest form the
            // candidate set. For example, ("a","b","a") becomes value "a" and candidates
            // ["b","a"]. Every argument must be a String because of the casts.
            if (params != null && params.length >= 2){
                String[] inParams = new String[params.length - 1];
                for (int i=1; i<params.length; i++){
                    inParams[i - 1] = (String)params[i];
                }
                return LogicUDF.in((String)params[0], inParams);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"IN Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("NOTIN".equals(methodName)){
            if (params != null && params.length >= 2){
                String[] inParams = new String[params.length - 1];
                for (int i=1; i<params.length; i++){
                    inParams[i - 1] = (String)params[i];
                }
                return !LogicUDF.in((String)params[0], inParams);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"NOTIN Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("NULL".equals(methodName)){
            // No count check here: only the first argument is inspected and the rest are ignored.
            // An entry with no parameters gives a null array, so NULL returns true and NOTNULL
            // returns false.
            return params == null ? true : params[0] == null;
        } else if ("NOTNULL".equals(methodName)){
            return params == null ? false : params[0] != null;
        }
        return false;
    }

    /**
     * Dispatches a value function by exact name. It returns the UDF result, or null after a
     * warning on a wrong argument count, and null for an unknown name. Arguments are cast, not
     * converted, so each must already have the expected boxed type.
     */
    public static Object callValueMethod(String methodName, Object... params){
        if ("PARSE_URL".equals(methodName)){
            if (params != null && params.length == 3){
                return StringUDF.parseURL((String)params[0], (String)params[1], (String)params[2]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"PARSE_URL Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("SPLIT_INDEX".equals(methodName)){
            if (params != null && params.length == 3){
                String splitRegex = (String)params[1];
                // The index must be a Double object and is truncated toward zero: 2.0 and 2.9 both
                // give 2. An Integer or Long here throws ClassCastException.
                return StringUDF.splitIndex((String)params[0], splitRegex, ((Double)params[2]).intValue());
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"SPLIT_INDEX Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("APPEND".equals(methodName)){
            if (params != null && params.length == 2){
                // String.valueOf turns null into the text "null" and numbers into their string
                // form. For example, 3.0 and "x" are passed as "3.0" and "x".
                return StringUDF.append(String.valueOf(params[0]), String.valueOf(params[1]));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"APPEND Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if  ("JSON_VALUE".equals(methodName)){
            if (params != null && params.length == 2){
                return StringUDF.jsonValue((String)params[0], (String)params[1]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"JSON_VALUE Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("KEYVALUE".equals(methodName)){
            if (params != null && params.length == 4){
                return StringUDF.keyValue((String)params[0], (String)params[1], (String)params[2], (String)params[3]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"keyvalue Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("SUBSTRING".equals(methodName)){
            if (params != null && params.length == 3){
                // Both bounds must be Double objects and are truncated to int before the call.
                return StringUDF.subString((String)params[0],((Double)params[1]).intValue(), ((Double)params[2]).intValue());
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"keyvalue Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("HASHCODE".equals(methodName)){
            if (params != null && params.length == 1){
                return StringUDF.hashCode((String)params[0]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"HASHCODE Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("HOUR".equals(methodName)){
            if (params != null && params.length == 1){
                // The argument must be a boxed Long. A Double literal or a string timestamp throws
                // ClassCastException.
                return DateUDF.toHour((Long) params[0]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"Hour Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("DAYOFWEEK".equals(methodName)){
            if (params != null && params.length == 1){
                return DateUDF.dayOfWeek((Long) params[0]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"DAYOFWEEK Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("DAYOFMONTH".equals(methodName)){
            if (params != null && params.length == 1){
                return DateUDF.dayOfMonth((Long) params[0]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"DAYOFMONTH Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("MONTH".equals(methodName)){
            if (params != null && params.length == 1){
                return DateUDF.toMonth((Long) params[0]);
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"MONTH Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("SUM".equals(methodName)){
            if (params != null && params.length == 2){
                // Arithmetic functions share the toString and Double.valueOf conversion of the
                // logic comparisons. A null argument throws NullPointerException, and non-numeric
                // text throws NumberFormatException.
                return MathUDF.add(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"SUM Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("MINUS".equals(methodName)){
            if (params != null && params.length == 2){
                return MathUDF.minus(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"MINUS Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("MULTIPLY".equals(methodName)){
            if (params != null && params.length == 2){
                return MathUDF.multiply(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"MULTIPLY Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("POWER".equals(methodName)){
            if (params != null && params.length == 2){
                return MathUDF.pow(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"POWER Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        } else if ("DIVIDE".equals(methodName)){
            if (params != null && params.length == 2){
                return MathUDF.divide(Double.valueOf(params[0].toString()), Double.valueOf(params[1].toString()));
            }else{
                LoggerFactory.getTraceLogger().warn("UEPJobUtils" ,"DIVIDE Method params size is wrong " +(params == null ? "null":"size is "+params.length));
            }
        }
        return null;
    }

    // Reads a named field from an event (or a plain map); "params.x" style keys look up entries in the event's params
    private static Object readEventField(Object event, String key){
        Object result = null;
        // An empty key or a null event gives null without touching the event.
        if (TextUtils.isEmpty(key) || event == null){
            return result;
        }
        if (event instanceof UEPEvent){
            // eventType applies to every UEPEvent and is checked before any subtype branch.
            if ("eventType".equals(key)){
                result = ((UEPEvent)event).getType();
                return result;
            }
            // Non-SPM events are handled inside this block. SPM events skip it and are read after
            // it.
            if (!(event instanceof UEPSPMEvent)){
                if (event instanceof UEPBehavior){
                    UEPBehavior uepBehavior = (UEPBehavior)event;
                    // Keys shared by all behaviors are checked before the type-specific ones, so
                    // they take precedence.
                    if ("timestamp".equals(key)){
                        result = uepBehavior.getTimestamp();
                        return result;
                    } else if ("spm".equals(key)){
                        result = uepBehavior.getSpm();
                        return result;
                    } else if ("scm".equals(key)){
                        result = uepBehavior.getScm();
                        return result;
                    } else if (key.contains("params.")){
                        if (uepBehavior.getParams() != null){
                            String[] keys = key.split("\\.");
                            if (keys.length == 2){
                                result = uepBehavior.getParams().get(keys[1]);
                            }
                        }
                        return result;
                    } else if ("text".equals(key) && event instanceof UEPClickEvent){
                        result = ((UEPClickEvent)event).getText();
                        return result;
                    } else if ("exposureState".equals(key) && event instanceof UEPExposureEvent){
                        // Enum-valued fields are returned as their constant name, so rules compare
                        // them as strings.
                        result = ((UEPExposureEvent)event).getExposureState().name();
                        return result;
                    } else if ("exposurePercent".equals(key) && event instanceof UEPExposureEvent){
                        result = ((UEPExposureEvent)event).getExposurePercent();
                        return result;
                    } else if ("inputType".equals(key) && event instanceof UEPInputEvent){
                        result = ((UEPInputEvent)event).getInputType().name();
                        return result;
                    } else if ("subPageName".equals(key) && event instanceof UEPPageEvent){
                        result = ((UEPPageEvent)event).getSubPageName();
                        return result;
                    } else if ("pageState".equals(key) && event instanceof UEPPageEvent){
                        result = ((UEPPageEvent)event).getPageState().name();
                        return result;
                    }
                } else if (event instanceof UEPPayEvent){
                    UEPPayEvent uepPayEvent = (UEPPayEvent)event;
                    if ("linkToken".equals(key)){
                        result = uepPayEvent.getLinkToken();
                    } else if ("orderNo".equals(key)){
                        result = uepPayEvent.getOrderNo();
                    } else if ("tradeNo".equals(key)){
                        result = uepPayEvent.getTradeNo();
                    } else if ("sessionId".equals(key)){
                        result = uepPayEvent.getSessionId();
                    }
                    return result;
                } else if (event instanceof UEPScanEvent){
                    UEPScanEvent uepScanEvent = (UEPScanEvent)event;
                    if ("timestamp".equals(key)){
                        result = uepScanEvent.getTimestamp();
                        return result;
                    } else if ("code".equals(key)){
                        result = uepScanEvent.getCode();
                    } else if ("method".equals(key)){
                        result = uepScanEvent.getMethod();
                    } else if ("url".equals(key)){
                        result = uepScanEvent.getUrl();
                    } else if ("linkToken".equals(key)){
                        result = uepScanEvent.getLinkToken();
                    } else if (key.contains("params.")){
                        String[] keys = key.split("\\.");
                        if (keys.length == 2) {
                            result = uepScanEvent.getParams().get(keys[1]);
                        } else {
                            result = "";
                        }
                    }
                } else if (event instanceof UEPAppRouteEvent){
                    UEPAppRouteEvent uepAppRouteEvent = (UEPAppRouteEvent)event;
                    if ("timestamp".equals(key)){
                        result = uepAppRouteEvent.getTimestamp();
                    } else if ("appId".equals(key)){
                        result = uepAppRouteEvent.getAppId();
                    } else if (key.contains("startParams.")){
                        String[] keys = key.split("\\.");
                        if (keys.length == 2) {
                            result = uepAppRouteEvent.getStartParams().get(keys[1]);
                        } else {
                            result = "";
                        }
                    } else if (key.contains("sceneParams.")){
                        String[] keys = key.split("\\.");
                        if (keys.length == 2) {
                            result = uepAppRouteEvent.getSceneParams().get(keys[1]);
                        } else {
                            result = "";
                        }
                    }
                }
                return result;
            }
            // SPM events expose spm, scm, params.*, timestamp and spmPage. Any other key gives
            // null.
            UEPSPMEvent uepSpmEvent = (UEPSPMEvent)event;
            if ("spm".equals(key)) {
                result = uepSpmEvent.getSpm();
            } else if ("scm".equals(key)) {
                result = uepSpmEvent.getScm();
            } else if (key.contains("params.")){
                // A missing params map gives null instead of throwing.
                if(uepSpmEvent.getParams() != null){
                    String[] keys = key.split("\\.");
                    if(keys.length == 2){
                        result = uepSpmEvent.getParams().get(keys[1]);
                    }
                }
            } else if ("timestamp".equals(key)){
                result = uepSpmEvent.getTimestamp();
                return result;
            } else if ("spmPage".equals(key)){
                result = uepSpmEvent.getSpmPage();
            }
            return result;
        } else if (event instanceof Map){
            return ((Map)event).get(key);
        }
        return result;
    }

    /**
     * Start of a window that reaches back limit whole units from the start of the current unit.
     * For example, at 14:25 with unit "hour" and limit 2, the result is 14:00 minus 7,200,000 ms,
     * which is 12:00. An unknown unit gives 0.
     */
    public static Long getFromTime(String unit, int limit){
        if ("day".equals(unit)){
            // The 24L promotes the product to long, so large limits do not overflow int. A day is
            // counted as a fixed 86,400,000 ms, not a calendar day.
            return getUnitTime(unit) - limit * 24L * 60 * 60 * 1000;
        }else if ("hour".equals(unit)){
            return getUnitTime(unit) - limit * 60L * 60 * 1000;
        }
        return 0L;
    }

    /**
     * Truncates the current time in the default time zone to the start of the day or hour. An
     * unknown unit gives 0.
     */
    public static Long getUnitTime(String unit){
        long result = 0L;
        if ("day".equals(unit)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Only the day branch clears HOUR_OF_DAY. The hour branch keeps the current hour and
            // clears the smaller fields.
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            result = calendar.getTimeInMillis();
        } else if ("hour".equals(unit)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            result = calendar.getTimeInMillis();
        }
        return result;
    }
}
