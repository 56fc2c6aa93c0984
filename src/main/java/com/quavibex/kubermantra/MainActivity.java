/*
 * Plays a bundled audio track a user-chosen number of times while a ViewPager of images follows
 * the playback position, with slide-in control bars, swipe-to-change volume and a banner ad.
 * onCreate sets only the layout and the ad; every onResume runs DoInitialTask, which binds the
 * views, wires the listeners and rebuilds the MediaPlayer. The string State_PlayerCurrentActivity
 * ("Stop", "Play", "Pause" or "Resume") is the shared state that managebuttons, the repeat label,
 * SetSeekBar and state saving all read. A Handler polls the player every 500 ms to move the seek
 * bar, and seek bar changes pick the visible slide through Utility.GiveMeCurrentSlide. A
 * completion listener counts finished passes and either restarts the track or returns to "Stop"
 * when the target count is reached.
 */
package com.quavibex.kubermantra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lib.houselib.CTime;

/**
 * All state lives in instance fields, and onRestoreInstanceState or savecurrentstate fills them
 * before DoInitialTask rebuilds the views and player from them on resume.
 */
public class MainActivity extends Activity {

	/**
	 * Static so that CloseDialog, called from onPause, can dismiss the most recent exit dialog; it
	 * holds only the last one created.
	 */
	private static AlertDialog dialog;
	/**
	 * The most recent repeat-count dialog, kept so that onPause can dismiss it; a choice not yet
	 * confirmed is then discarded.
	 */
	private static Dialog diagrepeat;

	/**
	 * Set in DoInitialTask and used by the exit dialog's Yes button to finish the activity.
	 */
	private Activity _Activity;
	/**
	 * Application context set in DoInitialTask; used to create the player, show toasts and read
	 * the package name for the store and share links.
	 */
	private Context _Context;

	private RelativeLayout lvtopbar;
	private RelativeLayout lvbottombar;
	private RelativeLayout rlcentervolume;

	private Button btnplay;
	private Button btnpause;
	private Button btnstop;

	private SeekBar seekbar;
	private ViewPager viewPager;
	private LinearLayout lvad;

	private TextView txtrepeat;
	private TextView txtcurrenttime;
	private TextView txtcurrenttimecenter;
	private TextView txttotaltime;
	private TextView txtvolume;

	private ImageView imgvolume;

	/**
	 * When true, the touch listener consumes every event, so the pager cannot be swiped.
	 */
	private boolean ispagerlocked = false;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set, SetSeekBarPosition
	 * ignores polling updates so the thumb is not pulled away from the user's finger.
	 */
	private boolean isuserseeking = false;

	/**
	 * Created during field initialisation on the UI thread, so the posted SyncSeekBar runs on the
	 * UI thread and may touch views.
	 */
	private Handler SeekBarHandler = new Handler();

	private Animation slidetopbar_from_top;
	private Animation slidetopbar_to_top;
	private Animation slidebottombar_to_bottom;
	private Animation slidebottombar_to_top;

	/**
	 * Compared by string value throughout; "Resume" means playing again after a pause and is
	 * treated like "Play" by managebuttons.
	 */
	private String State_PlayerCurrentActivity = "Stop";

	private MediaPlayer player;
	private AudioManager audio;
	/**
	 * Volume in STREAM_MUSIC steps, read by loadvolumes; a double because each swipe step changes
	 * it by 0.5.
	 */
	private double player_maxvolume = 0;
	private double player_volume = 1;
	/**
	 * Zero-based count of completed passes; the label shows it plus one. Repeat_Max is the total
	 * number of passes to play.
	 */
	private int Repeat_Currrent = 0;
	private int Repeat_Max = 1;

