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
	
	public static byte[] readFile (String fileUrl) {   
                File file = new File(fileUrl);   
                InputStream width;
                byte[] barray = null;
                
                try {
                	width = new FileInputStream(file);
                    try
                    {   
                            barray=new byte[width.available()];   
                            new DataInputStream(width).readFully(barray);   
                    }
                    catch (FileNotFoundException localFileNotFoundException)
                    {   
                            return null;   
                    }
                    finally
                    {   
                    	width.close();
                    }
                }
                catch (Exception e) {
                	barray = null;
				}
                return barray;   
        }
}
