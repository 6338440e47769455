/*
 * Runs the game as a single activity. onCreate sets the static scale factors from the 1280 x 752
 * layout space, builds the shared caches, network objects and default deck, then posts the frame
 * runnable on the main looper. Each frame switches scenes when asked, then ticks, updates and
 * repaints the current scene. The view sends draw and touch to whatever scene is current.
 * handleMessage handles page, preference, dialog and toast codes and passes any other code to the
 * scene; onDestroy stops the loop and the three network objects.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.game.wifiavalon.R;

import java.util.Vector;

import app.core.BaseScene;
import app.game.board.ColorPickerDialog;
import app.game.board.ResultHistory;
import app.layout.ScaleFactors;
import app.layout.ScreenLayout;
import app.net.ConnectionServer;
import app.net.MulticastClient;
import app.net.MulticastServer;
import app.net.PeerInfo;
import app.render.ComponentFactory;
import app.render.DrawableCache;
import app.render.TextStyleCache;

/**
 * The activity: holds what the scenes share, runs the current scene once a frame on the main
 * looper, and carries out the handler codes the scenes send.
 */
public class GameBean extends Activity implements Handler.Callback {

	public Handler handler;
	/** The scene to switch to: a ComponentFactory id, 0 for none, -2 to quit. */
	public int nextScene;
	public DrawableCache drawableCache;
	public TextStyleCache textStyleCache;
	public String playerName;
	public int playerColor;
	public String hostAddress;
	public SparseArray<PeerInfo> peers;
	public MulticastClient client;
	public MulticastServer multicastServer;
	public ConnectionServer connection;
	public ResultHistory results;
	public Vector<Integer> cardTypes;
	public String typeTwoLabel = "0";
	public String typeOneLabel = "0";
	public ComponentFactory factory;
	public BaseScene scene;
	public View view;
	public SharedPreferences prefs;
	public long lastFrame;

	public final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// Checked before any scene work, so finish() runs and the runnable is not reposted,
			// which ends the loop.
			if (nextScene == -2) {
				finish();
				return;
			}
			// nextScene is cleared before init(), so a request made inside init() is taken up on
			// the next frame; state is zeroed on every entry.
			if (nextScene > 0) {
				scene = factory.getComponent(nextScene);
				nextScene = 0;
				scene.state = 0;
				scene.init();
			}
			// tick gets the measured gap rather than a fixed 33, e.g. 50 when a frame runs 17 ms
			// late.
			long now = SystemClock.uptimeMillis();
			scene.tick(now - lastFrame);
			lastFrame = now;
			scene.update();
			view.invalidate();
			// The delay counts from the end of this frame's work, so the real period is 33 ms plus
			// that work.
			handler.postDelayed(this, 33);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ScreenLayout(getResources());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ScaleFactors.width = metrics.widthPixels;
		ScaleFactors.height = metrics.heightPixels;
		// E.g. a 1920 x 1080 screen gives scaleX 1.5, scaleY about 1.436 and cornerRadius about
		// 57.4 px, taken from the smaller factor.
		ScaleFactors.scaleX = metrics.widthPixels / 1280f;
		ScaleFactors.scaleY = metrics.heightPixels / 752f;
		ScaleFactors.cornerRadius = 40 * Math.min(ScaleFactors.scaleX, ScaleFactors.scaleY);

		drawableCache = new DrawableCache(this);
		textStyleCache = new TextStyleCache(this);
		factory = new ComponentFactory(this);
		handler = new Handler(Looper.getMainLooper(), this);
		peers = new SparseArray<PeerInfo>();
		client = new MulticastClient();
		multicastServer = new MulticastServer(this);
		connection = new ConnectionServer();
		results = new ResultHistory();
		// The board shares this Vector and shuffles it in place.
		cardTypes = new Vector<Integer>();
		for (int role : ScreenLayout.defaultRoles) {
			cardTypes.add(role);
		}
		prefs = getSharedPreferences("player", MODE_PRIVATE);
		playerName = prefs.getString("name", getString(R.string.default_name));
		// These stored values are written back by code 5.
		playerColor = prefs.getInt("color", 0xFF2196F3);

		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				if (scene != null) {
					scene.draw(canvas);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (scene != null) {
					// Dividing by the factors turns pixels into layout units; returning true keeps
					// the rest of the gesture coming to this view.
					scene.onTouch(event.getX() / ScaleFactors.scaleX, event.getY() / ScaleFactors.scaleY, event);
				}
				return true;
			}
		};
		setContentView(view);

		nextScene = 1;
		// Set just before the first post, so the first tick gets a small gap.
		lastFrame = SystemClock.uptimeMillis();
		handler.post(frame);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			openPage(R.string.page_apps);
			break;
		case 2:
			openPage(R.string.page_facebook);
			break;
		case 3:
			openPage(R.string.page_video);
			break;
		case 11:
			openPage(R.string.page_help);
			break;
		case 5:
			prefs.edit().putString("name", playerName).putInt("color", playerColor).apply();
			break;
		case 6:
			final EditText input = new EditText(this);
			input.setText(playerName);
			new AlertDialog.Builder(this).setTitle(ScreenLayout.nameText).setView(input)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						playerName = input.getText().toString();
						scene.onMessage(6);
					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		case 8:
			// The picked colour replaces playerColor, then code 8 goes back to the scene.
			new ColorPickerDialog(this, color -> {
				playerColor = color;
				scene.onMessage(8);
			}, playerColor).show();
			break;
		case 9:
			Toast.makeText(this, R.string.room_failed, Toast.LENGTH_LONG).show();
			break;
		default:
			// Codes not handled above, 7 and 10 among them, reach the scene.
			scene.onMessage(msg.what);
			break;
		}
		return true;
	}

	public void openPage(int address) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(address))));
	}

	@Override
	public void onBackPressed() {
		// Back is left entirely to the scene; the activity only closes when nextScene is set to
		// -2.
		scene.onBack();
	}

	@Override
	public void onDestroy() {
		// The frame loop is removed first, so no frame runs against stopped network objects.
		handler.removeCallbacks(frame);
		connection.stop();
		client.stop();
		multicastServer.stop();
		super.onDestroy();
	}
}
