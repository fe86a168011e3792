package com.zenritia.videobrightnessenhancer;

/**
 * A closed set of two values, NONE and OPEN_FILE.
 */
enum AfterAdMethod {
	NONE,
	OPEN_FILE
}
