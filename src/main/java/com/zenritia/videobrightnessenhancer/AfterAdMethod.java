/*
 * Two values, NONE and OPEN_FILE, naming what follows an ad.
 */
package com.zenritia.videobrightnessenhancer;

enum AfterAdMethod {
	NONE,
	OPEN_FILE
}
