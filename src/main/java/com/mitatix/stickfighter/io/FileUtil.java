package com.mitatix.stickfighter.io;

import android.os.Environment;

import com.mitatix.stickfighter.activities.HomeScreenActivity;

import java.io.File;
import java.util.Stack;

/// Utility functions for working with filesystem-related calls.
public class FileUtil {
	
	/// <summary>
	/// Recursively delete a directory, including all subdirectories and files.
	/// </summary>
	/// <param name="fileLocation">File location to delete.</param>
	/// <returns>True if successful, false if there was an error.</returns>
	public static boolean DeleteDirectory(File fileLocation) {
		// Stays false for a null path, and for an existing path that is not a directory; such a
		// file is left in place.
		boolean success = false;
		
		if (fileLocation != null) {
			if (!fileLocation.exists()) {
				// Consider a directory that doesn't exist to be a success.
				success = true;
			} else {
				// If this is a directory, we need to clean up all of the files underneath.
				if (fileLocation.isDirectory()) {
					String[] children = fileLocation.list();   
					if (children != null) {
						// Get a reference to each child in this directory and work to delete it.
						for (int i = 0; i < children.length; i++) {
							File child = new File(fileLocation, children[i]);
							
							// First, delete any children, which may include directories.
							// If this is a directory, we'll go recursive on this child,
							// otherwise we just delete it.
							if (child.isDirectory()) {
								// Stops at the first failure. Children already removed stay
								// removed, so false can mean a partly emptied tree.
								if (!DeleteDirectory(child)) { return success; }
							} else {
								// Delete the child.
								if (!child.delete()) { return success; }
							}
						}
					}
					
					// Once all of the files under a given directory get clobbered,
					// we can clobber the directory itself.
					success = fileLocation.delete();
				}
			}
		}
		
		// Return whether or not this worked.  This may indicate if cleanup was
		// partly successful.
		return success;
	}
	
	/// <summary>
	/// Retrieve the total size of a directory.
	/// </summary>
	/// <param name="fileLocation">Directory to measure.</param>
	/// <returns>The number of bytes consumed by the directory.</returns>
	public static long GetDirectorySizeInBytes(File fileLocation) {
		long sizeInBytes = 0;
		
		// Maintain a stack of directories we need to process.  Push the 
		// root location onto the stack as our starting point.
		Stack<File> dirList = new Stack<File>();
		// An explicit stack instead of recursion keeps deep trees from growing the call stack.
		dirList.clear();
		dirList.push(fileLocation);

		while(!dirList.isEmpty()) {
			// Retrieve the next directory to process and get all files under it.
			File dirCurrent = dirList.pop();
			File[] fileList = dirCurrent.listFiles();
			// listFiles also returns null for a plain file, so passing a file yields 0.
			if (fileList == null) {
				// Unreadable directory; skip it.
				continue;
			}

			// Process each file.
			for (int i = 0; i < fileList.length; i++) {
				// If this is a directory, we push it onto the stack to get all of its files
				// processed later.  Otherwise, add its size to our total.
				if(fileList[i].isDirectory()) {
					dirList.push(fileList[i]);
				} else {
					// Only file lengths count; directory entries add nothing themselves.
					sizeInBytes += fileList[i].length();
				}
			}
		}
		
		return sizeInBytes;
	}
	
	/// <summary>
	/// Clear out the external cache files from the SD card directory.
	/// </summary>
	/// <returns>A status message containing the result of the operation.</returns>
	public static String DeleteCacheFiles() {
		// Find the root path of the SD card.
		File sdCardRoot = Environment.getExternalStorageDirectory();
		String sdCardRootPath = sdCardRoot.getAbsolutePath();
		
		// Status message to return.
		String message;
		
		// Delete the cache from the external root path.
		String cachePath = sdCardRootPath + "/Android/data/" + HomeScreenActivity.class.getPackage().getName();
		// The path uses the activity's package name, e.g.
		// <root>/Android/data/com.mitatix.stickfighter.activities.
		File cacheDirectory = new File(cachePath);
		
		if (!cacheDirectory.exists()) {
			message = "Cache is already clear.";
		} else {
			// The cache directory exists, so clear it out.
			File[] listCache = cacheDirectory.listFiles();
			// An empty or unlistable directory is removed directly and reports no byte count.
			if (listCache == null || listCache.length == 0) {
				cacheDirectory.delete();
				message = "Cache directory removed.";
			} else {
				// Measure before deleting, since the files are gone afterwards.
				long directorySizeInBytes = GetDirectorySizeInBytes(cacheDirectory);
				if (DeleteDirectory(cacheDirectory)) {
					message = "Cache directory removed. " + directorySizeInBytes + " bytes freed.";
				} else {
					message = "Cache directory could not be fully removed.";
				}
			}
		}
		
		return message;
	}
}
