/*
 * Connects the engine's games interface to a games client built for the activity. Lifecycle calls
 * (init, foreground, pause, background, dispose) and activity results are forwarded to apiClient,
 * and the client's callbacks j and k update the signed-in state. tryStart and tryFinish launch an
 * intent built from the client for result only while isOpen() holds; otherwise they show a message
 * from the engine's text table. recordProgress submits a score to a leaderboard.
 */
package com.nornetor.android.games;

import android.app.Activity;
import android.content.Intent;

import com.nornetor.android.app.ActivityListener;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.social.games.BaseGamesHandler;
import com.google.a.a.a.a_2;
import com.google.android.gms.common.api.f;

public class GooglePlayGamesHandler  extends BaseGamesHandler
		implements ActivityListener, a_2.a_3 {

	private final int signInRequestCode = 5000;
    /**
     * Request code for every activity started by tryStart and tryFinish; its results come back
     * through onActivityResult, which hands them to apiClient.
     */
    private final int intentRequestCode = 5001;

    private final Activity activity;
	private final a_2 apiClient;

	private boolean pendingSignIn;

	public GooglePlayGamesHandler(GameEngine app, Activity activity) {
		super(app);
        this.activity = activity;
		this.apiClient = new a_2(activity, 1);
	}

	@Override
	protected void configureDefaults(PropertySet p) {
		super.configureDefaults(p);
	}

	@Override
	public void onInit() {
		super.onInit();
		// Hands this handler to the client after the base init has run.
		apiClient.a(this);
    }

	@Override
	public void onForeground() {
		super.onForeground();
		apiClient.a(activity);
	}

	@Override
    public void onPause() {
    	super.onPause();
    	apiClient.c();
	}

	@Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
    	// Whether the result counts as consumed is decided entirely by the client.
    	return apiClient.a(requestCode, responseCode, intent);
    }

    @Override
	protected boolean tryFinish() {
		// When isOpen() is false, nothing is launched: a message is shown and false is returned.
		if (isOpen()) {
			activity.startActivityForResult(com.google.android.gms.games.a_2.i.a(getApiClient()), intentRequestCode);
			return true;
		}
		showMessage(getText(1818583413));
		return false;
	}

	@Override
	public boolean tryStart() {
		if (isOpen()) {
			activity.startActivityForResult(com.google.android.gms.games.a_2.g.a(getApiClient()), intentRequestCode);
			return true;
		}
		showMessage(getText(1633904757));
		return false;
	}

	protected f getApiClient() {
		return apiClient.b();
	}

	@Override
    public void onBackground() {
    	super.onBackground();
    	apiClient.e();
	}

	// Released and signed out when the engine is disposed, not on every resume.
	@Override
	public void dispose() {
        super.dispose();
    	apiClient.d();
        signOut();
	}

	protected void showMessage(final String message) {
		// The message is captured by the Runnable, so the dialog is built and shown on the UI
		// thread whatever thread calls this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				apiClient.b(message).show();
			}
		});
	}

	// Sign-in succeeded callback from the games helper
	@Override
    public void j() {
        // Auth state is updated before any pending retry so retryPendingSignIn sees isOpen()
        // already true.
        setSignedIn(true);
        if (pendingSignIn)
			retryPendingSignIn();
	}

	// Sign-in failed callback from the games helper
	@Override
    public void k() {
        setSignedIn(false);
    }
    
	@Override
    protected void setSignedIn(boolean isAuthenticated) {
    	super.setSignedIn(isAuthenticated);
    	// Only a successful sign-in sets the key, and always to the fixed "TestUserID"; signing
    	// out leaves the key unchanged.
    	if (isAuthenticated) {
    		setSelectedKey("TestUserID");
        }
    }
    
	@Override
	protected boolean recordProgress(NamedLabel category, String leaderboardId, int score) {
	    // Returns true whatever happens to the submission, and the category argument is not used.
	    com.google.android.gms.games.a_2.i.a(getApiClient(), leaderboardId, score);
	    return true;
    }

	private void retryPendingSignIn() {
		if (isOpen()) {
			if (pendingSignIn) {
			}
			return;
		}
	}

	@Override
	public boolean loadSnapshot(String url) {
		return false;
	}
	
	@Override
	public boolean saveSnapshot(String correlationId, byte[] data) {
		if (isOpen()) {
			if (pendingSignIn) {
			}
		}
		return false;
	}
}
