/*
 * Wraps a native MP4 writer, opening timestamped MP4 files and writing H.264 frames into video
 * tracks it adds on demand. openNewFile makes the new file current and keeps one Mp4Track record
 * for it in tracks; writeVideoFrame looks up or creates the track for a frame's width and height,
 * then hands the data to the native writer. A file handle or track id of 0 or less is treated as
 * failure.
 */
package com.mivino.mp4;

import java.util.ArrayList;

public class Mp4Util {

	private ArrayList<Mp4Track> tracks = new ArrayList<Mp4Track>();
	private long currentFile = 0;

	class Mp4Track {
		private long fileHandle;
		private long trackId;
		private int timescale;
		private int bitrate;
		private int width;
		private int height;
		private short profile;
		private short level;
		private short compat;

		private String fileName;

		public long getFileHandle() {
			return fileHandle;
		}

		public long getTrackId() {
			return trackId;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public boolean writeVideoFrame(long fileHandle, int timescale, int bitrate,
			int width, int height, short profile, short level, short compat,
			byte[] frameData, int length) {
		if (fileHandle <= 0) {
			return false;
		}

		long trackId = findTrackId(fileHandle, width, height);
		// Zero means no record matches this handle and size; the new track's settings are then
		// copied into the file's record, if it has one, so later frames of the same size find it.
		if (0 == trackId) {
			trackId = addVideoTrack(fileHandle, timescale, bitrate, width,
					height, profile, level, compat);
			Mp4Track track = findTrack(fileHandle);
			if (track != null) {
				track.fileHandle = fileHandle;
				track.trackId = trackId;
				track.timescale = timescale;
				track.bitrate = bitrate;
				track.width = width;
				track.height = height;
				track.profile = profile;
				track.level = level;
				track.compat = compat;
			}
		}

		// If addVideoTrack returned 0 or less, nothing is written and the call reports false.
		if (trackId > 0) {
			writeH264Data(fileHandle, trackId, frameData, length);
			return true;
		}

		return false;
	}

	private long findTrackId(long fileHandle, int width, int height) {
		long trackId = 0;
		// No break, so the last matching record wins.
		for (Mp4Track track : tracks) {
			if (track.fileHandle == fileHandle && track.getWidth() == width
					&& track.getHeight() == height) {
				trackId = track.getTrackId();
			}
		}

		return trackId;
	}

	private Mp4Track findTrack(long fileHandle) {
		Mp4Track track = null;
		for (Mp4Track t : tracks) {
			if (t.fileHandle == fileHandle) {
				track = t;
			}
		}

		return track;
	}

	public long findFileHandle(int width, int height) {
		long fileHandle = 0;
		for (Mp4Track track : tracks) {
			if (track.getWidth() == width && track.getHeight() == height) {
				fileHandle = track.getFileHandle();
				break;
			}
		}

		return fileHandle;
	}

	public native long openMp4File(String fileName);

	public native void closeMp4File(long fileHandle);

	public native long addVideoTrack(long fileHandle, int timescale,
			int bitrate, int width, int height, short profile, short level,
			short compat);

	public native void writeH264Data(long fileHandle, long trackId,
			byte[] frameData, int length);

	public long openNewFile(String prefix) {
		String fileName = prefix + System.currentTimeMillis() + ".mp4";
		long fileHandle = openMp4File(fileName);
		if (fileHandle > 0) {
			// The previous file is closed only after the new one opens, and tracks is cleared so
			// only the new file's record remains.
			if (currentFile != 0) {
				closeMp4File(currentFile);
			}

			currentFile = fileHandle;
			tracks.clear();

			Mp4Track track = new Mp4Track();
			track.fileName = fileName;
			track.fileHandle = fileHandle;

			tracks.add(track);
		}

		return fileHandle;
	}

	public void closeAllFiles() {
		for (Mp4Track track : tracks) {
			closeMp4File(track.fileHandle);
		}
		tracks.clear();
		// Reset so the next openNewFile does not close an already closed handle.
		currentFile = 0;
	}

	static {
		try {
			// Loaded when the class initializes, before any native method here can be called.
			System.loadLibrary("mp4v2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getFileName(long fileHandle) {
		Mp4Track track = findTrack(fileHandle);
		if (track != null) {
			return track.fileName;
		} else {
			return null;
		}
	}
}
