/*
 * A host that forms use: exePush receives a form and getContext supplies the Context.
 */
package com.evraren.player;

import android.content.Context;

public interface IFormExec {
	
	void exePush(Form form);
	
	Context getContext();

}
