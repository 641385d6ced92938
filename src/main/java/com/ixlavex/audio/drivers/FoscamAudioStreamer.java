/*
 * Receives camera audio over two TCP connections and sends talk audio back. The playback Runnable,
 * audioThread, opens a control socket and answers the camera's header-framed commands step by
 * step. When a reply carries a data id, it starts the dataThread Runnable and a one-shot keepalive
 * timer. dataThread opens its own socket, logs in with that id, collects ADPCM payloads and
 * decodes them into the AudioTrack, and after each audio block it sends one queued talk packet.
 * startOutput, stopOutput and transmitAudio share state with both threads through the talk flags
 * and the OutputBuffer queue.
 */
package com.ixlavex.audio.drivers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.ADPCMCodec;
import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FoscamAudioStreamer extends AudioStreamer {
    Thread dataThread = null;
    Runnable dataRunnable = null;
    Timer keepaliveTimer = null;
    KeepAliveTask keepalive = null;
    /**
     * Timestamp for the next talk packet. startOutput resets it to 0, and each queued packet
     * advances it by 40.
     */
    int outputTimestamp;
    /**
     * The control loop reads startTalk and sends its talk requests once. talkStarted is set when
     * the camera answers with command 0x0c, and it gates the sending of queued packets in the data
     * thread. stopTalk is set by stopOutput and cleared by the control loop.
     */
    boolean startTalk;
    boolean talkStarted;
    boolean stopTalk;

    private OutputBuffer outBuffer = null;
    private ADPCMCodec encoder = null;

    public FoscamAudioStreamer(IPCamera cam) {
        super(cam);
        this.setPlaybackClass(new audioThread(cam));
        encoder  = new ADPCMCodec();
        encoder.setBigEndian(false);
        outBuffer = new OutputBuffer();
    }

    @Override
    public int getRecordingBufferSize() {
        return 160 * 8;
    }

    /**
     * Prepares a new talk session: drops queued packets, resets the encoder state and the
     * timestamp, and sets startTalk so the control loop issues its requests on its next idle poll.
     */
    public void startOutput() {
        outBuffer.clear();
        encoder.resetEncoderState();
        outputTimestamp = 0;
        startTalk = true;
        talkStarted = false;
        stopTalk = false;
    }

    public void stopOutput() {
        // Only raises the flag. The control loop clears it again once talkStarted is true, and
        // talkStarted itself stays set.
        stopTalk = true;
    }

    public void transmitAudio(short[] pcmData, int length) {
        // Cuts pcmData into chunks of 320 samples, encodes each chunk into a 160-byte array and
        // queues it behind a 40-byte talk header. For length 1280, the recording buffer size, that
        // gives 4 packets with timestamps 0, 40, 80 and 120. Samples past the last full chunk,
        // such as the last 100 of a length of 1380, are not queued.
        int loops = length / (160 * 2);

        byte[] adpcmData = new byte[160];
        short[] tempPCM = new short[160 * 2];
        for(int loop = 0; loop < loops; loop++) {
            System.arraycopy(pcmData, loop * tempPCM.length, tempPCM, 0, tempPCM.length);

            encoder.encode(tempPCM, tempPCM.length, adpcmData, 0);
            FoscamTalkPacket talkPacket = new FoscamTalkPacket(outputTimestamp);
            outputTimestamp += 40;
            // Packets wait in the queue until the data thread sends them, one per received audio
            // block.
            outBuffer.insert(talkPacket.getPacketBytes(adpcmData));
        }
    }

    /**
     * Writes one 0xff header to the control stream. The control loop sets the stream before
     * scheduling the task, and a failed write is only logged.
     */
    class KeepAliveTask extends TimerTask {
        private DataOutputStream dos;

        public KeepAliveTask() {
        }

        public void setOutputStream(DataOutputStream dos) {
            this.dos = dos;
        }

        @Override
        public void run() {
            FoscamOperation keepalive = new FoscamOperation(0xff);
            try {
                dos.write(keepalive.getBytes());
            } catch (IOException e) {
                IPCameraApplication.debugLog("FoscamAudio", e.getMessage());
            }
        }
    }

    /**
     * Builds and parses a 23-byte little-endian header: 'M','O' plus two more marker bytes, a
     * 16-bit command at offset 4, and the payload length written at both offset 15 and offset 19.
     * An optional payload is kept separately in data.
     */
    private class FoscamOperation {
        byte[] operation = new byte[23];
        byte[] data = null;
        ByteBuffer foscamOperation = null;
        ByteBuffer operationData = null;

        /**
         * Command 0 also sets a zero length, which creates an empty payload so that getPacketBytes
         * works without a separate setLength call.
         */
        public FoscamOperation(int command) {
            foscamOperation = ByteBuffer.wrap(operation);
            foscamOperation.order(ByteOrder.LITTLE_ENDIAN);

            operation[0] = 'M';
            operation[1] = 'O';
            operation[2] = '_';
            operation[3] = 'O';

            setCommand(command);
        }

        /**
         * Wraps a copy of a received header. data stays null until readData fills it.
         */
        public FoscamOperation(byte[] op) {
            operation = op.clone();

            foscamOperation = ByteBuffer.wrap(operation);
            foscamOperation.order(ByteOrder.LITTLE_ENDIAN);
        }

        public boolean isValid() {
            // Checks only the first two bytes.
            return (operation[0] == 'M' && operation[1] == 'O');
        }

        public void setDataCommand() {
            operation[3] = 'V';
        }

        public void setCommand(int command) {
            foscamOperation.putShort(4, (short)command);
            if(command == 0)
                setLength(0);
        }

        public int getCommand() {
            return foscamOperation.getShort(4);
        }

        public byte[] getBytes() {
            return operation.clone();
        }

        public int getLength() {
            // Reads offset 15 only. Offset 19 is written but never read in this class.
            return foscamOperation.getInt(15);
        }

        /**
         * Must be called before putByte, putInt, putData or getPacketBytes for any command except
         * 0, because it allocates the payload. Each call replaces the earlier payload bytes.
         */
        public void setLength(int length) {
            foscamOperation.putInt(15, length);
            foscamOperation.putInt(19, length);

            data = new byte[length];
            operationData = ByteBuffer.wrap(data);
            operationData.order(ByteOrder.LITTLE_ENDIAN);
        }

        public void putByte(byte b, int offset) {
            operationData.put(offset, b);
        }

        public void putInt(int i, int offset) {
            operationData.putInt(offset, i);
        }

        /**
         * Copies at most length bytes, fewer if b is shorter, and leaves the rest of the fresh
         * payload zero. A 5-byte username in a 13-byte field fills 5 bytes and leaves 8 zeros.
         */
        public void putData(byte[] b, int start, int length) {
            operationData.position(start);
            operationData.put(b, 0, Math.min(b.length, length));
        }

        public byte[] getData() {
            return data == null ? null : data.clone();
        }

        /**
         * Header followed by payload in one array, for example 23 + 4 = 27 bytes for the data
         * login.
         */
        public byte[] getPacketBytes() {
            byte[] packetBytes = new byte[operation.length + data.length];
            ByteBuffer packet = ByteBuffer.wrap(packetBytes);

            packet.put(operation);
            packet.put(data);

            return packetBytes.clone();
        }

        /**
         * Reads exactly getLength bytes in chunks of up to 4096. Any IOException, including end of
         * stream or a socket timeout, ends the read silently, so data may be shorter than
         * getLength, and callers compare the two. A header that is invalid or declares a length of
         * zero or less leaves data unchanged.
         */
        public void readData(DataInputStream dis) {
            if(isValid()) {
                final int size = getLength();
                if(size > 0) {
                    ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(size, 4096));
                    byte[] chunk = new byte[4096];
                    int remaining = size;
                    try {
                        while(remaining > 0) {
                            int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
                            if(n < 0)
                                throw new EOFException();
                            received.write(chunk, 0, n);
                            remaining -= n;
                        }
                    } catch (IOException e) {
                    }
                    data = received.toByteArray();
                    operationData = ByteBuffer.wrap(data);
                    operationData.order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
    }

    /**
     * Runs the audio data connection for the one data id handed over by the control loop. It owns
     * its socket and feeds the AudioTrack.
     */
    private class dataThread implements Runnable {
        private final String TAG = "FoscamAudioData";
        private final int ADPCM_BLOCK_SIZE = 1024;
        /**
         * adpcmBuffer holds up to two blocks of ADPCM bytes, and blockOffset is its fill level.
         */
        private final int DECODE_BUFFER_SIZE = ADPCM_BLOCK_SIZE * 2;
        IPCamera cam;
        int dataID;
        int blockOffset;
        byte[] adpcmBuffer;

        public dataThread(IPCamera cam, int dataID) {
            this.cam = cam;
            this.dataID = dataID;
            adpcmBuffer = new byte[DECODE_BUFFER_SIZE];
        }

        public void run() {
            int minSize = AudioTrack.getMinBufferSize( 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT );
            setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM));

            DataOutputStream dos;
            DataInputStream dis;
            Socket socket = null;

            try {
                InetAddress serverAddr = InetAddress.getByName(cam.getResolvedIP());
                cam.onAudioStateChanged(MediaStateEnum.CONNECTING);
                socket = new Socket(serverAddr, cam.getResolvedPort());
                blockOffset = 0;

                // Blocking reads fail after 7.5 s without data. In readFully that failure ends the
                // run through the catch, which reports ERROR.
                socket.setSoTimeout(7500);

                socket.setReuseAddress(true);
                dos = new DataOutputStream(socket.getOutputStream());
                dis = new DataInputStream(socket.getInputStream());

                // Login on this socket: an 'MO_V' header with command 0 and a 4-byte payload
                // holding dataID.
                FoscamOperation operation = new FoscamOperation(0);
                operation.setDataCommand();
                operation.setLength(4);
                operation.putInt(dataID, 0);
                dos.write(operation.getPacketBytes());

                IPCameraApplication.debugLog(TAG, "Transmitted data login request");

                playAudioTrack();

                ADPCMCodec adpcmCodec = new ADPCMCodec();
                adpcmCodec.setBigEndian(false);
                while(!Thread.currentThread().isInterrupted()) {
                    byte[] buffer = new byte[23];

                    // Polling available() lets an interrupt end the wait even when no data
                    // arrives. The flag is restored, the socket closed and run returns.
                    while(dis.available() == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            socket.close();
                            return;
                        }
                    }

                    dis.readFully(buffer);

                    // The state becomes CONNECTED on the first complete header, not on connect.
                    if(cam.getAudioState() != MediaStateEnum.CONNECTED)
                        cam.onAudioStateChanged(MediaStateEnum.CONNECTED);

                    byte[] data;
                    int dataSize;
                    int command;

                    FoscamOperation response = new FoscamOperation(buffer);
                    response.readData(dis);
                    dataSize = response.getLength();
                    data = response.getData();
                    command = response.getCommand();

                    // Only sizes other than 177 are logged. 177 equals 17 + 160, the payload
                    // length this class puts in its own talk packets.
                    if(dataSize != 177) {
                        IPCameraApplication.debugLog("fosc", "loaded " + dataSize + " data bytes");
                    }

                    if(command == 2) {
                        // Audio payloads begin with 17 bytes ahead of the ADPCM bytes, so adpcmLength
                        // is the ADPCM byte count; e.g. dataSize 177 copies 160 bytes starting at
                        // data[17].
                        int adpcmLength = dataSize - 17;

                        // A block is skipped if its payload is missing, shorter than the declared
                        // size, under 17 bytes, or would overrun adpcmBuffer. For example, with
                        // blockOffset 1920 a 160-byte block is skipped because only 128 bytes are
                        // free.
                        if(data == null || adpcmLength < 0 || data.length < dataSize
                                || adpcmLength > adpcmBuffer.length - blockOffset) {
                            IPCameraApplication.debugLog(TAG, "Discarding malformed audio block: " + dataSize);
                        }
                        else {
                            System.arraycopy(data, 17, adpcmBuffer, blockOffset, adpcmLength);
                            IPCameraApplication.debugLog("fosc", "Block offset: " + blockOffset);
                            blockOffset += adpcmLength;
                        }

                        // Decoding starts only once more than 1024 bytes are held; with 160-byte
                        // blocks, the seventh block brings blockOffset from 960 to 1120. The whole
                        // 2048-byte buffer is passed to decode, and twice the returned sample
                        // count in bytes is written. The 96 bytes past 1024 then move to the front
                        // and become the new fill level.
                        if(blockOffset > ADPCM_BLOCK_SIZE) {
                            byte[] pcmBuffer = new byte[ADPCM_BLOCK_SIZE * 4];
                            int outputSamples = adpcmCodec.decode(pcmBuffer, adpcmBuffer, DECODE_BUFFER_SIZE, 0);

                            writeAudioTrack(pcmBuffer, 0, outputSamples * 2);

                            adpcmCodec.resetDecoderValprev();
                            int remainBytes = blockOffset - ADPCM_BLOCK_SIZE;
                            if(remainBytes > 0) {
                                System.arraycopy(adpcmBuffer, ADPCM_BLOCK_SIZE, adpcmBuffer, 0, remainBytes);
                            }
                            blockOffset = remainBytes;
                        }

                        // At most one queued talk packet goes out per received audio block, and
                        // only after the camera has acknowledged talk, so the pace of talk output
                        // follows the pace of incoming audio.
                        if(talkStarted && outBuffer.getSize() > 0) {
                            IPCameraApplication.debugLog(TAG, "Transmitting talk buffer: " + outBuffer.peek().length);
                            dos.write(outBuffer.retrieve());
                            dos.flush();
                        }
                    }
                    else
                        IPCameraApplication.debugLog(TAG, "Received unknown data type: " + command);
                }

                socket.close();
                IPCameraApplication.debugLog(TAG, "Data Socket Closed");
            }
            catch (Exception e){
               // Any failure, including an unresolved host or a read timeout, reports ERROR and
               // closes the socket.
               IPCameraApplication.debugLog(TAG, e.getMessage());
               cam.onAudioStateChanged(MediaStateEnum.ERROR);
               try {
                   if (socket != null) socket.close();
               } catch (IOException ce) {
                   // Errors while closing are ignored.
               }
            }
            finally {
                IPCameraApplication.debugLog(TAG, "Finally");
            }
        }
    }

    /**
     * Builds a 40-byte talk header: 'MO_V', command 3, length 177 at offsets 15 and 19, the
     * timestamp at offset 23 and 160 at offset 36. 177 counts the 17 header bytes past the first
     * 23 plus the 160 ADPCM bytes, so each packet is 200 bytes.
     */
    private class FoscamTalkPacket {
        byte[] operation = new byte[40];
        ByteBuffer talkPacket = null;

        public FoscamTalkPacket(int timeStamp) {
            talkPacket = ByteBuffer.wrap(operation);
            talkPacket.order(ByteOrder.LITTLE_ENDIAN);

            operation[0] = 'M';
            operation[1] = 'O';
            operation[2] = '_';
            operation[3] = 'V';

            talkPacket.putShort(4, (short)0x03);
            talkPacket.putInt(15, 177);
            talkPacket.putInt(19, 177);
            talkPacket.putInt(23, timeStamp);
            talkPacket.putInt(36, 160);
        }

        public byte[] getPacketBytes(byte[] adpcmData) {
            byte[] packetBytes = new byte[operation.length + adpcmData.length];
            ByteBuffer packet = ByteBuffer.wrap(packetBytes);

            packet.put(operation);
            packet.put(adpcmData);

            return packetBytes.clone();
        }
    }

    /**
     * The control connection, run by the base class as the playback class. It never creates the
     * AudioTrack, which the data thread does, but it closes the track at the end.
     */
    private class audioThread implements Runnable {
        private final String TAG = "FoscamAudioOut";
        IPCamera cam;
        public audioThread(IPCamera cam) {
            this.cam = cam;
            FoscamAudioStreamer.this.startTalk = false;
        }

        public void run() {
            DataOutputStream dos;
            DataInputStream dis;
            Socket socket = null;

            try {
                String theIP= cam.getResolvedIP();
                int thePort = cam.getResolvedPort();
                InetAddress serverAddr = InetAddress.getByName(theIP);
                socket = new Socket(serverAddr, thePort);
                socket.setReuseAddress(true);
                dos = new DataOutputStream(socket.getOutputStream());
                dis = new DataInputStream(socket.getInputStream());

                // A command-0 header with an empty payload opens the exchange, and the camera's
                // replies drive the rest.
                FoscamOperation operation = new FoscamOperation(0);
                dos.write(operation.getBytes());
                IPCameraApplication.debugLog(TAG, "Transmitted connection request");

                while(!Thread.currentThread().isInterrupted()) {
                    byte[] buffer;
                    int bytesAvailable;

                    try {
                        while(dis.available() == 0 ) {
                            // Sent once per startOutput: a 0x0d header, then 0x0b with a 1-byte
                            // payload of 1. talkStarted stays false until a 0x0c reply arrives.
                            if(startTalk && !talkStarted) {
                                operation = new FoscamOperation(0x0d);
                                dos.write(operation.getBytes());
                                IPCameraApplication.debugLog(TAG, "Transmitted stopTalk request");

                                operation = new FoscamOperation(0x0b);
                                operation.setLength(1);
                                operation.putByte((byte)1, 0);
                                dos.write(operation.getPacketBytes());
                                IPCameraApplication.debugLog(TAG, "Transmitted startTalk request");
                                startTalk = false;
                            }
                            else if(stopTalk && talkStarted){
                                stopTalk = false;
                            }
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during the idle wait ends the outer loop and runs the
                        // shutdown below.
                        break;
                    }

                    bytesAvailable = dis.available();
                    if(bytesAvailable > 0) {
                        buffer = new byte[23];
                        dis.readFully(buffer);

                        FoscamOperation response = new FoscamOperation(buffer);
                        if (response.isValid()){
                            response.readData(dis);
                        }
                        else {
                            // A header without the 'M','O' bytes interrupts this thread, so the
                            // loop exits into the same shutdown.
                            Thread.currentThread().interrupt();
                            continue;
                        }

                        int command;

                        command = response.getCommand();

                        IPCameraApplication.debugLog(TAG, "Got response cmd: " + command);
                        // The handshake as this loop drives it: 0x1 is answered with the login,
                        // 0x03 with 0x10, 0x11 with 0x08, and 0x09 carries the data id.
                        if(command == 0x1) {
                            operation = new FoscamOperation(0x02);
                            operation.setLength(26);
                            // Username and password each take a 13-byte field, at offsets 0 and 13
                            // of the 26-byte payload, and longer values are cut to 13 bytes.
                            operation.putData(cam.getUsername().getBytes(), 0, 13);
                            operation.putData(cam.getPassword().getBytes(), 13, 13);

                            dos.write(operation.getPacketBytes());
                            IPCameraApplication.debugLog(TAG, "Transmitted login request");
                        }
                        else if(command == 0x03) {
                            IPCameraApplication.debugLog(TAG, "Login response arrived!");

                            operation = new FoscamOperation(0x10);
                            dos.write(operation.getBytes());
                            IPCameraApplication.debugLog(TAG, "Transmitted unknown1 request");
                        }
                        else if(command == 0x0c) {
                            IPCameraApplication.debugLog(TAG, "Talk response arrived!");
                            talkStarted = true;
                        }
                        else if(command == 0x11) {
                            IPCameraApplication.debugLog(TAG, "Unknown1 response arrived!");

                            operation = new FoscamOperation(0x08);
                            operation.setLength(1);
                            operation.putByte((byte)1, 0);
                            dos.write(operation.getPacketBytes());
                            IPCameraApplication.debugLog(TAG, "Transmitted startAudio request");
                        }
                        else if(command == 0x09){
                            byte[] payload = response.getData();
                            // The id is read only when the payload has at least 6 bytes and starts
                            // with two zero bytes. It is the little-endian int at offset 2.
                            if(payload != null && payload.length >= 6 && payload[0] == 0 && payload[1] == 0) {
                                ByteBuffer buff = ByteBuffer.wrap(payload);
                                buff.order(ByteOrder.LITTLE_ENDIAN);
                                int dataID = buff.getInt(2);
                                IPCameraApplication.debugLog(TAG, "Got data id: " + dataID);

                                dataRunnable = new dataThread(cam, dataID);
                                dataThread = new Thread(dataRunnable);
                                dataThread.setName("Foscam audio data - " + cam.getLabel());
                                dataThread.start();

                                keepalive = new KeepAliveTask();
                                keepalive.setOutputStream(dos);
                                keepaliveTimer = new Timer("keepalive");
                                // schedule with a delay runs the keepalive once, 60 s later, not
                                // repeatedly.
                                keepaliveTimer.schedule(keepalive, 60000);
                            }
                            else {
                                IPCameraApplication.debugLog(TAG, "Data unavailable");
                            }
                        }
                        else if(command == 0xff) {
                            IPCameraApplication.debugLog(TAG, "Received keepalive!");

                            // Each 0xff from the camera is answered with a 0xff header.
                            operation = new FoscamOperation(0xff);
                            dos.write(operation.getBytes());
                            IPCameraApplication.debugLog(TAG, "Transmitted keepalive request");
                        }
                        else {
                            IPCameraApplication.debugLog(TAG, "Unknown response");
                        }
                    }
                }

                // Shutdown order: cancel the keepalive so it stops writing to dos, send 0x0d if
                // talk started and then 0x0a, and join the data thread before the track is closed
                // below.
                cam.onAudioStateChanged(MediaStateEnum.DISCONNECTING);

                if(keepaliveTimer != null) {
                    keepaliveTimer.cancel();
                    keepaliveTimer = null;
                    keepalive = null;
                }

                if(dataThread != null) {
                    if(talkStarted) {
                        operation = new FoscamOperation(0x0d);
                        dos.write(operation.getBytes());
                        IPCameraApplication.debugLog(TAG, "Transmitted stopTalk request");
                    }

                    operation = new FoscamOperation(0x0a);
                    dos.write(operation.getBytes());
                    dos.flush();

                    IPCameraApplication.debugLog(TAG, "Interrupting data thread");
                    dataThread.interrupt();
                    try {
                        IPCameraApplication.debugLog(TAG, "Waiting for data thread to die");
                        // Interrupting does not unblock a socket read, so a data thread blocked in
                        // readFully ends only when data arrives or its 7.5 s timeout fires.
                        dataThread.join();
                    } catch (InterruptedException e){
                        IPCameraApplication.debugLog(TAG, "InterruptedException");
                    }
                    IPCameraApplication.debugLog(TAG, "Data thread is done");
                    dataThread = null;
                    dataRunnable = null;
                }

                socket.close();
            }
            catch (IOException e){
                // Only IOException is caught here. The socket is closed, and the states below are
                // still reported and the track closed.
                IPCameraApplication.debugLog(TAG, e.getMessage());
                try {
                    if (socket != null) socket.close();
                } catch (IOException ce) {
                    // Errors while closing are ignored.
                }
            }
            cam.onAudioStateChanged(MediaStateEnum.DISCONNECTED);

            closeAudioTrack();
            cam.onAudioStateChanged(MediaStateEnum.INACTIVE);

            IPCameraApplication.debugLog(TAG, "Audio done");
        }
    }

    /**
     * A FIFO backed by a LinkedBlockingQueue of default capacity, filled by transmitAudio and
     * drained by the data thread.
     */
    public class OutputBuffer {
        private BlockingQueue<byte[]> inBuffer = new LinkedBlockingQueue<byte[]>();

        public OutputBuffer() {
        }

        public int getSize() {
            return inBuffer.size();
        }

        public boolean insert(byte[] item) {
            return inBuffer.offer(item);
        }

        public byte[] retrieve() {
            // remove throws if the queue is empty. The data thread checks getSize first.
            return inBuffer.remove();
        }

        public byte[] peek() {
            return inBuffer.peek();
        }

        public void clear() {
            inBuffer.clear();
        }
    }

}
