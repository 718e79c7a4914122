/*
 * Hands the outcome of resolving one AudioItem's media back to the player: a resolved source goes
 * to applyMediaSource with that item, and an error only records its message on the player.
 */
package com.mellania.populerterlengkap2020;

final class AudioplayerMediaCallback implements MediaSourceResolver.MediaCallback
{
	private final Audioplayer_1581088526_a84602376b owner;
	private final AudioItem item;

	AudioplayerMediaCallback(Audioplayer_1581088526_a84602376b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

    @Override
	public final void onMediaSource(MediaSource source)
	{
		owner.applyMediaSource(item, source);
	}

    @Override
	public final void onError(String message, int sourceType)
	{
		// Only these two codes keep their message for later display
		if (sourceType == -3 || sourceType == -1)
		{
	    	owner.sourceErrorMessage = message;
		}
	}
}
