package sg.vallavio.common.data;

import org.joda.time.LocalDate;

/**
 * What the listener picked to play: the station, and the day it was picked.
 */
public class SelectedItem {
    private String playingStationId;
    private LocalDate selectedOn;

    public SelectedItem(String playingStationId, LocalDate selectedOn) {
        this.playingStationId = playingStationId;
        this.selectedOn = selectedOn;
    }

    public String getPlayingStationId() {
        return playingStationId;
    }
}
