/*
 * Base model for one network camera: it holds connection, display, audio-alert and motion
 * settings, saves and loads them as JSON, and sends HTTP commands built from URL templates that
 * subclasses supply. Every request goes through sendCommand. It first runs handleURLRedirections
 * to detect a host redirect, until clearRedirectedStatus resets that check. It then builds the URL
 * from getURI, adds authorization, and retries once with a digest answer after an error response.
 * Pan, tilt, zoom and preset methods remap directions through ptzCommand, fetch the command from
 * the overridable getPTZCommand and send it in the background with sendPTZCommand. Video runs on
 * one PlayerThread shared by reference-counted context labels, and audio, video, motion and alert
 * events fan out to the registered CameraEventListeners.
 */
package com.ixlavex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavex.audio.AudioStreamer;
import com.ixlavex.audio.AudioStreamerInterface;
import com.ixlavex.media.AudioEventListener;
import com.ixlavex.media.AudioFormatEnum;
import com.ixlavex.media.CameraEventListener;
import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.VideoEventListener;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.motion.MotionDetectionInterface;
import com.ixlavex.motion.MotionDriver;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.ptzdrivers.PTZDriver;
import com.ixlavex.ptzdrivers.PTZPreset;
import com.ixlavex.ptzdrivers.PTZPresetsListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL getter and getPTZCommand returns null here; a concrete camera type overrides the ones
 * it supports, and callers such as sendPTZCommand and fetchPresets treat null as "not supported".
 */
public abstract class IPCamera implements PTZDriver, AudioEventListener, VideoEventListener, AudioStreamerInterface, MotionDetectionInterface
{
	/**
	 * Gives a camera with only the init defaults: a new random id, http on the default port,
	 * channel 1, and both media states INACTIVE.
	 */
	public IPCamera()
	{
		init();
	}
	
	/**
	 * init runs first, so every field starts from a default. Keys read with getString or getInt
	 * are required: a missing one throws JSONException, which ends parsing at that point and
	 * leaves the later fields at their defaults. In that case uri stays null and getURI builds it
	 * lazily. Keys read through getJSONString, getJSONDouble and getJSONBool may be absent or JSON
	 * null.
	 */
	public IPCamera(JSONObject jsonobj)
	{
		// This is Object's constructor, not the no-argument IPCamera one, so this constructor
		// calls init itself.
		super();
		
		init();

		try
		{			
			id = jsonobj.getString("id");
			_label = jsonobj.getString("label");
			make = jsonobj.getString("make");
			model = jsonobj.getString("model");
			// The setters run here rather than direct field writes, so a subclass that overrides
			// setUsername or setPassword sees the loaded values.
			setUsername(getJSONString(jsonobj, "username"));
			setPassword(getJSONString(jsonobj, "password"));
			_ip = jsonobj.getString("ip");
			port = jsonobj.getInt("port");
			protocol = jsonobj.getString("protocol");
			channel = jsonobj.getInt("channel");
			enabled = getJSONBool(jsonobj, "enabled");
			_reversePan = getJSONBool(jsonobj, "reversePan");
			_reverseTilt = getJSONBool(jsonobj, "reverseTilt");
			_reverseZoom = getJSONBool(jsonobj, "reverseZoom");
			link = getJSONString(jsonobj, "link");
			latitude = getJSONDouble(jsonobj, "latitude");
			longitude = getJSONDouble(jsonobj, "longitude");
			country = getJSONString(jsonobj, "country");
			region1 = getJSONString(jsonobj, "region1");
			region2 = getJSONString(jsonobj, "region2");
			refreshrate = jsonobj.getInt("refreshrate");
			mediaPort = jsonobj.getInt("mediaport");
			// Stored as an integer; getJSON writes it back through orientation.getOrientation().
			orientation =ImageOrientationEnum.fromInteger( jsonobj.getInt("orientation"));
			_motionTriggersSound = getJSONBool(jsonobj, "motionTriggersSound");
			_motionTriggersVibrate = getJSONBool(jsonobj, "motionTriggersVibrate");
			squelchLevel = getJSONDouble(jsonobj, "squelch");
			
			// These three keys are optional: when one is absent, its field keeps the initializer
			// value (false or 0.0) instead of being reset.
			if (jsonobj.has("squelchEnabled"))
			{
				squelchEnabled = getJSONBool(jsonobj, "squelchEnabled");
			}
			
			if (jsonobj.has("audioAlertEnabled"))
			{
				audioAlertEnabled = getJSONBool(jsonobj, "audioAlertEnabled");
			}
			
			if (jsonobj.has("audioAlertLevel"))
			{
				audioAlertLevel = getJSONDouble(jsonobj, "audioAlertLevel");
			}			

			// Each customdata entry must carry label, value, type and token strings. Entries are
			// keyed by token, so when a token repeats, the last entry wins.
			if (jsonobj.has("customdata"))
			{
				JSONArray extraData = jsonobj.getJSONArray("customdata");

				for(int ctr = 0; ctr < extraData.length(); ctr++)
				{
					JSONObject dataObj = extraData.getJSONObject(ctr);
					String ccdLabel = dataObj.getString("label");
					String ccdValue = dataObj.getString("value");
					String ccdType = dataObj.getString("type");
					String ccdToken = dataObj.getString("token");

					customData.put(ccdToken, new CustomCameraData(ccdToken, ccdLabel, ccdValue, ccdType));
				}
			}
			
			try
			{
				if (_ip.startsWith(protocol))
				{
					uri = new URI(_ip);
				}
				else
				{
					String tempURI = protocol + "://" + _ip + ":" + port;
					uri = new URI(tempURI);
				}
			}
			catch(URISyntaxException e)
			{
				// An address that cannot be parsed leaves uri null, and getURI tries the build
				// again on each call until it succeeds.
				uri = null;
				IPCameraApplication.debugLog("IPCamera", e.getMessage());
			}
		}
		catch (JSONException e)
		{
			IPCameraApplication.debugLog("IPCamera", e.getMessage());
		}
	}

	/**
	 * Sets the defaults that both constructors start from. Port, username and password come from
	 * overridable getters, so a subclass changes its defaults by overriding getDefaultHttpPort,
	 * getDefaultUsername and getDefaultPassword. A new random UUID is assigned; the JSON
	 * constructor then replaces it with the saved id.
	 */
	protected void init()
	{
		protocol = "http";
		refreshrate = 1000;
		_label = "Camera";
		mediaPort = -1;
		channel = 1;
		port = getDefaultHttpPort();
		username=getDefaultUsername();
		password=getDefaultPassword();
		id = UUID.randomUUID().toString();
		_audioState = MediaStateEnum.INACTIVE;
		_videoState = MediaStateEnum.INACTIVE;
		orientation = ImageOrientationEnum.NORMAL; 
		customData.clear();
		// Resets the flags so the first sendCommand runs the redirect check.
		clearRedirectedStatus();
	}
	
	/**
	 * Empty in the base class; a hook subclasses can override to fill customData.
	 */
	public void populateCustomData()
	{
	}
	
	/**
	 * The single video worker. startVideo creates it and stopVideo drops it once no context label
	 * remains; both do so while holding the _videoContexts lock.
	 */
	private Thread videoThread;
	private AudioStreamer audioStreamer = null;
	private MotionDriver motionDriver = null;

	protected boolean absolutePTZSupported = false; 
	/**
	 * Set to true by performVideoSetup; nothing in the base class clears it.
	 */
	protected boolean videoSetupPerformed = false;
	
	protected int channel = -1;
	
	protected boolean enabled = true;
	protected boolean panEnabled = true;
	
	protected double squelchLevel = 0.0;
	protected double audioAlertLevel = 0.0;
	protected boolean squelchEnabled = false;
	protected boolean audioAlertEnabled = false;
	/**
	 * True once handleURLRedirections has finished a check. It is volatile because the check runs
	 * on whichever thread sends a command first, and other threads read the flag before touching
	 * the semaphore.
	 */
	protected volatile boolean ddnsChecked = false;
	/**
	 * Filled by handleURLRedirections when following redirects ends on a different host;
	 * getResolvedIP, getResolvedPort and getURI use the redirected values only while isRedirected
	 * is true.
	 */
	protected boolean isRedirected = false;
	protected String redirectedHost;
	protected int redirectedPort;
	protected boolean favorite;
	
