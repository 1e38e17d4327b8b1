/*
 * Floats a draggable joystick overlay and turns its deflection into steps of the shared location
 * held in Settings. A Start or AdMob_Start command shows the view, sets IsJoyStickMode and begins
 * a Handler tick every 200 ms. Each tick calls moveLocation while joy_state is PLAY, and the tick
 * reschedules itself only while the last received state is Start or AdMob_Start. The joystick
 * callbacks store pan and tilt and switch joy_state between PLAY and STOP. Dragging the window
 * uses a zero-sized origin view and a 30 px threshold, and onDestroy saves the layout position to
 * preferences.
 */
package com.peldevo.gps.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peldevo.gps.R;
import com.peldevo.gps.common.Common;
import com.peldevo.gps.joystick.JoystickClickedListener;
import com.peldevo.gps.joystick.JoystickMovedListener;
import com.peldevo.gps.joystick.JoystickView;
import com.peldevo.gps.log.Logger;
import com.peldevo.gps.manager.AdMobManager;
import com.peldevo.gps.shared.Settings;
import com.google.android.gms.maps.model.LatLng;

public class JoyStickService extends Service implements View.OnTouchListener, JoystickClickedListener, JoystickMovedListener {
	private static final String TAG = "JoyStickService";
	private static final String PREF_NAME = "JOYSTICK_PREF";
	private static final String POSITION_X = "POSITION_X";
	private static final String POSITION_Y = "POSITION_Y";
	/**
	 * Separate from AlwaysTopService.IS_SHOW; it tracks only the joystick layout's visibility.
	 */
	public static boolean IS_SHOW = false;
	
	/**
	 * PLAY from the first OnMoved until OnReturnedToCenter, and STOP otherwise; ticks move the
	 * location only in PLAY.
	 */
	private enum JOYSTICK_STATE {
        STOP, PLAY
    }

	/**
	 * Shared singleton whose location, bearing and joystick flags are read and written directly by
	 * this service.
	 */
	private Settings _settings;
	
	private WindowManager wm;
	private View layout;
	private View joystick_layout;

	/**
	 * The screen position of the joystick layout at ACTION_DOWN, used to measure whether a drag
	 * has passed the threshold.
	 */
	private int originalX;
	private int originalY;
	/**
	 * The distance from the touch point to the layout's top-left corner, added to later raw
	 * coordinates so the window follows the finger without jumping.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * True once the current gesture has passed the threshold; reset on each ACTION_DOWN.
	 */
	private boolean moving;
	
	private static final int MAX_MOVE_OFFSET_X = 30;
	private static final int MAX_MOVE_OFFSET_Y = 30;
	
	/**
	 * -1 until initLimitMoveY can compute it from a measured layout; it then caps params.y during
	 * drags.
	 */
	private int limit_move_y = -1;
	private static final int BANNER_HEIGHT = 310;
	
	/**
	 * Restored from preferences; (0, 0) counts as unsaved and is replaced by a computed default.
	 */
	private int defaultX;
	private int defaultY;
	/**
	 * The last deflection from OnMoved, read by each tick; the values stay after a return to
	 * center but are unused while joy_state is STOP.
	 */
	private int	 pan;
	private int tilt;
	
	/**
	 * The last state received. The handler reschedules while this is Start or AdMob_Start (the
	 * overlay coming back after an ad).
	 */
	private ServiceState service_state = ServiceState.None;
	private JOYSTICK_STATE joy_state = JOYSTICK_STATE.STOP;
	/**
	 * Milliseconds between ticks, so at most five location steps a second.
	 */
	private final static int JOYSTICK_MOVE_TIMER = 200;

	@Override
	public IBinder onBind(Intent intent) {
		// We don't want anyone binding to our service, so return null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		this._settings = Settings.getInstance(this);
		// Must run before onInitView, which places the layout at defaultX and defaultY.
		this.loadPosition();
		this.onInitView();
	}

	public void onInitView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the window layout params set below decide the window size.
		if(inflater != null) joystick_layout = inflater.inflate(R.layout.joystick, null);
		
