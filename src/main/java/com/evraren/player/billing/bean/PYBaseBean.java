package com.evraren.player.billing.bean;

import java.io.InputStream;

/**
 * Pay BaseBean class
 */

public abstract class PYBaseBean{

	/**
	 * Subclasses may narrow the return type covariantly to their own bean type.
	 */
	public abstract Object parseXml(InputStream is);

}
