package com.mellania.populerterlengkap2020;

/**
 * Shows the track dialog for item once its track info arrives.
 */
final class Audioplayer_1581088526_7c086a9b30$17 implements TrackInfoListener {

    final Audioplayer_1581088526_7c086a9b30 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo tinfo)
    {
        outer.removeDialog(3);
        outer.stopPlayback();
        outer.trackTitle = item.title;
        // Null info falls back to empty strings, so no field keeps values from a previous track.
        if (tinfo != null)
        {
            outer.trackArtist = tinfo.artist;
            outer.trackAlbum = tinfo.album;
            outer.trackYear = tinfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // Cleared on every call, whatever the info holds.
        outer.trackComment = "";
        outer.trackPath = item.path;
        outer.refreshTrackDisplay();
        outer.trackInfoShown = true;
        outer.resetPlayer();
        outer.showDialog(2);
    }

    Audioplayer_1581088526_7c086a9b30$17(Audioplayer_1581088526_7c086a9b30 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
