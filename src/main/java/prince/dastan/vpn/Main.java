/*
 * Drives the main screen of a tunnel client. It fills three spinners (mode, server, network) from
 * a JSON config, and `loadServers` and `loadNetworks` also keep the filtered server and network
 * arrays in `serversJson` and `networksJson`, indexed to match the spinner positions. On connect,
 * `connectWithSelection` turns the chosen entries into stored preferences and starts the
 * `PrinceInjector` service. A `VpnMonitor` created in every `onResume` reports the service state,
 * which drives the buttons, progress ring, uptime and stats, while one-shot flags keep each
 * progress animation from replaying until `disconnect` resets them. Authentication and update
 * checks answer asynchronously and refresh the expiry label or reload the lists.
 */
package prince.dastan.vpn;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dastan.prince.myvpnksa.R;

import prince.dastan.vpn.service.PrinceInjector;
import prince.dastan.vpn.view.CircleProgressBar;
import prince.openconnect.api.GrantPermissionsActivity;
import prince.openconnect.core.OpenVpnService;
import prince.openconnect.core.VpnMonitor;

import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.ConfigHolder;
import unnamed.CountryFlagAdapter;
import unnamed.CrashHandler;
import unnamed.FlipMenuView;
import unnamed.MenuAnimatorEndListener;
import unnamed.MenuAnimatorUpdateListener;
import unnamed.MenuItemUpdateListener;
import unnamed.ModeAdapter;
import unnamed.NetworkUtils;
import unnamed.ProfileRegistry;
import unnamed.ProfileStore;
import unnamed.ShareItem;
import unnamed.StringDecoder;
import unnamed.UrlBuilder;
import unnamed.VpnStateListener;

public class Main extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, UpdateTask.Listener, RadioGroup.OnCheckedChangeListener, PrinceInjector.Listener, CompoundButton.OnCheckedChangeListener, VpnStatus.StatusListener  {

