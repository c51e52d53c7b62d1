/*
 * Collects device, app and network details into an AppInfo: fillAppInfo calls one private reader
 * per field, and the readers log a warning and fall back to an empty string instead of throwing.
 * The installation id lives in a file in the app's files directory; the first getIid call creates
 * it, mirrors the id and a first-install flag into the local session, and caches the file content
 * in sID. The id joins two CRC32 values, trims the digits to fit a long and encodes that in base
 * 62. The device id arrives separately through a callback.
 */
package com.obsalio.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * To fill AppInfo object with specific data. 
 * 
 */
final class AppInfoCreator {

	// To check if the app has specific permission in Manifest.xml
	private final String PERM_ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION"; // symbolic (precision) location value
	/**
	 * Checked by getConnType before the connectivity service is asked for the active network.
	 */
	private final String PERM_ACCESS_NET_STATE = "android.permission.ACCESS_NETWORK_STATE";
	
	// physical fields
	private String sID = null;
	/**
	 * Static, so each new instance's constructor replaces the context that every instance uses.
	 */
	private static Context context;
	
	// this is the file for writing installation-install id
	private final String INSTALLATION = "INSTALLATION";
		
	// Log tag will be shown in console.
	private final String LOG_TAG_NAME = "Obsalio Analytics";
	
	protected AppInfoCreator(Context c) {
		context = c;
	}
	
	protected void fillAppInfo(final AppInfo appInfo) {

		appInfo.setIid(getIid());
		appInfo.setAppVersion(getAppVersion());
		appInfo.setResolution(getResolution());
		appInfo.setOperator(getOperator());
		appInfo.setConnType(getConnType());
		appInfo.setLocation(getLocation());
		appInfo.setClientIp(getLocalIpAddress());
		appInfo.setOsVersion(getAndroidVersionNumber());
		appInfo.setLocale(getLocale());
		appInfo.setTimeZone(getTimeZone());
		appInfo.setDeviceName(getDeviceName());
		appInfo.setPackageName(getPackageName());
		appInfo.setAppName(getAppName());
		appInfo.setOrientation(getCurrentOrientation());

        // did is written only inside onSuccess; onFail leaves the field unchanged.
        Obsalio.getUniqueDeviceId(new ObsalioCallback<String>() {
            @Override
            public void onSuccess(final String obsalioDeviceId) {
                appInfo.setDid(obsalioDeviceId);
            }

            @Override
            public void onFail(final ObsalioException exception) {

            }
        });
	}
	
	private String getCurrentOrientation() {
		// Rotation of the default display relative to its natural orientation, not an orientation
		// declared by an activity.
		final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();	
		String orientationStr = "";
		switch (rotation) {
		case Surface.ROTATION_0: 
			// portrait
			orientationStr = "Portrait";	
			break;
		case Surface.ROTATION_90:
			// landscape
			orientationStr = "LandscapeRight";
			break;    
		case Surface.ROTATION_180: 
			// portrait, upside down
			orientationStr = "PortraitUpsideDown";
			break;  
		// Covers ROTATION_270 and any other value.
		default:
			// landscape
			orientationStr = "LandscapeLeft";
			break;
		}
		return orientationStr;
	}

	private String getAppName() {
		String appName = "";
		try {
			PackageManager pManager = context.getPackageManager(); 
			ApplicationInfo ai = pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
			appName = pManager.getApplicationLabel(ai).toString();
		} 
		catch (PackageManager.NameNotFoundException e) {
			Logging.warn(LOG_TAG_NAME, "Error when reading app name.", e);
		}
		return appName;
	}
	
	private String getPackageName() {
		return context.getPackageName();
	}
	
	private String getTimeZone() {
		String timeZoneStr = "";
		TimeZone tz = TimeZone.getDefault();		
		if(tz != null){
			// Offset in hours at the current instant, so daylight saving counts. 10800000 ms gives
			// 3.0 and "+3.0", and -16200000 ms gives "-4.5". Zero gives "0.0" with no sign,
			// because only positive values get a plus.
			float gmtTime = ((float)tz.getOffset(new Date().getTime()) / (3600 * 1000));
			timeZoneStr = (gmtTime > 0 ? "+" : "") + gmtTime;
		}
		return timeZoneStr;
	}
	
	private String getLocale() {
		String localeStr = "";
		final Locale currentLocale = Locale.getDefault();
		if(currentLocale != null)
			localeStr = Locale.getDefault().getLanguage();
		return localeStr;
	}

