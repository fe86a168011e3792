/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.zenritia.videobrightnessenhancer;

public class BadFileException extends Exception {
	
	public BadFileException (String message){
		super (message);
	}
}
