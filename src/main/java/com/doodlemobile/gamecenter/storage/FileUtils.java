/*
 * File helpers: one checks that external storage reports the mounted state, and the other reads a
 * whole file into a byte array, returning null on any failure.
 */
package com.doodlemobile.gamecenter.storage;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FileUtils {
	public static boolean isSdCardMounted()
	{
		String sdState = Environment.getExternalStorageState();   
		if(!sdState.equals(Environment.MEDIA_MOUNTED)){
			return false;
		}
		return true;
	}
	
	public static byte[] readFile (String path) {   
                File file = new File(path);   
                InputStream stream;
                byte[] bytes = null;
                
                try {
                	stream = new FileInputStream(file);
                    try
                    {   
                            // The buffer is sized by available(), and readFully fills exactly that
                            // many bytes or throws, which the outer catch turns into null.
                            bytes=new byte[stream.available()];   
                            new DataInputStream(stream).readFully(bytes);   
                    }
                    catch (FileNotFoundException e)
                    {   
                            return null;   
                    }
                    finally
                    {   
                    	// Runs whether or not the read succeeded; if close itself throws, the
                    	// outer catch also returns null.
                    	stream.close();
                    }
                }
                catch (Exception e) {
                	bytes = null;
				}
                return bytes;   
        }
}
