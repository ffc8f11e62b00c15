/*
 * Manages app files under a dingdang folder on external storage, or under the app cache dir when
 * external storage is not mounted. Images are stored under a name from HashUtils.hash of their
 * key, so getImagePath, saveImage and loadImage agree on one file per key. Two limits keep folders
 * small: writeFile deletes ten files once a folder holds 300 or more, and trimImageCache, run from
 * initDirectories, cuts the image folder down to 200. Both delete the files FileSorter.sort places
 * first.
 */
package com.elbezo.dd.storage;

import android.content.Context;
import android.os.Environment;

import com.elbezo.dd.common.FileSorter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * storage combine functionality around file access, caching, etc.
 * 
 */
public class StorageUtils {
	
	/**
	 * Each path is root plus one of these; for example, a root of /storage/emulated/0 gives
	 * /storage/emulated/0/dingdang/image/ for images.
	 */
	public static String rootDir = "/dingdang/";
	public static String resourcesDir =  rootDir + "resources" + "/";
	public static String tmpDir = rootDir + "tmp"+ "/";
	public static String imageDir = rootDir + "image"+ "/";
	
	/**
	 * Retrieve the root storage directory.
	 * 
	 * First, attempt to use an SD card if it exists.
	 * Second, fall back to the Cache dir.
	 * 
	 * @param context The context whose cache dir is the fallback.
	 */
	public static String getStorageRoot(Context context) {
		// Only the MEDIA_MOUNTED state counts; read-only or removed storage falls back to the
		// cache dir.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
	            android.os.Environment.MEDIA_MOUNTED);   
		File sdDir;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		else {
			sdDir = context.getCacheDir();
		}
		return sdDir.toString();
	}

	/**
	 * Creates the storage directories and trims the image cache.
	 * 
	 */
	public static void initDirectories(Context context) {
	
		String dir = getStorageRoot(context);
		
		//create dir
		ensureDirectory(dir + resourcesDir);
		ensureDirectory(dir + tmpDir);
		ensureDirectory(dir + imageDir);
		
		trimImageCache(context);
	}

	
	public static void ensureDirectory(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			// mkdirs also creates missing parents; its result is not checked.
			file.mkdirs();
		}
	}

	public static String getImagePath(String key, Context context) {
		
		String hashKey = HashUtils.hash(key);
		String path  = getStorageRoot(context) + imageDir + hashKey; 
		return path;
	}

	public static void saveImage(byte[] data, String key, Context context) throws IOException {
		
		// A null key or null data writes nothing and raises no error.
		if (key == null || data == null) {
			return;
		}
		String hashKey = HashUtils.hash(key);
		writeFile(getStorageRoot(context) + imageDir, hashKey, data);
	}
	
	
	public static byte[] loadImage(String key, Context context) throws IOException {
		
		String hashKey = HashUtils.hash(key);
		// Returns null when no image has been stored for this key.
		byte[] tmp = readFile(getStorageRoot(context) + imageDir, hashKey);
		return tmp;
	}

	
	public static boolean fileExists(File file) {
		if (file != null && file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * directory must end with a separator, since the file path is built by plain concatenation.
	 */
	public static File writeFile(String directory, String fileName, byte[] content) throws IOException {
		ensureDirectory(directory);
		//限制图片张数300
		File folder = new File(directory+ fileName);
		File temp[] = new File(directory).listFiles();
		// Example: with 300 files present, the first ten after sorting are deleted, leaving 290,
		// and the write then makes 291. The check runs even when the file being written already
		// exists.
		if(temp != null && temp.length >= 300){
			temp = FileSorter.sort(temp);
			for (int j = 0; j < 10; j++) {
				String name = temp[j].getName();
				deleteRecursive(directory + name);
			}
		}
		
		// write the files contents
		FileOutputStream fout = new FileOutputStream(folder);
		try {
			fout.write(content);
		} finally {
			fout.close();
		}
		
		return folder;
	}
	
	public static byte[] readFile(String directory, String name) throws IOException {
		String newPath = directory + name;
		File file = new File(newPath);
		if(file.exists()){
			InputStream inputstream = new FileInputStream(file);
			try {
				// ByteArrayBuffer grows as chunks are appended, so files larger than 1024 bytes
				// are read whole.
				ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
				byte[] tmp = new byte[1024];
				int len=0;
				while((len=inputstream.read(tmp))!=-1){  
					buffer.append(tmp, 0, len);
				}
				return buffer.toByteArray();
			} finally {
				inputstream.close();
			}
		}
		// A missing file yields null rather than an exception.
		return null;
	}
	
	
	public static void deleteRecursive(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					// listFiles returns null when a folder cannot be listed; the folder delete is
					// then attempted and fails if it still has content.
					if(files == null || files.length == 0){
						file.delete();
						return ;
					}
					
					// Children go first because File.delete does not remove a directory that still
					// has entries.
					for (File f : files) {
						deleteRecursive(f.getPath());
					}
					file.delete();
				
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	  public static void trimImageCache(Context context)
	  {
	    try {
	    	
	    	File baseDir = new File(StorageUtils.getStorageRoot(context) + StorageUtils.imageDir);
	    	File[] ff = baseDir.listFiles();
	      // If the folder cannot be listed, ff is null and the exception that follows lands in the
	      // catch, so no trimming happens.
	      if (ff.length > 200) {
	    	  File[] files = FileSorter.sort(ff);
	        // Example: 230 files delete the first 30 in sorted order, leaving 200.
	        for (int i = 0; i < files.length - 200; i++) {
	          String name = files[i].getName();
	          deleteRecursive(baseDir.getPath() + "/" + name);
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
}
