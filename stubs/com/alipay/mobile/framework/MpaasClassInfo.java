// Stand-in for the host framework's class-info annotation (outside code, no registry serves it).
package com.alipay.mobile.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface MpaasClassInfo {
    String ExportJarName();

    String Level();

    String Product();
}
