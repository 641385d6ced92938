/*
 * Runs a binary socket session with a camera's media port on a background thread, turning its
 * frames into audio callbacks and sending control requests and talk audio. start creates the
 * reader thread, whose run opens the socket, sets dos and dis, asks for video and then, once video
 * is confirmed, for audio; issueRequest and sendTalkData write on the same dos from whichever
 * thread calls them. Incoming bytes pile up in packetBuffer and processPacketBuffer peels off
 * whole frames of a 12-byte header plus payload. stop sends the close requests, interrupts the
 * thread and closes dis to end the read loop.
 */
package com.ixlavex.media;

import android.graphics.Bitmap;

import com.ixlavex.cameraprofiles.Foscam9821;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaPortConnection {
    /**
     * authStruct is the 173-byte control request resent by issueRequest with only byte 0 changed;
     * packetHeader is the 16-byte header put before each talk audio chunk.
     */
    byte[] authStruct = null;
    byte[] packetHeader = null;
    IPCamera camera = null;
    boolean stop = false;
    /**
     * Set to the start time in milliseconds on each start.
     */
    long clientID = 0;
    /**
     * Both streams are null until run opens the socket; issueRequest checks dos for that and
     * sendTalkData does not, so talk data must wait until the session is open.
     */
    DataOutputStream dos = null;
    DataInputStream dis = null;
    Thread mediaThread = null;
    Decoder decoder = new Decoder();
    Bitmap mBitmap = null;

    @SuppressWarnings("MagicNumber")
    public MediaPortConnection(IPCamera cam) {
        authStruct = new byte[173];
        packetHeader = new byte[16];
        camera = cam;

        // Talk data packet header
        packetHeader[0] = 0x06;
        packetHeader[4] = (byte) 0x46; // F
        packetHeader[5] = (byte) 0x4f; // O
        packetHeader[6] = (byte) 0x53; // S
        packetHeader[7] = (byte) 0x43; // C
        // Bytes 8-9 and 12-13 hold the packet and data sizes low byte first; these starting values
        // are overwritten by every sendTalkData call.
        packetHeader[8] = 0x04;
        packetHeader[9] = 0x04;
        packetHeader[12] = 0x00;
        packetHeader[13] = 0x04;

        // Auth struct
        authStruct[4] = (byte) 0x46; // F
        authStruct[5] = (byte) 0x4f; // O
        authStruct[6] = (byte) 0x53; // S
        authStruct[7] = (byte) 0x43; // C
        authStruct[8] = (byte) 0xa1;

        // getBytes uses the platform default charset, so non-ASCII credentials can take more bytes
        // than characters.
        byte[] username = camera.getUsername().getBytes();
        byte[] password = camera.getPassword().getBytes();

        // Username fills bytes 13 to 32 and password bytes 77 to 88; longer values are cut and
        // shorter ones leave the rest zero, e.g. a 5-byte username occupies 13 to 17.
        System.arraycopy(username, 0, authStruct, 13, Math.min(username.length, 20));
        System.arraycopy(password, 0, authStruct, 77, Math.min(password.length, 12));

        decoder.init();
    }

    public void start() {
        // Any earlier reader is stopped before mediaThread is replaced by a new one.
        if (mediaThread != null) {
            stop();
        }
        clientID = System.currentTimeMillis();
        mediaThread = new Thread(new mediaPortThread());
        mediaThread.setName("Mediaport - " + camera.getResolvedIP());
        mediaThread.start();
    }

    public boolean isAlive() {
        return mediaThread != null && mediaThread.isAlive();
    }

    public void stop() {
        if (mediaThread != null) {
            try {
                // The close requests go out before the interrupt while dos is still usable;
                // closing dis makes a pending read in run throw, which ends its loop. No join
                // follows, so the reader may still be finishing when stop returns.
                closeVideoStream();
                closeAudioStream();
                mediaThread.interrupt();
                if (dis != null) {
                    if (dos != null) {
                        dos.flush();
                    }
                    dis.close();
                }
                IPCameraApplication.debugLog("mediaPort", "Waiting for thread to die");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            IPCameraApplication.debugLog("mediaPort", "Thread is now done");
        }
        // Cleared even if teardown threw, so isAlive reports false and a later start does not call
        // stop again.
        mediaThread = null;
    }

    /**
     * length counts 16-bit samples: with 160 samples byteLength is 320, packetSize 324 is written
     * as 0x44 0x01 at bytes 8-9, and dataSize 320 as 0x40 0x01 at bytes 12-13. A length of 0 sends
     * nothing.
     */
    public void sendTalkData(short[] data, int length) {
        if (length != 0) {
            // each id/op needs size + 4
            int byteLength = length * 2;
            short packetSize = (short) (byteLength + 4);
            // each id/op, data tacked on the end has the actual size as length
            short dataSize = (short) (byteLength);

            packetHeader[8] = (byte) (packetSize & 0xff);
            packetHeader[9] = (byte) ((packetSize >> 8) & 0xff);
            packetHeader[12] = (byte) (dataSize & 0xff);
            packetHeader[13] = (byte) ((dataSize >> 8) & 0xff);
            try {
                // packetHeader is one shared array rewritten per call, so each header must be
                // written out before the next call changes its size bytes.
                dos.write(packetHeader);
                byte[] dataBytes = new byte[byteLength];
                // little endian result by default.
                ByteBuffer.wrap(dataBytes).order(null).asShortBuffer().put(data, 0, length);
                dos.write(dataBytes);
            }catch(IOException e) {
                IPCameraApplication.debugLog("MediaPort",e.getMessage());
            }
        }
    }

    /**
     * Writes the whole authStruct with byte 0 set to code; the request methods below use codes 0
     * to 5 to open and close video, audio and audio output.
     */
    public void issueRequest(int code) {
        // Before run has opened the socket there is no session to ask anything of.
        if (dos == null) {
            return;
        }
        authStruct[0] = (byte) code;
        try {
            dos.write(authStruct);
        } catch(IOException e) {
            IPCameraApplication.debugLog("MediaPort",e.getMessage());
        }
    }

    public void requestVideoStream() {
        issueRequest(0);
    }
    public void closeVideoStream() {
        issueRequest(1);
    }
    public void requestAudioStream() { issueRequest(2); }
    public void closeAudioStream() { issueRequest(3); }
    public void requestAudioOutputStream() { issueRequest(4); }
    public void closeAudioOutputStream() { issueRequest(5); }

    /**
     * Reader loop run on the media thread; packetBuffer holds received bytes from index 0 and
     * bufferLength counts how many of them are valid.
     */
    private class mediaPortThread implements Runnable {
        byte[] packetBuffer = null;
        Foscam9821Header header;
        int bufferLength;

        public mediaPortThread() {
            packetBuffer = new byte[120000];
            header = new Foscam9821Header();
            bufferLength = 0;
        }

        /**
         * Every caller here passes null for the video state, so only onAudioStateChanged fires,
         * including for the video connect error.
         */
        private void changeMediaStates(MediaStateEnum audioState, MediaStateEnum videoState) {
            if (audioState != null) {
                camera.onAudioStateChanged(audioState);
            }
            if (videoState != null) {
                camera.onVideoStateChanged(videoState);
            }
        }

        /**
         * Walks whole frames from the front of packetBuffer, each a 12-byte header plus datalength
         * payload, then shifts any partial frame to index 0. Example: with 100 bytes, a frame of
         * datalength 40 ends at 52; a next header at 52 declaring 60 needs up to 124, so the loop
         * stops and 48 bytes move to the front with bufferLength 48.
         */
        void processPacketBuffer() {
            int bufferOffset = 0;
            int HEADERSIZE = 12;//setup header is 12
            int MEDIAHEADERSIZE = 36; //setup media header is 36

            // while there is at least 12 bytes that can be dealt with
            while(true) {
                if (bufferOffset + HEADERSIZE > bufferLength) {//if less than 12 bytes
                    break; // get out and read more data
                }

                header.load(packetBuffer, bufferOffset);//if greater than 12 bytes

                // A bad marker means framing is lost. The method reports DISCONNECTED and
                // interrupts the reader thread, which then closes the connection.
                if (!header.isValid()) {
                    changeMediaStates(MediaStateEnum.DISCONNECTED, null);
                    Thread.currentThread().interrupt();
                    return;
                }

                // Capping at buffer size minus 12 means any accepted frame fits in packetBuffer; a
                // negative or larger length could never be fully buffered.
                if (header.getDataLength() < 0 || header.getDataLength() > packetBuffer.length - HEADERSIZE) {
                    changeMediaStates(MediaStateEnum.DISCONNECTED, null);
                    Thread.currentThread().interrupt();
                    return;
                }

                if (bufferOffset + HEADERSIZE + header.getDataLength() > bufferLength) {//if greater than buffer data
                    break;//get out and read more data
                }

                int frameType = header.getFrameType();

                switch (frameType) {
                    case 0x12: { // Connected to audiostream
                        IPCameraApplication.debugLog("MediaPort", "Audio connected");
                        changeMediaStates(MediaStateEnum.CONNECTED,null);
                        break;
                    }
                    case 0x10: { // Connected to videostream
                        // The first 4 payload bytes hold a little-endian result; 1 marks a refused
                        // video connection, reported as ERROR, and the inner break skips the audio
                        // request.
                        ByteBuffer buf = ByteBuffer.wrap(packetBuffer, bufferOffset + HEADERSIZE, 4);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        int nResult = buf.getInt();
                        if (nResult == 1) {
                                changeMediaStates(MediaStateEnum.ERROR, null);
                                break;
                        }
                        IPCameraApplication.debugLog("MediaPort", "Video connected");
                        // connect to the audiostream right away
                        requestAudioStream();
                    }
                    break;
                    case 0x15:
                        IPCameraApplication.debugLog("MediaPort", "Audio output closed");
                        break;
                    case 0x14:
                        IPCameraApplication.debugLog("MediaPort", "Audio output connected");
                        break;
                    case 0x1b:
                        // Audio payloads start with a 36-byte media header laid out like
                        // Foscam9821MediaPacket; only the bytes after it are passed on as PCM, and
                        // shorter payloads are dropped.
                        if (header.getDataLength() < MEDIAHEADERSIZE) {
                            break;
                        }
                        byte[] audioData = new byte[header.getDataLength() - MEDIAHEADERSIZE];
                        System.arraycopy(packetBuffer,
                                bufferOffset + HEADERSIZE + MEDIAHEADERSIZE, audioData, 0,
                                audioData.length);
                        camera.onAudioFrameArrived(audioData, AudioFormatEnum.PCM);
                        break;
                    case 0x1a:
                        // video data packets are skipped
                        break;
                    case 0x1d:
                        IPCameraApplication.debugLog("MediaPort", "Heartbeat response");
                        break;
                    default:
                        IPCameraApplication.debugLog("mediaport", "received unknown packet type 0x" + Integer.toHexString(header.frametype));
                }
                // Advances past this frame's header and payload whatever its type, unknown types
                // included.
                bufferOffset += (header.getDataLength() + HEADERSIZE);
            }

            // Leftover bytes of an unfinished frame move to index 0 so the next read appends after
            // them; the early returns on a bad header skip this step.
            if(bufferOffset == bufferLength) {
                bufferLength = 0;
            }else{
                int remainingBytes = bufferLength - bufferOffset;
                byte[] tmpBuf = new byte[remainingBytes];
                System.arraycopy(packetBuffer, bufferOffset, tmpBuf, 0, remainingBytes);
                System.arraycopy(tmpBuf, 0, packetBuffer, 0, remainingBytes);
                bufferLength = remainingBytes;
            }
        }

        public void run() {
            try {
                String theIP = camera.getResolvedIP();
                InetAddress serverAddr = InetAddress.getByName(theIP);
                int mediaPort = camera.getMediaPort();
                // A port of -1 skips connecting and reports ERROR.
                if (mediaPort != -1) {
                    changeMediaStates(MediaStateEnum.CONNECTING,null);
                    Socket socket = new Socket(serverAddr, mediaPort);
                    socket.setReuseAddress(true);
                    // A read with nothing to read gives up after 1 ms; see the wait below.
                    socket.setSoTimeout(1);
                    dos = new DataOutputStream(socket.getOutputStream());
                    dis = new DataInputStream(socket.getInputStream());

                    // V2-compatible models expect an HTTP SERVERPUSH request before the media requests
                    if (Foscam9821.isFoscamV2Compatible(camera.getModel())) {
                        try {
                            dos.writeBytes("SERVERPUSH / HTTP/1.1\r\nHost: " + camera.getResolvedIP() + ":" + camera.getResolvedPort() + "\r\nAccept:*/*\r\nConnection: Close\r\n\r\n");
                            dos.flush();
                            // Pause before the binary requests; an interrupt here reports
                            // DISCONNECTED and closes the socket.
                            Thread.sleep(250);
                        }catch(IOException e) {
                            IPCameraApplication.debugLog("CameraGroup",e.getMessage());
                        } catch (InterruptedException e) {
                            changeMediaStates(MediaStateEnum.DISCONNECTED,null);
                            socket.close();
                            return;
                        }
                    }

                    // dos is set by now, so this first request is written; the camera's 0x10 reply
                    // later triggers the audio request in processPacketBuffer.
                    requestVideoStream();
                    try {
                        while(true) {
                            if (dis.available() != 0) { //if there is data
                                // A full buffer leaves no room to read into, so complete frames
                                // are consumed first.
                                if (packetBuffer.length == bufferLength) {//if buffer is full, process buffer
                                    processPacketBuffer(); // try to empty the buffer
                                }
                                int bytesLoaded = dis.read(packetBuffer, bufferLength, packetBuffer.length - bufferLength);
                                if (bytesLoaded > 0) {
                                    bufferLength += bytesLoaded;
                                    processPacketBuffer(); // if there's data to process then process it
                                }
                                // In this branch an interrupt from stop or from a bad frame header
                                // is only seen here, after a read; in the other branch
                                // Thread.sleep throws InterruptedException instead.
                                if (Thread.currentThread().isInterrupted()) {
                                    break;
                                }
                            }else{
                                Thread.sleep(10);//otherwise sleep
                                // available() is 0 also once the camera has closed the connection,
                                // where a read returns -1 at once; on an open one it times out.
                                try {
                                    int bytesLoaded = dis.read(packetBuffer, bufferLength, packetBuffer.length - bufferLength);
                                    if (bytesLoaded < 0) {
                                        break;
                                    }
                                    bufferLength += bytesLoaded;
                                    processPacketBuffer();
                                } catch (SocketTimeoutException e) {
                                    // nothing has arrived yet
                                } catch (IOException e) {
                                    // the stream was closed during the read, as stop() does
                                    break;
                                }
                            }
                        }
                    } catch(InterruptedException e) {
                        // Reached when sleep sees the interrupt flag, set by stop or by
                        // processPacketBuffer on a bad header.
                        changeMediaStates(MediaStateEnum.DISCONNECTED,null);
                        socket.close();
                        return;
                    }
                    // Reached when the interrupt flag is seen after a read, or at the end of the
                    // stream.
                    socket.close();
                    changeMediaStates(MediaStateEnum.DISCONNECTED,null);
                }else{
                    changeMediaStates(MediaStateEnum.ERROR,null);
                }
            } catch (UnknownHostException e) {
                // Name resolution and socket failures both end as ERROR, after which run returns
                // and the thread ends.
                changeMediaStates(MediaStateEnum.ERROR,null);
            } catch (IOException e) {
                IPCameraApplication.debugLog("9821audio", e.getMessage());
                changeMediaStates(MediaStateEnum.ERROR,null);
            }
        }
    }

    /**
     * Field view of the 36-byte media header: load reads it straight from dis as nine consecutive
     * ints in declaration order.
     */
    private class Foscam9821MediaPacket {
        public int timestamp;
        public int status1;
        public int videolength;
        public int audiolength;
        public int isKeyframe;
        public int videowidth;
        public int videoheight;
        public int keyframeinterval;
        public int status2;

        public void load() throws IOException {
            byte[] bytes = new byte[36];

            dis.readFully(bytes);

            ByteBuffer buf = ByteBuffer.wrap(bytes);
            buf.order(null);

            timestamp = buf.getInt();
            status1 = buf.getInt();
            videolength = buf.getInt();
            audiolength = buf.getInt();
            isKeyframe = buf.getInt();
            videowidth = buf.getInt();
            videoheight = buf.getInt();
            keyframeinterval = buf.getInt();
            status2 = buf.getInt();
        }
    }

    /**
     * Parses the 12-byte frame header: an int frame type, the four marker bytes, then an int
     * payload length; size returns the same 12 that processPacketBuffer uses as HEADERSIZE.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private class Foscam9821Header {
        private int frametype;
        private int datalength;
        private byte[] header = new byte[4];

        public Foscam9821Header() {

        }

        /**
         * offset plus 12 must lie within buffer; processPacketBuffer checks this before calling,
         * and one instance is reused for every frame.
         */
        public void load(byte[] buffer, int offset) {
            ByteBuffer buf = ByteBuffer.wrap(buffer, offset, 12);
            buf.order(null);
            frametype = buf.getInt();
            buf.get(header);
            datalength = buf.getInt();
        }

        /**
         * Valid only when the four marker bytes equal the F, O, S, C marker also written into
         * authStruct and packetHeader.
         */
        public boolean isValid() {
            return header[0] == (byte) 0x46 && header[1] == (byte) 0x4f && header[2] == (byte) 0x53 && header[3] == (byte) 0x43;
        }

        public int getFrameType() {
            return frametype;
        }

        public int getDataLength() {
            return datalength;
        }

        @SuppressWarnings("MagicNumber")
        public int size() {
            return 12;
        }
    }
}
