/*
 * Plays camera audio through an AudioTrack and passes talk audio to the camera through a
 * MediaPortConnection. The constructor hands an inner Runnable to the base class as the playback
 * class. When that Runnable runs, it builds and starts the track, registers as a camera event
 * listener so that audio frames are written to the track, then opens the port and waits. The talk
 * methods act only while that run holds a port in audioPort, and do nothing before or after it.
 */
package com.ixlavex.audio.drivers;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.media.AudioFormatEnum;
import com.ixlavex.media.CameraEventListener;
import com.ixlavex.media.MediaPortConnection;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

public class Foscam9821AudioStreamer extends AudioStreamer {
    // Read once into a local by the audio-out methods, as the playback thread may clear it.
    private volatile MediaPortConnection audioPort = null;

    public Foscam9821AudioStreamer(IPCamera cam) {
        super(cam);
        setPlaybackClass(new audioThread(cam));
    }

    private class audioThread implements Runnable, CameraEventListener {
        IPCamera cam;
        public audioThread(IPCamera cam) {
            this.cam = cam;
        }

        /**
         * The track is created and playing before the listener is added, so frames delivered
         * through onAudioFrameArrived have a track to write to. Teardown runs in reverse order and
         * clears audioPort last.
         */
        public void run() {
            int minSize = AudioTrack.getMinBufferSize( 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT );
            setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM));

            playAudioTrack();
            IPCameraApplication.debugLog("9821Audio", "adding event listener");
            cam.addEventListener(this);

            audioPort = new MediaPortConnection(cam);

            IPCameraApplication.debugLog("9821Audio", "starting the media port");
            audioPort.start();

            // Polls every 100 ms. The loop ends when this thread is interrupted or when the port
            // reports it is no longer alive, and both paths fall through to the same teardown.
            while(!Thread.currentThread().isInterrupted() && audioPort.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    IPCameraApplication.debugLog("9821audio", "Interrupted");
                    break;
                }
            }
            IPCameraApplication.debugLog("9821Audio", "stopping the media port");
            audioPort.stop();
            IPCameraApplication.debugLog("9821audio", "removing event listener");
            cam.removeEventListener(this);

            closeAudioTrack();
            audioPort = null;
        }

        public void onVideoFrameArrived(Bitmap videoFrame, VideoFormatEnum format) {
        }

        public void onAudioFrameArrived(byte[] audioFrame, AudioFormatEnum format) {
            // The check applies to whichever thread delivers the frame, so frames arriving on an
            // interrupted thread are dropped instead of written.
            if(Thread.currentThread().isInterrupted())
                return;

            writeAudioTrack(audioFrame, 0, audioFrame.length);
        }

        public void onVolumeAlert() {
        }

        public void onMotionDetected() {
        }

        public void onMotionStopped() {
        }

        public void onAudioStateChanged(MediaStateEnum newState) {
        }

        public void onVideoStateChanged(MediaStateEnum newState) {
        }

        public void onPropertiesModified() {
        }
    }

    public void connectAudioOut() {
        MediaPortConnection port = audioPort;
        if(port != null)
            port.requestAudioOutputStream();
    }

    public void disconnectAudioOut() {
        MediaPortConnection port = audioPort;
        if(port != null)
            port.closeAudioOutputStream();
    }

    /**
     * Sends the buffer as two halves of length / 2 samples each: the first half straight from
     * pcmData, the second copied from index length / 2 into a fresh array. For length 960 that is
     * samples 0..479, then 480..959. The log reports length * 2 bytes.
     */
    public void transmitAudioOut(short[] pcmData, int length) {
        MediaPortConnection port = audioPort;
        if(port != null) {
            IPCameraApplication.debugLog("9821AudioOut", "Sending talk data: " + length * 2 + " bytes");
            port.sendTalkData(pcmData, length / 2);
            short[] temp = new short[length / 2];
            System.arraycopy(pcmData, length / 2, temp, 0, length / 2);
            port.sendTalkData(temp, length / 2);
        }
    }

    public int getRecordingBufferSize() {
        // Fixed at 640 * 3 = 1920, whatever the camera.
        return 640 * 3;
    }
}
