/*
 * Static helpers for an Android app that turn bytes into hex, read and write text and
 * java.util.Properties files in the app's private storage, save a note on external storage, read
 * an HTTP response body, build an email Intent, and make or parse RFC 3339 timestamps. Files
 * written by writeProperties can be read one key at a time with getProperty, and files written by
 * writeData can be read back with readData. I/O failures are logged rather than thrown, so readers
 * return null when they fail.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class PAUtil{
    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For example, 0xA5 gives
     * halfbyte 10, which is 'a', then 5, which is '5', so the result is "a5". Masking with 0x0F
     * after >>> keeps negative bytes correct despite sign extension.
     */
    public static String convertToHex(byte[] data){
        StringBuffer buf = new StringBuffer();
        for(byte b: data){
            int halfbyte = (b>>>4)&0x0F;
            int two_halfs = 0;
            // two_halfs runs the body exactly twice, first for the high nibble and then for the
            // low nibble.
            do{
                buf.append((0<=halfbyte) && (halfbyte<=9)?(char)('0'+halfbyte):(char)('a'+(halfbyte-10)));
                halfbyte = b&0x0F;
            }while(two_halfs++ < 1);
        }
        return buf.toString();
    }
    public static String getProperty(Context mContext, String filename, String name){
	Properties mProperties =null;
	String value;

	mProperties = new Properties();

	InputStream is =null;
	// getFileStreamPath resolves the name in the app's private files directory, the same place
	// openFileInput reads from.
	File file = mContext.getFileStreamPath(filename);
	boolean fileExists = file.exists();
	if(fileExists){
	    try	{
		Log.d("PA", filename+" already exists");
		is = mContext.openFileInput(filename);
	    } catch (FileNotFoundException e){
		Log.d("PA", "File not found");
		e.printStackTrace();
	    }

		if(is !=null){
		    try
		    {
			// If loading fails, mProperties stays empty, so the lookup below gives null.
			mProperties.load(is);
		    } catch (IOException e){
			Log.d("PA", "Couldn't load "+filename);
			e.printStackTrace();
		    } finally {
			try {
			    is.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		    }
			
		// getProperty returns null when the key is absent, so callers get null for a missing file,
		// a failed open and a missing key alike.
		value = mProperties !=null ? mProperties.getProperty(name) : null;
	    } else {
		value = null;
		Log.d("PA", "Input stream for "+filename+" is null");
	    }
	}else{
	    Log.d("PA", filename+" doesn't exists");
	    value = null;
	}
	return(value);
    }

    /**
     * Reads the whole body and appends the platform line separator after every line, including the
     * last. For example, the lines "a" and "b" give "a" NL "b" NL. Any exception, such as an error
     * status from getInputStream, makes the result null.
     */
    public static String getResponseString(HttpURLConnection conn){
	BufferedReader in = null;
	String str = null;
	try{
	    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    //the response from the server is recieved here and converted to a string line by line.
	    String inputLine;
	    StringBuffer response = new StringBuffer("");
	    String NL = System.getProperty("line.separator");
	    while ((inputLine = in.readLine()) != null){
		response.append(inputLine+NL);
	    }
	    in.close();

	    str = response != null ? response.toString() : null;
	}
	catch (Exception e){
	    Log.d("PA", "Empty string");
	    e.printStackTrace();
	} finally {
	    if(in !=null){
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	Log.d("PA", "Response string : "+str);
	return(str);
    }

    public static void generateNoteOnSD(Context context, String sFileName, String sBody) {
	try	{
	    // The file goes in a Notes folder under the external storage root, which is created on
	    // first use.
	    File root = new File(Environment.getExternalStorageDirectory(), "Notes");
	    if (!root.exists()) {
		root.mkdirs();
	    }
	    File gpxfile = new File(root, sFileName);
	    // FileWriter replaces any existing file with the same name.
	    try (FileWriter writer = new FileWriter(gpxfile)) {
		writer.append(sBody);
		writer.flush();
	    }
	    // The toast is shown only if the write did not throw.
	    Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
	} catch(IOException e){
	    e.printStackTrace();
	}
    }

    public static void writeData(Context context, String dFileName, String dBody){
	// MODE_PRIVATE overwrites the file instead of appending to it. getBytes uses the platform
	// default charset.
	try (FileOutputStream fos = context.openFileOutput(dFileName, Context.MODE_PRIVATE)) {
	    fos.write(dBody.getBytes());
	} catch (IOException e) {
	    Log.d("PA", "IO Exception unable to write the data to file");
	    e.printStackTrace();
	}
    }

    /**
     * Returns null if the file is missing or reading fails. Otherwise the content comes back with
     * line endings normalized to the platform separator, as in getResponseString.
     */
    public static String readData(Context context, String dFileName){
	String str = null;
	BufferedReader in= null;
	FileInputStream fis = null;
	try {
	    fis = context.openFileInput(dFileName);
	} catch (FileNotFoundException e) {
	    Log.d("PA", "IO Exception unable to read the file");
	    e.printStackTrace();
	}
	if(fis != null){
	    try{
		in = new BufferedReader(new InputStreamReader(fis));
		//the file content is read here and converted to a string line by line.
		String inputLine;
		StringBuffer response = new StringBuffer("");
		String NL = System.getProperty("line.separator");
		while ((inputLine = in.readLine()) != null){
		    response.append(inputLine+NL);
		}
		in.close();
		fis.close();
		str = response != null ? response.toString() : null;
	    } catch (Exception e) {
		Log.d("PA", "Empty string");
		e.printStackTrace();
	    } finally {
		if(in != null){
		    try {
			in.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		if(fis != null){
		    try {
			fis.close();
		    } catch (IOException e){
			e.printStackTrace();
		    }
		}
	    }
	}
	return(str);
    }


    public static void writeProperties(Context context, String filename, Properties properties){
	try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
	    // A null comment still leaves store's timestamp line at the top, which load ignores.
	    properties.store(fos, null);
	} catch (Exception e){
	    Log.d("PA", "Exception occurred unable to write the data to file");
	    e.printStackTrace();
	}
    }


    public static Intent newEmailIntent(Context context,String address,String subject,String body,String cc) {  
	Intent intent = new Intent(Intent.ACTION_SEND);  
	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});   
	intent.putExtra(Intent.EXTRA_TEXT, body);  
	intent.putExtra(Intent.EXTRA_SUBJECT, subject);  
	// Without a cc, the CC extra is put with a null value.
	intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
	// The message/rfc822 type limits the chooser to apps that handle email.
	intent.setType("message/rfc822");  
	return intent;  
    }

    public static String getTimestampInRFC339Format(){
	Time time = new Time();
	time.set(System.currentTimeMillis());
	// With false, the output is a full date-time rather than a date only, in the device's local
	// time zone with its offset.
	String timestamp = time.format3339(false);
	return(timestamp);
    }

    public static Date dateForTimestampInRFC3339Format(String forTimestamp){
        // The input must have exactly three fractional-second digits and an offset such as +02:00
        // or Z. Otherwise parsing fails and null is returned.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Date date = null;
        try{
            date  = df.parse(forTimestamp);
        }
        catch(ParseException pe){
                pe.printStackTrace();
        }
        return(date);
    }
    
}
