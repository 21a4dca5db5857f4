/*
 * Annotation kept at run time that describes a database table for SQLO: its name, its fields, SQL
 * text in csql and an id that may be omitted. Being @Inherited, it is also reported for subclasses
 * of an annotated class.
 */
package com.evraren.player.util;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/***********************************************************
 * 文件: Table.java
 * 说明: Table.java
 * 功能: 用于SQLO类，用以构建数据库相关数据
 **********************************************************/
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    public abstract String id() default "";
    public abstract String name();
    public abstract String[] fields();
    public abstract String csql();
}
