// Stand-in for the host AI runtime's PB adapter (outside code that no registry serves): turns a solution result into a FeaturePB that carries the result as JSON.
package com.alipay.mobileaix.adapter;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class PbUtil {
    public static FeaturePB convertFeaturePb(Map<String, Object> result) {
        return new FeaturePB.Builder().features(JSON.toJSONString(result)).build();
    }
}
