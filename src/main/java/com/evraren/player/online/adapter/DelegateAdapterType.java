/*
 * Kept at runtime so reflection can read the item type value declared on a delegate adapter class.
 */
package com.evraren.player.online.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多类型适配器中，子适配器的类型
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateAdapterType {
	long itemType();

}
