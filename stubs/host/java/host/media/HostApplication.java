package host.media;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media decoder under Robolectric, the host here: Robolectric's
 * MediaPlayer takes only the sources it has been told of, so this application, named in
 * src/test/resources/robolectric.properties, tells it that every source is a sound of ten seconds
 * that prepares at once. Nothing is played. A level's jingles hold the level's result phase for their
 * length, so a source must end within a run; and a looping tune may wrap only a few times in one:
 * Robolectric 4.18.1's looping MediaPlayer schedules its playback events twice on each wrap, so a
 * short looping tune floods the main looper.
 */
public class HostApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
	}
}
