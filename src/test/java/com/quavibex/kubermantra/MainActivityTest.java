/*
 * Drives MainActivity under Robolectric through its real click, touch and key paths and checks
 * what shows: button states, the repeat dialog, seek bar progress, slide index, bar and volume
 * visibility, started intents and restored state. Playback time moves only through idle, which
 * advances the main looper's clock, and progress is in milliseconds, so idling 100 s moves it by
 * about 100000. The helpers find views by id and act on the latest dialog shown.
 */
package com.quavibex.kubermantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.houselib.CTime;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	/**
	 * Reassigned after recreate, which builds a new instance; the view helpers always read through
	 * this field.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		// The host's part: Robolectric's media player is told the bundled track lasts 8 minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(480000, 0));
		// setup runs create, start, postCreate, resume and visible, so views are laid out and
		// touch coordinates fall on real sizes.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// The dialogs are kept in static fields: pausing here closes them before the next test.
		controller.pause();
	}

	/**
	 * T is inferred from the caller's target type; a wrong type fails with ClassCastException at
	 * the call site.
	 */
	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int progress() {
		return ((SeekBar) view(R.id.seekbar)).getProgress();
	}

	private int slide() {
		return ((ViewPager) view(R.id.view_pager)).getCurrentItem();
	}

	/**
	 * Runs the work posted on the main looper up to the given time from now; 0 runs only what is
	 * already due, such as a dialog dismissal.
	 */
	private static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private static String entry(Dialog d) {
		return ((TextView) d.findViewById(R.id.txtrepeatnumber)).getText().toString();
	}

	/** Taps a button of the repeat dialog after an optional entry; returns the dialog. */
	private Dialog repeatDialog(String entry, int button) {
		// Always takes the most recent dialog, so call this only after the click that opened it; a
		// non-null entry replaces the box's text before the button is tapped.
		Dialog d = ShadowDialog.getLatestDialog();
		if (entry != null)
			((EditText) d.findViewById(R.id.txtrepeatnumber)).setText(entry);
		d.findViewById(button).performClick();
		idle(0);
		return d;
	}

	/**
	 * Works only from the stop state, where the play button opens the count dialog that OK then
	 * confirms.
	 */
	private void play(String count) {
		view(R.id.btnplay).performClick();
		repeatDialog(count, R.id.btnok);
	}

	private void touch(View target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Press and event time are the same and metaState is 0, so a series of these looks instant
		// to the gesture code.
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void assertStopState() {
		assertTrue(view(R.id.btnplay).isEnabled());
		assertFalse(view(R.id.btnpause).isEnabled());
		assertFalse(view(R.id.btnstop).isEnabled());
		assertEquals(View.GONE, view(R.id.txtrepeat).getVisibility());
	}

	@Test
	public void launchShowsFirstSlideBarsTotalTimeAndStopState() {
		assertEquals(0, slide());
		assertEquals(5, ((ViewPager) view(R.id.view_pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(R.id.lvtopbar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lvbottombar).getVisibility());
		assertEquals("08:00", text(R.id.txttotaltime));
		assertStopState();
	}

	@Test
	public void playAsksForTheRepeatCountAndCancelDoesNotPlay() {
		view(R.id.btnplay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("1", entry(d));
		repeatDialog(null, R.id.btncancel);
		assertFalse(d.isShowing());
		assertStopState();

		view(R.id.btnplay).performClick();
		d = repeatDialog(null, R.id.btn11);
		assertEquals("11", entry(d));
		repeatDialog(null, R.id.btnok);
		assertFalse(d.isShowing());
		assertEquals("Playing: 1/11", text(R.id.txtrepeat));
		assertFalse(view(R.id.btnplay).isEnabled());
		assertTrue(view(R.id.btnstop).isEnabled());
	}

	@Test
	public void repeatDialogRulesForEmptyAndTooSmallCounts() {
		view(R.id.btnplay).performClick();
		Dialog d = repeatDialog("", R.id.btnok);
		assertTrue(d.isShowing());
		assertEquals(activity.getString(R.string.RepeatCountRequired), ShadowToast.getTextOfLatestToast());
		repeatDialog("3", R.id.btnok);
		// 481 s is one 480 s play plus a second, so the second of three plays has begun.
		idle(481);
		assertEquals("Playing: 2/3", text(R.id.txtrepeat));

		// One play is finished: a count of 1 is raised to the current play.
		view(R.id.txtrepeat).performClick();
		repeatDialog("1", R.id.btnok);
		assertEquals(activity.getString(R.string.RepeatCountAutoSet), ShadowToast.getTextOfLatestToast());
		assertEquals("Playing: 2/2", text(R.id.txtrepeat));
	}

	@Test
	public void pauseButtonPausesAndResumes() {
		play("1");
		view(R.id.btnpause).performClick();
		assertEquals("Resume", text(R.id.btnpause));
		int position = progress();
		idle(5);
		assertEquals(position, progress());

		view(R.id.btnpause).performClick();
		assertEquals("Pause", text(R.id.btnpause));
		idle(5);
		assertTrue(progress() > position);
	}

	@Test
	public void stopResetsAndTheNextPlayCountsFromOne() {
		play("2");
		// 581 s puts playback 101 s into the second play, so stop is tested in the middle of a
		// repeat.
		idle(481 + 100);
		view(R.id.btnstop).performClick();
		assertEquals(0, progress());
		assertEquals(0, slide());
		assertStopState();

		view(R.id.btnplay).performClick();
		// The count box shows 1 again, not the 2 used before the stop.
		assertEquals("1", entry(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void eachPlayRepeatsUntilTheCountThenStops() {
		play("2");
		// The first 481 s starts play 2 and the second ends it; after the last repeat everything
		// returns to stop with progress at 0.
		idle(481);
		assertEquals("Playing: 2/2", text(R.id.txtrepeat));
		assertFalse(view(R.id.btnplay).isEnabled());
		idle(481);
		assertStopState();
		assertEquals(0, progress());
	}

	@Test
	public void tappingThePlayingTextChangesTheCountWithoutRestarting() {
		play("1");
		// After 10 s the count is raised to 21 from the playing label; progress stays at 10000 or
		// more a second later, which shows playback was not restarted.
		idle(10);
		view(R.id.txtrepeat).performClick();
		repeatDialog(null, R.id.btn21);
		repeatDialog(null, R.id.btnok);
		assertEquals("Playing: 1/21", text(R.id.txtrepeat));
		idle(1);
		assertTrue(progress() >= 10000);
	}

	@Test
	public void progressAndSlideFollowPlayback() {
		play("1");
		// At 100 s progress is 100000 ±500, the current time label matches it as MM:SS, and the
		// slide is 1 because 93000 ms and later fall in slide 1.
		idle(100);
		assertEquals(100000, progress(), 500);
		assertEquals(CTime.GiveMe_MM_SS(progress()), text(R.id.txtcurrenttime));
		assertEquals(1, slide());
	}

	@Test
	public void releasingTheSeekBarSeeksAndShowsTheSlide() {
		play("1");
		idle(300);
		// Paused at 300 s, which is slide 3.
		view(R.id.btnpause).performClick();
		assertEquals(3, slide());

		SeekBar seekbar = view(R.id.seekbar);
		// x is where 30 s of the 480 s track falls inside the padded track; the press starts 40 px
		// to the right and moves back to x, so the bar sees a drag.
		float x = seekbar.getPaddingLeft() + (seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight()) * 30 / 480f;
		touch(seekbar, MotionEvent.ACTION_DOWN, x + 40, 5);
		touch(seekbar, MotionEvent.ACTION_MOVE, x, 5);
		// The centre time label shows only while the thumb is held.
		assertEquals(View.VISIBLE, view(R.id.txtcurrenttimecenter).getVisibility());
		touch(seekbar, MotionEvent.ACTION_UP, x, 5);
		assertEquals(View.GONE, view(R.id.txtcurrenttimecenter).getVisibility());
		assertEquals(0, slide());
		assertEquals(30000, seekbar.getProgress(), 1000);
		// After resuming, one more second puts progress near 31000, which shows the seek stuck.
		view(R.id.btnpause).performClick();
		idle(1);
		assertEquals(31000, seekbar.getProgress(), 1000);
	}

	@Test
	public void tapOnTheSlidesHidesAndShowsTheBars() {
		View pager = view(R.id.view_pager);
		touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pager, MotionEvent.ACTION_UP, 105, 100);
		idle(1);
		assertEquals(View.INVISIBLE, view(R.id.lvtopbar).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.lvbottombar).getVisibility());

		touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pager, MotionEvent.ACTION_UP, 100, 100);
		idle(1);
		assertEquals(View.VISIBLE, view(R.id.lvtopbar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lvbottombar).getVisibility());
	}

	/** Drags up (steps > 0) or down on the slides, half a volume step each move. */
	private void swipe(int steps) {
		View pager = view(R.id.view_pager);
		touch(pager, MotionEvent.ACTION_DOWN, 100, 200);
		// i starts at 0, so the first move repeats the press point and the last lies abs(steps) px
		// away; swipe(2) ends 2 px up and raises the volume by one.
		for (int i = 0; i <= Math.abs(steps); i++)
			touch(pager, MotionEvent.ACTION_MOVE, 100, 200 - i * Integer.signum(steps));
	}

	@Test
	public void verticalSwipeChangesTheVolumeUntilMaxAndMute() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int start = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		swipe(2);
		assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(String.valueOf(start + 1), text(R.id.txtvolume));
		assertEquals(View.VISIBLE, view(R.id.rlcentervolume).getVisibility());
		// Releasing ends the swipe and hides the centre volume panel.
		touch(view(R.id.view_pager), MotionEvent.ACTION_UP, 100, 100);
		assertEquals(View.GONE, view(R.id.rlcentervolume).getVisibility());

		// 2*max+4 half steps cover more than the whole range from any start, so the volume stops
		// at max and shows Max; the same swipe downward stops at 0 and shows Mute.
		swipe(2 * max + 4);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Max", text(R.id.txtvolume));
		swipe(-(2 * max + 4));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Mute", text(R.id.txtvolume));
	}

	private AlertDialog pressBack() {
		// A full press and release of back; the activity must not finish but must show a
		// confirming alert, which is returned so a button can be chosen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backAsksBeforeExiting() {
		pressBack().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(activity.isFinishing());

		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheStorePage() {
		// Rate starts a VIEW intent with a market URI for this package.
		view(R.id.btnrate).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.quavibex.kubermantra", intent.getDataString());
	}

	@Test
	public void shareSendsTheStoreLinkThroughAChooser() {
		// Share starts a chooser that wraps an intent whose text ends with this package's store
		// path.
		view(R.id.btnshare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.quavibex.kubermantra"));
	}

	@Test
	public void tutorialButtonOpensTheTutorial() {
		view(R.id.btntutorial).performClick();
		assertEquals(Tutorial.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingPausesAndClosesDialogsAndComingBackKeepsThePlace() {
		play("1");
		idle(200);
		view(R.id.txtrepeat).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		controller.pause().stop();
		assertFalse(d.isShowing());
		controller.restart().resume();
		assertEquals("Resume", text(R.id.btnpause));
		assertEquals(2, slide());
		assertEquals(200000, progress(), 500);

		view(R.id.btnpause).performClick();
		idle(1);
		assertEquals(201000, progress(), 500);
	}

	@Test
	public void recreationRestoresTheSavedState() {
		// 681 s is the second of three plays at 201 s, and the tap that hides the bars adds one
		// second; the hidden bars, slide 2, paused state, 2/3 count and 202 s all survive
		// recreate, and the idle after recreate shows progress no longer moves.
		play("3");
		idle(481 + 200);
		touch(view(R.id.view_pager), MotionEvent.ACTION_DOWN, 100, 100);
		touch(view(R.id.view_pager), MotionEvent.ACTION_UP, 100, 100);
		idle(1);
		activity = controller.recreate().get();
		idle(1);
		assertEquals(View.INVISIBLE, view(R.id.lvtopbar).getVisibility());
		assertEquals(2, slide());
		assertEquals("Resume", text(R.id.btnpause));
		assertEquals("Playing: 2/3", text(R.id.txtrepeat));
		assertEquals(202000, progress(), 500);
	}

	@Test
	public void adContainerShowsOnceTheAdLoads() {
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		assertEquals(View.GONE, other.get().findViewById(R.id.lvad).getVisibility());
		other.visible();
		idle(0);
		assertEquals(View.VISIBLE, other.get().findViewById(R.id.lvad).getVisibility());
	}

	@Test
	public void timeAndSlideHelpersAtTheirBounds() {
		// 3725000 ms is 62 min 5 s: GiveMe_MM_SS keeps all the minutes with no hour part, while
		// GiveMe_Hrs_Mins_Secs splits it into 1 h, 2 min and 5 s.
		assertEquals("62:05", CTime.GiveMe_MM_SS(3725000));
		CTime t = CTime.GiveMe_Hrs_Mins_Secs(3725000);
		assertEquals(1, t._hrs);
		assertEquals(2, t._mins);
		assertEquals(5, t._secs);

		// 93000 ms starts slide 1, 477999 is still slide 4, and 478000 gives -1; negatives down to
		// -999 give 0, and -1000 gives -1.
		assertEquals(0, Utility.GiveMeCurrentSlide(92999));
		assertEquals(1, Utility.GiveMeCurrentSlide(93000));
		assertEquals(4, Utility.GiveMeCurrentSlide(477999));
		assertEquals(-1, Utility.GiveMeCurrentSlide(478000));
		assertEquals(0, Utility.GiveMeCurrentSlide(-999));
		assertEquals(-1, Utility.GiveMeCurrentSlide(-1000));
	}
}
