/*
 * Runs one sync Command and reports whether it succeeded.
 */
package com.ixrorex.ixrorex.sync;

public interface IInterpreter {
	public abstract boolean executeCommand(Command c);
}
