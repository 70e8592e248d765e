package com.mitatix.stickfighter.io;

/// The result of an export effort.
public class ExportResult {
	public final String Message;
	public final boolean IsSuccessful;
	
	/**
	 * Both fields are final, so a result never changes once it is built.
	 */
	public ExportResult(boolean isSuccessful, String message) {
		Message = message;
		IsSuccessful = isSuccessful;
	}
}
