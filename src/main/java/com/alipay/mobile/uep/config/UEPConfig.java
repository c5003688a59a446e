/*
 * Declares the read side of the tracking config: a typed value looked up by a class carrying the
 * Key annotation, boolean switches by name with a default, and grouped Torch, compute and boolean
 * configs. Value marks the classes that can be looked up, and Key names their config entry. Switch
 * is the simplest Value, a single flag parsed from text.
 */
package com.alipay.mobile.uep.config;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * 提供配置接口
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPConfig {

    /**
     * 获取一个配置
     *
     * @param clazz 配置类型标记, 必须实现Value且带有Key注解，注解的值是配置名称;
     */
    <T extends Value> T get(Class<T> clazz);

    /**
     * 获取一个Bool类型配置
     *
     * @param name 配置名
     */
    boolean queryBoolConfig(String name, boolean defaultValue);

    /**
     * 获取一个Bool类型配置
     *
     * @param name 配置名
     */
    boolean queryBoolConfig(String name, boolean defaultValue, boolean observeChange);

    /**
     * 获取一些Bool类型配置
     */
    UEPBoolConfig queryBoolConfig();

    /**
     * 获取Torch配置
     */
    UEPTorchConfig queryTorchConfig();

    /**
     * 获取计算规则文件配置
     */
    UEPComputeConfig queryComputeConfig();

    /**
     * 需要同步的配置名列表
     */
    List<String> getSyncConfigKeys();

    /**
     * 配置类型标记
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface Value {
    }

    /**
     * 配置名定义
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.PARAMETER})
    public @interface Key {
        // 配置名
        String value();
        // 是否AB分流
        boolean abTest() default false;
    }

    /**
     * Parses text case-insensitively: "yes", "true" and "1" turn it on, so "TRUE" is on while "on"
     * or "2" is off.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class Switch implements Value {

        private boolean on = false;

        public Switch() {
        }

        public Switch(String text) {
            // Null text leaves the flag off, as the no-argument constructor does.
            if(text != null) {
                switch (text.toLowerCase()) {
                    case "yes":
                    case "true":
                    case "1":
                        this.on = true;
                        break;
                    default:
                        this.on = false;
                        break;
                }
            }
        }

        public boolean value() {
            return this.on;
        }
    }

}