	private boolean _reversePan = false;
	private boolean _reverseTilt = false;
	private boolean _reverseZoom = false;
	private boolean _tiltEnabled = true;
	private boolean _motionTriggersSound = false;
	private boolean _motionTriggersVibrate = false;
	
	/**
	 * These connections are kept in fields so closeVideoConnection and closeAudioConnection can
	 * abort them from another thread; volatile makes the latest one visible to that thread.
	 */
	private volatile URLConnection _videoconnection = null;
	private volatile URLConnection _audioconnection = null;
	private volatile HttpURLConnection _ddnsconnection = null;
	/**
	 * The probe socket of isCameraOnline, set only while that connect is in progress.
	 */
	private volatile Socket _onlinesocket = null;
	
	protected ArrayList<PTZPreset> ptzPresets = new ArrayList<PTZPreset>();
	protected HashMap<String, CustomCameraData> customData = new HashMap<String, CustomCameraData>();
	
	private boolean _videoFlipped = false;
	private boolean _videoMirrored = false;
	
	private String _audioErrorMessage = null;
	
	private MediaStateEnum _audioState;
	private MediaStateEnum _videoState;
	/**
	 * Labels of the callers that currently want video. The worker thread runs while this list is
	 * non-empty, and the list also serves as the lock for startVideo and stopVideo.
	 */
	private ArrayList<String> _videoContexts = new ArrayList<String>();

	/**
	 * Copy-on-write, so each dispatch loop iterates a snapshot and a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<CameraEventListener> eventListeners = new CopyOnWriteArrayList<CameraEventListener>();
	
	private boolean _zoomEnabled = true;
	
	/**
	 * The Authorization value from the last answered digest challenge, reused on later requests;
	 * it is cleared on any response of 400 or above.
	 */
	private String _networkAuthString = null;
	/**
	 * Per-thread flag that marks the current sendCommand call as the single digest retry. It is
	 * static, so all cameras share it, but it never carries across threads.
	 */
	private static final ThreadLocal<Boolean> digestRetry = new ThreadLocal<Boolean>();
	/**
	 * Written by sendCommand only when isVideoConnection is true; -1 with "Connection Failed"
	 * means no response at all was received.
	 */
	protected int httpResponseCode;
	protected String httpResponseMessage;
	
	protected String id;
	protected String _label;
	protected String make;
	protected String model;
	protected String _ip;
	public int port;
	protected String password;
	protected String protocol;
	protected String link;
	protected String username;
	protected double latitude;
	protected double longitude;
	protected String country;
	protected String region1;
	protected String region2;
	public int refreshrate;
	protected int mediaPort;
	
	protected ImageOrientationEnum orientation;
	
