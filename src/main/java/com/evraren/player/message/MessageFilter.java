/*
 * Maps each Event to one IExec handler; add replaces any earlier handler, and filter runs it,
 * returning false when none is registered.
 */
package com.evraren.player.message;

import java.util.Hashtable;

public class MessageFilter {
	Hashtable<Event, IExec> policies = new Hashtable<Event, IExec>();

	public void add(Event event, IExec exec) {
		if (policies.containsKey(event)) {
			policies.remove(event);
		}
		policies.put(event, exec);
	}

	public boolean filter(Event event, Object value) {
		boolean todo = false;
		if (policies.containsKey(event)) {
			IExec exec = policies.get(event);
			todo = exec.todo(value);
		}
		return todo;
	}
}
