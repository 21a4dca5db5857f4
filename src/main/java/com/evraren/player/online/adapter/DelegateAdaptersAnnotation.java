/*
 * Class annotation kept at runtime that lists DelegateAdapter implementations, so reflection can
 * find which row delegates the annotated class loads.
 */
package com.evraren.player.online.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多类型适配器中，加载子适配器的注解类型
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateAdaptersAnnotation {
	Class<? extends com.evraren.player.online.adapter.DelegateAdapter>[] delegateAdapters();

}
