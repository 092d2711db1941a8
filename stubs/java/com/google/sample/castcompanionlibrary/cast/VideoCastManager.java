// Stand-in for the Cast Companion Library's VideoCastManager (not served). There is no real Cast device:
// the manager keeps a small simulated one (found devices, the connected one, its RemoteMediaPlayer and
// volume). By default no device is found or connected, so the screens play locally. Tests make a device
// with the simulate* methods below; the calls the app makes (play, pause, positions, volume, ...) act on
// that state, and every change is told to the added consumers and to the RemotePlayerEventListener.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoCastManager {

	private static VideoCastManager instance;

	private final Class<?> targetActivity;
	private boolean stopOnDisconnect;

	private final Set<IVideoCastConsumer> consumers = new LinkedHashSet<IVideoCastConsumer>();
	private RemotePlayerEventListener remotePlayerEventListener;
	private int uiCounter;
	private final List<WeakReference<MenuItem>> routeButtons = new ArrayList<WeakReference<MenuItem>>();

	/** A Cast device on the network: its route, its own media player and its volume. */
	private static final class Device {
		final MediaRouter.RouteInfo route;
		final RemoteMediaPlayer player = new RemoteMediaPlayer();
		double volume = 0.5;

		Device(MediaRouter.RouteInfo route) {
			this.route = route;
		}
	}

	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private Device connectedDevice;
	private String sessionId;
	private int sessionCount;
	private RemoteMediaPlayer remoteMediaPlayer = new RemoteMediaPlayer();
	private int lastPlayerState = MediaStatus.PLAYER_STATE_IDLE;
	private int lastIdleReason = MediaStatus.IDLE_REASON_NONE;

	private VideoCastManager(Class<?> targetActivity) {
		this.targetActivity = targetActivity;
	}

	/** Makes the one manager of the process on the first call; later calls return it. */
	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (instance == null) {
			instance = new VideoCastManager(targetActivity);
		}
		return instance;
	}

	/** The manager made by initialize, or null before it. */
	public static synchronized VideoCastManager getInstance() {
		return instance;
	}

	/** Google Play services are part of this stand-in, so they are always there. */
	public static boolean checkGooglePlaySevices(Activity activity) {
		return true;
	}

	public void enableFeatures(int capabilities) {
	}

	public void setContext(Context context) {
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		this.stopOnDisconnect = stopOnDisconnect;
	}

	public void setRemotePlayerEventListener(RemotePlayerEventListener listener) {
		remotePlayerEventListener = listener;
	}

	// ---- consumers and visible screens

	public synchronized void addVideoCastConsumer(IVideoCastConsumer consumer) {
		if (consumer != null) {
			consumers.add(consumer);
		}
	}

	public synchronized void removeVideoCastConsumer(IVideoCastConsumer consumer) {
		consumers.remove(consumer);
	}

	private synchronized List<IVideoCastConsumer> consumers() {
		return new ArrayList<IVideoCastConsumer>(consumers);
	}

	public synchronized void incrementUiCounter() {
		uiCounter++;
	}

	public synchronized void decrementUiCounter() {
		if (uiCounter > 0) {
			uiCounter--;
		}
	}

	/** True while at least one screen counted itself in (incrementUiCounter). */
	public synchronized boolean isUiVisible() {
		return uiCounter > 0;
	}

	// ---- the cast button

	/**
	 * Makes the menu's item the cast button: shown while a device is found; a click connects to the
	 * first found device, or disconnects the connected one.
	 */
	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		if (item == null) {
			return null;
		}
		item.setVisible(!devices.isEmpty());
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem clicked) {
				if (connectedDevice != null) {
					disconnect();
				} else if (!devices.isEmpty()) {
					connect(devices.values().iterator().next());
				}
				return true;
			}
		});
		routeButtons.add(new WeakReference<MenuItem>(item));
		return item;
	}

	private void updateRouteButtons() {
		List<WeakReference<MenuItem>> gone = new ArrayList<WeakReference<MenuItem>>();
		for (WeakReference<MenuItem> ref : routeButtons) {
			MenuItem item = ref.get();
			if (item == null) {
				gone.add(ref);
			} else {
				item.setVisible(!devices.isEmpty());
			}
		}
		routeButtons.removeAll(gone);
	}

	// ---- connection

	/** True while a device is connected. */
	public boolean isConnected() {
		return connectedDevice != null;
	}

	private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (connectedDevice == null) {
			throw new NoConnectionException();
		}
	}

	/** A simulated connection is never suspended, so there is nothing to resume. */
	public void reconnectSessionIfPossible(Context context, boolean showDialog) {
	}

	/** Ends the session with the connected device, if any. */
	public void disconnect() {
		Device device = connectedDevice;
		if (device == null) {
			return;
		}
		// The listener and the consumers still read the remote position here; the device's state is
		// dropped after they were told.
		if (device.player.getMediaInfo() != null
				&& device.player.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE
				&& remotePlayerEventListener != null) {
			remotePlayerEventListener.onVideoStopped();
		}
		for (IVideoCastConsumer consumer : consumers()) {
			consumer.onDisconnected();
		}
		device.player.setOnStatusUpdatedListener(null);
		device.player.setOnMetadataUpdatedListener(null);
		if (stopOnDisconnect) {
			device.player.reset();
		}
		connectedDevice = null;
		sessionId = null;
		lastPlayerState = MediaStatus.PLAYER_STATE_IDLE;
		lastIdleReason = MediaStatus.IDLE_REASON_NONE;
	}

	private void connect(Device device) {
		if (connectedDevice == device) {
			return;
		}
		if (connectedDevice != null) {
			disconnect();
		}
		connectedDevice = device;
		sessionId = "session-" + (++sessionCount);
		remoteMediaPlayer = device.player;
		MediaStatus status = device.player.getMediaStatus();
		lastPlayerState = status.getPlayerState();
		lastIdleReason = status.getIdleReason();
		device.player.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
			@Override
			public void onStatusUpdated() {
				onRemoteMediaPlayerStatusUpdated();
			}
		});
		device.player.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
			@Override
			public void onMetadataUpdated() {
				for (IVideoCastConsumer consumer : consumers()) {
					consumer.onRemoteMediaPlayerMetadataUpdated();
				}
			}
		});
		for (IVideoCastConsumer consumer : consumers()) {
			consumer.onConnected();
		}
		ApplicationMetadata metadata = new ApplicationMetadata();
		for (IVideoCastConsumer consumer : consumers()) {
			consumer.onApplicationConnected(metadata, sessionId, true);
		}
	}

	private void onRemoteMediaPlayerStatusUpdated() {
		for (IVideoCastConsumer consumer : consumers()) {
			consumer.onRemoteMediaPlayerStatusUpdated();
		}
		MediaStatus status = remoteMediaPlayer.getMediaStatus();
		int state = status.getPlayerState();
		int reason = status.getIdleReason();
		boolean changed = state != lastPlayerState || reason != lastIdleReason;
		lastPlayerState = state;
		lastIdleReason = reason;
		if (!changed || remotePlayerEventListener == null) {
			return;
		}
		if (state == MediaStatus.PLAYER_STATE_PAUSED) {
			remotePlayerEventListener.onVideoPaused();
		} else if (state == MediaStatus.PLAYER_STATE_IDLE) {
			if (reason == MediaStatus.IDLE_REASON_FINISHED) {
				remotePlayerEventListener.onVideoFinished();
			} else if (reason != MediaStatus.IDLE_REASON_NONE) {
				remotePlayerEventListener.onVideoStopped();
			}
		}
	}

	// ---- remote playback

	/** The connected (or last connected) device's player; an empty one before any connection. */
	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return remoteMediaPlayer;
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		if (media == null) {
			return;
		}
		remoteMediaPlayer.load(media, autoPlay, position);
	}

	public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		remoteMediaPlayer.play();
	}

	public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		remoteMediaPlayer.pause();
	}

	public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		remoteMediaPlayer.stop();
	}

	/** Pauses a playing remote player, else plays it. */
	public void togglePlayback() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (isRemoteMoviePlaying()) {
			pause();
		} else {
			play();
		}
	}

	public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		int state = remoteMediaPlayer.getMediaStatus().getPlayerState();
		return state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING;
	}

	public boolean isRemoteMoviePaused() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
	}

	/** MediaStatus.PLAYER_STATE_* of the remote player. */
	public int getPlaybackStatus() {
		return remoteMediaPlayer.getMediaStatus().getPlayerState();
	}

	/** MediaStatus.IDLE_REASON_* of the remote player. */
	public int getIdleReason() {
		return remoteMediaPlayer.getMediaStatus().getIdleReason();
	}

	/** Remote position in ms. */
	public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return remoteMediaPlayer.getApproximateStreamPosition();
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return remoteMediaPlayer.getMediaInfo();
	}

	/** Opens the remote playback screen for the media the device has loaded (it keeps playing as it is). */
	public void onTargetActivityInvoked(Context context)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		MediaInfo media = remoteMediaPlayer.getMediaInfo();
		if (media == null || targetActivity == null) {
			return;
		}
		Intent intent = new Intent(context, targetActivity);
		intent.putExtra("media", Utils.fromMediaInfo(media));
		intent.putExtra("startPoint", (int) remoteMediaPlayer.getApproximateStreamPosition());
		intent.putExtra("shouldStart", false);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---- volume of the connected device (0.0 to 1.0)

	public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return connectedDevice.volume;
	}

	public void incrementVolume(double delta) throws TransientNetworkDisconnectionException, NoConnectionException {
		connectedDevice.volume = Math.max(0.0, Math.min(1.0, getVolume() + delta));
	}

	// ---- for tests: the simulated device

	/**
	 * A Cast device named so appears on the network (once per name): the cast buttons show and the
	 * added consumers hear onCastDeviceDetected.
	 */
	public MediaRouter.RouteInfo simulateDeviceDetected(String name) {
		Device device = devices.get(name);
		if (device == null) {
			device = new Device(new MediaRouter.RouteInfo("route-" + (devices.size() + 1), name));
			devices.put(name, device);
			updateRouteButtons();
			for (IVideoCastConsumer consumer : consumers()) {
				consumer.onCastDeviceDetected(device.route);
			}
		}
		return device.route;
	}

	/**
	 * Connects to the device named so (detecting it first if needed), as if the user picked it: the
	 * consumers hear onConnected, then onApplicationConnected(metadata, sessionId, true).
	 */
	public void simulateConnect(String name) {
		simulateDeviceDetected(name);
		connect(devices.get(name));
	}

	/**
	 * The connected device's player reports a state (MediaStatus.PLAYER_STATE_*), an idle reason
	 * (MediaStatus.IDLE_REASON_*) and a position in ms: the consumers hear
	 * onRemoteMediaPlayerStatusUpdated, and on a change the listener hears onVideoPaused (paused),
	 * onVideoFinished (idle, finished) or onVideoStopped (idle, other reason).
	 */
	public void simulateRemoteStatus(int playerState, int idleReason, long positionMs) {
		requireDevice().player.setStatus(playerState, idleReason, positionMs);
	}

	/** The connected device learns the loaded stream's duration (ms); while playing it ends there. */
	public void simulateStreamDuration(long durationMs) {
		requireDevice().player.setStreamDuration(durationMs);
	}

	/** How many consumers are added now. */
	public synchronized int getConsumerCount() {
		return consumers.size();
	}

	/** Back to no device found, none connected, no consumers, no listener, no screen counted. */
	public synchronized void resetSimulation() {
		if (connectedDevice != null) {
			connectedDevice.player.setOnStatusUpdatedListener(null);
			connectedDevice.player.setOnMetadataUpdatedListener(null);
		}
		for (Device device : devices.values()) {
			device.player.reset();
		}
		devices.clear();
		connectedDevice = null;
		sessionId = null;
		remoteMediaPlayer = new RemoteMediaPlayer();
		lastPlayerState = MediaStatus.PLAYER_STATE_IDLE;
		lastIdleReason = MediaStatus.IDLE_REASON_NONE;
		consumers.clear();
		remotePlayerEventListener = null;
		uiCounter = 0;
		updateRouteButtons();
		routeButtons.clear();
	}

	private Device requireDevice() {
		if (connectedDevice == null) {
			throw new IllegalStateException("No simulated Cast device is connected");
		}
		return connectedDevice;
	}
}
