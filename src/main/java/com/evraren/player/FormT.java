/*
 * Runtime-visible, inherited annotation that declares a form's title, parent class, required
 * FormType and buttons layout.
 */
package com.evraren.player;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface FormT {
	int title() default 0;

	Class parent() default FoneTv.class;

	FormType type();

	int buttons() default 0;
}
