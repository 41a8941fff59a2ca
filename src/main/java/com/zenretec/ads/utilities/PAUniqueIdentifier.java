/*
 * Produces three device identifiers on demand and caches them in static fields shared by every
 * caller: a persistent id, the hashed ANDROID_ID setting and the hashed Wi-Fi MAC address. Each
 * accessor creates the single instance on first use, storing the context it was given, and
 * computes its value only while the cached field is null. The persistent id is read from a file in
 * the external storage root; if absent or blank, an MD5 hash of a random UUID is created and
 * written back. Identifiers fall back to the raw value when MD5 is unavailable.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PAUniqueIdentifier {
	
	/**
	 * Name of the file in the external storage root that holds the persisted id.
	 */
	private static final String kDeviceIndentifier = "PP_DEVICE_ID";
	
	private Context mContext;
	/**
	 * A null cached value means it was never generated or generation failed, so the next accessor
	 * call tries again.
	 */
	private static String uID = null;
	private static String androidID = null;
	private static String macID = null;
	/**
	 * Only the context from the very first accessor call is kept, and all later generation uses
	 * it.
	 */
	private static PAUniqueIdentifier singletonIdentifier = null;
	
	/**
	 * Returns null when no id could be read, generated or saved to storage.
	 */
	public static String uniqueDeviceId(Context context) {
		
		// creates the instance on first use, otherwise regenerates a missing id
		if(singletonIdentifier == null) {
			singletonIdentifier = new PAUniqueIdentifier();
			singletonIdentifier.mContext = context;
			singletonIdentifier.generateUniqueId();
		}
		else if(uID == null) {
			singletonIdentifier.generateUniqueId();
		}
		
		return uID;
	}
	
	public static String systemAndroidID(Context context) {
		
		if(singletonIdentifier == null) {
			singletonIdentifier = new PAUniqueIdentifier();
			singletonIdentifier.mContext = context;
			singletonIdentifier.generateAndroidId();
		}
		else if(androidID == null) {
			singletonIdentifier.generateAndroidId();
		}
		
		return androidID;
	}
	
	public static String deviceMacID(Context context) {
		
		if(singletonIdentifier == null) {
			singletonIdentifier = new PAUniqueIdentifier();
			singletonIdentifier.mContext = context;
			singletonIdentifier.generateMacId();
		}
		else if(macID == null) {
			singletonIdentifier.generateMacId();
		}
		
		return macID;
	}
	
	/*
	 * Generating Unique ID to track the unique adid
	 * Step 1 ==> Read the stored id from external storage
	 * Step 2 ==> If none, hash a random UUID
	 * Step 3 ==> Write a new id to external storage
	 */
	
	private void generateUniqueId() {
		
		// Cleared first so that any failure path below leaves the cached id null.
		uID = null;
		
		// from step 1
		String str = readUniqueIDFromMemory();
		// Keeps the value read from disk so an id that already came from storage is not written
		// back.
		String storedId = str;
			
		if(str == null || str.trim().equals("")) {
			
			// from step 2
			UUID id = UUID.randomUUID();
			String strId = id.toString();
			Log.d("PA", "UUID is : " + strId);
			
			String hashedId = strId;
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");
				if(md5 != null) {
					hashedId = "";
					if((strId != null && !strId.trim().equals(""))) {
						// An MD5 digest of the UUID text, turned into a string by
						// PAUtil.convertToHex, becomes the new id.
						hashedId = PAUtil.convertToHex(md5.digest(strId.getBytes()));
					}
				}
				else {
					// failed to generate hash, assign strId
					hashedId = strId;
				}
			} catch (NoSuchAlgorithmException e1) {
				
				e1.printStackTrace();
				// failed to generate hash, assign strId
				hashedId = strId;
			}
			str = hashedId;
		}
		
		if(str == null || str.trim().equals("")) {
			str = null;
		}
		else {
			// from step 3
			uID = str;
			// Only newly generated ids are written; if the write fails the new id is dropped, so
			// the cache ends null and the next call generates another.
			if(!str.equals(storedId) && writeUniqueIDToMemory() == false) {
				// fails if the file could not be written to external storage
				Log.d("PA","All means failed to save generated uuid to storage");
				str = null;
			}
		}
		
		uID = str;
	}
	
	private void generateAndroidId() {
		
		androidID = null;
		
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A blank setting is treated as missing.
		if(androidId == null || androidId.trim().equals("")) {
			
			Log.d("PA","Android id is null");
			androidId = null;
		}
		
		Log.d("PA","Android Id is : " + androidId);
		
		String hashedId = androidId;
		
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			if(md5 != null) {
				// When hashing is available, a missing id yields null instead of an empty string.
				hashedId = null;
				if((androidId != null && !androidId.trim().equals(""))) {
					hashedId = PAUtil.convertToHex(md5.digest(androidId.getBytes()));
				}
			}
			else {
				// failed to generate hash, assign the raw id
				hashedId = androidId;
			}
		} catch (NoSuchAlgorithmException e1) {
			
			e1.printStackTrace();
			// failed to generate hash, assign the raw id
			hashedId = androidId;
		}
		
		androidID = hashedId;
	}
	
	/**
	 * Returns null when the Wi-Fi service or its connection info is unavailable.
	 */
	private String getMacAddress() {
		
		String macAddress = null;
		
		WifiManager wimanager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if(wimanager != null) {
			WifiInfo wifiInfo = wimanager.getConnectionInfo();
			if(wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		}
		
		return macAddress;
	}
	
	private void generateMacId() {
		
		macID = null;
		
		String deviceId = getMacAddress();
		
		Log.d("PA","MAC id is : " + deviceId);
		
		String hashedId = deviceId;
		
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			if(md5 != null) {
				// As with the Android id, a missing address yields null rather than a hash.
				hashedId = null;
				if((deviceId != null && !deviceId.trim().equals(""))) {
					hashedId = PAUtil.convertToHex(md5.digest(deviceId.getBytes()));
				}
			}
			else {
				// failed to generate hash, assign the raw id
				hashedId = deviceId;
			}
		} catch (NoSuchAlgorithmException e1) {
			
			e1.printStackTrace();
			// failed to generate hash, assign the raw id
			hashedId = deviceId;
		}
		
		macID = hashedId;
	}
	
	private String readUniqueIDFromMemory() {
		
		return readFromExternalMemory();
	}
	
	private String readFromExternalMemory() {
		
		FileInputStream fIn = null;
		String content = null;
		
		String state = Environment.getExternalStorageState();
		
		// Reading accepts a read-only mount, while writing further down requires a writable one.
		if(state.equals(Environment.MEDIA_MOUNTED) || 
				state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			
			try {
				File f = new File(Environment.getExternalStorageDirectory(), kDeviceIndentifier);
				fIn = new FileInputStream(f);
				
			} catch (FileNotFoundException e) {
				
				Log.d("PA","Device id file not found in external storage");
				e.printStackTrace();
				// A missing file yields a null result, which makes generateUniqueId create a fresh
				// id.
				fIn = null;
				
			} catch (NullPointerException e) {
				
				e.printStackTrace();
				fIn = null;
			}
		}
		else {
			Log.d("PA","External storage state : " + state);
		}
		
		if(fIn != null) {
			content = readFromInputStream(fIn);
		}
		
		return content;
	}
	
	private String readFromInputStream(FileInputStream fIn) {
		
		BufferedReader fileReader = null;
		
		try {
			
			fileReader = new BufferedReader(new InputStreamReader(fIn));
			
			StringBuffer buf = new StringBuffer("");
			String line;
			String NL = System.getProperty("line.separator");
			// Lines are joined with the platform separator and the result is trimmed, so a
			// trailing newline in the file does not change the id.
			while ((line = fileReader.readLine()) != null) {
				buf.append(line + NL);
			}
			
			fileReader.close();
			fIn.close();
			
			return buf.toString().trim();
			
		}
		catch(Exception e) {
			
			Log.d("PA","Empty string");
			e.printStackTrace();
		}
		finally {
		  
			try {
				if(fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				if(fIn != null) {
					fIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when reading threw, so callers treat the id as absent.
		return null;
	}
	
	private boolean writeUniqueIDToMemory() {
		
		return writeToExternalMemory();
	}
	
	private boolean writeToExternalMemory() {
		
		boolean hasWritten = false;
		String state = Environment.getExternalStorageState();
				
		// Writing needs MEDIA_MOUNTED, so read-only storage makes the save fail and the new id is
		// discarded.
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			
			Log.d("PA","Writing unique id to external storage");
			
			try {
				
				File root = Environment.getExternalStorageDirectory();
				if(root.exists() == false) {
					
					root.mkdirs();
				}
				
				File uidFile = new File(root, kDeviceIndentifier);
				// FileWriter replaces any existing file contents, and try-with-resources closes
				// the writer even if append fails.
				try (FileWriter uidWriter = new FileWriter(uidFile)) {
					uidWriter.append(uID);
					uidWriter.flush();
				}
				
				// Success is reported only when append and flush completed without an IOException.
				hasWritten = true;
							
			} catch (IOException e) {
				
				Log.d("PA","Couldn't write id to external memory");
				e.printStackTrace();
				hasWritten = false;
			}
		}
		else {
			Log.d("PA","External storage state : " + state);
		}
		
		return hasWritten;
	}
	
}
