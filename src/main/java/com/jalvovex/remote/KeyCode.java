package com.jalvovex.remote;

/**
 * Keys of the device keyboard
 */
enum KeyCode {
	NONE,
	YES,
	LEFT,
	BACK,
	UP,
	MENU,
	DOWN,
	NO,
	RIGHT,
	EXIT,
	F1,
	F2,
	F3,
	SOFT,
	FREEZE,
}
