/*
 * Keeps a key-value history as a JSON object in memory and mirrors it, encrypted, to several files
 * so it can be restored from any surviving copy. The constructor names the file after the SHA-1 of
 * the package name, app SDK key and user key. It collects a primary file under the app's files
 * directory, plus one mirror per dev_mount entry in the volume config, or external storage when
 * there are none. It then loads history from the primary file, else from the newest mirror, else
 * from the server. putValue and getValue touch only memory; save stamps __update_time and rewrites
 * every file, and all history access is synchronized on the instance.
 */
package com.brivirel.appmessages;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class SecureStorage {
	private AppMessagesManager session;
	
	private String fileName;
	/**
	 * Static key shared by every instance, decoded once from Base64 when the class loads; the
	 * fallback decodes it again with the platform default charset if the utf8 conversion throws.
	 */
	private static String encryptionKey;
	private File primaryFile;
	
	private ArrayList<StorageLocation> storages = new ArrayList<StorageLocation>();
	private JSONObject history = new JSONObject();
	
	static {
		try {
			encryptionKey = new String(Base64.decode("dm9ocFBxeFFVRGVTa2E2VQ==\n", Base64.DEFAULT), "utf8");
		} catch (Exception e) {
			encryptionKey = new String(Base64.decode("dm9ocFBxeFFVRGVTa2E2VQ==\n", Base64.DEFAULT));
		}
	}
	
	/**
	 * Thrown by the constructor when no local copy exists and three remote attempts to fetch
	 * history all fail.
	 */
	final class HistoryUnavailableException extends Exception {
	}
	
	/**
	 * One mirror copy: its mount path, directory and file, whether the file existed before this
	 * run, its raw encrypted bytes, the parsed JSON and its __update_time stamp.
	 */
	final class StorageLocation {
		String path = null;
		File directory;
		File file;
		
		boolean existed;
		byte[] content = new byte[0];
		JSONObject data;
		Long updateTime;
	}
	
	protected SecureStorage(AppMessagesManager session, CampaignHandler campaignHandler) throws HistoryUnavailableException, Exception {
		this.session = session;
		AppMessagesConfig config = this.session.config;
		fileName = Sha1Hasher.sha1Hex(this.session.context.getPackageName() + config.appSdkKey + config.userKey);
		
		// The primary copy lives in the app's own files directory, under the same relative
		// .android/.secure folder that every mirror uses.
		File rootDir = new File(this.session.context.getFilesDir().getAbsolutePath(), "/.android/.secure/");
		if (!(rootDir.exists() && rootDir.isDirectory())) {
			rootDir.mkdirs();
		}
		primaryFile = new File(rootDir.getAbsolutePath(), fileName);
		
		{
			// vold.fstab is preferred and vold.conf is used only when the first is absent; with
			// neither file, this block adds no mirrors.
			File __fstab = new File("/etc/", "vold.fstab");
			File __conf = new File("/etc/", "vold.conf");
			File file = null;
			if (__fstab.exists()) {
				file = __fstab;
			}
			else if (__conf.exists()) {
				file = __conf;
			}
			
			if (file != null) {
			    String fstabLines = "";
			    
			    try{
			        BufferedInputStream fstabReader = new BufferedInputStream(new FileInputStream(file));
					
		            int currentChar;
		            char currentCharRepresentation;
			        
		            // Reads the config one byte at a time into a String, taking each byte as one
		            // char.
		            while ((currentChar = fstabReader.read()) != -1){
			                currentCharRepresentation = (char)currentChar;
			                fstabLines += currentCharRepresentation;
			        }
			        fstabReader.close();
			    } catch (FileNotFoundException fileNotFoundException) {
			    	fileNotFoundException.printStackTrace();
			    } catch (IOException ioException) {
			    	ioException.printStackTrace();
			    }
			    
		        String fstabLinesArray[] = fstabLines.split("\\n");
			    for (String fstabLine: fstabLinesArray) {
			    	// Collapses whitespace runs so fields split cleanly. Only uncommented lines
			    	// whose first field is dev_mount and that have at least five fields are used,
			    	// and the third field, index 2, is taken as the mount path.
			    	String fstabLineParts[] = fstabLine.replaceAll("\\s+", " ").split(" ");
			    	if (fstabLineParts[0].startsWith("#")) {
			    		continue;
			    	}
			    	if (fstabLineParts[0].equals("dev_mount")) {
			    		if (fstabLineParts.length < 5) {
			    			continue;
			    		}
			    	} else {
			    		continue;
			    	}
			    	StorageLocation location = new StorageLocation();
			    	location.path = fstabLineParts[2];
			    	location.directory = new File(location.path, "/.android/.secure/");
			    	if (!location.directory.isDirectory()) {
			    		location.directory.mkdirs();
			    	}
			    	location.file = new File(location.directory, fileName);
			    	if (location.file.isFile()) {
			    		location.existed = true;
			    		location.content = readFile(location.file);
			    		location.data = parseJsonObject(location.content);
			    		try {
			    			// A file without __update_time gets -1, which never beats the starting
			    			// latestTime of 0, so such a copy is never chosen as the restore
			    			// source.
			    			location.updateTime = (Long) location.data.get("__update_time");
			    		} catch (JSONException e) {
			    			location.updateTime = -1L;
			    		}
			    	}else {
			    		// A missing file is created empty so save can write to it later; if
			    		// creation fails, this mount is skipped entirely.
			    		location.existed = false;
			    		try {
							location.file.createNewFile();
						} catch (IOException e) {
							continue;
						}
			    	}
			    	storages.add(location);
			    }
			}            
		}
		// External storage serves as the mirror only when no dev_mount location was usable; an
		// existing file there is kept only if it parses and has __update_time, and any exception
		// drops it.
		if (storages.size() == 0) {
			File path = Environment.getExternalStorageDirectory();
			StorageLocation location = new StorageLocation();
			// TODO: check for null here
			location.path = path.getPath();
	    	location.directory = new File(location.path, "/.android/.secure/");
	    	if (!location.directory.isDirectory()) {
	    		location.directory.mkdirs();
	    	}
	    	location.file = new File(location.directory, fileName);
	    	if (location.file.isFile()) {
	    		location.existed = true;
	    		location.content = readFile(location.file);
	    		try {
		    		location.data = parseJsonObject(location.content);
	    			location.updateTime = (Long) location.data.get("__update_time");
		    		storages.add(location);
				} catch (Exception e) {
				}
	    	}else {
	    		location.existed = false;
	    		try {
					location.file.createNewFile();
		    		storages.add(location);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
		}
		
		// An existing primary file wins outright: its bytes are loaded and copied verbatim over
		// every mirror.
		if (primaryFile.isFile()) {
        	byte[] jsonBytes = readFile(primaryFile);
			history = parseJsonObject(jsonBytes);
			for (StorageLocation location : storages) {
				writeFile(location.file, jsonBytes);
			}
        } else {
        	// Otherwise the source is the pre-existing mirror with the largest positive
        	// __update_time; on a tie the first one in storage order is kept.
        	Long latestTime = 0L;
        	StorageLocation latestLocation = null;
        	for (StorageLocation location : storages) {
        		if (location.existed) {
        			if (location.updateTime > latestTime) {
        				latestTime = location.updateTime;
        				latestLocation = location;
        			}
        		}
        	}
        	
        	// With no usable local copy, it makes up to three remote attempts, skipped while
        	// offline, with a 3 s pause after each failure. On success firstTime is set resp[1]
        	// days back, so resp[1]=2 gives now minus 172800000 ms, and appRuns is set to resp[2];
        	// nothing reaches disk until save is called.
        	if (latestLocation == null) {
    			session.log("Local history empty");
        		int[] resp = new int[3];
        		int counter = 0;
        		do {
        			counter++;
        			if (session.appInfo.isNetworkAvailable()) {
        				campaignHandler.loadHistory(resp);
        			}
        			if (resp[0] == 1) {
        				session.log("remote history, days - " + String.valueOf(resp[1]) + "; runs - " + String.valueOf(resp[2]));
        				putValue("firstTime", String.valueOf(System.currentTimeMillis() - 3600L * 24L * 1000L * resp[1]));
        				putValue("appRuns", String.valueOf(resp[2]));
        				saveUpdateTime();
        				break;
        			} else {
        				try {
        					Thread.sleep(3000);
        				} catch (Exception e) {
        				}
        			}
        			session.log("Failed too get remote hystory");
        			if (counter == 3) {
        				throw new HistoryUnavailableException();
        			}
        		} while (true);
        	} else {
        		// The newest mirror's data becomes history, and its encrypted bytes overwrite the
        		// primary file and each older pre-existing mirror; mirrors created empty in this
        		// run are not written here.
        		history = latestLocation.data;
        		writeFile(primaryFile, latestLocation.content);
        		for (StorageLocation location : storages) {
        			if (location.existed) {
        				if (location.updateTime < latestTime) {
        					writeFile(location.file, latestLocation.content);
        				}
        			}
        		}
        	}
        }
	}
		
	/**
	 * Stamps the current time; save and the remote load both call it, so every written copy
	 * carries the time used later to pick the newest.
	 */
	private synchronized void saveUpdateTime() {
		try {
			history.put("__update_time", System.currentTimeMillis());
		} catch (Exception e) {
		}
	}
	
    /**
     * Stores the value as a String in memory only, and nothing reaches disk until save; returns
     * false when JSONObject.put throws.
     */
    public synchronized boolean putValue(String key, String vals) {
		try {
			history.put(key, vals);
		} catch (Exception e) {
			return false;
		}
		return true;
    }
    
    /**
     * Returns the stored value's string form, or defvalue when the key is absent or reading it
     * throws.
     */
    public synchronized String getValue(String key, String defvalue) {
		boolean hasKey = history.has(key);
		if (hasKey) {
			try {
				return history.get(key).toString();
			} catch (Exception e) {
			}
		}
		return defvalue;
    }
    
    /**
     * Stamps the time, serialises once, and writes the encrypted JSON to the primary file and
     * every mirror. A file that cannot be written is skipped, because writeFile returns false
     * instead of throwing.
     */
    public synchronized void save() {
		saveUpdateTime();
		try {
        	String json = history.toString();
        	writeFile(primaryFile, encryptString(json, encryptionKey));
        	for (StorageLocation location : storages) {
        		writeFile(location.file, encryptString(json, encryptionKey));
        	}
		} catch (Exception e1) {
		}

    }    
    
    /**
     * Decrypts, then parses. A file that cannot be decrypted gives an empty string, and the
     * resulting parse error is caught, so unreadable input yields an empty JSONObject rather than
     * an exception.
     */
    private static JSONObject parseJsonObject(byte[] bytes) {
    	String json = decrypt(bytes, encryptionKey);
    	JSONObject toReturn = new JSONObject();
	    try {
			toReturn = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return toReturn;
    }
	
    /**
     * Sizes the result to the file length up front and fills it in 256-byte chunks; any open or
     * read error returns an empty array.
     */
    private static byte[] readFile(File file) {
        byte buffer[] = new byte[256];
        
    	try {
	        BufferedInputStream fstabReader = new BufferedInputStream(new FileInputStream(file));

	        int offset = 0;
	        int shift;
            byte temp[] = new byte[(int) file.length()];
	        
	        while ((shift = fstabReader.read(buffer, 0, buffer.length)) != -1){
	            System.arraycopy(buffer, 0, temp, offset, shift);
	            offset += shift;
	        }
	        fstabReader.close();
	        return temp;
	    } catch (FileNotFoundException fileNotFoundException) {
	    	fileNotFoundException.printStackTrace();
	    } catch (IOException ioException) {
	    	ioException.printStackTrace();
	    }
	    
	    return new byte[0];
    }
    
    /**
     * Truncates and rewrites the file; returns false instead of throwing when the file cannot be
     * opened or written.
     */
    private static boolean writeFile(File file, byte[] bytes) {
    	try (BufferedOutputStream fstabReader = new BufferedOutputStream(new FileOutputStream(file))) {
			fstabReader.write(bytes);
			fstabReader.flush();
        	return true;
		} catch (FileNotFoundException e1) {
		} catch (IOException e) {
		}
        
    	return false;
    }
	
	/**
	 * AES in ECB mode with PKCS7 padding, keyed by the string's default-charset bytes; any cipher
	 * error returns an empty array, which save would then write out as-is.
	 */
	private static byte[] encrypt(byte[] toEncrypt, String encryptionKey) {
		byte[] toReturn = new byte[0];
		
		try {
			Key secretKey = new SecretKeySpec(encryptionKey.getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
			c.init(Cipher.ENCRYPT_MODE, secretKey);
			toReturn = c.doFinal(toEncrypt);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
    
    private static byte[] encryptString(String toEncrypt, String encryptionKey) {
    	return encrypt(toEncrypt.getBytes(), encryptionKey);
    }
	
	/**
	 * Inverse of encrypt; any failure returns an empty string, which parseJsonObject turns into an
	 * empty object.
	 */
	private static String decrypt(byte[] toDecrypt, String encryptionKey) {
		try {
			Key secretKey = new SecretKeySpec(encryptionKey.getBytes(), "AES");
			Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
			c.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] toReturn = c.doFinal(toDecrypt);
			return new String(toReturn, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return "";
	}
}
