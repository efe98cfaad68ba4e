/*
 * Resolves where the app stores files: on external storage when an SD card is present, otherwise
 * under the app's data directory. It also creates the camera folder there, and holds default
 * screen sizes that `Configuration` overwrites from the device.
 */
package com.obtalin.efengshou.common;

import android.os.Environment;

import java.io.File;

public class Initialization {
	public static final String STORAGE_ADDRESS = "efengshou";
	public static final String STOREAGE_NOSDCARD_ADDRESS = "com.obtalin.efengshou";
    public static final int SUCCESS = 1;
    public static final int FAILD = 0;
    
    public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;
	
	
	public static String getStoragePath(){
		return getRootStoragePath() + "/" + STORAGE_ADDRESS + "/camera/";
	}	
	public static String getRootStoragePath(){
		String strPath = "";
		if(PhoneInfoTools.isExistSdCard()){
			strPath = Environment.getExternalStorageDirectory().getPath();
		}else{
			strPath = "/data/data/" + STOREAGE_NOSDCARD_ADDRESS;
		}
		return strPath;
	}
	/**
	 * Any exception is printed and not rethrown, so startup continues even if the folder cannot be
	 * made.
	 */
	public static void initStorageDir(){
		try{
			String filePath = getStoragePath();
			File destDir = new File(filePath);
			if (!destDir.exists()){
				alldir(filePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	// 逐级创建路径中不存在的目录
	private static  boolean alldir(String path){   
		boolean bFlag = false;
		 try{
	        File   dir; 
	        String dirPath   =   "";   
	         
	        String[] arrPaths   =   path.split("/");

	        for(int   i=0;i<arrPaths.length;i++){   
	        	if(i==0)
	        	{
	        		dirPath = arrPaths[i];
	        	}else{
	        		dirPath   +=   "/"   +   arrPaths[i];   
	        	}
	            dir   =   new   File(dirPath);   
	            if(!dir.exists())   
	            {   
	            	 dir.mkdir();   
	            	 bFlag = dir.exists();
	            }   
	        }
		 }
		 catch(Exception d)
		 {
			 System.out.println(d.getMessage());
		 }
        return   bFlag;   
	 } 
}
