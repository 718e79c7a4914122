package com.mellania.populerterlengkap2020;

/**
 * Shows the track dialog for item with only its title and path. Other fields are blanked so no
 * earlier track's values appear.
 */
final class Audioplayer_1581088526_7c086a9b30$18
    implements Runnable {

    final Audioplayer_1581088526_7c086a9b30 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.stopPlayback();
        outer.resetPlayer();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        outer.refreshTrackDisplay();
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }

    Audioplayer_1581088526_7c086a9b30$18(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