	private String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)";
	
	/**
	 * Base URI cached by the constructor, getURI and handleURLRedirections. Once set, it is not
	 * rebuilt when ip, port or protocol change, unless setUri(null) clears it.
	 */
	URI uri;
	
	public void setVideoConnection(URLConnection con)
	{
		_videoconnection = con;
	}
	
	public void setAudioConnection(URLConnection con)
	{
		_audioconnection = con;
	}

	/**
	 * Disconnects on a new thread so the caller is not held up by network teardown; the stored
	 * connection is handled as an HttpURLConnection.
	 */
	public void closeAudioConnection()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				if (_audioconnection != null)
				{
					((HttpURLConnection)_audioconnection).disconnect();
				}
			}
		});

		thread.start();
	}

	/**
	 * Aborts everything that may block the video side: the isCameraOnline probe socket, the stream
	 * connection registered by sendCommand, and a running redirect check. The work runs on a
	 * background thread so the caller returns at once. Closing these makes any connect or read
	 * blocked on them throw, which frees the waiting thread.
	 */
	public void closeVideoConnection()
	{
		synchronized(this)
		{
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					// Read once into a local, because isCameraOnline nulls the field in its
					// finally block, possibly between the null check and the close.
					Socket onlinesocket = _onlinesocket;

					if (onlinesocket != null)
					{
						try
						{
							onlinesocket.close();
						}
						catch(IOException e)
						{
							IPCameraApplication.debugLog("IPCamera", e.getMessage());
						}

						_onlinesocket = null;
					}

					if (_videoconnection != null)
					{
						try
						{
							((HttpURLConnection)_videoconnection).disconnect();
						}
						catch(Exception e)
						{
							IPCameraApplication.debugLog("IPCAMERA", "VIDEO FORCE CLOSE " + getLabel() + " - " + e.getMessage());
						}
					}

					if (_ddnsconnection != null)
					{
						try
						{
							_ddnsconnection.disconnect();
						}
						catch(Exception e)
						{
							IPCameraApplication.debugLog("IPCAMERA", "DDNS FORCE CLOSE " + getLabel() + " - " + e.getMessage());
						}
					}
				}
			});

			thread.start();
		}
	}
	
	public void clearCustomData()
	{
		customData.clear();
	}
	
	public void generateNewID()
	{
		id = UUID.randomUUID().toString();
	}
	
	public HashMap<String, URLCommand> getCustomCommands()
	{
		return new HashMap<String, URLCommand>();
	}
	
	/**
	 * Returns null both for a missing key and for JSON null. A number or boolean value comes back
	 * in its string form; for example, 8080 gives "8080".
	 */
	protected String getJSONString(JSONObject obj, String key)
	{
		String returnValue = null;
		
		try
		{
			Object temp = obj.get(key);
			
			if (temp != JSONObject.NULL)
			{
				returnValue = temp.toString();
			}
		}
		catch (JSONException e)
		{
			IPCameraApplication.debugLog("IPCamera", getLabel() + " - No value for " + key );
		}
		
		return returnValue;
	}

	/**
	 * A missing key or JSON null gives 0.0; only the missing-key case is logged.
	 */
	protected double getJSONDouble(JSONObject obj, String key)
	{
		double returnValue = 0.0;
		
		try
		{
			Object temp = obj.get(key);
			
			if (temp != JSONObject.NULL)
			{
				returnValue = obj.getDouble(key);
			}
		}
		catch (JSONException e)
		{
			IPCameraApplication.debugLog("IPCamera", getLabel() + " - No value for " + key );
		}
		
		return returnValue;
	}

	/**
	 * A missing key or JSON null gives false; only the missing-key case is logged.
	 */
	protected boolean getJSONBool(JSONObject obj, String key)
	{
		boolean returnValue = false;
		
		try
		{
			Object temp = obj.get(key);
			
			if (temp != JSONObject.NULL)
			{
				returnValue = obj.getBoolean(key);
			}
		}
		catch (JSONException e)
		{
			IPCameraApplication.debugLog("IPCamera", getLabel() + " - No value for " + key );
		}
		
		return returnValue;
	}

	/**
	 * Keeps any value already loaded from JSON or set by the user; only a token not yet present
	 * gets the supplied default.
	 */
	protected void addCustomDataIfMissing(String token, String label, String value, String type)
	{
		if (!customData.containsKey(token))
		{
			CustomCameraData data = new CustomCameraData(token, label, value, type);
			customData.put(token, data);
		}
	}
	
	/**
	 * Writes the same keys the JSON constructor reads, including id, so the result recreates the
	 * same camera. With org.json, putting a null value removes the key, so a null username, link
	 * or region is simply left out; getJSONString then reads it back as null. customdata is
	 * written only when the map is non-empty.
	 */
	public JSONObject getJSON()
	{
		JSONObject object = new JSONObject();
		
		try
		{			
			object.put("id", id);
			object.put("label", _label);
			object.put("make", make);
			object.put("model", model);
			object.put("username", username);
			object.put("password", password);
			object.put("ip", _ip);
			object.put("port", port);
			object.put("protocol", protocol);
			object.put("channel", channel);
			object.put("enabled", enabled);
			object.put("refreshrate", refreshrate);
			object.put("link", link);
			object.put("latitude", latitude);
			object.put("longitude", longitude);
			object.put("country", country);
			object.put("region1", region1);
			object.put("region2", region2);
			object.put("reversePan", _reversePan);
			object.put("reverseTilt", _reverseTilt);
			object.put("reverseZoom", _reverseZoom);
			object.put("motionTriggersSound", _motionTriggersSound);
			object.put("motionTriggersVibrate", _motionTriggersVibrate);
			object.put("squelch", squelchLevel);
			object.put("squelchEnabled", squelchEnabled);
			object.put("audioAlertEnabled", audioAlertEnabled);
			object.put("audioAlertLevel", audioAlertLevel);
			object.put("mediaport", mediaPort);
			object.put("orientation", orientation.getOrientation());

			if (customData.size() > 0)
			{
				JSONArray extraData = new JSONArray();

				for(CustomCameraData data : customData.values())
				{
					JSONObject dataObj = new JSONObject();
					dataObj.put("label", data.getLabel());
					dataObj.put("value", data.getValue());
					dataObj.put("type", data.getType());
					dataObj.put("token", data.getToken());
					
					extraData.put(dataObj);
				}
				
				object.put("customdata", extraData);
			}			
		}
		catch (JSONException e)
		{
			IPCameraApplication.debugLog("IPCamera", e.getMessage());
		}
		
		return object;
	}
	
	/**
	 * Inclusive bounds that fetchPresets uses when hasNumberedPresets is true; both are 0 here.
	 */
	public int numberedPresetMin()          { return 0; }
	public int numberedPresetMax()          { return 0; }

	public URLCommand getCameraInfoURL()      { return null; }
	
	public double getAudioAlertLevel()		{ return audioAlertLevel; }
	public int getChannel()                 { return channel; }
	
	public String getConfigurationNotes() { return null; }
	public String getConnectionID()       { return null; }
	public String getCountry()              { return country; }
	public int getDefaultHttpPort()       { return 80; }
	public String getDefaultPassword()    { return null; }
	public String getDefaultUsername()    { return null; }
	
	/**
	 * Returns the live map, not a copy, so changes made through it show up in getJSON.
	 */
	public HashMap<String, CustomCameraData> getCustomCameraData()
	{
		return customData;
	}
	
	/**
	 * Returns -1 when the token is absent or its value does not parse as an integer; for example,
	 * "12" gives 12 and "abc" gives -1.
	 */
	public int getCustomIntValue(String token)
	{
		int value = -1;
		
		if (customData != null)
		{
			if (customData.containsKey(token))
			{
				CustomCameraData data = customData.get(token);

				try
				{
					value = Integer.valueOf(data.getValue());
				}
				catch(Exception e) { }
			}
		}
		
		return value;
	}

	/**
	 * Returns null when the token is absent, or when its stored value is null.
	 */
	public String getCustomStringValue(String token)
	{
		String value = null;
		
		if (customData != null)
		{
			if (customData.containsKey(token))
			{
				CustomCameraData data = customData.get(token);
				value = data.getValue();
			}
		}
		
		return value;
	}
	
	public int getHTTPResponseCode()        { return httpResponseCode; } 
	public String getHTTPResponseMessage()  { return httpResponseMessage; } 
	public String getId()                   { return id; }
	public String getIp()                   { return _ip; }
	public String getLabel()                { return _label; }
	public double getLatitude()             { return latitude; }
	public String getLink()                 { return link; }
	
	/**
	 * Locks the list, like triggerAudioAlert and the motion callbacks; the copy-on-write list
	 * would already tolerate the change.
	 */
	public void removeEventListener(CameraEventListener listener)
	{
		synchronized(eventListeners)
		{
			eventListeners.remove(listener);
		}
	}
	
	public double getLongitude()            { return longitude; }
	public String getMake()                 { return make; }
	
	public URLCommand getMjpegURL()           { return null; }
	public String getModel()                { return model; }
	
	/**
	 * The cached digest Authorization value; it stays null until a digest challenge has been
	 * answered.
	 */
	public String getDigestAuthString()    { return _networkAuthString; }
	
	public ImageOrientationEnum getOrientation() { return orientation; }
	
	public String getPassword()             { return password; }
	public int getPort()                    { return port; }
	public String getProtocol()             { return protocol; }
	
	public URLCommand getPTZCommand(PTZ cmd)   { return null; }
	
	public ArrayList<PTZPreset> getPTZPresets() { return ptzPresets; }
	
	public int getRefreshrate()             { return refreshrate; }
	public String getRegion1()              { return region1; }
	public String getRegion2()              { return region2; }
	
	public URLCommand getSnapshotURL()        { return null; }
	
	public double getSquelch()				{ return squelchLevel; }
	public int getStreamNumber()            { return 0; }
	public int getMediaPort()                { return mediaPort; }
	
	public URLCommand getAudioPlaybackURL() { return null; }
	
	/**
	 * takes a raw command url and replaces the tokens with appropriate values for the camera
	 * @param orig original url with tokens in the format ${token}
	 * @return the url with tokens replaced, or null if orig is null
	 */
	public String getTokenizedString(String orig)
	{
		// Tokens with no matching rule, or whose value is null, are left in the string unchanged.
		String newString = null;
		
		if (orig == null)
		{
			newString = null;
		}
		else
		{
			newString = orig;

			// Prefix tokens are removed together with their slash, so "${prefix}/cgi-bin/x"
			// becomes "cgi-bin/x".
			newString = newString.replace("${prefix}/", "");
			newString = newString.replace("${prefixWithoutLogin}/", "");
			newString = newString.replace("${prefixWithLogin}/", "");
			newString = newString.replace("${cameranumber}", Integer.toString(channel));

			// With no credentials, the whole "${username}:${password}@" block is dropped, so no
			// bare "@" is left in the URL. This must run before the single ${username} and
			// ${password} replacements below.
			if ((username == null || username.length() == 0) && (password == null || password.length() == 0))
			{
				newString = newString.replace("${username}:${password}@", "");				
			}
			else
			{
				// ${base64auth} is filled only when both username and password are non-null.
				if (username != null && password != null)
				{
					newString = newString.replace("${base64auth}", Base64Encoder.userNamePasswordBase64(username, password));
				}
			}
			
			if (username != null)
			{
				newString = newString.replace("${base64user}", Base64Encoder.base64Encode(username));
			}
			
			if (password != null)
			{
				newString = newString.replace("${base64pass}", Base64Encoder.base64Encode(password));
			}
			
			if (_ip != null)
			{
				newString = newString.replace("${host}", _ip);
			}
			
			if (port == 80)
			{
				newString = newString.replace(":${port}", "");
			}
			else
			{
				newString = newString.replace("${port}", Integer.toString(port));
			}
			
			if (username != null)
			{
				// Username and password are escaped with TextUtils.htmlEncode, so an & in a
				// password becomes &amp;.
				newString = newString.replace("${username}", TextUtils.htmlEncode(username));
			}
			
			if (password != null)
			{
				newString = newString.replace("${password}", TextUtils.htmlEncode(password));
			}
		
			newString = newString.replace("${cameranumber}", Integer.toString(channel));
			// Channel 1 gives ${cameranumberminusone} 0; channel 3 gives ${cameranumberlilin}
			// "02", zero-padded to two digits.
			newString = newString.replace("${cameranumberminusone}", Integer.toString(channel - 1));
			newString = newString.replace("${cameranumberlilin}", String.format("%02d", channel - 1));
	
			// The stream number comes from the overridable getStreamNumber, which is 0 in the base
			// class.
			if (newString.contains("${streamnumber}"))
			{
				newString = newString.replace("${streamnumber}", Integer.toString(getStreamNumber()));
			}
		}
		
		return newString;
	}

	/**
	 * May return null if neither the constructor nor getURI has built the URI yet.
	 */
	public URI getUri()
	{
		return uri;
	}
	
	/**
	 * Returns the resolved IP (if redirected, returns the redirected IP
	 * otherwise, returns actual IP) together with the protocol and port.
	 * Ends with trailing slash unless the IP already starts with the protocol.
	 * @return the base url, or null if it could not be built
	 */
	public String getURI()
	{
		String s = null;
		
		String theIP;
		
		// When a redirect has been found, the redirected host and port take the place of the
		// configured ones.
		if (isRedirected)
		{
			theIP = redirectedHost;
		}
		else
		{
			theIP = _ip;
		}
		
		int thePort;
				
		if (isRedirected)
		{
			thePort = redirectedPort;
		}
		else
		{
			thePort = port;
		}
				
		// Builds only when nothing is cached. After handleURLRedirections stores the redirected
		// URI, this branch is skipped and that URI is returned.
		if (uri == null)
		{
			try
			{
				// An address that is already a full URL is returned at once, without a trailing
				// slash.
				if (theIP.startsWith(protocol))
				{
					uri = new URI(theIP);
					return uri.toString();
				}
				else
				{
					String tempURI = protocol + "://" + theIP + ":" + thePort;
					uri = new URI(tempURI);
				}
			}
			catch(URISyntaxException e)
			{
				uri = null;
				IPCameraApplication.debugLog("IPCamera", e.getMessage());
			}
		}
		
		if (uri != null)
		{
			if (theIP.startsWith("http"))
			{
				s = uri.toString();
			}
			else
			{
				s = uri.toString() + "/";
			}
		}
		
		return s;
	}

	public String getUsername()             { return username; }
	
	public boolean isAbsolutePTZSupported() { return absolutePTZSupported; }
	public boolean isAudioAlertEnabled()	{ return audioAlertEnabled; }
	public boolean isEnabled()              { return enabled; }
	public boolean isFavorite()				{ return favorite; }
	public boolean isPanEnabled()           { return panEnabled; }
	public boolean isReversePan()           { return _reversePan; }
	public boolean isReverseTilt()          { return _reverseTilt; }
	public boolean isReverseZoom()          { return _reverseZoom; }
	public boolean isSquelchEnabled()		{ return squelchEnabled; }
	public boolean isTiltEnabled()          { return _tiltEnabled; }
	public boolean isURLBased()             { return false; }
	public boolean isVideoFlipped()         { return _videoFlipped; }
	public boolean isVideoMirrored()        { return _videoMirrored; }
	public boolean isZoomEnabled()          { return _zoomEnabled; }
	
	/**
	 * Two characters, a backslash and an n, not a newline character.
	 */
	public String getPropertiesLineSeparator() { return "\\n"; }
	
	/**
	 * Does nothing before the first loadProperties has created the helper.
	 */
	public void loadPropertiesCancel()
	{
		if (props != null)
		{
			props.cancel();
		}
	}

	protected CameraProperties props;
	/**
	 * Creates the CameraProperties helper once and reuses it, so loadPropertiesCancel reaches the
	 * same instance that is loading.
	 */
	public void loadProperties()
	{
		if (props == null)
		{
			props = new CameraProperties(this);
		}

		IPCameraApplication.debugLog("LoadProps", "loading properties for " + getLabel());
		props.load();
	}
	
	/**
	 * Directional moves pass through ptzCommand, so the reverse settings apply; moveLeftRight,
	 * moveStop and moveUpDown send their command unchanged.
	 */
	public void moveDown(final Activity activity)    { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_DOWN)), activity); }
	public void moveDownLeft(final Activity activity)  { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_DOWNLEFT)), activity); }
	public void moveDownRight(final Activity activity) { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_DOWNRIGHT)), activity); }
	public void moveHome(final Activity activity)    { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_HOME)), activity); }
	public void moveLeft(final Activity activity)    { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_LEFT)), activity); }
	public void moveLeftRight(final Activity activity) { sendPTZCommand(getPTZCommand(PTZ.LEFTRIGHT), activity); }
	public void moveRight(final Activity activity)   { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_RIGHT)), activity); }
	public void moveStop(final Activity activity)    { sendPTZCommand(getPTZCommand(PTZ.MOVE_STOP), activity); }
	public void moveUp(final Activity activity)      { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_UP)), activity); }
	public void moveUpDown(final Activity activity)  { sendPTZCommand(getPTZCommand(PTZ.UPDOWN), activity); }
	public void moveUpLeft(final Activity activity)  { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_UPLEFT)), activity); }
	public void moveUpRight(final Activity activity) { sendPTZCommand(getPTZCommand(ptzCommand(PTZ.MOVE_UPRIGHT)), activity); }
	
	/**
	 * The given command is sent as is, without any reversal mapping.
	 */
	public void setInfrared(PTZ cmd, final Activity activity) { sendPTZCommand(getPTZCommand(cmd), activity); }
	
	/**
	 * Maps a requested direction to the one to send for a reversed camera. Pan reversal swaps left
	 * and right, tilt reversal swaps up and down, and zoom reversal swaps in and out, including
	 * the stop variants. Diagonals combine both: MOVE_DOWNLEFT with only pan reversed becomes
	 * MOVE_DOWNRIGHT, and with both reversed it becomes MOVE_UPRIGHT. Any other command, such as
	 * ZOOM_STOP or GETPRESETS, passes through unchanged.
	 */
	private PTZ ptzCommand(PTZ cmd)
	{
		switch(cmd)
		{
			case MOVE_DOWN:
			{
				if (_reverseTilt)
				{
					cmd = PTZ.MOVE_UP;
				}
				break;
			}
			
			case MOVE_DOWNLEFT:
			{
				if (_reversePan)
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_UPRIGHT;
					}
					else
					{
						cmd = PTZ.MOVE_DOWNRIGHT;
					}
				}
				else
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_UPLEFT;
					}
				}
				break;
			}
			
			case MOVE_DOWNRIGHT:
			{
				if (_reversePan)
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_UPLEFT;
					}
					else
					{
						cmd = PTZ.MOVE_DOWNLEFT;
					}
				}
				else
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_UPRIGHT;
					}
				}
				break;
			}
			
			case MOVE_LEFT:
			{
				if (_reversePan)
				{
					cmd = PTZ.MOVE_RIGHT;
				}
				break;
			}
			
			case MOVE_RIGHT:
			{
				if (_reversePan)
				{
					cmd = PTZ.MOVE_LEFT;
				}
				break;
			}
			
			case MOVE_UP:
			{
				if (_reverseTilt)
				{
					cmd = PTZ.MOVE_DOWN;
				}
				break;
			}
			
			case MOVE_UPLEFT:
			{
				if (_reversePan)
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_DOWNRIGHT;
					}
					else
					{
						cmd = PTZ.MOVE_UPRIGHT;
					}
				}
				else
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_DOWNLEFT;
					}
				}
				break;
			}
			
			case MOVE_UPRIGHT:
			{
				if (_reversePan)
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_DOWNLEFT;
					}
					else
					{
						cmd = PTZ.MOVE_UPLEFT;
					}
				}
				else
				{
					if (_reverseTilt)
					{
						cmd = PTZ.MOVE_DOWNRIGHT;
					}
				}
				break;
			}
			
			case ZOOM_IN:
			{
				if (_reverseZoom)
				{
					cmd = PTZ.ZOOM_OUT;
				}
			  break;
			}
			
			case ZOOM_OUT:
			{
				if (_reverseZoom)
				{
					cmd = PTZ.ZOOM_IN;
				}
				break;
			}
			
			case ZOOM_IN_STOP:
			{
				if (_reverseZoom)
				{
					cmd = PTZ.ZOOM_OUT_STOP;
				}
				break;
			}
			
			case ZOOM_OUT_STOP:
			{
				if (_reverseZoom)
				{
					cmd = PTZ.ZOOM_IN_STOP;
				}
				break;
			}
			
			default:
			{
				break;
			}
		}

		return cmd;
	}
	
	/**
	 * The short overloads use a 20000 ms read timeout, the camera's userAgent, header
	 * authorization and a non-video request.
	 */
	public URLConnection sendCommand(URLCommand command) throws IOException
	{
		return sendCommand(command, 20000, userAgent(), false, false);
	}
	
	public URLConnection sendCommand(URLCommand command, boolean isVideoConnection) throws IOException
	{
		return sendCommand(command, 20000, userAgent(), false, isVideoConnection);
	}
	
	public URLConnection sendCommand(URLCommand command, int timeout) throws IOException
	{
		return sendCommand(command, timeout, userAgent(), false, false);
	}
	
	/**
	 * Opens the request for the command against the camera's resolved base URL and returns the
	 * connection with the response already received, ready for reading. Returns null when the
	 * redirect check throws or no base URL can be built. A response of 400 or above triggers one
	 * digest-authentication retry on the same thread.
	 */
	public URLConnection sendCommand(URLCommand command, int timeout, String useragent, boolean clearTextAuth, boolean isVideoConnection) throws IOException
	{
		URLConnection con = null;
		
		try
		{
			// Runs before getURI, because a found redirect replaces the cached uri with the
			// redirected host.
			handleURLRedirections();
		}
		catch(Exception e)
		{
			return con;
		}
		
		String newCmd = getURI();
		
		if (newCmd == null)
		{
			con = null;
		}
		else
		{
			String cmd = command.getCmd();
			
			if (cmd.startsWith("/"))
			{
				cmd = cmd.substring(1);
			}
			
			// A command that holds a full URL replaces the base URL entirely.
			if (cmd.startsWith(protocol))
			{
				newCmd = cmd;
			}
			else
			{
				if (!_ip.startsWith(protocol))
				{
					newCmd += cmd;
				}
			}
			
			IPCameraApplication.debugLog("Camera", "requesturl = " + newCmd);
			URL url = new URL(newCmd);
			
			// Applies the device's global HTTP proxy setting, which is read as "host:port".
			String proxyString = Settings.Secure.getString(IPCameraApplication.getInstance().getApplicationContext().getContentResolver(), "http_proxy");
	
			if (proxyString != null)
			{
				String proxyHost = proxyString.split(":")[0];
				int proxyPort = Integer.parseInt(proxyString.split(":")[1]);
				
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				con = (HttpURLConnection)url.openConnection(p);
			}
			else
			{
				con = url.openConnection();
			}
			
			if (isVideoConnection)
			{
				// Registered before any network I/O, so closeVideoConnection can abort even the
				// connect or the first read.
				setVideoConnection(con);
			}
			
			// The connect timeout is fixed at 15000 ms; only the read timeout follows the timeout
			// argument.
			con.setConnectTimeout(15000);
	
			con.setReadTimeout(timeout);
			con.setUseCaches(false);
			
			// For a POST command the method becomes POST, unless the command asks for a GET that
			// carries a body. Output is enabled either way, so the body can be written.
			if (command.isHttpPost())
			{
				if (con instanceof HttpURLConnection)
				{
					if (!command.getUseGetRequestWithBody())
						((HttpURLConnection)con).setRequestMethod("POST");
				}
				con.setDoOutput(true);
			}
			else
			{
				con.setDoOutput(false);
			}
	
			if (useragent != null)
			{
				con.setRequestProperty("User-Agent", useragent);  
			}
	
			// clearTextAuth sends the username and password as written, joined by a space, in the
			// Authorization header, and asks for no caching.
			if (clearTextAuth)
			{
				con.setRequestProperty("Cache-Control", "no-cache");
				
				if (username != null && username.length() > 0)
				{
					con.setRequestProperty("Authorization", username + " " + password);
				}
			}
			else
			{
				// Otherwise a cached digest answer takes precedence over the value built from
				// username and password; with no username, no Authorization header is sent.
				if (_networkAuthString != null)
				{
					con.setRequestProperty("Authorization", _networkAuthString);
				}
				else if (username != null && username.length() > 0)
				{
					con.setRequestProperty("Authorization", Base64Encoder.userNamePasswordBase64(username, password));
				}
			}
	
			// Asks the server to close the connection after each command, so no connection is
			// reused.
			con.setRequestProperty("Connection", "close");
			
			// From here on the connection is handled as HTTP, which is what openConnection returns
			// for http and https URLs.
			HttpURLConnection httpcon = (HttpURLConnection)con;
			
			// Writing the body sends the request, so POST data must be written before
			// getInputStream is called.
			if (con != null && command.getPostBody() != null)
			{
				OutputStream out =  con.getOutputStream();
				out.write(command.getPostBody().getBytes());
				out.flush();
			}
			
			// getInputStream throws on error responses. When the server still sent an error body,
			// the failure is only logged, so the response code can be read and digest auth tried.
			// With no error stream there was no answer, so the IOException propagates to the
			// caller.
			try
			{
				httpcon.getInputStream();
			}
			catch(IOException e)
			{
				InputStream err = httpcon.getErrorStream();
				
				if (err == null)
				{
					if (isVideoConnection)
					{
						httpResponseCode = -1;
						httpResponseMessage = "Connection Failed";
					}
					
					throw e;
				}
				
				IPCameraApplication.debugLog("sendCommand", e.getMessage());
			}
	
			int responseCode = 0;
	
			// If reading the code fails, responseCode stays 0, which is below 400, so no digest
			// retry happens.
			try
			{
				responseCode = httpcon.getResponseCode();
			}
			catch(Exception e) { }
			
			if (isVideoConnection)
			{
				try
				{
					httpResponseCode = responseCode;
					httpResponseMessage = httpcon.getResponseMessage();
				}
				catch(IOException e)
				{
					IPCameraApplication.debugLog("sendCommand", e.getMessage());
				}
			}
			
			IPCameraApplication.debugLog("sendCommand", "network request response code is " + responseCode);
			
			// Any error response first drops the cached digest answer, so a stale one is not
			// reused. On the first attempt the challenge is answered through HttpDigestAuth, and
			// the request is sent once more with the flag set. If that retry fails too, the flag
			// stops further recursion. For example, a 401 with a digest challenge is followed by a
			// retry with the computed header that returns 200, and the retry's connection replaces
			// con.
			if (responseCode >= 400)
			{
				_networkAuthString = null;
				
				// A request sent again with a fresh digest answer is not retried: the login is wrong.
				if (digestRetry.get() == null)
				{
					IPCameraApplication.debugLog("sendCommand", "Checking for digest auth");
					_networkAuthString = HttpDigestAuth.getDigestAuthenticationString(httpcon, username, password);
					
					if (_networkAuthString != null)
					{
						IPCameraApplication.debugLog("sendCommand", "DIGEST AUTH FOUND");
						httpcon.disconnect();
						digestRetry.set(Boolean.TRUE);
						try
						{
							con = sendCommand(command, timeout, useragent, clearTextAuth, isVideoConnection);
						}
						finally
						{
							// Removed in finally, so the next command on this thread may again try
							// one retry.
							digestRetry.remove();
						}
					}
					else
					{
						// No digest challenge was found, so the redirect flags are reset and the
						// next command checks for a redirect again.
						clearRedirectedStatus();
					}
				}
			}
		}
		
		return con;
	}

	/**
	 * Returns false only when the command is null, meaning the camera type lacks it. Otherwise it
	 * returns true at once while AsyncTaskCallback sends the command in the background. The worker
	 * gets the status class by integer division: 204/100 = 2 counts as success, while 401/100 = 4
	 * shows a centered "Command Failed" toast with the message and code.
	 */
	public boolean sendPTZCommand(URLCommand command, final Activity activity)
	{
		boolean returnValue = true;

		if (command == null)
		{
			returnValue = false;
		}
		else
		{
			AsyncTaskCallback callback = new AsyncTaskCallback(this, new AsyncTaskCompleteWorker<Integer, String, String>()
			{
				@Override
				public void onTaskComplete(Integer httpCode, String httpMessage, String result)
				{
					IPCameraApplication.debugLog("Camera", "PTZ Command response: (" + httpCode + ") " + result);
					
					int httpCodeClass = httpCode / 100;

					if (httpCodeClass != 2)
					{
						// an error is present if not 200 level
						Toast toast = Toast.makeText(activity, "Command Failed" + "\n" + httpMessage + " (" + httpCode + ")", Toast.LENGTH_SHORT);
						IPCameraApplication.showCenteredToast(toast);
					}
				}
			});

			callback.execute(new URLCommand[] { command });
		}
		
		return returnValue;
	}
	
	public void setAbsolutePTZSupported(boolean absolutePTZSupported)  { this.absolutePTZSupported = absolutePTZSupported; }
	public IPCamera getIPCamera()                        { return this; }
	public void setAudioAlertEnabled(boolean enable)	 { audioAlertEnabled = enable; }
	public void setAudioAlertLevel(double newLevel)		 { audioAlertLevel = newLevel; }
	public void setChannel(int channel)                  { this.channel = channel; }
	public void setCountry(String country)               { this.country = country; }
	/**
	 * Keyed by the data's token, so an entry with the same token is replaced.
	 */
	public void setCustomCameraData(CustomCameraData data) { customData.put(data.getToken(), data); }
	public void setEnabled(boolean enabled)              { this.enabled = enabled; }
	public void setFavorite(boolean favorite)			 { this.favorite = favorite; }
	public void setId(String id)                         { this.id = id; }
	public void setIp(String ip)                         { this._ip = ip; }
	public void setLabel(String label)                   { this._label = label; }
	public void setLatitude(double latitude)             { this.latitude = latitude; }
	public void setLink(String link)                     { this.link = link; }
	
	/**
	 * Duplicates are not checked, so a listener added twice receives every event twice.
	 */
	public void addEventListener(CameraEventListener listener)
	{
		eventListeners.add(listener);
	}
	
	public void setLongitude(double longitude)           { this.longitude = longitude; }
	public void setMediaPort(int newMediaPort)           { this.mediaPort = newMediaPort; }
	public void setMake(String make)                     { this.make = make; }
	public void setModel(String model)                   { this.model = model; }
	public void setOrientation(ImageOrientationEnum newOrientation) { this.orientation = newOrientation; }
	public void setPanEnabled(boolean panEnabled)        { this.panEnabled = panEnabled; }
	public void setPassword(String password)             { this.password = password; }
	public void setPort(int port)                        { this.port = port; }
	public void setProtocol(String protocol)             { this.protocol = protocol; }
	public void setRefreshrate(int refreshrate)          { this.refreshrate = refreshrate; }
	public void setRegion1(String region1)               { this.region1 = region1; }
	public void setRegion2(String region2)               { this.region2 = region2; }
	public void setReversePan(boolean reversePan)        { this._reversePan = reversePan; }
	public void setReverseTilt(boolean reverseTilt)      { this._reverseTilt = reverseTilt; }
	public void setReverseZoom(boolean reverseZoom)      { this._reverseZoom = reverseZoom; }
	public void setSquelch(double newSquelch)        	{ this.squelchLevel = newSquelch; }
	public void setSquelchEnabled(boolean enable)		{ this.squelchEnabled = enable; }
	public void setTiltEnabled(boolean tiltEnabled)      { this._tiltEnabled = tiltEnabled; }
	
	/**
	 * Setting null makes getURI rebuild the URI from the current ip, port and protocol.
	 */
	public void setUri(URI uri)                          { this.uri = uri; }
	public void setUsername(String username)             { this.username = username; }
	public boolean usesDynamicSnapshotURL() { return false; }
	
	/**
	 * The local flag is set first and changes even when the camera has no flip command, in which
	 * case sendPTZCommand receives null and sends nothing.
	 */
	public void setVideoFlipped(boolean flipped, final Activity activity)
	{
		_videoFlipped = flipped;
		sendPTZCommand(getPTZCommand(flipped ? PTZ.FLIP_ON : PTZ.FLIP_OFF), activity);
	}
	
	public void setVideoMirrored(boolean mirrored, final Activity activity)
	{
		_videoMirrored = mirrored;
		sendPTZCommand(getPTZCommand(mirrored ? PTZ.MIRROR_ON : PTZ.MIRROR_OFF), activity);
	}
	
	public void setZoomEnabled(boolean zoomEnabled)      { this._zoomEnabled = zoomEnabled; }
	
	/**
	 * Reference-counts video users by label. A label already present is ignored, and only the
	 * first label starts the PlayerThread. forThumbnails and fullspeedStills take effect only when
	 * the thread is created, so later callers share the running thread as it is. For example,
	 * "grid" then "full" start one thread, and it keeps running after "grid" stops until "full"
	 * stops too.
	 */
	public void startVideo(String contextLabel, boolean forThumbnails, boolean fullspeedStills)
	{
		synchronized(_videoContexts)
		{
			if (_videoContexts.contains(contextLabel) == false)
			{
				_videoContexts.add(contextLabel);
				
				if (_videoContexts.size() == 1)
				{
					try
					{
						IPCameraApplication.debugLog("Camera", "START REQUEST - " + getLabel());
		
						if (videoThread == null)
						{
							videoThread = new Thread(new PlayerThread(this, forThumbnails, fullspeedStills));
							String s = forThumbnails ? "Thumbnails - " : "Fullscreen or WiFi Thumbs - ";
							videoThread.setName(s + getLabel());
						}
						
						if (videoThread != null)
						{
							// start is called only when the thread is not alive; a second start on
							// the same Thread throws IllegalThreadStateException, which is ignored
							// here.
							if (!videoThread.isAlive())
							{
								try
								{
									videoThread.start();
								}
								catch(IllegalThreadStateException e) { }
							}
						}
					}
					catch (IOException e)
					{
						
					}
				}
			}
		}
	}
	
	public void stopVideo(String contextLabel)
	{
		stopVideo(contextLabel, false);
	}
	
	/**
	 * Removes the label. When it was the last one, the thread is interrupted and its connections
	 * are closed so blocking reads end, then the reference is dropped so the next startVideo
	 * builds a new PlayerThread. With joinThread true, the caller waits for the thread to end
	 * while holding the _videoContexts lock, so startVideo calls from other threads block in the
	 * meantime.
	 */
	public void stopVideo(String contextLabel, boolean joinThread)
	{
		synchronized(_videoContexts)
		{
			if (videoThread != null)
			{
				if (_videoContexts.contains(contextLabel))
				{
					_videoContexts.remove(contextLabel);
					
					if (_videoContexts.size() == 0)
					{
						IPCameraApplication.debugLog("Camera", "STOP REQUEST - " + getLabel());
		
						videoThread.interrupt();
						closeVideoConnection();
						
						if (joinThread)
						{
							try
							{
								IPCameraApplication.debugLog(getLabel(), "Joining STOP VIDEO thread for " + getLabel());
								IPCameraApplication.debugLog(getLabel(), "Thread id for " + getLabel() + " = " + videoThread.getId());
								videoThread.join();
								IPCameraApplication.debugLog(getLabel(), "STOP VIDEO thread done for " + getLabel());
							}
							catch(InterruptedException e)
							{
								IPCameraApplication.debugLog("IPCamera", e.getMessage());
							}
						}
						
						videoThread = null;
					}
				}
			}
		}
	}
	
	public void parsePresets(String presetData) { return; }
	
	/**
	 * Clears ptzPresets, then fills it in one of two ways. With numbered presets it adds
	 * numberedPresetMin to numberedPresetMax inclusive (1 to 4 gives presets named "1" to "4") and
	 * notifies the listener at once. Otherwise it sends GETPRESETS and notifies from the async
	 * callback, after parsePresets on success. The base parsePresets does nothing, and on an error
	 * response the listener is called with the list empty. Without a GETPRESETS command, the
	 * listener is not called.
	 */
	public void fetchPresets(final Activity activity, final PTZPresetsListener listener)
	{
		final IPCamera camera = this;

		ptzPresets.clear();

		if (hasNumberedPresets())
		{
			for(int ctr = numberedPresetMin(); ctr <= numberedPresetMax(); ctr++)
			{
				PTZPreset preset = new PTZPreset(Integer.toString(ctr), ctr);
				ptzPresets.add(preset);
			}
			
			listener.onPresetsArrived(this);
		}
		else
		{
			URLCommand fetchPresetsCmd = getPTZCommand(ptzCommand(PTZ.GETPRESETS));

			if (fetchPresetsCmd != null)
			{
				AsyncTaskCallback callback = new AsyncTaskCallback(this, new AsyncTaskCompleteWorker<Integer, String, String>()
				{
					@Override
					public void onTaskComplete(Integer httpCode, String httpMessage, String result)
					{
						IPCameraApplication.debugLog("Camera", "Preset command response: (" + httpCode + ") " + result);
		
						int httpCodeClass = httpCode / 100;

						if (httpCodeClass != 2)
						{
							// an error is present if not 200 level
							Toast toast = Toast.makeText(activity, "Presets Failed" + "\n" + httpMessage + " (" + httpCode + ")", Toast.LENGTH_SHORT);
							IPCameraApplication.showCenteredToast(toast);
						}
						else
						{
							parsePresets(result);
						}
	
						listener.onPresetsArrived(camera);
					}
				});

				callback.execute(new URLCommand[] { fetchPresetsCmd });
			}
		}
	}
	
	/**
	 * A preset given by number is named after that number.
	 */
	public void gotoPreset(final Activity activity, int presetnumber)
	{
		PTZPreset preset = new PTZPreset(Integer.toString(presetnumber), presetnumber);
		gotoPreset(activity, preset);
	}

	/**
	 * Fills the preset tokens of the GOTOPRESET template and URL-encodes the name. For preset 3:
	 * ${presetnumber} is 3, ${presetnumberminusone} is 2, ${hexpresetnumberminusone} is 2 (preset
	 * 11 gives a), ${foscampresetnumber} is (3-1)*2+31 = 35, and ${presetnumberblueiris} is 3+7 =
	 * 10. setCmd changes the command object returned by getPTZCommand in place.
	 */
	public void gotoPreset(final Activity activity, PTZPreset preset)
	{
		URLCommand presetCommand = getPTZCommand(PTZ.GOTOPRESET);
		
		int presetnumber = preset.getNumber();
		String presetname = preset.getName();
		String presetCmd = presetCommand.getCmd();
		
		if (presetname != null)
		{
			try
			{
				presetname = URLEncoder.encode(presetname, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
			}
		}
		
		presetCmd = presetCmd.replace("${presetName}", presetname);
		
		presetCmd = presetCmd.replace("${presetnumber}", Integer.toString(presetnumber));
		presetCmd = presetCmd.replace("${hexpresetnumberminusone}", Integer.toHexString(presetnumber - 1));
		presetCmd = presetCmd.replace("${presetnumberminusone}", Integer.toString(presetnumber - 1));
		presetCmd = presetCmd.replace("${foscampresetnumber}", Integer.toString(((presetnumber - 1) * 2) + 31));
		presetCmd = presetCmd.replace("${presetnumberblueiris}", Integer.toString(presetnumber + 7));
		presetCommand.setCmd(presetCmd);

		sendPTZCommand(presetCommand, activity);
	}
	
	/**
	 * Uses the same tokens as gotoPreset but has no name token, and ${foscampresetnumber} is
	 * offset by 30 instead of 31, so preset 3 gives 34 here against 35 for goto.
	 */
	public void assignPreset(final Activity activity, int presetnumber)
	{
		URLCommand presetCommand = getPTZCommand(PTZ.ASSIGNPRESET);
		
		String presetCmd = presetCommand.getCmd();
		
		presetCmd = presetCmd.replace("${presetnumber}", Integer.toString(presetnumber));
		presetCmd = presetCmd.replace("${hexpresetnumberminusone}", Integer.toHexString(presetnumber - 1));
		presetCmd = presetCmd.replace("${presetnumberminusone}", Integer.toString(presetnumber - 1));
		presetCmd = presetCmd.replace("${foscampresetnumber}", Integer.toString(((presetnumber - 1) * 2) + 30));
		presetCmd = presetCmd.replace("${presetnumberblueiris}", Integer.toString(presetnumber + 7));
		presetCommand.setCmd(presetCmd);

		sendPTZCommand(presetCommand, activity);
	}
	
	public void zoomIn(final Activity activity)     
	{ 
		sendPTZCommand(getPTZCommand(ptzCommand(PTZ.ZOOM_IN)), activity);
	}
	
	public void zoomOut(final Activity activity)
	{ 
		sendPTZCommand(getPTZCommand(ptzCommand(PTZ.ZOOM_OUT)), activity);
	}
	
	/**
	 * A single ZOOM_STOP command is preferred. Without one, the direction-specific stop is sent,
	 * which ptzCommand turns into ZOOM_OUT_STOP when zoom is reversed.
	 */
	public void zoomInStop(final Activity activity)  
	{
		URLCommand zoomStop = getPTZCommand(ptzCommand(PTZ.ZOOM_STOP));
		
		if (zoomStop != null)
		{
			sendPTZCommand(zoomStop, activity);
		}
		else
		{
			sendPTZCommand(getPTZCommand(ptzCommand(PTZ.ZOOM_IN_STOP)), activity);
		}
	}
	
	public void zoomOutStop(final Activity activity) 	
	{
		URLCommand zoomStop = getPTZCommand(ptzCommand(PTZ.ZOOM_STOP));
		
		if (zoomStop != null)
		{
			sendPTZCommand(zoomStop, activity);
		}
		else
		{
			sendPTZCommand(getPTZCommand(ptzCommand(PTZ.ZOOM_OUT_STOP)), activity);
		}
	}
	
	/**
	 * When true, fetchPresets builds the list from numberedPresetMin and numberedPresetMax instead
	 * of querying the camera.
	 */
	public boolean hasNumberedPresets() { return false; }
	public boolean isMultiChannel() { return false; }
	
	/**
	 *  return a special user agent string for the camera
	 * @return user agent string, or null for none
	 **/
	public String userAgent() { return null; }
	
	public ArrayList<String> getAvailableResolutions() { return null; }

	public MediaStateEnum getAudioState()                              { return _audioState; }
	public MediaStateEnum getVideoState()                              { return _videoState; }
	public String getAudioErrorMessage()                               { return _audioErrorMessage; }
	public void setAudioErrorMessage(String msg)                       { _audioErrorMessage = msg; }

	public boolean usesSharedAudioVideoThread() { return false; }

	/**
	 * Forwards each audio frame to every listener; an exception from one listener is swallowed, so
	 * the others still receive the frame.
	 */
	public void onAudioFrameArrived(byte[] audioFrame, AudioFormatEnum format)
	{
		if (eventListeners != null)
		{
			for(CameraEventListener listener : eventListeners)
			{
				try
				{
					listener.onAudioFrameArrived(audioFrame, format);
				}
				catch(Exception e) { }
			}
		}
	}
	
	/**
	 * Unlike audio, an exception from a listener here propagates to the caller and skips the
	 * remaining listeners.
	 */
	public void onVideoFrameArrived(Bitmap videoFrame, VideoFormatEnum format)
	{
		if (eventListeners != null)
		{
			for(CameraEventListener listener : eventListeners)
			{
				listener.onVideoFrameArrived(videoFrame, format);
			}
		}
	}
		
	/**
	 * The state is stored before any listener runs, so getVideoState already returns it inside the
	 * callbacks; listener failures are logged and skipped.
	 */
	public void onVideoStateChanged(MediaStateEnum state)
	{
		if (state  == null)
		{
			IPCameraApplication.debugLog("whu?", "how");
		}
		
		_videoState = state;
		
		if (eventListeners != null)
		{
			for(CameraEventListener listener : eventListeners)
			{
				try
				{
					listener.onVideoStateChanged(state);
				}
				catch(Exception e)
				{
					IPCameraApplication.debugLog("listener.onVideoStateChanged", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * The state is stored before notifying, but a listener exception here propagates and skips the
	 * rest.
	 */
	public void onAudioStateChanged(MediaStateEnum state)
	{
		_audioState = state;
		
		if (eventListeners != null)
		{
			for(CameraEventListener listener : eventListeners)
			{
				listener.onAudioStateChanged(state);
			}
		}
	}

	public AudioStreamer getAudioStreamer() { return audioStreamer; }

	public boolean supportsTalk() { return false; }

	public void setAudioStreamer(AudioStreamer streamer) { audioStreamer = streamer; }

	/**
	 * Playback and talk calls do nothing until setAudioStreamer has supplied a streamer; the
	 * context label is passed through to it.
	 */
	public void startPlayback(String contextLabel)
	{
		if (audioStreamer != null)
		{
			audioStreamer.startPlayback(contextLabel);
		}
	}

	public void stopPlayback(String contextLabel)
	{
		if (audioStreamer != null)
		{
			audioStreamer.stopPlayback(contextLabel);
		}
	}

	public void startTalk()
	{
		if (audioStreamer != null)
		{
			audioStreamer.startTalk();
		}
	}

	public void stopTalk()
	{
		if (audioStreamer != null)
		{
			audioStreamer.stopTalk();
		}
	}
	
	/**
	 * Fans a volume alert out to every listener under the list lock; a listener exception ends the
	 * loop.
	 */
	public void triggerAudioAlert()
	{
		synchronized(eventListeners)
		{
			for(CameraEventListener listener : eventListeners)
			{
				listener.onVolumeAlert();
			}
		}
	}
	
	/**
	 * Resets only the flags. redirectedHost, redirectedPort and the cached uri keep their values,
	 * so getResolvedIP returns the configured ip again, while getURI keeps returning the cached
	 * uri until the next check replaces it.
	 */
	public void clearRedirectedStatus()
	{
		ddnsChecked = false;
		isRedirected = false;
	}
	
	public String getRedirectedIP()
	{
		return redirectedHost;
	}
	
	public int getRedirectedPort()
	{
		return redirectedPort;
	}
	
	public String getResolvedIP()
	{
		return (isRedirected) ? redirectedHost : _ip;
	}
	
	public int getResolvedPort()
	{
		return (isRedirected) ? redirectedPort : port;
	}
	
	/**
	 * Probes with a plain TCP connect to the resolved host and port, with a 15000 ms timeout and
	 * no HTTP sent. The socket is kept in a field so closeVideoConnection can abort the connect,
	 * and the field is nulled in finally. Returns false on an unknown host or any I/O failure,
	 * including an abort.
	 */
	public boolean isCameraOnline()
	{
		boolean online = false;

		try
		{
			IPCameraApplication.debugLog("IPCamera", "isCameraOnline starting " + getLabel());
			_onlinesocket = new Socket();
			_onlinesocket.connect(new InetSocketAddress(getResolvedIP(), getResolvedPort()), 15000);
			online = true;
			_onlinesocket.close();
			IPCameraApplication.debugLog("IPCamera", "isCameraOnline done " + getLabel());
		}
		catch(UnknownHostException e)
		{
			IPCameraApplication.debugLog("IPCamera", "isCameraOnline terminated with unknown host");
		}
		catch(IOException e)
		{
			IPCameraApplication.debugLog("IPCamera", "isCameraOnline terminated - " + getLabel());
		}
		finally
		{
			_onlinesocket = null;
		}

		return online;
	}
	
	/**
	 * A single permit: one thread performs the redirect check while the others wait for it.
	 */
	private final Semaphore urlRedirectPermit = new Semaphore(1);
	
	/**
	 * Checks whether requesting the base URL ends on a different host after redirects are
	 * followed, and returns isRedirected. The first caller takes the permit and makes the request.
	 * Callers arriving meanwhile block on acquire until it finishes, then release at once and
	 * return the stored result. Once ddnsChecked is true, calls only pass through the semaphore.
	 */
	public boolean handleURLRedirections() throws Exception
	{
		if (ddnsChecked == false)
		{
			if (urlRedirectPermit.tryAcquire())
			{
				try
				{
					URL url = null;
					String baseURL = getURI();
	
					if (baseURL == null)
					{
						// Without a base URL it returns false and does not mark the check as done,
						// so it repeats on the next command.
						return false;
					}
	
					URI uri = getUri();
					final String ValidIpAddressRegex = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
	
					// plain IP addresses are never redirected
					if (uri.getHost().matches(ValidIpAddressRegex))
					{
						// This path also leaves ddnsChecked false, so each later command repeats
						// only this quick test; host names go on to the request.
						return false;
					}
	
					try
					{
						url = new URL(baseURL);
						_ddnsconnection = (HttpURLConnection)url.openConnection();
						// Redirects are followed, so getURL afterwards reports the final location.
						_ddnsconnection.setInstanceFollowRedirects(true);
						_ddnsconnection.setConnectTimeout(30000);
						_ddnsconnection.setReadTimeout(10000);
	
						// The header is added unless either value is the empty string.
						if ((username != null || password != null))
						{
							if (!"".equals(username) && !"".equals(password))
							{
								_ddnsconnection.setRequestProperty("Authorization", Base64Encoder.userNamePasswordBase64(username, password));
							}
						}
					
						_ddnsconnection.connect();
					
						int respCode = _ddnsconnection.getResponseCode();
					
						IPCameraApplication.debugLog("IPCamera", "Response CODE " + Integer.toString(respCode) + " " + getLabel());
					
						// The body is read and logged line by line. An error response makes
						// getInputStream throw into the catch below, and the host comparison in
						// finally still runs.
						BufferedReader in = new BufferedReader(new InputStreamReader(_ddnsconnection.getInputStream()));
						String line;
					
						while ((line = in.readLine()) != null)
						{
							IPCameraApplication.debugLog("IPCamera", line);
						}
					
						in.close();
					}
					catch(Exception e)
					{
						IPCameraApplication.debugLog("IPCamera", "handleURLRedirections aborted " + getLabel());
						IPCameraApplication.debugLog("IPCamera", "handleURLRedirections " + e.getMessage());
					}
					finally
					{
						if (_ddnsconnection != null)
						{
							// the final host after following redirects differs from the requested one
							if (url.getHost().equals(_ddnsconnection.getURL().getHost()) == false)
							{
								isRedirected = true;
								redirectedHost = _ddnsconnection.getURL().getHost();
								// A redirect URL with no explicit port reports -1, so the URL's
								// default port is used: 80 for http, 443 for https.
								redirectedPort = _ddnsconnection.getURL().getPort();

								if (redirectedPort == -1)
								{
									redirectedPort = _ddnsconnection.getURL().getDefaultPort();
								}
			
								if (redirectedHost.startsWith(protocol))
								{
									try
									{
										this.uri = new URI(redirectedHost);
									}
									catch(URISyntaxException e)
									{
										IPCameraApplication.debugLog("IPCamera", e.getMessage());
									}
								}
								else
								{
									// The cached uri is replaced, so getURI and sendCommand target
									// the redirected host from now on.
									String tempURI = protocol + "://" + redirectedHost + ":" + redirectedPort;
									try
									{
										this.uri = new URI(tempURI);
									}
									catch(URISyntaxException e)
									{
										IPCameraApplication.debugLog("IPCamera", e.getMessage());
									}
								}
							}
			
							_ddnsconnection.disconnect();
						}
					}
	
					// Marked done even when the request failed, so a failed check is not repeated
					// until clearRedirectedStatus.
					ddnsChecked = true;
				}
				finally
				{
					// Cleared before the permit is released, so a later closeVideoConnection does
					// not disconnect a finished check.
					_ddnsconnection = null;
					urlRedirectPermit.release();
				}
			}
			else
			{
				// wait for a check running in another thread to finish
				urlRedirectPermit.acquire();
				urlRedirectPermit.release();
			}
		}
		else
		{
			// wait for a check running in another thread to finish
			urlRedirectPermit.acquire();
			urlRedirectPermit.release();
		}
	
		return isRedirected;
	}
	
	public MotionDriver getMotionDriver()
	{
		return motionDriver;
	}
	
	public void setMotionDriver(MotionDriver driver)
	{
		motionDriver = driver;
	}

	/**
	 * Motion detection start and stop do nothing until setMotionDriver has supplied a driver; the
	 * context label is passed through to it.
	 */
	public void startMotionDetection(String contextLabel)
	{
		if (motionDriver != null)
		{
			motionDriver.startMotionDetection(contextLabel);
		}
	}

	public void stopMotionDetection(String contextLabel)
	{
		if (motionDriver != null)
		{
			motionDriver.stopMotionDetection(contextLabel);
		}
	}
	
	/**
	 * Forwards motion start and stop to every listener under the list lock; a listener exception
	 * ends the loop.
	 */
	public void onMotionDetected()
	{
		synchronized(eventListeners)
		{
			for(CameraEventListener listener : eventListeners)
			{
				listener.onMotionDetected();
			}
		}
	}
	
	public void onMotionStopped()
	{
		synchronized(eventListeners)
		{
			for(CameraEventListener listener : eventListeners)
			{
				listener.onMotionStopped();
			}
		}
	}
	
	/**
	 * The base setup only records that it ran and reports success; subclasses can override it with
	 * camera-specific steps.
	 */
	public boolean performVideoSetup()
	{
		videoSetupPerformed = true;
		return true;
	}
	
	public boolean motionTriggersSound()
	{
		return _motionTriggersSound;
	}
	
	public boolean motionTriggersVibrate()
	{
		return _motionTriggersVibrate;
	}

	/**
	 * Audio output connect, disconnect and transmitAudio are empty in the base class, so
	 * transmitted samples are ignored unless a subclass overrides them.
	 */
	public void connectAudioOutput()
	{
	}

	public void disconnectAudioOutput()
	{
	}
	
	public void transmitAudio(short[] data, int length)
	{
	}
}
