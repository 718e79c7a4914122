/*
 * Holds a playlist in memory and offers two ways to fill it. PlaylistLoader writes a playlist to,
 * or reads one from, a private app file in a fixed binary layout. PlaylistExpander builds a
 * playlist from parallel arrays. Both keep a volatile LoaderState that another thread may set to
 * CANCELLED: the loader never leaves CANCELLED once set, while the expander stops adding tracks
 * when it sees it. save and load must agree field for field, and a loaded playlist is reached
 * through createPlaylist.
 */
package com.mellania.populerterlengkap2020;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks with its metadata.
 */
public class Playlist {
	public String id;
	public String name;
	public String description;
	public String author;
	public String artwork;
	public String category;
	/**
	 * The list reference is final but its contents are not: loaders and the expander add to it
	 * rather than replace it.
	 */
	public final List<AudioItem> tracks = new ArrayList<AudioItem>();

	public Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Saves a playlist to, or loads one from, a private file of the app. The state is also set to
	 * CANCELLED from another thread; a cancelled loader stays cancelled.
	 */
	public static class PlaylistLoader {
		public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

		/**
		 * volatile so a CANCELLED written by another thread through this public field is seen by
		 * the thread doing the work.
		 */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the playlist was saved (System.currentTimeMillis()). */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** An empty file leaves the loader failed; a missing one throws FileNotFoundException. */
		public void load(Context context, String fileName) throws IOException {
			setState(LoaderState.RUNNING);
			// A missing file throws from openFileInput, before the try below is entered.
			DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
			try {
				// A fresh stream reporting no available bytes is treated as an empty file. The
				// loader ends FAILED without throwing and keeps any playlist it already held.
				if (in.available() == 0) {
					setState(LoaderState.FAILED);
					return;
				}
				// Fields are read in exactly the order save writes them: timestamp, id, name, the
				// four metadata strings, the track count, then four strings per track.
				timestamp = in.readLong();
				Playlist p = new Playlist(readString(in), readString(in));
				p.description = readString(in);
				p.author = readString(in);
				p.artwork = readString(in);
				p.category = readString(in);
				// The count is read first. A count of zero or less adds no tracks.
				for (int i = in.readInt(); i > 0; i--) {
					// The arguments are evaluated left to right, so they are read as title,
					// description, path and trackType, matching save's write order.
					p.tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
				}
				// Assigned only after the whole file has parsed, so a truncated file that hits
				// EOFException leaves the previous playlist in place.
				playlist = p;
				setState(LoaderState.FINISHED);
			} catch (IOException e) {
				setState(LoaderState.FAILED);
				// Rethrown after marking FAILED, so the caller both sees the error and can poll
				// isFailed.
				throw e;
			} finally {
				in.close();
			}
		}

		public void save(Context context, String fileName) throws IOException {
			setState(LoaderState.RUNNING);
			// MODE_PRIVATE replaces any existing file of the same name.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
			try {
				timestamp = System.currentTimeMillis();
				out.writeLong(timestamp);
				// playlist must have come from the one-argument constructor or an earlier load; if
				// it is null this throws NullPointerException.
				writeString(out, playlist.id);
				writeString(out, playlist.name);
				writeString(out, playlist.description);
				writeString(out, playlist.author);
				writeString(out, playlist.artwork);
				writeString(out, playlist.category);
				out.writeInt(playlist.tracks.size());
				for (AudioItem item : playlist.tracks) {
					writeString(out, item.title);
					writeString(out, item.description);
					writeString(out, item.path);
					writeString(out, item.trackType);
				}
				setState(LoaderState.FINISHED);
			} catch (IOException e) {
				setState(LoaderState.FAILED);
				throw e;
			} finally {
				// The buffered bytes reach the file only when this close flushes them.
				out.close();
			}
		}

		public Playlist createPlaylist(Context context) {
			// Null until the constructor argument or a successful load supplies a playlist.
			return playlist;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		private void setState(LoaderState newState) {
			// This is the only guard that makes CANCELLED final: once cancelled, later RUNNING,
			// FINISHED or FAILED updates are ignored.
			if (state != LoaderState.CANCELLED) {
				state = newState;
			}
		}

		private static String readString(DataInputStream in) throws IOException {
			// Each string is preceded by a presence flag, so a null field reads back as null.
			return in.readBoolean() ? in.readUTF() : null;
		}

		private static void writeString(DataOutputStream out, String s) throws IOException {
			out.writeBoolean(s != null);
			if (s != null) {
				// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535
				// bytes.
				out.writeUTF(s);
			}
		}
	}

	/**
	 * Builds a new playlist with the given id, name and metadata from parallel arrays of track
	 * files (URLs), titles, descriptions and track types.
	 */
	public static class PlaylistExpander {
		public String description;
		public String author;
		public String artwork;
		public String category;
		private final String id;
		private final String name;
		private final List<AudioItem> tracks = new ArrayList<AudioItem>();
		/**
		 * Reuses the loader's LoaderState. volatile because cancel may be called from another
		 * thread.
		 */
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		public PlaylistExpander(String id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * All four arrays are indexed by positions in files, so each must be at least as long as
		 * files. For example, three files with two titles throws ArrayIndexOutOfBoundsException at
		 * i = 2, after two tracks were already added.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			state = PlaylistLoader.LoaderState.RUNNING;
			// Cancellation is checked before every track. A cancel stops further adds but keeps
			// the tracks already added.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
			}
			// A cancelled expansion stays CANCELLED rather than being marked FINISHED.
			if (!isCancelled()) {
				state = PlaylistLoader.LoaderState.FINISHED;
			}
			return this;
		}

		/**
		 * Copies the current metadata and tracks into a fresh Playlist at any state, including
		 * after a cancel. Each call returns a separate list holding the same AudioItem objects.
		 */
		public Playlist build() {
			Playlist playlist = new Playlist(id, name);
			playlist.description = description;
			playlist.author = author;
			playlist.artwork = artwork;
			playlist.category = category;
			playlist.tracks.addAll(tracks);
			return playlist;
		}

		public void cancel() {
			// Unconditional. Because expand also sets RUNNING unconditionally, calling expand
			// after cancel clears the cancellation.
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isCancelled() {
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}
	}
}
