package com.nornetor.android.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.nornetor.android.app.ActivityHost;
import com.nornetor.android.app.ActivityListener;
import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.android.log.LogcatLogger;
import com.nornetor.android.math.FloatMath;
import com.nornetor.android.resource.ResourceLoader;
import com.nornetor.android.view.font.AndroidFontFactory;
import com.nornetor.d.buffer.BaseBufferAllocator;
import com.nornetor.d.log.LogSink;
import com.nornetor.d.log.Logger;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.AbstractResourceLoader;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.input.event.InputManager;
import com.nornetor.math.MathImpl;
import com.nornetor.text.font.FontManager;

import java.nio.ByteBuffer;

/**
 * The engine of one Android activity. The activity is its scene factory and drives it through the
 * activity lifecycle: create, start, resume, pause, stop and destroy.
 * <p>
 * After create, a session thread binds the scene to the screen and waits until the view has given
 * it a size. Without a render pass that thread then runs the frames; with one, the render pass's
 * view ticks the engine on its own thread while the host is active.
 */
public class AppSession extends ActivityHost implements Runnable
{
	/**
	 * Key code that the input handler sends for the back key.
	 */
	private static final int BACK_KEY = 65541;

	/**
	 * Bytes handed out through the engine's buffer allocator.
	 */
	private long trackedBytes;

	public AppSession(SceneFactory root)
	{
		super(root);
	}

	// -------------------------- engine parts ---------------------------

	@Override
	protected LogSink createDeviceInfo()
	{
		return new LogcatLogger();
	}

	@Override
	protected void initDefaults(PropertySet properties)
	{
		super.initDefaults(properties);
		Activity activity = getActivity();
		properties.set("PLATFORM", "Android");
		properties.setBoolean("PLATFORM_IS_MOBILE", true);
		// What the device reports: a television UI mode, a large or larger screen for a tablet.
		Configuration device = activity.getResources().getConfiguration();
		properties.setBoolean("PLATFORM_IS_TV", (device.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION);
		properties.setBoolean("PLATFORM_IS_TABLET", device.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE));
		properties.set("APP_NAME", activity.getPackageName());
		properties.set("APP_VERSION", getVersionName(activity));
	}

	private static String getVersionName(Activity activity)
	{
		String versionName = null;
		try
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.logException("AppSession", "getVersionName", e);
		}
		return (versionName != null) ? versionName : "0";
	}

	@Override
	public BaseBufferAllocator createDevice()
	{
		// The base allocator hands out direct buffers, which is what GL needs on Android.
		return new BaseBufferAllocator()
		{
			/**
			 * Direct buffers are reclaimed by the garbage collector, as the base allocator's free
			 * and dispose rely on, so a handed out buffer is only counted.
			 */
			@Override
			public void track(ByteBuffer item)
			{
				trackedBytes += item.capacity();
			}
		};
	}

	@Override
	public ServiceManager createServices(GameEngine engine)
	{
		return new ServiceManager(engine, null);
	}

	@Override
	public FontManager createFontManager(GameEngine engine, int mode)
	{
		return new AndroidFontFactory(engine, mode, getActivity().getApplicationContext());
	}

	/**
	 * DEVICE_ID is the Android id of the device; no other key is known.
	 */
	@Override
	public String getConfigValue(String key)
	{
		if (key.equals("DEVICE_ID"))
			return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		return null;
	}

	@Override
	public InputManager createEventSource()
	{
		return new AndroidInputHandler(this, getActivity());
	}

	@Override
	public MathImpl createAudio()
	{
		return new FloatMath();
	}

	@Override
	public AbstractResourceLoader createInput()
	{
		return new ResourceLoader(getActivity().getApplicationContext());
	}

	@Override
	protected void sleep(int delay)
	{
		try
		{
			Thread.sleep(delay);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Opens the URL in the application that views it, such as the browser.
	 */
	@Override
	public boolean load(String url)
	{
		try
		{
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	@Override
	public boolean isMobileDevice()
	{
		return true;
	}

	// -------------------------- activity lifecycle ---------------------------

	/**
	 * Activates the engine and starts the session thread.
	 */
	public void create()
	{
		onActivate();
		// The first screen: the init screen (1901), which opens the game's SCREEN_FIRST. An empty
		// screen stack would instead bring up the closing screen (1900) and end the program.
		getBaseScene().requestBack();
		Thread sessionThread = new Thread(this, "AppSession");
		// The activity's process decides when the program ends, not this thread.
		sessionThread.setDaemon(true);
		sessionThread.start();
	}

	public void start()
	{
		onStart();
	}

	public void stop()
	{
		onStop();
	}

	/**
	 * Disposes the engine; the activity is told through its dispose, which shuts this session
	 * down.
	 */
	public void destroy()
	{
		dispose();
	}

	/**
	 * Ends the session thread's frames. The activity is already being destroyed, so it is not
	 * finished again.
	 */
	public void shutdown()
	{
		super.requestExit();
	}

	/**
	 * The engine asks to end the program (the closing screen, 1900): besides the session thread's
	 * frames, the activity ends as the device's own exit ends it, on the UI thread, so its pause,
	 * stop and destroy run.
	 */
	@Override
	public void requestExit()
	{
		super.requestExit();
		getActivity().runOnUiThread(getActivity()::finish);
	}

	/**
	 * Focus gained resumes the focus target, as onStart does, and focus lost pauses it, as onStop
	 * does: a window with focus is one whose view runs.
	 */
	public void setWindowFocus(boolean hasFocus)
	{
		if (hasFocus)
			getScreenManager().notifyFocusGained();
		else
			getScreenManager().notifyFocusLost();
	}

	/**
	 * The back key goes to the game as a press and a release at the same time.
	 */
	public void backPressed()
	{
		InputManager input = getInputManager();
		long now = input.getTimeMillis();
		input.addKeyEvent(1, now, 0, BACK_KEY);
		input.addKeyEvent(2, now, 0, BACK_KEY);
	}

	/**
	 * Hands the result to the purchase manager and then to each game service, until one of them
	 * consumes it.
	 */
	public boolean activityResult(int requestCode, int resultCode, Intent data)
	{
		Object purchases = getPurchases();
		if (purchases instanceof ActivityListener)
		{
			if (((ActivityListener) purchases).onActivityResult(requestCode, resultCode, data))
				return true;
		}
		ServiceManager services = getServices();
		for (int i = 0; i < services.getItemCount(); i++)
		{
			Object service = services.getItemAt(i);
			if (service instanceof ActivityListener)
			{
				if (((ActivityListener) service).onActivityResult(requestCode, resultCode, data))
					return true;
			}
		}
		return false;
	}

	/**
	 * No part of the engine asks for permissions, so the answer is only logged.
	 */
	public void permissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (int i = 0; i < permissions.length; i++)
		{
			Logger.log("AppSession", "permissionsResult", permissions[i] + " " + grantResults[i]);
		}
	}

	/**
	 * The session thread: binds the scene and waits for its size, then runs the frames unless a
	 * render pass drives them.
	 */
	@Override
	public void run()
	{
		pollFrame();
		if (getRenderPass() != null)
			return;
		while (!isExitRequested())
		{
			if (isActive())
				tick();
			else
				sleep(100);
		}
	}
}
