package sg.vallavio.config.playlists;

/**
 * One on-demand audio item of a playlist, by its URL.
 */
public class PlaylistItem {
    private String title;
    private String url;

    public String getUrlString() {
        return url;
    }
}