	private String getConnType() {

		// Without the permission, or with no active network, control falls through to the warning
		// and an empty string.
		if(AppUtils.checkAppHasPermission(context, PERM_ACCESS_NET_STATE)) { 
			final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null && cm.getActiveNetworkInfo() != null) 
				return cm.getActiveNetworkInfo().getTypeName();	
		} 
		// IMPORTANT!! Do not throw exception from here!
		Logging.warn(LOG_TAG_NAME, "Connection type can not be read: No permission!");
		return "";
	}

	private String getOperator() {
		String operatorName = "";
		final TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tMgr != null) {
			operatorName = tMgr.getNetworkOperatorName();
		} else {
			// IMPORTANT!! Do not throw exception from here!
			Logging.warn(LOG_TAG_NAME, "Network operator name can not be read: No permission to read!");
		}
		return operatorName;
	}
	
	private String getAndroidVersionNumber() {
		String androidVersionNumber = "";
		// The API level as a number, for example 21 becomes "21", not the release name.
		int versionSDK = Build.VERSION.SDK_INT; 
		androidVersionNumber = versionSDK + "";
		return androidVersionNumber;
	}

	private String getAppVersion() {
		String versionName = "";
		PackageInfo pInfo = null;
		try {
			// A null package manager or an unknown package leaves pInfo null, which the check
			// below turns into an empty version string.
			if(context.getPackageManager() != null)
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logging.warn(LOG_TAG_NAME, "Error when reading package name: Package name not found.");
		}
		if(pInfo != null) {
			versionName = pInfo.versionName;
		} else {
			Logging.warn(LOG_TAG_NAME, "Error when reading version name.");
		}
		return versionName;
	}

	private String getResolution() {
		if(context.getResources() != null) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics(); 
			if(displayMetrics != null)
				return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;	
		}
		Logging.warn(LOG_TAG_NAME, "Error when getting screen resolution: Display metrics is null.");
		return "";
	}

	private String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address in enumeration order, IPv4 or IPv6. With none
			// found, or on any exception, the result is an empty string.
			for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				final NetworkInterface intf = en.nextElement();
				for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					final InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) return inetAddress.getHostAddress();
				}
			}
		} 
		catch (Exception e) {
			Logging.warn(LOG_TAG_NAME, "Error when reading IP: IP address can not be read.");
		}
		return "";
	}

	private String getDeviceName() {
		String manufacturer = Build.MANUFACTURER; 
		String model = Build.MODEL;
		String deviceName = "";
		if (model != null) {
			// Keeps the maker from appearing twice: maker "abc" with model "abc X1" gives "Abc
			// X1", and model "X1" also gives "Abc X1". A null model yields an empty string.
			if (model.startsWith(manufacturer)) 
				deviceName = capitalize(model);
			else 
				deviceName = capitalize(manufacturer) +" "+ model;
		}	
		return deviceName;
	}

	/**
	 * Upper-cases only the first character; null or empty input gives an empty string, and text
	 * already starting in upper case is returned as is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		final char first = s.charAt(0); 
		if (Character.isUpperCase(first)) {
			return s;
		} 
		else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	private String getLocation() {
		// Get the symbolic (precision) location value
		if(AppUtils.checkAppHasPermission(context, PERM_ACCESS_FINE_LOC)) {
			final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = null;
			if(lm != null) {
				providers = lm.getAllProviders();
			}
			if(providers != null) {
				// Providers are tried from last to first, and the first non-null last-known fix is
				// returned as "latitude,longitude". An exception while formatting returns null
				// rather than an empty string.
				for (int i = providers.size() - 1; i>=0; i--) {
					final Location location = lm.getLastKnownLocation(providers.get(i));
					if (location != null) {
						try {
							return "" + location.getLatitude() + "," + location.getLongitude();
						} catch(Exception e) {
							Logging.error(LOG_TAG_NAME, "Error when getting last known location: Latitude - longtitude values is not in range.");
							return null;
						}
				  }
				}
				Logging.warn(LOG_TAG_NAME, "Error when getting last known location: There is not a last known location.");
			}
		} else {
			Logging.warn(LOG_TAG_NAME, "Error when getting last known location: This requires a permission: " + PERM_ACCESS_FINE_LOC);
		}
		return ""; 
	}
	
	/**
	 * Synchronized so concurrent calls on one instance do not both create the file; sID caches the
	 * result. If creating or reading throws, sID stays null and the next call tries again, while a
	 * read failure inside readInstallationFile yields an empty string that does get cached.
	 */
	public synchronized String getIid() {  
		if (sID == null) {  
			final File installation = new File(context.getFilesDir(), INSTALLATION);  
			try {  
				if (!installation.exists()) { 
					// writeInstallationFile deletes the file when writing fails, so exists() is
					// false again on the next start and a new id is made.
					writeInstallationFile(installation);
					// Marks the first install in the local session, reached only on the branch
					// where the file did not exist.
					writeFirstInstall();
				} 
				sID = readInstallationFile(installation);  
			} catch (Exception e) {
				Logging.error(LOG_TAG_NAME, "Error when reading installation id: File operation fails.");
			}  
		}  
		return sID;  
	} 
	
	private void writeFirstInstall() {
		final ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(context);
		localSession.put("generalSettings", "isFirst", true);
	}
	
	private void writeIid(String iidStr) {
		final ObsalioLocalSession localSession = ObsalioLocalSession.getInstance(context);
		localSession.put("generalSettings", "appIIDStr", iidStr);
	}
	
	private String readInstallationFile(File installation) {  
		RandomAccessFile raf = null;  
		try {
			raf = new RandomAccessFile(installation, "r");  
			// Reads the whole file and decodes it below with the platform default charset.
			byte[] bytes = new byte[(int) raf.length()];  
			raf.readFully(bytes);  
			raf.close();  
			return new String(bytes);  
		} catch(Exception e) {
			Logging.error(LOG_TAG_NAME, "Installation file can not be read.");
		}
		finally {  
			if (raf != null) {  
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}
		}
		return ""; // This will never be returned, except error conditions.
	}  

	private void writeInstallationFile(File installation) {  
		FileOutputStream out = null;  
		try {  
			out = new FileOutputStream(installation);  
			final String value = createIid();
			// The id goes to the local session before the file is written; if the write then
			// fails, the session keeps this id while the file is deleted.
			writeIid(value);
			out.write(value.getBytes());  
		} catch(Exception e) {
			Logging.error(LOG_TAG_NAME, "Installation id can not be written in installation file.");
			// An empty file would mark the app as installed; without it the next start writes it again.
			installation.delete();
		}
		finally {  
			if (out != null) {  
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}  
		}  
	} 

	private static String createIid()  
	{  
		final String uuid = UUID.randomUUID().toString();

		// just to make sure about positivity
		final CRC32 iidCrc32 = createCRC32(uuid);
		// Each CRC32 value lies between 0 and 4294967295, so each part has up to 10 digits and the
		// joined string below has up to 20.
		final CRC32 timeCrc32 = createCRC32(String.valueOf(System.currentTimeMillis()));
		final Long firstNum = Math.abs(iidCrc32.getValue());
		final Long secondNum = Math.abs(timeCrc32.getValue());

		String longVal = "" + firstNum + secondNum;
		Long iidNumber = new Long(0);

		// drop trailing digits until the value fits into a long
		boolean done = false;
		// A 20-digit string such as "42949672954294967295" exceeds Long.MAX_VALUE,
		// 9223372036854775807, and fails to parse. Dropping one trailing digit leaves
		// "4294967295429496729", which fits, and the loop ends.
		do {
			try {
				iidNumber = Long.parseLong(longVal);
				done = true;
			} 
			catch(NumberFormatException nfe) {
				longVal = longVal.substring(0, longVal.length()-1);
			}
		} while (!done);

		return toBase62(iidNumber);
	}

	/**
	 * Returns the CRC32 of the string's UTF-8 bytes, using the platform default encoding if UTF-8
	 * were unsupported.
	 */
	public static CRC32 createCRC32(String str) {

		final CRC32 crc32 = new CRC32();
		try {
			crc32.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			crc32.update(str.getBytes());
		}

		return crc32;
	}

	public static String shortenIid(long decCrc32) {
		return toBase62(decCrc32);
	}

	// characters that are allowed in URLs without any problem
	private static final String BASE62_DIGITS = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";  

	/* 
	 * Converts a decimal number to an alphanumeric string of the given base.
	 */
	@SuppressWarnings("unused")
	public static String toBase62(long decimalNumber) {
		long quotient = decimalNumber;
		long mod = 0;  

		String tempVal= (decimalNumber == 0) ? "0" : "" ;
		// The base is the alphabet length, 62, and value 0 maps to 'a', 25 to 'z' and 26 to '1'.
		int base = BASE62_DIGITS.length(); 
		long remaining = decimalNumber;

		// Digits are produced from the least significant up and prepended. 62 gives remainder 0,
		// 'a', then quotient 1 gives 'b', so the result is "ba"; zero skips the loop and keeps
		// "0".
		while (remaining != 0) {
			mod = remaining % base;  
			tempVal = BASE62_DIGITS.substring((int)mod, (int)mod+1) + tempVal;  
			quotient = remaining / base; 
			remaining = quotient;
		}  

		return tempVal;  
	}  
}
