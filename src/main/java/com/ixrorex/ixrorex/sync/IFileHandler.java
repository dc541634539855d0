/*
 * Line-based file access: openFile with a mode, then getLine or appendLine, then closeFile; any
 * call may throw.
 */
package com.ixrorex.ixrorex.sync;

public interface IFileHandler {
	public abstract void appendLine(String str) throws Exception;
    public abstract void openFile(String filePath, int modeId) throws Exception;
    public abstract void closeFile() throws Exception;
    public abstract String getLine() throws Exception;
    
}
