/*
 * Builds a frame that carries two integers to the device. The values are fixed at construction,
 * and getCommands wraps them between STX, a 0xB2 marker, a 0xB4 marker and ETX.
 */
package com.jalvovex.remote;

import java.util.ArrayList;
import java.util.Collection;

public class GasCommands extends ByteEncoder {
	private int firstValue;
	private int secondValue;

	public GasCommands(int value, int value2) {
		firstValue = value;
		secondValue = value2;
	}

	public Collection<Integer> getCommands() {
		Collection<Integer> commands = new ArrayList<>();
		commands.add(STX);
		commands.add(0xB2);
		// Each value is encoded by encodePadded to width 5, so both fields keep a fixed size in
		// the frame.
		commands.addAll(encodePadded(firstValue, 5));
		commands.addAll(encodePadded(secondValue, 5));
		commands.add(0xB4);
		commands.add(ETX);
		return commands;
	}
}