	/**
	 * Shared flag set by `checkForUpdates`; `applyUpdate` and `showUpdateDialog` read it to choose
	 * between quietly reloading the lists (or showing a toast) and showing a dialog.
	 */
	public static boolean updateAvailable;
	public Spinner networkSpinner, modeSpinner, serverSpinner;
	/**
	 * `networkItems` and `modeItems` hold the JSON objects shown by their adapters; `serverItems`
	 * always starts with a placeholder entry, so its positions are one ahead of the server array
	 * in `serversJson`.
	 */
	public ArrayList<JSONObject> networkItems, modeItems, serverItems;
	public ModeAdapter networkAdapter, modeAdapter;
	public CountryFlagAdapter serverAdapter;
	/**
	 * Filtered server and network arrays wrapped in a JSON object, rebuilt on each load and parsed
	 * again in `connectWithSelection`; an array index here matches a spinner position (minus one
	 * for servers).
	 */
	public String serversJson, networksJson;
	/**
	 * Index into the filtered server array used for the last connect, either random or the spinner
	 * position minus one.
	 */
	public int selectedServerIndex;
	public EditText passwordField, usernameField;
	/**
	 * Created anew in every `onResume` and stopped first so only one monitor is live; it stays
	 * null until the first resume.
	 */
	public VpnMonitor vpnMonitor;
	public ProfileStore profile;
	public AppPreferences appPrefs;
	public TextView connectSwitchStateView, vpnIndicatorView, networkStatsView,
		durationStatsView, changeLogsView, configVersionView, expireDateView;
	public CircleProgressBar progressBar;
	public Button connectButton, disconnectButton;
	public ImageView menuButton;
	/**
	 * Set when the bound service connects and cleared on disconnect or destroy, so every use
	 * checks it for null first.
	 */
	public PrinceInjector injector;
	public EditText spareEditOne, spareEditTwo;
	/**
	 * Obtained from the `LockHolder` singleton at the end of `onCreate`, so it is null until then.
	 */
	public LockHolder.ConnectLock connectLock;
	/**
	 * Receives the local binder from `PrinceInjector` and registers this activity as its listener,
	 * so service callbacks reach this screen.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			injector = ((PrinceInjector.LocalBinder) service).injector;
			injector.listener = Main.this;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			injector = null;
		}
	};

	/**
	 * Reads the three spinner positions, saves them, resolves the chosen server and network into
	 * the preference keys the service uses, then starts `PrinceInjector` with an action string.
	 * Any missing field or empty array throws, and the catch only shows the message, so the
	 * service is not started.
	 */
	public final void connectWithSelection() {
		try {
			AppPreferences appPreferences = AppPreferences.get(this);
			int modeIndex = modeSpinner.getSelectedItemPosition();
			int serverIndex = serverSpinner.getSelectedItemPosition();
			int networkIndex = networkSpinner.getSelectedItemPosition();
			// Positions are saved before parsing, so `onCreate` restores these selections on the
			// next launch even if the connect fails below.
			appPreferences.editor.putInt("MODE_SELECTED_POSITION", modeIndex).apply();
			appPreferences.editor.putInt("SERVER_SELECTED_POSITION", serverIndex).apply();
			appPreferences.editor.putInt("NETWORK_SELECTED_POSITION", networkIndex).apply();
			JSONObject serversObject = new JSONObject(serversJson);
			JSONArray serversArray = serversObject.getJSONArray(StringDecoder.decode(-36524818367199L));
			JSONObject networksObject = new JSONObject(networksJson);
			JSONArray networksArray = networksObject.getJSONArray(StringDecoder.decode(-36443213988575L));
			// Position 0 is the placeholder that `loadServers` adds only to the spinner list, so
			// it picks a random real server. With 4 filtered servers, `nextInt(4)` gives 0 to 3;
			// an empty array makes `nextInt` throw, which the catch reports.
			if(serverIndex == 0) {
				Random rand = new Random();
				selectedServerIndex = rand.nextInt(serversArray.length());
			} else {
				// Shifts past the placeholder. For example, spinner position 3 becomes array index
				// 2.
				selectedServerIndex = serverIndex - 1;
			}
			JSONObject serverObject = serversArray.getJSONObject(selectedServerIndex);
			String serverName = serverObject.getString(StringDecoder.decode(-36365904577247L));
			appPreferences.editor.putString("SERVER_SELECTED_NAME", serverName).apply();
			String sshPort = serverObject.getString(StringDecoder.decode(-36387379413727L));
			appPreferences.editor.putString("SSH_PORT", sshPort).apply();
			String sslPort = serverObject.getString(StringDecoder.decode(-36297185100511L));
			appPreferences.editor.putString("SSL_PORT", sslPort).apply();
			// Network positions map straight to array indices, because `loadNetworks` adds display
			// items and array entries in the same order with no placeholder.
			JSONObject networkObject = networksArray.getJSONObject(networkIndex);
			String networkName = networkObject.getString(StringDecoder.decode(-36331544838879L));
			String httpPayload = networkObject.getString(StringDecoder.decode(-36765336535775L));
			String sni = networkObject.getString(StringDecoder.decode(-36799696274143L));
			String proxyMode = networkObject.getString(StringDecoder.decode(-36816876143327L));
			String socks = networkObject.getString(StringDecoder.decode(-36713796928223L));
			String connectionType = networkObject.getString(StringDecoder.decode(-36756746601183L));
			String tunnelType = networkObject.getString(StringDecoder.decode(-36653667386079L));
			appPreferences.editor.putString("TUNNEL_TYPE", tunnelType).apply();
			appPreferences.editor.putString("NETWORK_SELECTED_NAME", networkName).apply();
			appPreferences.editor.putString("HTTP_PAYLOAD", httpPayload).apply();
			appPreferences.editor.putString("SNI", sni).apply();
			String tunnelHost;
			// The stored SSH host depends on the connection type. One case uses a single server
			// field as is; the other joins the network's address, a decoded separator and a server
			// field.
			if(connectionType.equals(StringDecoder.decode(-36683732157151L))) {
				tunnelHost = serverObject.getString(StringDecoder.decode(-36688027124447L));
				appPreferences.editor.putString("SSH_HOST", tunnelHost).apply();
			} else {
				String httpAddress = networkObject.getString(StringDecoder.decode(-36589242876639L));
				tunnelHost = httpAddress + StringDecoder.decode(-36623602615007L) + serverObject.getString(StringDecoder.decode(-35944997782239L)); 
				appPreferences.editor.putString("SSH_HOST", tunnelHost).apply();
			}
			String serverHost;
			// The proxy mode chooses the host given to `setServerHost`. One mode repeats the
			// server-based choice above; any other mode takes a host straight from the network
			// entry.
			if(proxyMode.equals(StringDecoder.decode(-35983652487903L))) {
				if(connectionType.equals(StringDecoder.decode(-35987947455199L))) {
					serverHost = serverObject.getString(StringDecoder.decode(-35992242422495L));
				} else {
					String httpAddress = networkObject.getString(StringDecoder.decode(-35893458174687L));
					serverHost = httpAddress + StringDecoder.decode(-35927817913055L) + serverObject.getString(StringDecoder.decode(-35936407847647L));
				}
			} else {
				serverHost = networkObject.getString(StringDecoder.decode(-35837623599839L));
			}
			appPreferences.setServerHost(serverHost);
			String proxyPort;
			// For one socks value the proxy port is a fixed decoded string; otherwise the port
			// comes from the network entry.
			if(socks.equals(StringDecoder.decode(-35734544384735L))) {
				proxyPort = StringDecoder.decode(-35738839352031L);
				appPreferences.editor.putString("PROXY_PORT", proxyPort).apply();
			} else {
				proxyPort = networkObject.getString(StringDecoder.decode(-35760314188511L));
				appPreferences.editor.putString("PROXY_PORT", proxyPort).apply();
			}
			// The service is started only after every preference above is written, since `apply`
			// queues the writes in the same in-memory editor that later reads see.
			Intent princeVpnIntent = new Intent(this, PrinceInjector.class).setAction(StringDecoder.decode(-36215580721887L));
			startService(princeVpnIntent);
		} catch(Exception e) {
			showMessage(e.getMessage());
		}
	}

	/**
	 * Opens the permission screen for the profile registered in `onCreate`, passing its URI under
	 * a key supplied by `GrantPermissionsActivity`.
	 */
	public final void launchGrantPermissions() {
		final Intent intent = new Intent(Main.this, GrantPermissionsActivity.class);
		intent.putExtra(GrantPermissionsActivity.profileKey(this), profile.uri.toString());
		intent.setAction(StringDecoder.decode(-36108206539487L));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is passed to `Navigator` rather than closing the activity directly.
		Navigator.goBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.connect) {

			// A tunnel that is already running is stopped first, so pressing connect restarts with
			// the current selection.
			if(PrinceInjector.isRunning && injector != null) {
				injector.stopTunnel();
			}

			try {
				String username = appPrefs.getUsername();
				String password = appPrefs.getPassword();
				// Both stored credentials must be non-empty. Otherwise it shows a message and
				// opens `LoginActivity` without trying to connect.
				if (!username.isEmpty() && !password.isEmpty()) {
					if (NetworkUtils.isOnline(this)) {
						appPrefs.editor.putString("USERNAME", username).apply();
						appPrefs.editor.putString("PASSWORD", password).apply();
						synchronized (connectLock) {
							SystemClock.elapsedRealtime();
						}
						connectWithSelection();
					} else {
						showMessage(StringDecoder.decode(-39333726978783L));
					}
				} else {
					showMessage(StringDecoder.decode(-39475460899551L));
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			} catch (Exception e1) {
				showMessage(StringDecoder.decode(-38749611426527L) + e1.getMessage());
			}
		} else if (id == R.id.disconnect) {
			disconnect();
		}
	}

