/*
 * Floats a draggable launcher icon over other apps as a system overlay window, shown and hidden by
 * ServiceState values carried in start intents. onCreate reads the saved position and adds two
 * windows: the icon, and a zero-sized view pinned at the top-left. That second view marks the
 * screen origin, which is used to turn raw touch coordinates into window layout coordinates. A
 * drag moves the icon once it passes a 30 px threshold, a tap opens MainActivity, and a long press
 * without a drag vibrates and hides the icon. The static IS_SHOW flag mirrors the icon's
 * visibility, and onDestroy stores the icon's last layout position for the next start.
 */
package com.peldevo.gps.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.peldevo.gps.MainActivity;
import com.peldevo.gps.R;
import com.peldevo.gps.log.Logger;
import com.peldevo.gps.manager.AdMobManager;

public class AlwaysTopService extends Service implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "AlwaysTopService";
	private static final String PREF_NAME = "ALWAYS_TOP_PREF";
	private static final String POSITION_X = "POSITION_X";
	private static final String POSITION_Y = "POSITION_Y";
	/**
	 * Shared by every instance and set only by onShowView, onHideView and onDestroy, so it can be
	 * read from outside while the service runs.
	 */
	public static boolean IS_SHOW = false;
	
	private WindowManager wm;
	private View layout;
	private ImageButton icon;
	private Vibrator vib;

	/**
	 * The screen position of the icon at ACTION_DOWN; drags are measured against it to decide
	 * whether the finger has moved far enough.
	 */
	private int originalX;
	private int originalY;
	/**
	 * The distance from the touch point to the icon's top-left corner, added to later raw
	 * coordinates so the icon keeps its grip point instead of jumping under the finger.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Becomes true once a gesture passes the drag threshold and is reset on each ACTION_DOWN;
	 * ACTION_UP and onLongClick both read it.
	 */
	private boolean moving;
	
	private static final int MAX_MOVE_OFFSET_X = 30;
	private static final int MAX_MOVE_OFFSET_Y = 30;
	
	private static final int LIMIT_MOVE_OFFSET_Y = 300;
	/**
	 * -1 means not yet computed; it is filled in lazily on a touch once the icon has a height, and
	 * after that it caps params.y.
	 */
	private int limit_move_y = -1;
	private static final int BANNER_HEIGHT = 310;
	
	/**
	 * Loaded from preferences; (0, 0) is taken to mean nothing was saved, so a position saved
	 * exactly at the top-left is replaced by the computed default.
	 */
	private int defaultX;
	private int defaultY;

	@Override
	public IBinder onBind(Intent intent) {
		// We don't want anyone binding to our service, so return null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		this.vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Must run before onInitView, which places the icon at defaultX and defaultY.
		this.loadPosition();
		this.onInitView();
	}

	public void onInitView() {
		icon = new ImageButton(this);
		icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_top));
		icon.setBackgroundResource(android.R.color.transparent);
		// Starts hidden; only a Start or AdMob_Start command makes it visible.
		icon.setVisibility(View.GONE);
		icon.setOnTouchListener(this);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		
		if(this.defaultX == 0 && this.defaultY == 0){
			try
			{
				// Get the Display object
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				
				// Calculate the view position
				display.getSize(size);
				
				// The icon has not been laid out yet, so getWidth() is 0 here; on a 1080x1920
				// screen this gives (1080, 960).
				defaultX = size.x - (icon.getWidth() * 2);
				defaultY = size.y / 2;
				
			}catch(Exception e){}
		}
		
		int type;
		
		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
		// versions use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		
		// FLAG_NOT_TOUCH_MODAL passes touches outside the icon to the windows beneath, and
		// FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus.
		final WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
																				 WindowManager.LayoutParams.WRAP_CONTENT,
																				 type,
																				 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
																				 PixelFormat.TRANSLUCENT);
		params1.gravity = Gravity.START | Gravity.TOP;
		params1.x = defaultX;
		params1.y = defaultY;
		wm.addView(icon, params1);
		
		// A zero-sized window at x = 0, y = 0 with the same gravity; its on-screen location is the
		// origin of window coordinates, which onTouch subtracts from raw positions.
		layout = new View(this);
		final WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				 																 WindowManager.LayoutParams.WRAP_CONTENT,
				 																 type,
																				 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				 																 PixelFormat.TRANSLUCENT);
		params2.gravity = Gravity.START | Gravity.TOP;
		params2.x = 0;
		params2.y = 0;
		params2.width = 0;
		params2.height = 0;
		wm.addView(layout, params2);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts a sticky service; the state is then left
		// as it is.
		if(intent == null || intent.getExtras() == null)
			return super.onStartCommand(intent, flags, startId);
		
		Object obj = intent.getExtras().get(ServiceHelper.STATE_KEY);
		if(!(obj instanceof ServiceState)) {
			Logger.e(TAG, "ServiceState Empty!");
			return START_STICKY;
		}

		ServiceState mState = (ServiceState) obj;
		switch (mState) {
		case Start:
		case AdMob_Start:
			this.onShowView();
			break;

		case Pause:
			this.onHideView();
			break;

		// Records whether the icon was visible before hiding it, so AdMobManager.onHide is called
		// only when this pause actually hid a shown icon.
		case AdMob_Pause:
		{
			boolean isShow = IS_SHOW;
			this.onHideView();
			
			if(isShow){
				AdMobManager admob = AdMobManager.getInstance();
				if(admob != null)
					admob.onHide();
			}
		}
		break;
		
		case Stop:
			// Stopping leads to onDestroy, which saves the position and removes both windows.
			this.stopSelf();
			break;

		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void onShowView(){
		if(icon == null) return;
		icon.setVisibility(View.VISIBLE);
		IS_SHOW = true;
	}
	
	private void onHideView(){
		if(icon == null) return;
		icon.setVisibility(View.GONE);
		IS_SHOW = false;
	}
	
	/**
	 * Computes the lowest allowed y once: screen height minus half the view height minus
	 * BANNER_HEIGHT. For example, 1920 - (72 + 310) = 1538 for a 144 px icon. If the height is
	 * still 0, the limit stays -1 and a later touch tries again.
	 */
	private void initLimitMoveY(View v){
		int view_height = v.getHeight();
		if(this.limit_move_y == -1 && view_height != 0){
			try
			{
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics( metrics );
	            
				this.limit_move_y = metrics.heightPixels - ((view_height / 2) + BANNER_HEIGHT);
			}catch(Exception e){
				this.limit_move_y = -1;
				Logger.e(e);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must run before the icon is removed and nulled, because it reads the icon's layout
		// params and does nothing when the icon is null.
		this.savePosition();
		if(icon != null) wm.removeView(icon);
		if(layout != null) wm.removeView(layout);
		icon = null;
		layout = null;
		
		IS_SHOW = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getRawX();
			float y = event.getRawY();
			this.moving = false;
			int[] location = new int[2];
			if(icon != null) icon.getLocationOnScreen(location);
			originalX = location[0];
			originalY = location[1];
			offsetX = originalX - x;
			offsetY = originalY - y;
			
			// Computed on touch because by then the icon is shown and measured.
			this.initLimitMoveY(icon);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int[] topLeftLocationOnScreen = new int[2];

			float x = event.getRawX();
			float y = event.getRawY();
			// Subtracting the origin view's screen position converts a raw screen position into
			// the x and y that the window's layout params expect.
			if(layout != null) layout.getLocationOnScreen(topLeftLocationOnScreen);
			int newX = (int) (offsetX + x);
			int newY = (int) (offsetY + y);

			// Small moves are ignored until the threshold is passed, so taps and long presses
			// still register. Once moving is set, every move applies. Example: with the icon at
			// (500, 800), a 20 px move to the right gives a difference of 20, below 30, so the
			// move is ignored.
			if (Math.abs(newX - originalX) < MAX_MOVE_OFFSET_X
					&& Math.abs(newY
							- originalY) < MAX_MOVE_OFFSET_Y
					&& !moving) {
				return false;
			}

			WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
			params.x = newX - topLeftLocationOnScreen[0];
			int new_y;
			// Math.min keeps params.y at or above the limit line, so the icon cannot be dragged
			// into the bottom band; x is not clamped here.
			if (this.limit_move_y != -1) new_y = Math.min(this.limit_move_y, newY - topLeftLocationOnScreen[1]);
			else new_y = newY - topLeftLocationOnScreen[1];
			params.y = new_y;
			wm.updateViewLayout(icon, params);

			moving = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
            // Returning true after a drag consumes the release, so the view's own handling never
            // turns the drag into a click; false lets the click through.
            return moving;
        }

		// Returning false for down and move events leaves the view's own touch handling running,
		// which is what detects clicks and long presses.
		return false;

	}
	
	@Override
	public void onClick(View v) {
		// A hidden icon ignores clicks.
		if(icon == null || icon.getVisibility() == View.GONE)
			return;
		
		this.showActivity();
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press during a drag does nothing; otherwise it vibrates for 50 ms and hides the
		// icon while the service keeps running.
		if (!moving) {
			vib.vibrate(50);
			this.onHideView();
		}
		// Not consuming the long press leaves the click on release to reach onClick, which returns
		// early because the icon is now GONE.
		return false;
	}
	
	private void showActivity() {
		try {
			Intent i = new Intent(this, MainActivity.class);
			// These flags bring an existing MainActivity to the front instead of stacking a new
			// copy.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			PendingIntent pi = null;
			
			// Above API 23, the pending intent is also marked FLAG_IMMUTABLE.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
				pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			else
			    pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			pi.send();
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Missing keys read as 0, which onInitView treats as no saved position.
	 */
	private void loadPosition(){
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		this.defaultX = prefs.getInt(POSITION_X, 0);
		this.defaultY = prefs.getInt(POSITION_Y, 0);
	}
    
    private void savePosition(){
		if(icon == null) return;
		// Stores window layout coordinates, the same values onInitView applies on the next start;
		// apply() writes in the background.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.icon.getLayoutParams();
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(POSITION_X, params.x);
		editor.putInt(POSITION_Y, params.y);
		editor.apply();
	}
}
