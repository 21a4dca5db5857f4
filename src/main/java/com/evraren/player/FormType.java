/*
 * The two kinds a form declares in its FormT annotation.
 */
package com.evraren.player;

public enum FormType {

	ONLY_TOP,
	ONLY_ONE,
}