	/**
	 * One-shot flags, one per progress step, checked in the monitor callback so each animation
	 * plays once per connection cycle; `disconnect` clears them all.
	 */
	public boolean connectedAnimated = false, progress30Shown = false,
		progress60Shown = false, progress90Shown = false,
		progress30AltShown = false, progress0Shown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Installed first so any later failure in setup goes to `CrashHandler`.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		appPrefs = AppPreferences.get(this);
		PreferenceManager.getDefaultSharedPreferences(this).edit();
		Toolbar toolbar = findViewById(R.id.toolbar);
		modeSpinner = findViewById(R.id.mode);
		serverSpinner = findViewById(R.id.profile);
		networkSpinner = findViewById(R.id.networks);
		usernameField = findViewById(R.id.vpn_username);
		passwordField = findViewById(R.id.vpn_password);
		expireDateView = findViewById(R.id.expire_date);
		String address = getString(R.string.app);
		// Register a new profile under the first name that is still free
		synchronized (ProfileRegistry.class) {
			int index = 0;
			while (true) {
				String profileName = ProfileRegistry.makeName(address, index);
				if (ProfileRegistry.find(profileName) == null) {
					String uuid = UUID.randomUUID().toString();
					SharedPreferences sharedPreferences = ProfileRegistry.context.getSharedPreferences("profile-" + uuid, 0);
					// `commit` writes synchronously, so the server address is on disk before the
					// `ProfileStore` wraps these preferences.
					sharedPreferences.edit().putString("server_address", address).commit();
					profile = new ProfileStore(sharedPreferences, uuid, profileName);
					ProfileRegistry.profiles.put(uuid, profile);
					break;
				}
				index++;
			}
		}
		networkStatsView = findViewById(R.id.network_stats);
		durationStatsView = findViewById(R.id.duration_stats);
		progressBar = findViewById(R.id.custom_progressBar);
		connectButton = findViewById(R.id.connect);
		disconnectButton = findViewById(R.id.disconnect);
		menuButton = findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<ShareItem> shareItems = new ArrayList<>();
				shareItems.add(new ShareItem(StringDecoder.decode(-43444010681055L), -1, 0xFF43549C, null));
				shareItems.add(new ShareItem(StringDecoder.decode(-43474075452127L), -1, 0xFF57708A, null));
				shareItems.add(new ShareItem(StringDecoder.decode(-43920752050911L), -1, 0xFF6E0380, null));
				shareItems.add(new ShareItem(StringDecoder.decode(-43976586625759L), -1, 0xFF2E8B57, null));
				shareItems.add(new ShareItem(StringDecoder.decode(-43886392312543L), -1, 0xFF57708A, null));
				FlipMenuView flipMenu = new FlipMenuView(getBaseContext(), getWindow(), menuButton);
				flipMenu.setShareItemList(shareItems);
				flipMenu.setItemDuration(100);
				flipMenu.setBackgroundColor(0x60000000);
				flipMenu.setAnimType(1);
				flipMenu.setSeparateLineColor(0);
				// Guard against an empty item list, because the code below starts the first
				// animator by index.
				if (flipMenu.shareItems.size() == 0) {
					throw new RuntimeException("At least set one shareItem");
				}
				// One flip and one bounce animation per item; the first set is started here
				flipMenu.animators.clear();
				for (int i = 0; i < flipMenu.shareItems.size(); i++) {
					ArrayList<Animator> itemAnimators = new ArrayList<>();
					ValueAnimator bounceAnimator;
					// Anim type 1 bounces up to 3 and back, type 2 bounces down to -3, and any
					// other type gets a still animator. The flip goes -90 to 8 to 0, which
					// overshoots slightly before settling.
					if (flipMenu.animType == 1) {
						bounceAnimator = ValueAnimator.ofFloat(0.0f, 3.0f, 0.0f);
					} else if (flipMenu.animType == 2) {
						bounceAnimator = ValueAnimator.ofFloat(0.0f, -3.0f, 0.0f);
					} else {
						bounceAnimator = ValueAnimator.ofFloat(0.0f);
					}
					bounceAnimator.addUpdateListener(new MenuAnimatorUpdateListener(flipMenu));
					ValueAnimator flipAnimator = ValueAnimator.ofFloat(-90.0f, 8.0f, 0.0f);
					flipAnimator.addUpdateListener(new MenuItemUpdateListener(flipMenu, i));
					itemAnimators.add(flipAnimator);
					itemAnimators.add(bounceAnimator);
					AnimatorSet animatorSet = new AnimatorSet();
					// Each item's flip and bounce share one set, run together over `itemDuration`
					// with a linear interpolator.
					animatorSet.setDuration(flipMenu.itemDuration);
					animatorSet.setInterpolator(new LinearInterpolator());
					animatorSet.playTogether(itemAnimators);
					flipMenu.animators.add(animatorSet);
					animatorSet.addListener(new MenuAnimatorEndListener(flipMenu, i));
				}
				flipMenu.animators.get(0).start();
				flipMenu.setOnFlipClickListener(new FlipMenuView.OnFlipClickListener() {});
				
			}
		});
		modeItems = new ArrayList<JSONObject>();
		modeAdapter = new ModeAdapter(this, modeItems);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setOnItemSelectedListener(new ModeSelectedListener());
		modeSpinner.setSelection(appPrefs.prefs.getInt("MODE_SELECTED_POSITION", 0));
		loadModes();
		serverItems = new ArrayList<JSONObject>();
		serverAdapter = new CountryFlagAdapter(this, serverItems);
		serverSpinner.setAdapter(serverAdapter);
		// Position 0 of the mode spinner chooses one pair of mode strings for filtering servers
		// and networks, and any other position chooses the other pair; `ModeSelectedListener` and
		// `applyUpdate` use the same rule.
		boolean defaultMode = 0 == modeSpinner.getSelectedItemPosition();
		loadServers(StringDecoder.decode(defaultMode ? -39930727432927L : -39956497236703L));
		// The saved selections are applied after each list is loaded, so the positions point into
		// populated adapters.
		serverSpinner.setSelection(appPrefs.prefs.getInt("SERVER_SELECTED_POSITION", 0));
		networkItems = new ArrayList<JSONObject>();
		networkAdapter = new ModeAdapter(this, networkItems);
		networkSpinner.setAdapter(networkAdapter);
		loadNetworks(StringDecoder.decode(defaultMode ? -39982267040479L : -39870597890783L));
		networkSpinner.setSelection(appPrefs.prefs.getInt("NETWORK_SELECTED_POSITION", 0));
		usernameField.setText(appPrefs.getUsername());
		passwordField.setText(appPrefs.getPassword());
		// Listen click events
		connectButton.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);
		AppInitializer.initialize(getApplicationContext());
		// First authentication check at startup; its reply may fill the expiry label.
		authenticate(StringDecoder.decode(-39896367694559L));
		connectSwitchStateView = findViewById(R.id.connect_switch_state);
		vpnIndicatorView = findViewById(R.id.vpn_indicator);
		changeLogsView = findViewById(R.id.changeLogs);
		configVersionView = findViewById(R.id.configVersion);
		TextView buildVersionView = findViewById(R.id.buildVersion);
		String versionPrefix = StringDecoder.decode(-39922137498335L);
		String packageVersion;
		try {
			packageVersion = String.valueOf(getPackageManager().getPackageInfo(
				getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback text when the package info cannot be read.
			packageVersion = StringDecoder.decode(-50599426196191L);
		}
		buildVersionView.setText(versionPrefix + packageVersion);
		try {
			// A missing config key only leaves the view unchanged, because the exception is
			// ignored.
			changeLogsView.setText(getConfig().getString(StringDecoder.decode(-39303662207711L)));
		} catch (JSONException e) {}
		try {
			configVersionView.setText(StringDecoder.decode(-39222057829087L) + getConfig().getString(StringDecoder.decode(-39161928286943L))); 
		} catch (JSONException e) {}
		// Opens login without finishing this screen when either stored credential is empty.
		if (appPrefs.getUsername().isEmpty() || appPrefs.getPassword().isEmpty()) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		checkForUpdates(true);
		LockHolder lockHolder;
		// Creates the shared `LockHolder` lazily under its class lock, so every instance of this
		// screen gets the same lock object.
		synchronized (LockHolder.class) {
			if (LockHolder.instance == null) {
				LockHolder.instance = new LockHolder();
			}
			lockHolder = LockHolder.instance;
		}
		synchronized (lockHolder) {
			connectLock = lockHolder.lock;
		}
		Intent intent = new Intent(Main.this, PrinceInjector.class);
		// `BIND_AUTO_CREATE` creates the injector service if needed; `serviceConnection` then
		// fills in `injector`.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		try {
			// `vpnMonitor` exists only after `onResume`; any exception here, including a null
			// monitor, is swallowed so teardown continues.
			vpnMonitor.stop();
		} catch (Exception ignored) {}
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
				injector = null;
			}
		} catch (Exception e) {}
		super.onDestroy();
	}

	/**
	 * Stores the `silent` flag in `updateAvailable` for `applyUpdate` and `showUpdateDialog`, then
	 * runs an `UpdateTask` with the current config version only when the device is online. Every
	 * call here passes true.
	 */
	public void checkForUpdates(boolean silent) {
		updateAvailable = silent;
		UpdateTask updateTask = new UpdateTask(this);
		updateTask.url = "https://tunnel-service.example/updater/UPDATER_KEY";
		try {
			updateTask.version = getConfig().getString(StringDecoder.decode(-35399536935647L));
		} catch (JSONException e) {}
		updateTask.listener = this;
		if (NetworkUtils.isOnline(this)) {
			try {
				updateTask.execute(updateTask.url);
			} catch (Exception e) {}
		}
	}

	@Override
	public void applyUpdate(String crc) {
		if (updateAvailable) {
			loadModes();
			if (modeSpinner.getSelectedItemPosition() == 0) {
				loadServers(StringDecoder.decode(-35433896674015L));
				loadNetworks(StringDecoder.decode(-35322227524319L));
			} else {
				loadServers(StringDecoder.decode(-35347997328095L));
				loadNetworks(StringDecoder.decode(-35373767131871L));
			}
			Toast.makeText(Main.this, StringDecoder.decode(-35262097982175L), Toast.LENGTH_SHORT).show();
			try {
				configVersionView.setText(StringDecoder.decode(-35193378505439L) + getConfig().getString(StringDecoder.decode(-35683004777183L))); 
			} catch (JSONException e) {}
			try {
				changeLogsView.setText(getConfig().getString(StringDecoder.decode(-35717364515551L)));
			} catch (JSONException e) {}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringDecoder.decode(-35635760136927L));
			builder.setMessage(
				StringDecoder.decode(-35571335627487L) + crc
				+ StringDecoder.decode(-52480621871839L));
			builder.setPositiveButton(
				StringDecoder.decode(-52308823179999L),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							loadModes();
							if (modeSpinner.getSelectedItemPosition() == 0) {
								loadServers(StringDecoder.decode(-39655849525983L));
								loadNetworks(StringDecoder.decode(-39681619329759L));
							} else {
								loadServers(StringDecoder.decode(-39707389133535L));
								loadNetworks(StringDecoder.decode(-39595719983839L));
							}
							Toast.makeText(Main.this, StringDecoder.decode(-39621489787615L), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

					}
				});
			builder
				.setNegativeButton(
					StringDecoder.decode(-52338887951071L),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new File(getFilesDir(), StringDecoder.decode(-43637284209375L)).delete();
						}
					});
			builder.setCancelable(false);
			builder.show();
		}
	}

	/**
	 * Stops the injector tunnel if bound, disconnects the monitor's VPN control, and clears every
	 * progress flag so the next connection replays the animations.
	 */
	public final void disconnect() {
		if(injector != null) {
			injector.stopTunnel();
		}
		// Assumes `onResume` has already created `vpnMonitor`.
		vpnMonitor.vpnControl.disconnect();
		connectedAnimated = false;
		progress0Shown = false;
		progress30AltShown = false;
		progress30Shown = false;
		progress60Shown = false;
		progress90Shown = false;
	}

	/**
	 * Refills `modeItems` from the "Modes" array of `ConfigHolder.json`. If parsing fails or the
	 * array is absent, the inner catches leave null and the loop's length call throws into the
	 * outer catch, which shows a message and skips the adapter refresh.
	 */
	public final void loadModes() {
		try {
			if(!modeItems.isEmpty()) {
				modeItems.clear();
			}
			JSONObject finalConfig = null;
			try {
				finalConfig = new JSONObject(ConfigHolder.json);
			} catch (Exception e) {}

			JSONArray cfgArray = null;
			try {
				cfgArray = finalConfig.getJSONArray("Modes");
			} catch (Exception e) {}
			for (int i = 0; i < cfgArray.length(); i++) {
				JSONObject modeObject = cfgArray.getJSONObject(i);
				modeItems.add(modeObject);
			}
			modeAdapter.notifyDataSetChanged();
		} catch (Exception e1) {
			showMessage(StringDecoder.decode(-37577085354719L) + e1.getMessage());
		}
	}

	/**
	 * Keeps only networks whose mode field equals `mode`. For each match it adds a small display
	 * object (name and tunnel type) to the spinner list and a full copy of the fields to a new
	 * array, in the same order. That array is saved in `networksJson` only if every entry parsed.
	 */
	public final void loadNetworks(String mode) {
		try {
			if(!networkItems.isEmpty()) {
				networkItems.clear();
			}
			JSONArray cfgArray = null;
			try {
				cfgArray = getConfig().getJSONArray("Networks");
			} catch (Exception e) { }
			JSONArray networksArray = new JSONArray();
			for(int i = 0; i < cfgArray.length(); i++) {
				JSONObject networkItem = cfgArray.getJSONObject(i);
				// A network missing any of the read fields throws here. The outer catch then skips
				// the adapter refresh and leaves the old `networksJson` in place, although
				// `networkItems` is already partly rebuilt.
				String networkModeData = networkItem.getString(StringDecoder.decode(-37392401760991L));
				if(networkModeData.equals(mode)) {
					JSONObject networkData = new JSONObject();
					JSONObject model = new JSONObject();
					String networkName = networkItem.getString(StringDecoder.decode(-37413876597471L));
					String networkHost = networkItem.getString(StringDecoder.decode(-37435351433951L)) ;
					String networkPort = networkItem.getString(StringDecoder.decode(-37882028032735L)) ;
					String httpPayload = networkItem.getString(StringDecoder.decode(-37899207901919L));
					String sni = networkItem.getString(StringDecoder.decode(-37796128686815L));
					String connectionType = networkItem.getString(StringDecoder.decode(-37839078359775L));
					String tunnelType = networkItem.getString(StringDecoder.decode(-37735999144671L));
					String proxyMode = networkItem.getString(StringDecoder.decode(-37770358883039L));
					String socks = networkItem.getString(StringDecoder.decode(-37662984700639L));
					networkData.put(StringDecoder.decode(-37684459537119L), networkName);
					networkData.put(StringDecoder.decode(-37705934373599L), tunnelType);
					model.put(StringDecoder.decode(-37053099344607L), networkName);
					model.put(StringDecoder.decode(-37074574181087L), networkHost);
					model.put(StringDecoder.decode(-36971494965983L), networkPort);
					model.put(StringDecoder.decode(-36988674835167L), httpPayload);
					model.put(StringDecoder.decode(-37023034573535L), sni);
					model.put(StringDecoder.decode(-36928545293023L), connectionType);
					model.put(StringDecoder.decode(-36962905031391L), tunnelType);
					model.put(StringDecoder.decode(-36859825816287L), proxyMode);
					model.put(StringDecoder.decode(-36889890587359L), socks);
					networksArray.put(model);
					networkItems.add(networkData);
				}
			}
			networkAdapter.notifyDataSetChanged();
			JSONObject networksObject = new JSONObject();
			networksObject.put(StringDecoder.decode(-37323682284255L), networksArray);
			networksJson = networksObject.toString();
		} catch (Exception e1) {
			showMessage(StringDecoder.decode(-37246372872927L) + e1.getMessage());
		}
	}

	/**
	 * Same pattern as `loadNetworks`, but the spinner list always starts with a placeholder entry
	 * that has no match in the saved array. So the array holds one fewer element than the spinner,
	 * and `connectWithSelection` subtracts one.
	 */
	public final void loadServers(String mode) {
		try {
			if(!serverItems.isEmpty()) {
				serverItems.clear();
			}
			JSONObject defaultServer = new JSONObject();
			// Placeholder at position 0, which `connectWithSelection` treats as a random choice.
			defaultServer.put(StringDecoder.decode(-38186970710751L), StringDecoder.decode(-38071006593759L));
			serverItems.add(defaultServer);
			JSONArray servers = null;
			try {
				servers = getConfig().getJSONArray("Servers");
			} catch (Exception e) { }
			JSONArray serversArray = new JSONArray();
			for(int i = 0; i < servers.length(); i++) {
				JSONObject server = servers.getJSONObject(i);
				String serverModeData = server.getString(StringDecoder.decode(-38015172018911L));
				if(serverModeData.equals(mode)) {
					JSONObject model = new JSONObject();
					JSONObject serverData = new JSONObject();
					String serverName = server.getString(StringDecoder.decode(-38036646855391L));
					String serverAddress = server.getString(StringDecoder.decode(-38058121691871L));
					String sshPort = server.getString(StringDecoder.decode(-37959337444063L));
					String sslPort = server.getString(StringDecoder.decode(-38418898944735L));
					String sslAddress = server.getString(StringDecoder.decode(-38453258683103L));
					model.put(StringDecoder.decode(-38474733519583L), serverName);
					serverData.put(StringDecoder.decode(-38358769402591L), serverName);
					serverData.put(StringDecoder.decode(-38380244239071L), serverAddress);
					serverData.put(StringDecoder.decode(-38281459991263L), sshPort);
					serverData.put(StringDecoder.decode(-38328704631519L), sslPort);
					serverData.put(StringDecoder.decode(-38225625416415L), sslAddress);
					serversArray.put(serverData);
					serverItems.add(model);
				}
			}
			serverAdapter.notifyDataSetChanged();
			JSONObject serversObject = new JSONObject();
			serversObject.put(StringDecoder.decode(-38247100252895L), serversArray);
			serversJson = serversObject.toString();
		} catch (Exception e1) {
			showMessage(StringDecoder.decode(-37615740060383L) + e1.getMessage());
		}
	}

	@Override
	public void onActivityResult(final int request, final int result,
		final Intent data) {
		// Only request code 1 with `RESULT_OK` leads to the permission screen; other results pass
		// straight to the superclass.
		if (request == 1 && result == RESULT_OK) {
			try {
				launchGrantPermissions();
			} catch (Exception e) {
				showMessage(StringDecoder.decode(-36280005231327L) + e.getMessage());
			}
		}
		super.onActivityResult(request, result, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		parent.getId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_clear:
				showClearDataDialog();
				return true;

			case R.id.menu_exit:
				showExitDialog();
				return true;

			case R.id.menu_update:
				Toast.makeText(this, StringDecoder.decode(-51875031483103L), Toast.LENGTH_SHORT).show();
				checkForUpdates(true);
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		// Stops the monitor from an earlier resume so its callbacks do not keep updating this
		// screen alongside the new one.
		if (vpnMonitor != null) {
			vpnMonitor.stop();
		}
		vpnMonitor = new VpnMonitor(this, true) {
			@Override
			public void onServiceBound(OpenVpnService serviceInst) {
				// Holds the service lock while attaching, and attaches only when a state listener
				// exists and no status listener is set yet, so repeated binds do not register this
				// activity twice.
				synchronized (serviceInst) {
					VpnStateListener stateListener = serviceInst.stateListener;
					if (stateListener != null && serviceInst.statusListener == null) {
						serviceInst.statusListener = Main.this;
						stateListener.register(Main.this);
					}
				}
				int curState = serviceInst.getState();
				connectSwitchStateView.setText(serviceInst.localizedStates[curState]);
				networkStatsView.setText(vpnMonitor.getNetworkStats());
				// Updates the indicator and buttons for each state. State 5 shows connect, enables
				// the inputs and hides the stats. State 4 shows disconnect, locks the inputs and
				// shows the stats with uptime. States 1, 2, 3 and 6 show disconnect with the
				// inputs locked.
				switch (curState) {
					case 5:
						vpnIndicatorView.setText(StringDecoder.decode(-52064010044127L));
						vpnIndicatorView.setTextColor(Color.RED);
						connectButton.setVisibility(View.VISIBLE);
						disconnectButton.setVisibility(View.GONE);
						showReconnectRetries(false, StringDecoder.decode(-51973815730911L));
						setStatsVisibility(false);
						setControlsEnabled(true);
						break;
					case 4: {
						vpnIndicatorView.setText(StringDecoder.decode(-52145614422751L));
						vpnIndicatorView.setTextColor(Color.GREEN);
						connectButton.setVisibility(View.GONE);
						disconnectButton.setVisibility(View.VISIBLE);
						setControlsEnabled(false);
						showReconnectRetries(false, StringDecoder.decode(-52051125142239L));
						setStatsVisibility(true);
						String uptimeLabel = Main.this.getString(R.string.uptime) + StringDecoder.decode(-52055420109535L);
						long startTime = serviceInst.startTime.getTime();
						StringBuilder uptime = new StringBuilder();
						// Splits elapsed seconds into days, hours, minutes and seconds. For 90061
						// s: days 90061/86400 = 1; rest 3661, so hours 1; seconds become 61, so
						// minutes 1 and seconds 1.
						long seconds = (new Date().getTime() - startTime) / 1000L;
						if (seconds >= 86400L) {
							uptime.append(String.format(StringDecoder.decode(-111201414742751L), seconds / 86400L));
						}
						// Hours and the reduced seconds are computed here only from 3600 s up.
						// Below that, the minutes and seconds come straight from the total, and
						// below 86400 s no day part is added.
						if (seconds >= 3600L) {
							long rest = seconds % 86400L;
							uptime.append(String.format(StringDecoder.decode(-111227184546527L), rest / 3600L));
							seconds = rest % 3600L;
						}
						uptime.append(String.format(StringDecoder.decode(-111124105331423L), seconds / 60L, seconds % 60L));
						durationStatsView.setText(uptimeLabel + uptime.toString());
						break;
					}
					case 3:
						vpnIndicatorView.setText(StringDecoder.decode(-51681757954783L));
						vpnIndicatorView.setTextColor(Color.RED);
						connectButton.setVisibility(View.GONE);
						disconnectButton.setVisibility(View.VISIBLE);
						setControlsEnabled(false);
						break;
					case 1:
						vpnIndicatorView.setText(StringDecoder.decode(-51729002595039L));
						vpnIndicatorView.setTextColor(Color.RED);
						connectButton.setVisibility(View.GONE);
						disconnectButton.setVisibility(View.VISIBLE);
						setControlsEnabled(false);
						break;
					case 2:
						vpnIndicatorView.setText(StringDecoder.decode(-52188564095711L));
						vpnIndicatorView.setTextColor(Color.RED);
						connectButton.setVisibility(View.GONE);
						disconnectButton.setVisibility(View.VISIBLE);
						setControlsEnabled(false);
						break;
					case 6:
						vpnIndicatorView.setText(StringDecoder.decode(-52098369782495L));
						vpnIndicatorView.setTextColor(Color.RED);
						connectButton.setVisibility(View.GONE);
						disconnectButton.setVisibility(View.VISIBLE);
						setControlsEnabled(false);
						break;
					default:
						break;
				}
				// Moves the progress ring once per state per cycle: state 3 to 30, 1 to 60, 2 to
				// 90, 4 to 100 (and authenticates again), 5 to 0, and 6 to 30. The flags stop
				// repeated callbacks from restarting the animation.
				if(curState == 3) {
					if(!progress30Shown) {
						progressBar.setProgressWithAnimation(30.0f);
						progressBar.setColor(Color.RED);
						progress30Shown = true;
					}
				} else if(curState == 1) {
					if(!progress60Shown) {
						progressBar.setProgressWithAnimation(60.0f);
						progressBar.setColor(Color.RED);
						progress60Shown = true;
					}
				} else if(curState == 2) {
					if(!progress90Shown) {
						progressBar.setProgressWithAnimation(90.0f);
						progressBar.setColor(Color.RED);
						progress90Shown = true;
					}
				} else if(curState == 4) {
					if(!connectedAnimated) {
						progressBar.setProgressWithAnimation(100.0f);
						progressBar.setColor(Color.RED);
						// Re-checks the account once each time a connection reaches state 4. A
						// failed reply for this flow can call `disconnect`.
						authenticate(StringDecoder.decode(-51978110698207L));
						connectedAnimated = true;
					}

				} else if(curState == 5) {
					if(!progress0Shown) {
						progressBar.setProgressWithAnimation(0.0f);
						progressBar.setColor(Color.RED);
						progress0Shown = true;
					}
				} else if(curState == 6) {
					if(!progress30AltShown) {
						progressBar.setProgressWithAnimation(30.0f);
						progressBar.setColor(Color.RED);
						progress30AltShown = true;
					}
				}
			}

			@Override
			public void onRetry(final String message) {
				showReconnectRetries(true, message);
			}
		};
		// Every resume starts a quiet update check, as `onCreate` does.
		checkForUpdates(true);
		super.onResume();
	}

	/**
	 * When the mode changes, it reloads servers and networks with the mode strings that match
	 * position 0 or any other position, so both lists stay filtered by the same mode.
	 */
	public class ModeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (0 == modeSpinner.getSelectedItemPosition()) {
				loadServers(StringDecoder.decode(-40102526124767L));
				loadNetworks(StringDecoder.decode(-40128295928543L));
			} else {
				loadServers(StringDecoder.decode(-40016626778847L));
				loadNetworks(StringDecoder.decode(-40042396582623L));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	public final void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(StringDecoder.decode(-51999585534687L));
		builder.setPositiveButton(
			StringDecoder.decode(-51316685734623L),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The first button ends the process, the second only dismisses the dialog, and
					// the third starts an activity from a decoded action and category in a new
					// task.
					System.exit(0);
					Main.this.finish();
				}
			});
		builder.setNegativeButton(
			StringDecoder.decode(-51200721617631L),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.setNeutralButton(StringDecoder.decode(-51230786388703L), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(StringDecoder.decode(-51458419655391L));
					intent.addCategory(StringDecoder.decode(-50749750051551L));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Main.this.startActivity(intent);
				}
			});

		builder.show();
	}

	public final void showClearDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_app_icon);
		builder.setTitle(StringDecoder.decode(-51132002140895L));
		builder.setMessage(StringDecoder.decode(-51647398216415L));
		builder.setPositiveButton(StringDecoder.decode(-51428354884319L), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears all of this app's user data through `ActivityManager`; a failure is
					// only printed.
					try {
						((ActivityManager) Main.this.getSystemService(StringDecoder.decode(-43693118784223L)))
							.clearApplicationUserData();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		builder.setNegativeButton(StringDecoder.decode(-51445534753503L), null);
		builder.show();
	}

	/**
	 * Locks or unlocks every selection and credential input together, so the choice cannot change
	 * while a connection is in progress.
	 */
	public final void setControlsEnabled(boolean enabled) {
		networkSpinner.setEnabled(enabled);
		serverSpinner.setEnabled(enabled);
		modeSpinner.setEnabled(enabled);
		usernameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
	}

	public void showUpdateDialog(String version) {
		// With the update flag cleared it only shows a toast; otherwise it opens a dialog naming
		// the given version with a single button that just closes it.
		if(!updateAvailable) {
			Toast.makeText(this, StringDecoder.decode(-52231513768671L), Toast.LENGTH_SHORT).show();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringDecoder.decode(-52656715530975L));
			builder.setMessage(StringDecoder.decode(-52699665203935L) + version);
			builder.setPositiveButton(StringDecoder.decode(-51836376777439L), null);
			builder.show();
		}
	}

	/**
	 * Shows either a fixed text for one special value or the number of days until the given date.
	 * The date is cut at a marker if present and split into year, month and day; the month is
	 * lowered by one because `Calendar` months count from zero.
	 */
	public void updateExpireDate(String date) {
		if (expireDateView == null) return;
		if (date.equals(StringDecoder.decode(-38951474889439L)))
			expireDateView.setText(StringDecoder.decode(-38835510772447L));
		else {
			String prefix = StringDecoder.decode(-38891345347295L);
			String[] parts = (date.contains(StringDecoder.decode(-38792561099487L))
				? date.split(StringDecoder.decode(-38801151034079L))[0] : date)
				.split(StringDecoder.decode(-38809740968671L));
			Calendar expiry = Calendar.getInstance();
			expiry.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
			// Integer division truncates toward zero, so an expiry 2.5 days ahead shows 2, and a
			// past date gives zero or a negative count.
			long daysLeft = (expiry.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / DateUtils.DAY_IN_MILLIS;
			expireDateView.setText(prefix + 
								   String.format(StringDecoder.decode(-38818330903263L), daysLeft));
		}
	}

	/**
	 * Sends the stored credentials, the device's secure ID and model as a GET query, using a new
	 * Volley queue for each call. When the reply's status equals one value, it updates the expiry
	 * label (with a message for one `flow`); otherwise, for one `flow`, it disconnects and opens
	 * login.
	 */
	public void authenticate(final String flow) {
		final String username = appPrefs.getUsername();
		final String password = appPrefs.getPassword();
		final String androidId = Settings.Secure.getString(getContentResolver(), StringDecoder.decode(-38552042930911L));
		String url =
			UrlBuilder
			.of("https://tunnel-service.example/api/auth.php")
			.append(StringDecoder.decode(-38599287571167L)).append(username)
			.append(StringDecoder.decode(-38509093257951L)).append(password)
			.append(StringDecoder.decode(-38968654758623L)).append(androidId)
			.append(StringDecoder.decode(-39020194366175L)).append(Build.MODEL)
			.append(StringDecoder.decode(-38947179922143L))
			.toString();
		final RequestQueue queue = Volley.newRequestQueue(Main.this);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject reply = new JSONObject(response);
						String status = reply.getString(StringDecoder.decode(-40175540568799L));
						if (status.equals(StringDecoder.decode(-40643692004063L))) {
							if (flow.equals(StringDecoder.decode(-40665166840543L))) {
								showMessage(StringDecoder.decode(-40549202723551L));
							}
							updateExpireDate(reply.getString(StringDecoder.decode(-40514842985183L)));
						} else if (flow.equals(StringDecoder.decode(-40407468802783L))) {
							disconnect();
							showMessage(StringDecoder.decode(-40428943639263L));
							Intent intent = new Intent(Main.this, LoginActivity.class);
							startActivity(intent);
						}
						// The per-call queue is stopped after any reply or error, and on failure
						// its cache is cleared as well, so no queue stays running.
						queue.stop();
					} catch (Exception e) {
						queue.getCache().clear();
						queue.stop();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					queue.getCache().clear();
					queue.stop();
				}
			});
		queue.add(request);
	}

	public void showReconnectRetries(boolean show, String message) {

		// The view is looked up on every call rather than cached, so this works whenever the
		// layout is set.
		TextView retriesView = findViewById(R.id.reconnect_retries_view);

		retriesView.setText(message);

		retriesView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both stats views are looked up by ID and shown only while connected.
	 */
	public final void setStatsVisibility(boolean isConnected) {
		findViewById(R.id.network_stats).setVisibility(isConnected ? View.VISIBLE
			: View.GONE);
		findViewById(R.id.duration_stats).setVisibility(isConnected ? View.VISIBLE
			: View.GONE);
	}
}
