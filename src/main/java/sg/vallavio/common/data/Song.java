/*
 * Holds one track's listening data and moves it to and from org.json objects. All fields are
 * immutable except the cover URL. toJSON writes the eight data fields under fixed keys, and the
 * JSONObject constructor reads the same keys back, falling back to a null cover and zero duration
 * when those values do not parse. equals and hashCode cover the same eight fields, so two songs
 * match only when all of them match.
 */
package sg.vallavio.common.data;

import java.io.Serializable;
import java.net.URL;

import org.json.JSONObject;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

/**
 * the track listening data we got on the radio
 *
 */
public class Song implements Serializable, Validatable, Identifiable {

	private static final long serialVersionUID = 2724173426214820686L;

	private final String artist;
	private final String album;
	private final long duration;
	private final String track;
	private final String id;
	private final String clipUrl;
	private final String lyrics;

	/**
	 * Not final because the JSON constructor assigns it in both a try and its catch, which
	 * definite assignment forbids for a final field.
	 */
	private URL coverUrl;

	/**
	 * Fills only the identity fields: album, clip URL and lyrics become empty, duration becomes 0
	 * and the cover null, which getCoverUrl reports as an empty string.
	 */
	public Song(String id, String artist, String track) {

		this.id = id;
		this.artist = artist;
		this.track = track;

		this.album = "";
		this.coverUrl = null;
		this.duration = 0L;
		this.clipUrl = "";
		this.lyrics = "";
	}

	/**
	 * Passing a null exception means an unparsable string throws null, which Java turns into a
	 * NullPointerException; that exception is caught here, so the result is 0 instead of a
	 * failure.
	 */
	public static long getLongValue(Object valueObject) {

		try {
			return Song.getLongValue(valueObject, null);
		} catch (Exception ex) {
			return 0L;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Song song = (Song) o;

		if (duration != song.duration) {
			return false;
		}
		if (id != null ? !id.equals(song.id) : song.id != null) {
			return false;
		}
		if (artist != null ? !artist.equals(song.artist) : song.artist != null) {
			return false;
		}
		if (track != null ? !track.equals(song.track) : song.track != null) {
			return false;
		}
		if (album != null ? !album.equals(song.album) : song.album != null) {
			return false;
		}
		if (coverUrl != null ? !coverUrl.equals(song.coverUrl) : song.coverUrl != null) {
			return false;
		}
		if (clipUrl != null ? !clipUrl.equals(song.clipUrl) : song.clipUrl != null) {
			return false;
		}
		if (lyrics != null ? !lyrics.equals(song.lyrics) : song.lyrics != null) {
			return false;
		}

		return true;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getClipUrl() {
		return clipUrl;
	}

	public String getCoverUrl() {
		if (coverUrl == null) {
			return "";
		}

		return coverUrl.toString();
	}

	public long getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public String getLyrics() {
		return lyrics;
	}


	public URL getRawCoverUrl() {
		return coverUrl;
	}

	public String getTrack() {
		return track;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (artist != null ? artist.hashCode() : 0);
		result = 31 * result + (track != null ? track.hashCode() : 0);
		result = 31 * result + (album != null ? album.hashCode() : 0);
		result = 31 * result + (int) (duration ^ (duration >>> 32));
		result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
		result = 31 * result + (clipUrl != null ? clipUrl.hashCode() : 0);
		result = 31 * result + (lyrics != null ? lyrics.hashCode() : 0);
		return result;
	}

	/**
	 * Artist and track only need to be non-null and may be empty, while the id must also be
	 * non-empty.
	 */
	public boolean isValid() {

		if (artist != null && id != null && !id.isEmpty() && track != null) {
			return true;
		}

		return false;
	}

	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();

		// A failure in any put skips the remaining keys, and the object is returned with the keys
		// added so far; duration is clamped so negatives are written as 0.
		try {
			jsonObject.put("id", JSONUtils.toJSON(id));
			jsonObject.put("artist", JSONUtils.toJSON(artist));
			jsonObject.put("track", JSONUtils.toJSON(track));
			jsonObject.put("coverUrl", JSONUtils.toJSON(coverUrl));
			jsonObject.put("clipUrl", JSONUtils.toJSON(clipUrl));
			jsonObject.put("duration", duration < 0L ? 0L : duration);
			jsonObject.put("album", JSONUtils.toJSON(album));
			jsonObject.put("lyrics", JSONUtils.toJSON(lyrics));
		} catch (Throwable e) {
		}

		return jsonObject;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Accepts Long, Integer or a decimal String. A null value throws ex when one is given and
	 * otherwise returns 0, and any other type, such as Double, returns 0. For example "240"
	 * returns 240 while "4.5" throws ex.
	 */
	public static <T extends Exception> long getLongValue(Object valueObject, T ex) throws T {

		if (valueObject == null) {
			if (ex != null) {
				throw ex;
			}

			return 0L;
		}

		Class<?> classType = valueObject.getClass();

		if (Long.class.equals(classType)) {
			return (Long) valueObject;
		}

		if (Integer.class.equals(classType)) {
			return (Integer) valueObject;
		}

		if (String.class.equals(classType)) {
			try {
				return Long.parseLong((String) valueObject);
			} catch (Exception longEx) {
				throw ex;
			}
		}

		return 0L;
	}

	public Song(JSONObject jsonObject) {
		this.id = StringUtils.EmptyIfNull(jsonObject.optString("id"));
		this.artist = StringUtils.EmptyIfNull(jsonObject.optString("artist"));
		this.track = StringUtils.EmptyIfNull(jsonObject.optString("track"));
		try {
			// An absent or malformed cover string makes the URL constructor throw, leaving the
			// cover null.
			this.coverUrl = new URL(jsonObject.optString("coverUrl"));
		} catch (Exception ex) {
			this.coverUrl = null;
		}
		this.clipUrl = StringUtils.EmptyIfNull(jsonObject.optString("clipUrl"));
		// Duration is read as text and then parsed, so 240000 in the JSON becomes "240000" and
		// then 240000, while a missing or non-integer value becomes 0.
		this.duration = Song.getLongValue(jsonObject.optString("duration"));
		this.album = StringUtils.EmptyIfNull(jsonObject.optString("album"));
		this.lyrics = StringUtils.EmptyIfNull(jsonObject.optString("lyrics"));
	}
}
