/*
 * Checks MP_ServiceManager playback, list order under each play mode, remote WebDAV tracks and
 * failure handling, using what the manager returns and what its listener hears. Each test first
 * binds the service through connect, whose connect callback sets the mode, listener and list, and
 * only then plays. Time moves only when the test idles the main looper, so every position,
 * completion and move to another track follows from the idleFor calls.
 */
package com.dm.MusicPlayer;

import android.os.IBinder;
import android.os.Looper;

import com.dm.hidisk.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player through MP_ServiceManager as MusicPlayerProxy drives it: connect, then on
 * connection the mode, the listener and the list. Robolectric has no decoder, so each track
 * the test makes is also told to the MediaPlayer shadow (its length).
 */
@RunWith(RobolectricTestRunner.class)
public class MP_ServiceManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each listener callback appends one line here, so tests can compare the whole order of file,
	 * state, error and loop stop reports.
	 */
	private final List<String> events = new ArrayList<>();

	private final MusicConnectListener listener = new MusicConnectListener() {
		public IBinder asBinder() {
			return null;
		}

		public void onFileChanged(String filePath) {
			events.add("file " + filePath);
		}

		public void onPlayStateChanged(int state) {
			events.add("state " + state);
		}

		public boolean onCompletion() {
			return false;
		}

		public boolean onError(int what, int extra) {
			events.add("error");
			return false;
		}

		public void onLoopStop(int index, String filePath) {
			events.add("loop stop " + index);
		}
	};

	@Test
	public void playsPausesSeeksAndStopsALocalFile() throws IOException {
		String song = track("song.wav", 4000);
		MP_ServiceManager mgr = connect(MP_ServiceManager.MODE_LIST_LOOP, song);
		mgr.play(song);
		Host.idle();
		assertTrue(mgr.getIsPlaying());
		assertEquals(song, mgr.getCurPlayPath());
		assertEquals(4000, mgr.getDuration());
		// With the clock moved 1000 ms the position is expected to be exactly 1000, because the
		// MediaPlayer shadow advances playback with the looper clock.
		idleFor(1000);
		assertEquals(1000, mgr.getCurPosition());

		mgr.pause();
		idleFor(1000);
		assertFalse(mgr.getIsPlaying());
		assertEquals(1000, mgr.getCurPosition());
		mgr.rePlay();
		// seekTo(50) is expected to land at 2000 ms, half of the 4000 ms track, not at 50 ms.
		mgr.seekTo(50);
		Host.idle();
		assertTrue(mgr.getIsPlaying());
		assertEquals(2000, mgr.getCurPosition());

		assertTrue(mgr.stop());
		assertFalse(mgr.getIsPlaying());
		assertEquals(0, mgr.getCurPosition());
		// After the single file report there is one state report each for play, pause, replay and
		// stop.
		assertEquals(Arrays.asList("file " + song, "state 2", "state 3", "state 2", "state 3"), events);
	}

	@Test
	public void playListGoesOnAsThePlayModeSays() throws IOException {
		String a = track("a.wav", 1000), b = track("b.wav", 1000), c = track("c.wav", 1000);
		MP_ServiceManager mgr = connect(MP_ServiceManager.MODE_ORDER, a, b, c);
		mgr.play(a);
		// In order mode playNext moves from a to b, and b's completion after 1000 ms then moves on
		// to c.
		assertTrue(mgr.playNext());
		Host.idle();
		assertEquals(b, mgr.getCurPlayPath());
		idleFor(1000);
		assertEquals(c, mgr.getCurPlayPath());
		events.clear();
		idleFor(1000);
		// When c, the last track, ends in order mode, playback stops and onLoopStop gets index 2,
		// the last position in the three-item list.
		assertEquals(Arrays.asList("state 3", "loop stop 2"), events);
		assertFalse(mgr.getIsPlaying());
		assertFalse(mgr.playNext());

		mgr.setPlayMode(MP_ServiceManager.MODE_LIST_LOOP);
		// List loop wraps past the end back to a.
		assertTrue(mgr.playNext());
		assertEquals(a, mgr.getCurPlayPath());
		mgr.setPlayMode(MP_ServiceManager.MODE_SINGLE_LOOP);
		Host.idle();
		// Single loop replays a after its 1000 ms end instead of moving on, yet an explicit
		// playNext below still steps to b.
		idleFor(1000);
		assertEquals(a, mgr.getCurPlayPath());
		assertTrue(mgr.getIsPlaying());
		assertTrue(mgr.playNext());
		assertEquals(b, mgr.getCurPlayPath());

		mgr.setPlayMode(MP_ServiceManager.MODE_RANDOM);
		// Random mode is expected never to repeat the current track on playNext, tried five times
		// over three tracks.
		for (int i = 0; i < 5; i++) {
			String before = mgr.getCurPlayPath();
			assertTrue(mgr.playNext());
			assertNotEquals(before, mgr.getCurPlayPath());
		}
	}

	@Test
	public void playsATrackOfTheDeviceByItsWebDavUrl() throws IOException {
		File onDisk = new File(Host.device().disk, "UsbDisk1/x.mp3");
		Files.write(onDisk.toPath(), wav(2000));
		String url = "http://" + System.getProperty("hidisk.device") + "/webdav/UsbDisk1/x.mp3";
		// MediaInfo(2000, 300) gives a 2000 ms length and a 300 ms preparation delay, so the
		// duration reads 0 until the clock passes 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 300));
		MP_ServiceManager mgr = connect(MP_ServiceManager.MODE_LIST_LOOP, url);
		mgr.play(url);
		assertTrue(mgr.getIsPlaying());
		assertEquals(0, mgr.getDuration());
		idleFor(300);
		assertEquals(2000, mgr.getDuration());
		assertEquals(url, mgr.getCurPlayPath());
		assertEquals(Arrays.asList("file " + url, "state 2"), events);
	}

	@Test
	public void aFailingTrackIsPassedOverAndAllFailingStops() throws IOException {
		// A manager never connected to the service returns false from stop and playNext instead of
		// throwing.
		MP_ServiceManager unbound = new MP_ServiceManager(Host.app());
		assertFalse(unbound.stop());
		assertFalse(unbound.playNext());

		// bad.wav is only a path: the file is never written and the shadow has no media info for
		// it, so playing it fails.
		String bad = new File(tmp.getRoot(), "bad.wav").toURI().toString();
		String good = track("good.wav", 1000);
		MP_ServiceManager mgr = connect(MP_ServiceManager.MODE_LIST_LOOP, bad, good);
		mgr.play(bad);
		Host.idle();
		// After that failure the manager moves on to the next track without any further call from
		// the test.
		assertEquals(good, mgr.getCurPlayPath());
		assertTrue(mgr.getIsPlaying());

		// From here preparing good throws, so when good ends after 1000 ms the list loop tries bad
		// and good again, both fail, and the manager stops with loop stop at index 1.
		ShadowMediaPlayer.addException(DataSource.toDataSource(good), new IOException("gone"));
		events.clear();
		idleFor(1000);
		assertFalse(mgr.getIsPlaying());
		assertEquals(Arrays.asList("file " + bad, "error", "file " + good, "error", "state 3", "loop stop 1"), events);
	}

	/** Connects as MusicPlayerProxy does: mode, listener and list once the service is there. */
	private MP_ServiceManager connect(final int mode, final String... list) {
		Host.serveBindings(MP_Service.class);
		final MP_ServiceManager mgr = new MP_ServiceManager(Host.app());
		mgr.setOnServiceConnectComplete(new IOnServiceConnectComplete() {
			public void onServiceConnectCompleted() {
				mgr.setPlayMode(mode);
				mgr.setMusicConnectListener(listener);
				mgr.refreshMusicList(Arrays.asList(list));
			}

			public void onServiceDisconnected() {
			}
		});
		mgr.connectService();
		// Idling lets the connection callback run, so the mode, listener and list are set before
		// the manager is returned.
		Host.idle();
		return mgr;
	}

	/** A WAV of silence of the given length, told to the MediaPlayer shadow by its play path. */
	private String track(String name, int ms) throws IOException {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), wav(ms));
		String path = "file://" + file.getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return path;
	}

	/** 8 kHz, 8 bit, mono. */
	private static byte[] wav(int ms) {
		// At 8000 one-byte mono samples per second, each ms is 8 samples; 4000 ms gives 32000 data
		// bytes after the 44-byte header.
		int samples = 8 * ms;
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes, 36 + samples; the fmt chunk says
		// PCM (1), one channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits.
		b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
		while (b.hasRemaining()) {
			// 0x80 is the midpoint of unsigned 8-bit PCM, so the data is silence.
			b.put((byte) 0x80);
		}
		return b.array();
	}

	private static void idleFor(int ms) {
		// Advances the main looper's clock by ms and runs whatever falls due, which moves playback
		// on and fires completions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
