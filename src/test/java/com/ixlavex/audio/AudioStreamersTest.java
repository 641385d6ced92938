package com.ixlavex.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixlavex.audio.drivers.ANMultipartOutput;
import com.ixlavex.audio.drivers.AudiostreamCGIStreamer;
import com.ixlavex.audio.drivers.MultipartAudioStreamer;
import com.ixlavex.audio.drivers.WaveStreamer;
import com.ixlavex.mylivecams.JobSupport;
import com.ixlavex.utils.IPCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Recorded camera streams in each encoding, served on 127.0.0.1, come out of the app's streamers as
 * 16-bit PCM: what each streamer has written to its AudioTrack is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamersTest {

	private static final int SAMPLES = 1600;
	private static final short[] TONE = new short[SAMPLES];
	static {
		// 500 Hz at 8 kHz, peak 8000
		for (int i = 0; i < SAMPLES; i++)
			TONE[i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
	}

	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	@After
	public void tearDown() {
		JobSupport.closeAll();
	}

	@Test
	public void multipartPlaysULawALawAndG726() throws Exception {
		byte[] ulaw = new byte[SAMPLES];
		new G711UCodec().encode(TONE, SAMPLES, ulaw, 0);
		assertTone(playMultipart("audio/basic", ulaw), 128, 0);

		byte[] alaw = new byte[SAMPLES];
		new G711ACodec().encode(TONE, SAMPLES, alaw, 0);
		assertTone(playMultipart("audio/G.711A", alaw), 256, 0);

		// G.726-32 codes of the standard's decoder (see G726CodecTest); Axis puts the first code in
		// the low nibble
		byte[] g726 = {0x7F, 0x77, 0x77, 0x77, 0x77, (byte) 0x8B, (byte) 0xDC, (byte) 0xFF};
		assertArrayEquals(new short[] {0, 88, 120, 172, 244, 376, 584, 1052, 2116, 4728, -4676, -12700, -15724,
			-11372, -3948, -2356}, playMultipart("audio/G726-32", g726));
	}

	@Test
	public void audiostreamCgiPlaysImaAdpcm() throws Exception {
		// Each packet is coded from a fresh state, as the streamer decodes it
		ADPCMCodec encoder = new ADPCMCodec();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (int p = 0; p < SAMPLES; p += 400) {
			short[] packet = Arrays.copyOfRange(TONE, p, p + 400);
			byte[] adpcm = new byte[200];
			encoder.resetEncoderState();
			encoder.encode(packet, 400, adpcm, 0);
			ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
			header.put(0, (byte) 0x55).putInt(16, adpcm.length);
			stream.write(header.array());
			stream.write(adpcm);
		}
		IPCamera cam = JobSupport.storeCamera("Wanscam", "JW0004", "127.0.0.1", serve(stream.toByteArray()), "", "");
		short[] pcm = play(new AudiostreamCGIStreamer(cam) {
			@Override
			public void writeAudioTrack(short[] data, int offset, int size) {
				super.writeAudioTrack(data, offset, size);
				record(data, offset, size);
			}
		}, SAMPLES);
		// from reset the step size needs a few samples to reach the tone
		assertTone(pcm, 600, 20);
	}

	@Test
	public void waveStreamerPlays16BitPcmAndMeasuresEachRead() throws Exception {
		// the tone, then 100 samples of silence
		short[] sound = Arrays.copyOf(TONE, SAMPLES + 100);
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * sound.length).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * sound.length)
			.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
			.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
			.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * sound.length);
		for (short s : sound)
			wav.putShort(s);
		// The network hands over the first sample's two bytes apart, and the silence on its own
		byte[] stream = http("audio/wav", wav.array());
		int split = stream.length - 2 * sound.length + 1;
		IPCamera cam = JobSupport.storeCamera("IP Webcam (Android)", "Android App", "127.0.0.1",
				serve(Arrays.copyOf(stream, split), Arrays.copyOfRange(stream, split, stream.length - 200),
						Arrays.copyOfRange(stream, stream.length - 200, stream.length)), "", "");
		AudioStreamer streamer = new WaveStreamer(cam) {
			@Override
			public void writeAudioTrack(byte[] data, int offset, int size) {
				super.writeAudioTrack(data, offset, size);
				short[] shorts = new short[size / 2];
				ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
				record(shorts, 0, shorts.length);
			}
		};
		assertArrayEquals(sound, play(streamer, sound.length));
		// the volume that squelch and the alert compare is the last read's: silence
		assertEquals(0, streamer.getVolume(), 0);
	}

	@Test
	public void aChunkAtAnOffsetIsPlayedAndMeasuredAlone() throws Exception {
		AudioStreamer streamer = new WaveStreamer(JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", 80, "", ""));
		streamer.setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 1600, AudioTrack.MODE_STREAM));
		// two bytes before the chunk, then the samples 300 and -300
		streamer.writeAudioTrack(new byte[] {0x7F, 0x7F, 0x2C, 0x01, (byte) 0xD4, (byte) 0xFE}, 2, 4);
		assertEquals(300, streamer.getVolume(), 0);
	}

	@Test
	public void foscamH264PlaysThePacketsThatFollowTheReplyHeaders() throws Exception {
		byte[] ulaw = new byte[400];
		new G711UCodec().encode(TONE, 400, ulaw, 0);
		// an interleaved RTP packet of 16 header bytes (payload type 0, u-law) and the samples
		byte[] rtp = ByteBuffer.allocate(424).putInt(0x24000000).putInt(416).put(new byte[16]).put(ulaw).array();
		IPCamera cam = JobSupport.storeCamera("Foscam", "8601W", "127.0.0.1", serve(http("audio/x-rtp", rtp)), "", "");
		AudioStreamer streamer = cam.getAudioStreamer();
		streamer.startPlayback("test");
		try {
			assertTrue(JobSupport.runUntil(() -> streamer.getVolume() > 1000, 3000));
		} finally {
			streamer.stopPlayback("test");
		}
	}

	@Test
	public void streamersCloseTheirConnectionsWhenTheyEnd() throws Exception {
		// Wanscam: the camera ends its audio stream before the first packet
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		AudioStreamer streamer = JobSupport.storeCamera("Wanscam", "JW0004", "127.0.0.1", server.getLocalPort(), "", "")
				.getAudioStreamer();
		streamer.startPlayback("test");
		try (Socket client = accept(server)) {
			client.shutdownOutput();
			awaitClose(client);
		}
		streamer.stopPlayback("test");

		// Foscam MJPEG models: listening stops while the data connection waits for audio
		streamer = JobSupport.storeCamera("Foscam", "8904W", "127.0.0.1", server.getLocalPort(), "", "").getAudioStreamer();
		streamer.startPlayback("test");
		try (ServerSocket s = server; Socket control = accept(s)) {
			// the reply that gives the data connection's id, 0
			control.getOutputStream().write(ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN)
					.put("MO_O".getBytes(StandardCharsets.US_ASCII)).putShort(4, (short) 9).putInt(15, 6).putInt(19, 6).array());
			try (Socket data = accept(s)) {
				JobSupport.runFor(300);
				streamer.stopPlayback("test");
				awaitClose(data);
			}
		}
	}

	@Test
	public void alphaNetworksTalkReachesTheCamera() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
			// a camera with a password and no user name
			ANMultipartOutput output = new ANMultipartOutput(
					JobSupport.storeCamera("Trendnet", "TV-IP110", "127.0.0.1", server.getLocalPort(), null, "secret"));
			output.startOutput();
			output.stopOutput();
			assertTrue(received(server, "\r\n\r\n").contains("\r\nAuthorization: Basic "));

			output.startOutput2();
			output.transmitAudio(TONE, 400);
			output.stopOutput();
			assertTrue(received(server, "Content-Length: 828").length() > 0);
		}
	}

	private static Socket accept(ServerSocket server) throws IOException {
		server.setSoTimeout(3000);
		Socket client = server.accept();
		client.setSoTimeout(3000);
		return client;
	}

	/** Reads what the app sends until it closes the connection; fails if it keeps it open for 3 s. */
	private static void awaitClose(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		while (in.read() >= 0) {
		}
	}

	/** What the next connection sends, up to the given text; fails if that does not come in 3 s. */
	private static String received(ServerSocket server, String end) throws IOException {
		try (Socket client = accept(server)) {
			StringBuilder text = new StringBuilder();
			InputStream in = client.getInputStream();
			for (int c; text.indexOf(end) < 0 && (c = in.read()) >= 0; )
				text.append((char) c);
			return text.toString();
		}
	}

	private short[] playMultipart(String type, byte[] data) throws Exception {
		played.reset();
		byte[] head = ("--b\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		part.write(head);
		part.write(data);
		part.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
		IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1",
				serve(http("multipart/x-mixed-replace; boundary=b", part.toByteArray())), "", "");
		int expected = type.contains("726") ? data.length * 2 : data.length;
		return play(new MultipartAudioStreamer(cam) {
			@Override
			public void writeAudioTrack(short[] pcm, int offset, int size) {
				super.writeAudioTrack(pcm, offset, size);
				record(pcm, offset, size);
			}
		}, expected);
	}

	private short[] play(AudioStreamer streamer, int samples) throws Exception {
		streamer.startPlayback("test");
		try {
			assertTrue(JobSupport.runUntil(() -> played.size() >= 2 * samples, 5000));
		} finally {
			streamer.stopPlayback("test");
		}
		short[] pcm = new short[played.size() / 2];
		ByteBuffer.wrap(played.toByteArray()).asShortBuffer().get(pcm);
		return pcm;
	}

	private void record(short[] pcm, int offset, int size) {
		synchronized (played) {
			for (int i = offset; i < offset + size; i++) {
				played.write(pcm[i] >> 8);
				played.write(pcm[i]);
			}
		}
	}

	/** The tone comes back sample for sample within the codec's error, past the first of each 400. */
	private static void assertTone(short[] pcm, int error, int settle) {
		assertEquals(SAMPLES, pcm.length);
		for (int i = 0; i < SAMPLES; i++)
			if (i % 400 >= settle)
				assertTrue("sample " + i + ": " + pcm[i] + " for " + TONE[i], Math.abs(pcm[i] - TONE[i]) <= error);
	}

	private static byte[] http(String type, byte[] body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		return out.toByteArray();
	}

	/** Answers one request on 127.0.0.1 with the recorded bytes, 100 ms between parts; returns the port. */
	private static int serve(final byte[]... parts) throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				InputStream in = client.getInputStream();
				// the request ends with an empty line
				for (int state = 0; state < 4; ) {
					int c = in.read();
					if (c < 0)
						return;
					state = (c == (state % 2 == 0 ? '\r' : '\n')) ? state + 1 : (c == '\r' ? 1 : 0);
				}
				OutputStream out = client.getOutputStream();
				for (byte[] part : parts) {
					out.write(part);
					out.flush();
					Thread.sleep(100);
				}
				Thread.sleep(3000);
			} catch (Exception e) {
				// the test fails on what it did not get
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}
}
