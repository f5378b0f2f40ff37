/*
 * Connects to one instrument by its Bluetooth address over an RFCOMM serial socket, then loops on
 * its own thread, resending any pending auth command once per interval and polling the input
 * stream one buffer at a time. Each byte goes into addByte, which assembles frames and hands each
 * complete one to dispatch. dispatch classifies the frame by trying the parsers in a fixed order,
 * and posts the first match to the handler. start must be called before a command can be written,
 * because the output stream is set only once run has connected; run calls stop itself when its
 * loop ends or fails.
 */
package com.jalvovex.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.jalvovex.remote.protocol.FrameDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Reads the frames of one instrument over Bluetooth serial on a thread of its own, and writes
 * commands to it. Not a Thread, so that stop() can be its own.
 */
public class BluetoothReaderThread extends ByteEncoder implements Runnable {
    /**
     * The standard Serial Port Profile UUID, which the RFCOMM socket uses to find the serial
     * service on the remote device.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * An ACK byte may open a frame just as STX does, so acknowledgement frames reach dispatch.
     */
    private static final int ACK = 0x06;

    private final String address;
    private final int intervalMs;
    private final Handler handler;
    private final FrameDecoder decoder = new FrameDecoder();
    /**
     * Holds the frame being assembled. Only the reader thread touches it, through addByte, so it
     * has no locking.
     */
    private final List<Byte> frame = new ArrayList<>();
    /**
     * The volatile fields are written from other threads, such as the UI thread, and read on each
     * pass of the run loop.
     */
    private volatile boolean running;
    private volatile boolean emit;
    private volatile Collection<Integer> authCommand;
    private volatile BluetoothSocket socket;
    /**
     * Set in run once the socket connects. sendCommand reads it under its lock, and it stays null
     * until then.
     */
    private OutputStream output;

    public BluetoothReaderThread(String address, int intervalMs, Handler handler) {
        this.address = address;
        this.intervalMs = intervalMs;
        this.handler = handler;
    }

    /**
     * Parsed frames are posted to the handler only after this is called.
     */
    public void enableEmit() {
        emit = true;
    }

    public void start() {
        // Set before the thread starts; otherwise the loop test in run could fail at once and the
        // thread would end right after connecting.
        running = true;
        new Thread(this, "BluetoothReader " + address).start();
    }

