/*
 * Marks a static method as the replacement for calls to one target method, named by internal class
 * name, method name, JVM descriptor and invoke opcode, kept in class files only.
 */
package com.telvaren.xdj.privacy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 *  方法替换
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AsmMethodReplace {

    String targetClass(); // 想替换的目标类名
    int targetMethodOpcode(); // 想替换的方法的代码，如virtual方法，static方法
    String targetName() default ""; // 想替换的方法名
    String targetDesc() default ""; // 想替换的目标方法的参数+返回值类型
    boolean hook() default false;

}