	private boolean State_ControlBarVisible = true;
	private int State_CurrentSlide = 0;
	/**
	 * Playback position in milliseconds to seek back to when the player is rebuilt on resume.
	 */
	private int State_PlayProgress = 0;

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
	 */
	static final String STATE_CONTROLBAR = "State_ControlBarVisible";
	static final String STATE_CURRENTSLIDE = "State_CurrentSlide";
	static final String STATE_PLAYERCURRENTACTIVITY = "State_PlayerCurrentActivity";
	static final String STATE_REPEATMAX = "Repeat_Max";
	static final String STATE_REPEATCURRENT = "Repeat_Currrent";
	static final String STATE_PLAYPROGRESS = "Play_Progress";

	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Only the layout, keep-screen-on flag and ad are set up here; all view binding and the player
	 * are left to onResume so they are rebuilt each time the activity returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.i("MYLOG", "Creating Activity");

		lvad = findViewById(R.id.lvad);
		// The ad container stays hidden until onAdLoaded fires, so a failed load leaves no empty
		// space.
		lvad.setVisibility(View.GONE);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				lvad.setVisibility(View.VISIBLE);
			}

			public void onAdOpened() {
			}
		});

		lvad.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	// invoked when the activity may be temporarily destroyed, save the
	// instance state here
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putBoolean(STATE_CONTROLBAR,
				State_ControlBarVisible);
		savedInstanceState.putInt(STATE_CURRENTSLIDE,
				viewPager.getCurrentItem());
		savedInstanceState.putString(STATE_PLAYERCURRENTACTIVITY,
				State_PlayerCurrentActivity);
		savedInstanceState.putInt(STATE_REPEATMAX, Repeat_Max);
		savedInstanceState.putInt(STATE_REPEATCURRENT, Repeat_Currrent);

		// The position is stored only in "Play" or "Pause"; every other state stores 0, so a
		// restore starts from the beginning.
		if (State_PlayerCurrentActivity.equals("Play")
				|| State_PlayerCurrentActivity.equals("Pause")) {
			savedInstanceState.putInt(STATE_PLAYPROGRESS,
					player.getCurrentPosition());

		} else {
			savedInstanceState.putInt(STATE_PLAYPROGRESS, 0);
		}

		// call superclass to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
	}

	// this method is only called if a prior instance was destroyed
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		// call superclass to restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		State_ControlBarVisible = savedInstanceState
				.getBoolean(STATE_CONTROLBAR);
		// Android calls onRestoreInstanceState after onStart and before onResume, so these fields
		// are already set when DoInitialTask rebuilds the UI and player.
		State_CurrentSlide = savedInstanceState.getInt(STATE_CURRENTSLIDE);
		State_PlayerCurrentActivity = savedInstanceState
				.getString(STATE_PLAYERCURRENTACTIVITY);
		Repeat_Max = savedInstanceState.getInt(STATE_REPEATMAX);
		Repeat_Currrent = savedInstanceState.getInt(STATE_REPEATCURRENT);
		State_PlayProgress = savedInstanceState.getInt(STATE_PLAYPROGRESS);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the activity closes only through the dialog's
		// Yes button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds and shows the exit confirmation; the dialog is kept in the static field so onPause
	 * can dismiss it.
	 */
	private void ConfirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ExitHeaderMessage));
		builder.setMessage(getString(R.string.ExitMessage));

		builder.setCancelable(true);

		// Setting Negative Cancel "NO" Button
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Setting Positive "Yes" Button
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// _Activity is set in DoInitialTask, which has run on resume before any
						// button press can arrive.
						_Activity.finish();
					}
				});

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Called from onPause so that neither dialog remains showing once the activity leaves the
	 * foreground.
	 */
	private void CloseDialog() {
		if (dialog != null)
			dialog.dismiss();

		if (diagrepeat != null)
			diagrepeat.dismiss();

	}

	/**
	 * Records the slide and the player position, and reads the player only in states where it is
	 * expected to exist; onPause calls it right after PausePlayer, so a playing track is already
	 * in "Pause" and its position is kept for SetSeekBar on the next resume.
	 */
	private void savecurrentstate() {

		State_CurrentSlide = viewPager.getCurrentItem();

		if (State_PlayerCurrentActivity.equals("Play")
				|| State_PlayerCurrentActivity.equals("Pause")) {
			State_PlayProgress = player.getCurrentPosition();

		} else {
			State_PlayProgress = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("MYLOG", "Pausing Activity");
		// Pausing first moves a playing track to "Pause", so savecurrentstate stores its position
		// instead of 0.
		PausePlayer();

		// Save the current slide and play position
		savecurrentstate();
		CloseDialog();

		if (adView != null) {
			adView.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("MYLOG", "Resuming Activity");
		// Runs on every resume; init_Player inside it releases any existing player before creating
		// a new one.
		DoInitialTask();

		if (adView != null) {
			adView.resume();
		}

	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		// Releases the MediaPlayer so its native resources are freed with the activity.
		DestroyPlayer();
		super.onDestroy();
	}

	/**
	 * Order matters: every view is bound before use, InitializeViewPager gives the pager its
	 * adapter before init_Player's SetSeekBar sets the current item, and init_Player sets the seek
	 * bar's maximum before Prepare_SeekBar attaches its listener.
	 */
	private void DoInitialTask() {

		_Context = getApplicationContext();
		_Activity = this;

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		seekbar = findViewById(R.id.seekbar);
		lvtopbar = findViewById(R.id.lvtopbar);
		lvbottombar = findViewById(R.id.lvbottombar);
		rlcentervolume = findViewById(R.id.rlcentervolume);
		txtrepeat = findViewById(R.id.txtrepeat);
		txtcurrenttime = findViewById(R.id.txtcurrenttime);
		txtcurrenttimecenter = findViewById(R.id.txtcurrenttimecenter);
		txttotaltime = findViewById(R.id.txttotaltime);
		viewPager = findViewById(R.id.view_pager);
		txtvolume = findViewById(R.id.txtvolume);
		btnplay = findViewById(R.id.btnplay);
		btnpause = findViewById(R.id.btnpause);
		btnstop = findViewById(R.id.btnstop);
		imgvolume = findViewById(R.id.imgvolume);

		txtrepeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Position 2 only updates the repeat target and does not start playback.
				AskforRepeat(2);

			}
		});

		HideCenterDisplays();
		loadvolumes();
		Prepare_TopBar_Animation();
		Prepare_BottomBar_Animation();

		// Replays the show or hide animation so the bars return to the state they had before the
		// pause or recreation.
		if (State_ControlBarVisible)
			PerformShowTask();
		else
			PerformHideTask();

		ManageRepeatText();
		managebuttons();

		InitializeViewPager();
		Prepare_ViewPager_TouchListener();

		init_Player();

		Prepare_SeekBar();

	}

	/**
	 * A new adapter is attached on each resume, and the saved slide index is restored right after
	 * it.
	 */
	private void InitializeViewPager() {
		ImageAdapter adapter = new ImageAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(State_CurrentSlide);

	}

	private void Prepare_ViewPager_TouchListener() {
		viewPager.setOnTouchListener(new OnTouchListener() {

			private float prevx = 0;
			private float curx = 0;
			private float prevy = 0;
			private float cury = 0;

			// Finger positions at ACTION_DOWN and ACTION_UP, compared by isClicked to tell a tap
			// from a swipe.
			private Point when_down = new Point(0, 0);
			private Point when_up = new Point(0, 0);

			private int lastaction = 0;

			private boolean isDragUpRequired = true;
			private boolean isDragDownRequired = true;
			private boolean isClickRequired = true;

			// A tap means the finger moved less than 15 px on both axes. Example: down (100,200),
			// up (110,205) gives (10,5), a tap; up at (130,200) gives 30 on x, not a tap.
			private boolean isClicked() {

				Point Distance = new Point(0, 0);
				Distance.set(Math.abs(when_down.x - when_up.x),
						Math.abs(when_down.y - when_up.y));

				return (Distance.x < 15 && Distance.y < 15);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					prevy = cury;
					prevx = curx;

					curx = event.getX();
					cury = event.getY();

					// if user swipes up His finger
					if (isDragUpRequired && cury < prevy && curx == prevx)
						PerformSlideUp();

					// if user swipes down his finger
					if (isDragDownRequired && cury > prevy && curx == prevx)
						PerformSlideDown();

					break;

				case MotionEvent.ACTION_DOWN:
					when_down.set((int) event.getX(), (int) event.getY());
					lastaction = MotionEvent.ACTION_DOWN;
					break;

				case MotionEvent.ACTION_UP:
					when_up.set((int) event.getX(), (int) event.getY());
					lastaction = MotionEvent.ACTION_UP;
					// Hides the volume overlay that UpdateVolume showed during the swipe.
					HideVolume();
					break;
				}

				// The tap check runs only on the event that set ACTION_UP, because the next
				// ACTION_DOWN overwrites lastaction.
				if (lastaction == MotionEvent.ACTION_UP && isClickRequired)
					if (isClicked()) {
						PerformClick();
					}

				// Returning false lets the ViewPager also handle the event, so page swipes keep
				// working.
				if (ispagerlocked) {
					return true;
				}
				return false;
			}

			private void PerformSlideUp() {
				// Each qualifying move changes the volume by half a step; setStreamVolume
				// truncates, so two moves change the system volume by one.
				UpdateVolume(.5);
			}

			private void PerformSlideDown() {
				UpdateVolume(-.5);
			}

			// A tap toggles the control bars using the current visibility flag.
			private void PerformClick() {
				if (!State_ControlBarVisible)
					PerformShowTask();
				else
					PerformHideTask();
			}
		});

	}

	private void Prepare_SeekBar() {

		// Prepare SeekBar
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isuserseeking = false;
				txtcurrenttimecenter.setVisibility(View.GONE);
				// After StopPlayer the player is null, so releasing the thumb recreates it before
				// seeking.
				if (player == null)
					init_Player();
				player.seekTo(seekBar.getProgress());
				// The slide is looked up from the chosen position in milliseconds, and a negative
				// result leaves the pager unchanged.
				int curitem = Utility.GiveMeCurrentSlide(seekBar.getProgress());

				if (curitem >= 0) {
					viewPager.setCurrentItem(curitem);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				txtcurrenttimecenter.setVisibility(View.VISIBLE);
				isuserseeking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Both time labels follow every progress change, whether it comes from the user or
				// from polling.
				txtcurrenttime.setText(CTime.GiveMe_MM_SS(progress));
				txtcurrenttimecenter.setText(CTime.GiveMe_MM_SS(progress));

				// Only programmatic changes move the pager here; during a user drag the slide
				// changes once, in onStopTrackingTouch.
				if (fromUser == false) {
					int curitem = Utility.GiveMeCurrentSlide(seekBar
							.getProgress());

					if (curitem >= 0) {
						viewPager.setCurrentItem(curitem);
					}
				}
			}
		});

	}

	/**
	 * The bar is made VISIBLE when the slide-in starts and INVISIBLE when the slide-out ends, so
	 * it is seen throughout both animations and keeps its layout space while hidden.
	 */
	private void Prepare_TopBar_Animation() {
		/****************************************************
		 * 
		 * Animation for TopBar
		 * 
		 ****************************************************/

		// Load the animation resource which we will use later
		slidetopbar_from_top = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slidetopbar_from_top);
		slidetopbar_to_top = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slidetopbar_to_top);

		slidetopbar_from_top.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				lvtopbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		slidetopbar_to_top.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lvtopbar.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * Same pattern as the top bar: visible at the start of the slide-in and invisible at the end
	 * of the slide-out.
	 */
	private void Prepare_BottomBar_Animation() {
		slidebottombar_to_bottom = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slidebottombar_to_bottom);
		slidebottombar_to_top = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slidebottombar_to_top);

		slidebottombar_to_bottom.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lvbottombar.setVisibility(View.INVISIBLE);
			}
		});

		slidebottombar_to_top.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				lvbottombar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	/**
	 * The flag changes at once, before the animation finishes, so a quick second tap already sees
	 * the new state.
	 */
	private void PerformHideTask() {
		lvtopbar.startAnimation(slidetopbar_to_top);
		lvbottombar.startAnimation(slidebottombar_to_bottom);
		State_ControlBarVisible = false;
	}

	private void PerformShowTask() {
		lvtopbar.startAnimation(slidetopbar_from_top);
		lvbottombar.startAnimation(slidebottombar_to_top);
		State_ControlBarVisible = true;
	}

	/**
	 * Opens the app's store page by package name; _Context is set in DoInitialTask.
	 */
	public void btnrate_click(View view) {
		Uri marketUri = Uri.parse("market://details?id="
				+ _Context.getPackageName());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(marketIntent);
	}

	/**
	 * Shares a text message with the store link for this package through the system chooser.
	 */
	public void btnshare_click(View view) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "I like this App and I would like to Share this App with you.\nPlease Click the link below to Install this app.\nhttps://play.google.com/store/apps/details?id="
				+ _Context.getPackageName();
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.app_name));
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public void btntutorial_click(View view) {
		Intent i = new Intent(this, Tutorial.class);
		startActivity(i);
	}

	/**
	 * Play only opens the repeat dialog; playback starts when OK is pressed there.
	 */
	public void btnplay_Click(View view) {

		AskforRepeat(1);

	}

	public void btnpause_Click(View view) {

		// Pause and resume are chosen by the button's current label, which managebuttons sets from
		// R.string.Pause or R.string.Resume, so that resource's text must equal "Pause" for
		// pausing to be chosen.
		if (btnpause.getText().toString().compareTo("Pause") == 0) {
			PausePlayer();
		} else {
			ResumePlayer();
		}

	}

	public void btnstop_Click(View view) {
		// The pass count is reset before stopping, so the next Play starts at pass 1.
		Repeat_Currrent = 0;
		StopPlayer();
	}

	/**
	 * Position 1 starts playback after a valid OK; any other value only changes Repeat_Max.
	 */
	private void AskforRepeat(final int Position) {
		diagrepeat = new Dialog(this);
		final Dialog d = diagrepeat;
		diagrepeat.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diagrepeat.setCancelable(false);
		diagrepeat.setCanceledOnTouchOutside(false);
		diagrepeat.setContentView(R.layout.lay_repeat);
		final TextView txtrepeatnumber = diagrepeat
				.findViewById(R.id.txtrepeatnumber);

		// Prefilled with the current pass number, the smallest count that the OK handler keeps
		// unchanged.
		txtrepeatnumber.setText(String.valueOf(Repeat_Currrent + 1));

		Button btnok = diagrepeat.findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String repeat_user = txtrepeatnumber
						.getEditableText().toString();

				if (repeat_user.equals("")) {
					Toast.makeText(_Context,
							getString(R.string.RepeatCountRequired),
							Toast.LENGTH_SHORT).show();
				} else {
					// The target must exceed the passes already finished. Example: Repeat_Currrent
					// 3 and input 2 give Repeat_Max 4, so the current pass becomes the last.
					if (Integer.valueOf(repeat_user) <= Repeat_Currrent) {
						Toast.makeText(_Context,
								getString(R.string.RepeatCountAutoSet),
								Toast.LENGTH_SHORT).show();
						Repeat_Max = Repeat_Currrent + 1;
					} else {
						Repeat_Max = Integer.valueOf(repeat_user);
					}

					txtrepeatnumber.setText("");
					UpdateRepeatText();

					if (Position == 1)
						StartPlayer();

					// The dialog closes only on non-empty input; an empty field shows a toast and
					// keeps it open.
					d.dismiss();
				}
			}
		});

		Button btncancel = diagrepeat.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});

		// Preset buttons only fill the field; OK must still be pressed to apply the value.
		Button btn1 = diagrepeat.findViewById(R.id.btn1);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("1");
			}
		});

		Button btn11 = diagrepeat.findViewById(R.id.btn11);
		btn11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("11");
			}
		});

		Button btn21 = diagrepeat.findViewById(R.id.btn21);
		btn21.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("21");
			}
		});

		Button btn51 = diagrepeat.findViewById(R.id.btn51);
		btn51.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("51");
			}
		});

		Button btn101 = diagrepeat.findViewById(R.id.btn101);
		btn101.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("101");
			}
		});

		Button btn201 = diagrepeat.findViewById(R.id.btn201);
		btn201.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("201");
			}
		});

		Button btn501 = diagrepeat.findViewById(R.id.btn501);
		btn501.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtrepeatnumber.setText("501");
			}
		});

		diagrepeat.show();
	}

	/**
	 * Releases any existing player, creates a new one from the raw resource, sizes the seek bar to
	 * the track duration in ms, restores the saved position, and attaches the completion listener
	 * that drives repeats.
	 */
	public void init_Player() {
		try {
			Log.i("MYLOG", "Initalizing Player");
			if (player != null) {
				Log.i("MYLOG", "Player is Not Null, Releasing Player");

				try {
					player.reset();
					player.release();
					Log.i("MYLOG", "Player is Released");
					Log.i("MYLOG", "Setting Player = NULL");
					player = null;
				} catch (Exception e) {
					Log.e("MYLOG", "Cannot Release Player: " + e.toString());
					Log.i("MYLOG", "Setting Player = NULL");
					player = null;
				}
			}

			Log.i("MYLOG", "Creating Player");
			// MediaPlayer.create returns an already prepared player, so getDuration and seekTo are
			// valid right away.
			player = MediaPlayer.create(_Context, R.raw.audio);
			player.setLooping(false); // Set looping

			seekbar.setMax(player.getDuration());
			txttotaltime.setText(CTime.GiveMe_MM_SS(player.getDuration()));
			// Seeks to State_PlayProgress when resuming from Play or Pause, otherwise to 0.
			SetSeekBar();
			// The first poll stops itself if the player is not playing yet.
			StartSyncProgressBar();
		} catch (Exception e) {
			Log.e("MYLOG", "Error Initalizing Player: " + e.toString());
		}

		// Example with Repeat_Max 3: completions raise the count to 1 and then 2, each time
		// restarting through StopPlayer and StartPlayer, which builds a fresh player with its own
		// listener; at 3 the UI returns to "Stop".
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Repeat_Currrent++;
				if (Repeat_Currrent == Repeat_Max) {
					// On the final pass the player is kept rather than released, so the next
					// StartPlayer calls start() on it again.
					SetSeekBarZero();
					Repeat_Currrent = 0;
					txtrepeat.setVisibility(View.GONE);
					State_PlayerCurrentActivity = "Stop";
					managebuttons();
				} else {
					StopPlayer();
					StartPlayer();
				}

			}
		});
	}

	public void StartPlayer() {

		if (player == null)
			init_Player();

		// Does nothing but refresh the buttons if the track is already playing.
		if (!player.isPlaying()) {

			try {
				txtrepeat.setVisibility(View.VISIBLE);
				UpdateRepeatText();
				Log.i("MYLOG", "Starting Player");
				player.start();
				State_PlayerCurrentActivity = "Play";
				// Restarts the 500 ms polling, which ended when playback last stopped.
				StartSyncProgressBar();

			} catch (Exception e) {
				Log.e("MYLOG", "Error Starting Player: " + e.toString());
			}
		} else {
			Log.i("MYLOG", "Player is Already Playing");
		}

		managebuttons();
	}

	/**
	 * No-op unless playing; onPause relies on this when nothing is playing.
	 */
	public void PausePlayer() {

		if (player != null && player.isPlaying()) {
			try {
				Log.i("MYLOG", "Pausing Player");
				player.pause();
				State_PlayerCurrentActivity = "Pause";
				managebuttons();
			} catch (Exception e) {
				Log.e("MYLOG", "Error Pausing Player: " + e.toString());
			}
		} else {
			Log.i("MYLOG", "Cannot Pause Player");
		}

	}

	/**
	 * Works only from "Pause"; the new "Resume" state is shown like "Play".
	 */
	public void ResumePlayer() {
		if (player != null && !player.isPlaying()
				&& State_PlayerCurrentActivity.equals("Pause")) {
			Log.i("MYLOG", "Resume Player");
			State_PlayerCurrentActivity = "Resume";
			player.start();
			managebuttons();
			StartSyncProgressBar();
		} else {
			Log.i("MYLOG", "Cannot Resume Player");
		}

	}

	/**
	 * Resets the label, seek bar and pager to the start, then releases the player, so the next
	 * start goes through init_Player.
	 */
	public void StopPlayer() {

		if (player != null) {
			try {
				Log.i("MYLOG", "Stopping Player");
				player.stop();
				txtrepeat.setVisibility(View.GONE);
				SetSeekBarZero();
				viewPager.setCurrentItem(0);
				State_PlayerCurrentActivity = "Stop";
				DestroyPlayer();
				managebuttons();
				// Zero progress makes the next init_Player seek to the beginning.
				State_PlayProgress = 0;
			} catch (Exception e) {
				Log.e("MYLOG", "Error Stopping Player: " + e.toString());
			}
		} else {
			Log.i("MYLOG", "Cannot Stop Player");
		}

	}

	/**
	 * Stops, resets and releases the player and sets the field to null so callers recreate it; a
	 * failure during release leaves the field as it was.
	 */
	public void DestroyPlayer() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();

			try {
				Log.i("MYLOG", "Destroying Player");
				player.reset();
				player.release();
				player = null;
			} catch (Exception ex) {
				Log.e("MYLOG", "Error Destroying Player: " + ex.toString());
			}
		}
	}

	/**
	 * Schedules one SyncSeekBar run 500 ms from now.
	 */
	public void StartSyncProgressBar() {
		SeekBarHandler.postDelayed(SyncSeekBar, 500);
	}

	// Moves the seek bar along with playback every 500 ms while playing
	private Runnable SyncSeekBar = new Runnable() {
		// Reschedules itself only while the player is playing, so the chain ends on pause, stop or
		// completion and is restarted by StartPlayer, ResumePlayer or init_Player.
		public void run() {

			try {

				if (player != null && player.isPlaying()) {

					int mediaPos_new = player.getCurrentPosition();
					SetSeekBarPosition(mediaPos_new);

					txtcurrenttime.setText(CTime.GiveMe_MM_SS(mediaPos_new));

					SeekBarHandler.postDelayed(this, 500);
				}
			} catch (Exception e) {
				Log.i("MYLOG", e.toString());
			}

		}
	};

	/**
	 * Shows the pass label in every state except "Stop".
	 */
	private void ManageRepeatText() {
		if ("Stop".equals(State_PlayerCurrentActivity)) {
			txtrepeat.setVisibility(View.GONE);
		} else {
			UpdateRepeatText();
			txtrepeat.setVisibility(View.VISIBLE);
		}

	}

	private void UpdateRepeatText() {
		// Example: Repeat_Currrent 0 and Repeat_Max 3 show "Playing: 1/3".
		txtrepeat.setText("Playing: " + String.valueOf(Repeat_Currrent + 1)
				+ "/" + String.valueOf(Repeat_Max));
	}

	/**
	 * Maps the player state to each button's enabled flag, background and pause label; "Resume"
	 * looks the same as "Play", and "Pause" relabels the pause button to Resume.
	 */
	private void managebuttons() {

		if ("Play".equals(State_PlayerCurrentActivity)) {
			btnplay.setEnabled(false);
			btnplay.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.disable_btn));

			btnstop.setEnabled(true);
			btnstop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));

			btnpause.setEnabled(true);
			btnpause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));
			btnpause.setText(getString(R.string.Pause));
		} else if ("Stop".equals(State_PlayerCurrentActivity)) {

			btnplay.setEnabled(true);
			btnplay.setBackgroundDrawable(getResources().getDrawable(

			R.drawable.orange_btn));

			btnstop.setEnabled(false);
			btnstop.setBackgroundDrawable(getResources().getDrawable(

			R.drawable.disable_btn));

			btnpause.setEnabled(false);
			btnpause.setBackgroundDrawable(getResources().getDrawable(

			R.drawable.disable_btn));
		} else if ("Pause".equals(State_PlayerCurrentActivity)) {
			btnplay.setEnabled(false);
			btnplay.setBackgroundDrawable(getResources().getDrawable(

			R.drawable.disable_btn));

			btnstop.setEnabled(true);
			btnstop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));

			btnpause.setEnabled(true);
			btnpause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));
			btnpause.setText(getString(R.string.Resume));
		} else if ("Resume".equals(State_PlayerCurrentActivity)) {
			btnplay.setEnabled(false);
			btnplay.setBackgroundDrawable(getResources().getDrawable(

			R.drawable.disable_btn));

			btnstop.setEnabled(true);
			btnstop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));

			btnpause.setEnabled(true);
			btnpause.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_btn));

			btnpause.setText(getString(R.string.Pause));
		}
	}

	/**
	 * The bound is checked before adding, and 0.5 is exact in binary, so sums land on whole
	 * values. Example: max 15, volume 14.5 goes up to 15 and shows "Max"; 0.5 goes down to 0 and
	 * shows "Mute".
	 */
	private void UpdateVolume(double value) {
		if (value > 0) {
			if (player_volume < player_maxvolume) {
				player_volume += value;
			}
		} else {
			if (player_volume > 0) {
				player_volume += value;
			}
		}

		// Flags 0 shows no system volume UI; the centre overlay is used instead.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) player_volume,
				0);

		if (player_volume == player_maxvolume) {
			txtvolume.setText("Max");
			imgvolume.setImageResource(R.drawable.sound_on);
		} else if (player_volume == 0) {
			imgvolume.setImageResource(R.drawable.sound_mute);
			txtvolume.setText("Mute");
		} else {
			imgvolume.setImageResource(R.drawable.sound_on);
			txtvolume.setText(String.valueOf((int) player_volume));
		}

		if (rlcentervolume.getVisibility() == View.GONE) {
			rlcentervolume.setVisibility(View.VISIBLE);
		}
	}

	private void HideVolume() {

		rlcentervolume.setVisibility(View.GONE);
	}

	/**
	 * Puts the player, seek bar and pager at the saved position in "Play" or "Pause", and at the
	 * start otherwise.
	 */
	private void SetSeekBar() {

		if (State_PlayerCurrentActivity.equals("Pause") || State_PlayerCurrentActivity.equals("Play")){
			player.seekTo(State_PlayProgress);
			seekbar.setProgress(State_PlayProgress);
			// Unlike the seek bar listeners, this uses the slide index without checking for a
			// negative value.
			viewPager.setCurrentItem(Utility.GiveMeCurrentSlide(State_PlayProgress));
		}
		else{
			player.seekTo(0);
			seekbar.setProgress(0);
			viewPager.setCurrentItem(0);
		}

	}

	private void HideCenterDisplays() {
		txtcurrenttimecenter.setVisibility(View.GONE);
		rlcentervolume.setVisibility(View.GONE);
	}

	/**
	 * Reread on every resume so swipes continue from the current system volume, including changes
	 * made with the hardware keys.
	 */
	private void loadvolumes() {

		player_volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		player_maxvolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	}

	/**
	 * Skipped while the user drags, so polling does not fight the finger.
	 */
	private void SetSeekBarPosition(int pos) {
		if (!isuserseeking)
			seekbar.setProgress(pos);
	}

	private void SetSeekBarZero() {
		seekbar.setProgress(0);
	}
}