    public void stop() {
        // The loop ends at its next check. Closing the socket also makes a connect or a stream
        // call that is in progress fail with IOException. A null socket means run has not yet
        // created one.
        running = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("BluetoothReader", "Close failed", e);
        }
    }

    /**
     * The auth command is written every interval until clearAuthCommand is called.
     */
    public void sendAuthRequest(int serial, String id) {
        // Builds STX, the command byte 0xB1, the serial padded to 5, the id's bytes and ETX. The
        // whole new collection is then published in one volatile write, so run sees either the old
        // command or the complete new one.
        Collection<Integer> command = new ArrayList<>();
        command.add(STX);
        command.add(0xB1);
        command.addAll(encodePadded(serial, 5));
        command.addAll(toByteList(id));
        command.add(ETX);
        authCommand = command;
    }

    public void clearAuthCommand() {
        authCommand = null;
    }

    /**
     * Synchronized so that a command from the UI thread and an auth resend from the reader thread
     * do not interleave their bytes. Each value is cast to its low 8 bits, so 0xB1 becomes the
     * byte -79.
     */
    public synchronized void sendCommand(Collection<Integer> command) {
        // A command sent before the connection exists is logged and dropped, not queued.
        if (output == null) {
            Log.e("BluetoothReader", "Not connected to " + address);
            return;
        }
        byte[] bytes = new byte[command.size()];
        int i = 0;
        for (int value : command) {
            bytes[i++] = (byte) value;
        }
        try {
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            Log.e("BluetoothReader", "Write failed", e);
        }
    }

    @Override
    public void run() {
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            InputStream input = socket.getInputStream();
            output = socket.getOutputStream();
            // Starting at 0 means the auth command goes out on the first pass after it is set.
            // With intervalMs 1000, a send at time t is followed by the next no earlier than
            // t+1000.
            long lastAuth = 0;
            byte[] buffer = new byte[256];
            while (running) {
                // Read once, so the null check and the send use the same collection even if
                // clearAuthCommand runs in between.
                Collection<Integer> auth = authCommand;
                if (auth != null && System.currentTimeMillis() - lastAuth >= intervalMs) {
                    sendCommand(auth);
                    lastAuth = System.currentTimeMillis();
                }
                // Polled, so that a stop or a pending auth command is not held up by a blocking read.
                if (input.available() > 0) {
                    // available() > 0 keeps this read from blocking. Only the count bytes it
                    // returns are valid in the buffer.
                    int count = input.read(buffer);
                    for (int i = 0; i < count; i++) {
                        addByte(buffer[i]);
                    }
                } else {
                    // Bounds the idle polling rate. An interrupt during the sleep ends the loop
                    // through the catch below.
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.e("BluetoothReader", "Reading " + address + " ended", e);
        } finally {
            // Runs on every exit path, including a failed connect, so running is cleared and the
            // socket is closed.
            stop();
        }
    }

    /**
     * A frame runs from STX or ACK to ETX; bytes outside a frame are dropped.
     */
    private void addByte(byte b) {
        // Bytes before an opening STX or ACK are dropped, and so is a lone ETX. An STX inside a
        // frame is just appended and does not restart the frame.
        if (frame.isEmpty() && b != STX && b != ACK) {
            return;
        }
        frame.add(b);
        if (b == ETX) {
            // A copy is taken before the clear, so dispatch gets a list that later bytes cannot
            // change.
            List<Byte> complete = new ArrayList<>(frame);
            frame.clear();
            try {
                dispatch(complete);
            } catch (RuntimeException e) {
                Log.e("BluetoothReader", "Dropped a frame that does not parse", e);
            }
        }
    }

    private void dispatch(List<Byte> data) {
        MessageType type;
        Object parsed;
        // The first test that matches wins, so a frame that several tests accept is parsed as the
        // earliest one. Note that a data frame is tagged STATUS_MESSAGE and a StatusMessage is
        // tagged DISPLAY_MESSAGE.
        if (decoder.isDataFrame(data)) {
            type = MessageType.STATUS_MESSAGE;
            parsed = decoder.parseFrame(data);
        } else if (StatusMessage.isValid(toArray(data))) {
            type = MessageType.DISPLAY_MESSAGE;
            parsed = new StatusMessage(toArray(data));
        } else if (ResponseParser.isMessage64(data)) {
            ResponseParser parser = new ResponseParser();
            parser.parseReadings(data);
            type = MessageType.SMOKE_READINGS;
            parsed = parser;
        } else if (ResponseParser.isMessage101(data)) {
            ResponseParser parser = new ResponseParser();
            parser.parseMessage(data);
            type = MessageType.SMOKE_RESULT;
            parsed = parser;
        } else if (PetrolResult.isValid(data)) {
            type = MessageType.PETROL_RESULT;
            parsed = new PetrolResult(data);
        } else if (decoder.isAckFrame(data)) {
            type = MessageType.ACK;
            parsed = data;
        } else {
            Log.i("BluetoothReader", "Unknown frame of " + data.size() + " bytes");
            return;
        }
        // Until enableEmit is called, frames are parsed and then discarded.
        if (emit) {
            // what carries the MessageType ordinal, and obj carries the parsed value with the
            // reader's address. The message is handled on the handler's thread.
            handler.obtainMessage(type.ordinal(), new Object[]{parsed, address}).sendToTarget();
        }
    }

    private static byte[] toArray(List<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return bytes;
    }
}
