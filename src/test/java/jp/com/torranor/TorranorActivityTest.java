/*
 * Robolectric tests drive TorranorActivity by tapping its 3x3 grid of tiles, then check the window
 * flags, the tile sizes and the media players the activity creates. setUp gives each raw sound a
 * fixed length and records every player created, so tests can count players and look one up by its
 * sound. Tapping x1_y0 starts a sound and x1_y2 changes it, and finishSounds lets playback run to
 * its end.
 */
package jp.com.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TorranorActivityTest
{
	/**
	 * This is the length given to each sound in setUp. finishSounds idles for exactly this long,
	 * so a sound that is playing reaches its end.
	 */
	private static final int SOUND_MILLIS = 500;
	private static final int[] TILES = {
		R.id.onsa_x0_y0, R.id.onsa_x1_y0, R.id.onsa_x2_y0,
		R.id.onsa_x0_y1, R.id.onsa_x1_y1, R.id.onsa_x2_y1,
		R.id.onsa_x0_y2, R.id.onsa_x1_y2, R.id.onsa_x2_y2 };

	/**
	 * Players are kept in the order they were created. Its size is how the tests show that an
	 * ignored tap created no new player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<TorranorActivity> controller;
	private TorranorActivity activity;

	@Before
	public void setUp()
	{
		// Robolectric plays no file: it is told each sound's length.
		for (int raw : new int[] { R.raw.start, R.raw.waiting, R.raw.change })
		{
			ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup() runs the activity's lifecycle up to resume, so the tiles have their layout sizes
		// before any test reads them.
		controller = Robolectric.buildActivity(TorranorActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launcherOpensFullscreenGridFittedToHeight()
	{
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("jp.com.torranor");
		assertEquals(TorranorActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// 470 pixels high: three tiles of 156, each 129 * 156 / 200 wide.
		assertTiles(100, 156);
	}

	@Test
	@Config(qualifiers = "w320dp-h640dp")
	public void tallScreenFitsGridToWidth()
	{
		// 320 pixels wide: three tiles of 106, each 200 * 106 / 129 high.
		assertTiles(106, 164);
	}

	@Test
	public void startTapPlaysStartThenLoopsWaiting()
	{
		tap(R.id.onsa_x1_y0);
		MediaPlayer start = player(R.raw.start);
		MediaPlayer waiting = player(R.raw.waiting);
		assertEquals(State.STARTED, shadowOf(start).getState());
		assertEquals(State.PREPARED, shadowOf(waiting).getState());

		tap(R.id.onsa_x1_y0);
		// The first start tap created two players at once: one for start and one for waiting.
		assertEquals("a second start tap is ignored", 2, players.size());

		finishSounds();
		assertEquals(State.STARTED, shadowOf(waiting).getState());
		assertTrue(waiting.isLooping());

		// The activity is closed through its whole lifecycle, down to destroy.
		controller.pause().stop().destroy();
		assertEquals("closing ends the loop", State.END, shadowOf(waiting).getState());
	}

	@Test
	public void changeTapStopsLoopPlaysChangeThenAllowsStart()
	{
		tap(R.id.onsa_x1_y0);
		finishSounds();
		MediaPlayer waiting = player(R.raw.waiting);

		tap(R.id.onsa_x1_y2);
		assertEquals(State.END, shadowOf(waiting).getState());
		assertEquals(State.STARTED, shadowOf(player(R.raw.change)).getState());
		tap(R.id.onsa_x1_y0);
		// Three players exist here: start, waiting and change.
		assertEquals("start is ignored while change plays", 3, players.size());

		finishSounds();
		tap(R.id.onsa_x1_y0);
		// Once change has ended, a start tap creates a new start and a new waiting player again,
		// bringing the count from 3 to 5.
		assertEquals(5, players.size());
	}

	@Test
	public void changeTapBeforeStartEndsKeepsWaitingSilent()
	{
		tap(R.id.onsa_x1_y0);
		MediaPlayer waiting = player(R.raw.waiting);
		// Change is tapped while start is still playing. When start ends afterwards, waiting must
		// have been released, not started.
		tap(R.id.onsa_x1_y2);
		finishSounds();
		assertEquals(State.END, shadowOf(waiting).getState());
	}

	@Test
	public void changeTapWithoutStartPlaysNothing()
	{
		tap(R.id.onsa_x1_y2);
		assertEquals(0, players.size());
	}

	private void assertTiles(int width, int height)
	{
		for (int id : TILES)
		{
			View tile = activity.findViewById(id);
			assertEquals(width, tile.getLayoutParams().width);
			assertEquals(height, tile.getLayoutParams().height);
		}
	}

	private void tap(int id)
	{
		activity.findViewById(id).performClick();
	}

	private void finishSounds()
	{
		// This moves the Robolectric clock forward and runs the tasks that fall due, including the
		// shadow players' completions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MILLIS));
	}

	/** The player created for a raw sound, or null. */
	private MediaPlayer player(int raw)
	{
		for (MediaPlayer player : players)
		{
			// Players are matched by their data source. If the same sound was created twice, the
			// earliest player is returned.
			if (sound(raw).equals(shadowOf(player).getDataSource()))
			{
				return player;
			}
		}
		return null;
	}

	private static DataSource sound(int raw)
	{
		// This URI must match the player's data source exactly, or player() finds nothing and the
		// lengths from setUp do not apply.
		return DataSource.toDataSource("android.resource://jp.com.torranor/" + raw);
	}
}
