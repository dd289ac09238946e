package sg.vallavio.audio;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import sg.vallavio.common.data.Song;

/**
 * The songs queued to play and the position of the one playing. Valid when that position is in
 * the queue.
 */
public class PlayQueue {
    private Song[] songs;
    private int position;
    private LocalDate createdOn;
    private LocalDateTime updatedAt;

    public boolean isValid() {
        return songs != null && position >= 0 && position < songs.length;
    }
}
