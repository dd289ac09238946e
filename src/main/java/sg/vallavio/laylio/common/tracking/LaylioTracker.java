/*
 * Collects the tracking events the apps report as methods of one base class, each taking only ids,
 * names and other text and returning nothing. Screens and players call the method for what just
 * happened. A subclass overrides the methods it reports and inherits empty ones for the rest.
 * Calling any method on a plain instance has no effect, so it can stand in wherever no reporting
 * is wanted.
 */
package sg.vallavio.laylio.common.tracking;

import android.content.Context;

/**
 * The base of the apps' trackers: it keeps the context, and each track method is a hook that a
 * subclass extends with the services it reports to. Here they record nothing.
 */
public class LaylioTracker {

    /**
     * Kept only for subclasses, through getContext. Passing an Activity would keep it reachable as
     * long as the tracker lives. LaylioApplication passes the Application instead.
     */
    private final Context context;

    public LaylioTracker(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * LaylioApplication.onCreate calls this on a new background thread, so an override must not
     * touch views.
     */
    public void trackApplicationStart() {
    }

    public void trackContactUsButtonClick(String name) {
    }

    public void trackContactUsDetailView(String id, String name) {
    }

    public void trackDJsDetailView(String id, String name, String showName, String showId, String imageUri) {
    }

    public void trackDJsView(String id, String name) {
    }

    public void trackEventsView(String id, String name) {
    }

    public void trackFeedItemClick(String id, String name, String link, String date) {
    }

    public void trackFeedItemExpanded(String id) {
    }

    public void trackFeedItemTapped(String id) {
    }

    public void trackLast10SongsView(String id, String name) {
    }

    public void trackLoginScreenOpenScreen() {
    }

    public void trackLoginWithFacebook() {
    }

    public void trackNextPhotoView(String id, String name) {
    }

    public void trackPhotoAlbumView(String id, String name) {
    }

    public void trackPlaybackPlay(String id, String name) {
    }

    public void trackPlaybackStart(String id, String name) {
    }

    public void trackPlaybackStop(String id, String name) {
    }

    public void trackPlaylistItemComplete(String playlistItemName) {
    }

    /**
     * Every argument, position included, arrives as text, and the base does no checking. An
     * override gets null wherever the caller had no value.
     */
    public void trackPlaylistItemPlay(String playlistItemId, String playlistId, String playlistItemName, String position) {
    }

    public void trackPlaylistItemSelect(String playlistItemId, String playlistId, String playlistItemName) {
    }

    public void trackPlaylistItemStart(String playlistItemId, String playlistId, String playlistItemName, String url) {
    }

    public void trackPlaylistItemStop(String playlistItemName) {
    }

    public void trackPlaylistsView(String id, String name) {
    }

    public void trackPreviousPhotoView(String id, String name) {
    }

    public void trackProgrammesDetailView(String id, String name, String showName, String showId) {
    }

    public void trackProgrammesView(String id, String name) {
    }

    public void trackStationSelected(String id, String name) {
    }

    public void trackStationsListView() {
    }

    public void trackVideoPlaybackComplete(String name) {
    }

    public void trackVideoPlaybackPlay(String name) {
    }

    public void trackVideoPlaybackStart(String name) {
    }

    public void trackVideoPlaybackStop(String name) {
    }
}
