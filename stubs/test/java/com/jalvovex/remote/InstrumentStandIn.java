/*
 * Stand-in for the instrument at the far end of the Bluetooth serial link. Under Robolectric every
 * createRfcommSocketToServiceRecord hands out one shared socket: this writes the frames it is
 * handed into that socket's input and keeps what the app writes to it. It computes nothing of the
 * instrument's own.
 */
package com.jalvovex.remote;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstrumentStandIn {
    private final BluetoothSocket socket;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    public InstrumentStandIn() throws IOException {
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:00")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    public void send(byte[] bytes) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /**
     * Sends an ASCII frame body between STX and ETX.
     */
    public void sendFrame(String body) throws IOException {
        send(("\u0002" + body + "\u0003").getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Everything the app has written so far.
     */
    public byte[] received() throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        while (sink.available() > 0) {
            written.write(sink.read());
        }
        return written.toByteArray();
    }
}
