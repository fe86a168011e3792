package com.zenritia.videobrightnessenhancer;

/**
 * A checked exception, so callers must catch or declare it.
 */
public class BadFileException extends Exception {
	
	public BadFileException (String message){
		super (message);
	}
}