		if(this.defaultX == 0 && this.defaultY == 0){
			try
			{
				// Display size
				WindowManager vWm = (WindowManager) getSystemService(WINDOW_SERVICE);
				if(vWm != null){
					Display vDisp = vWm.getDefaultDisplay();
					Point vSize = new Point();
					vDisp.getSize(vSize);
					
					// The joystick layout is not measured yet, so getWidth() is 0; on a 1080x1920 screen
					// this gives (1080, 1280), two thirds down.
					defaultX = vSize.x - joystick_layout.getWidth();
					defaultY = vSize.y - (vSize.y / 3);
				}
			}catch(Exception e){}
		}
		
		if(joystick_layout != null){
			// Starts hidden until a Start or AdMob_Start command.
			joystick_layout.setVisibility(View.GONE);
			joystick_layout.setOnTouchListener(this);
			// The touch listener on the whole layout handles dragging the window, while the
			// JoystickView inside reports deflection through the two callbacks.
			final JoystickView joy = joystick_layout.findViewById(R.id.joystickView);
			if(joy != null){
				joy.setOnJoystickClickedListener(this);
				joy.setOnJoystickMovedListener(this);
			}
		}
		
		int type;
		
		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
		// versions use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		
		final WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
																				 WindowManager.LayoutParams.WRAP_CONTENT,
																				 type,
																				 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
																				 PixelFormat.TRANSLUCENT);
		params1.gravity = Gravity.START | Gravity.TOP;
		params1.x = defaultX;
		params1.y = defaultY;
		wm.addView(joystick_layout, params1);
		
		// A zero-sized window at the top-left whose screen position is the origin that onTouch
		// subtracts from raw coordinates.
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
		// A null intent comes from a sticky restart; the state is left unchanged.
		if(intent == null || intent.getExtras() == null)
			return super.onStartCommand(intent, flags, startId);
		
		Object obj = intent.getExtras().get(ServiceHelper.STATE_KEY);
		if(!(obj instanceof ServiceState)) {
			Logger.e(TAG, "ServiceState Empty!");
			return START_STICKY;
		}

		// Stored before the switch so the handler's reschedule check sees the new state on its
		// next tick.
		this.service_state = (ServiceState) obj;
		switch (this.service_state) {
		case Start:
		case AdMob_Start:
			this.onShowView();
			break;

		case Pause:
			this.onHideView();
			break;

		// Calls AdMobManager.onHide only if this pause hid a joystick that was shown.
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
			this.stopSelf();
			break;

		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void onShowView(){
		if(joystick_layout != null){
			joystick_layout.setVisibility(View.VISIBLE);
			IS_SHOW = true;
		}
		this._settings.IsJoyStickMode = true;
		// Clearing pending ticks first keeps repeated Start commands from running two tick chains
		// at once.
		this.mHandler.removeMessages(0);
		this.mHandler.sendEmptyMessageDelayed(0, JOYSTICK_MOVE_TIMER);
	}
	
	private void onHideView(){
		if(joystick_layout != null){
			joystick_layout.setVisibility(View.GONE);
			IS_SHOW = false;
		}
		this._settings.IsJoyStickMode = false;
		// Dropping the pending tick stops movement at once rather than after one more step.
		this.mHandler.removeMessages(0);
	}
	
	private void initLimitMoveY(View v){
		int view_height = v.getHeight();
		if(this.limit_move_y == -1 && view_height != 0){
			try
			{
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics( metrics );
	            
				// Example: 1920 px screen, 300 px joystick layout: 1920 - (150 + 310) = 1460, the lowest
				// allowed y.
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
		// Runs before the layout is removed and nulled, because it reads the layout's params.
		this.savePosition();
		if(joystick_layout != null) wm.removeView(joystick_layout);
		if(layout != null) wm.removeView(layout);
		joystick_layout = null;
		layout = null;
		
		IS_SHOW = false;
		// Ends the tick chain, which a stop from outside (no Stop command) leaves scheduled.
		this.mHandler.removeMessages(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getRawX();
			float y = event.getRawY();
			this.moving = false;
			int[] location = new int[2];
			joystick_layout.getLocationOnScreen(location);
			originalX = location[0];
			originalY = location[1];
			offsetX = originalX - x;
			offsetY = originalY - y;
			
			// Computed on touch because the layout is visible and measured by then.
			this.initLimitMoveY(joystick_layout);

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int[] topLeftLocationOnScreen = new int[2];

			float x = event.getRawX();
			float y = event.getRawY();
			// The origin view's screen position converts raw screen coordinates into window layout
			// coordinates.
			layout.getLocationOnScreen(topLeftLocationOnScreen);
			int newX = (int) (offsetX + x);
			int newY = (int) (offsetY + y);

			// Moves under 30 px on both axes are ignored until a drag starts, so presses on the
			// joystick itself do not move the window.
			if (Math.abs(newX - originalX) < MAX_MOVE_OFFSET_X
					&& Math.abs(newY
							- originalY) < MAX_MOVE_OFFSET_Y
					&& !moving) {
				return false;
			}

			WindowManager.LayoutParams params = (WindowManager.LayoutParams) joystick_layout.getLayoutParams();
			params.x = newX - topLeftLocationOnScreen[0];
			int new_y;
			// Math.min stops params.y below the limit line; x is not clamped.
			if (this.limit_move_y != -1) new_y = Math.min(this.limit_move_y, newY - topLeftLocationOnScreen[1]);
			else new_y = newY - topLeftLocationOnScreen[1];
			params.y = new_y;
			wm.updateViewLayout(joystick_layout, params);

			moving = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
            // After a drag, returning true consumes the release; otherwise false leaves it to the
            // view.
            return moving;
        }

		return false;

	}
	
	private void loadPosition(){
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Missing keys read as 0, which onInitView treats as unsaved.
		this.defaultX = prefs.getInt(POSITION_X, 0);
		this.defaultY = prefs.getInt(POSITION_Y, 0);
	}
    
    private void savePosition(){
		if(joystick_layout == null) return;
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.joystick_layout.getLayoutParams();
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Saves window layout coordinates, the form onInitView applies back.
		editor.putInt(POSITION_X, params.x);
		editor.putInt(POSITION_Y, params.y);
		editor.apply();
	}

	// Moves the location while the joystick is held and reschedules itself while the service is started.
	public Handler mHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
        	// In STOP the tick skips the step but still reschedules, so movement resumes on the
        	// next OnMoved without a new command.
        	if(joy_state == JOYSTICK_STATE.PLAY){
            	moveLocation();
            }

            // Only a shown joystick keeps the chain going; any other state lets it stop after this tick.
            if(service_state == ServiceState.Start || service_state == ServiceState.AdMob_Start)
				mHandler.sendEmptyMessageDelayed(0, JOYSTICK_MOVE_TIMER);
	        
        	super.handleMessage(msg);
        }
    };

	/**
	 * Clicks and releases change nothing; only OnReturnedToCenter stops movement.
	 */
	@Override
	public void OnClicked() {
		
	}

	@Override
	public void OnReleased() {
		
	}

	@Override
	public void OnReturnedToCenter() {
		joy_state = JOYSTICK_STATE.STOP;
	}

	@Override
	public void OnMoved(int pan, int tilt) {
		// Each move event refreshes the direction that the next tick uses.
		joy_state = JOYSTICK_STATE.PLAY;
		this.pan = pan;
		this.tilt = tilt;
	}
	
	private void moveLocation() {
		try {
			// A step runs only while IsJoyStickPlay is false. Each step sets it, so no further
			// step happens until it is cleared.
			if (_settings.IsJoyStickPlay)
				return;

			// The direction is derived from the current pan and tilt, so holding the stick steady
			// repeats the same bearing on every step.
			int tmp_bearing = Common.getBearing(pan, tilt);
			// Example: JoyDistance 5000 gives a distance argument of 5.0.
			float tmp_move_distance = _settings.JoyDistance / 1000.0F;
			LatLng changeLatLng = Common.getDestinationPoint(_settings.Latitude, _settings.Longitude, tmp_bearing,
					tmp_move_distance);
			_settings.Latitude = changeLatLng.latitude;
			_settings.Longitude = changeLatLng.longitude;
			// Bearings above 180 are stored as negative angles: 270 becomes -90, while 180 stays
			// 180.
			_settings.Bearing = tmp_bearing > 180 ? tmp_bearing - 360 : tmp_bearing;
			_settings.IsJoyStickPlay = true;
			
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
