/*
 * Computes lowercase hex MD5 strings for files, directory trees and strings, all through one
 * shared static MessageDigest. A regular file is streamed into the digest. A directory is hashed
 * by recursing into each child, pairing each child's name with its hash, sorting those strings and
 * hashing their concatenation, so the result does not depend on listing order. The public methods
 * are synchronized on the class because the digest object holds state between update and digest
 * calls. Anything that is neither a file nor a directory, a directory that cannot be listed, or a
 * read error yields the literal "empty".
 */
package com.baidu.alredor.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileDigest {
	/**
	 * Created once in the static block and left null if MD5 is unavailable; computeFileMd5 tries
	 * to create it again in that case.
	 */
	protected static MessageDigest messageDigest = null;
    static{
        try{
            messageDigest = MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
    }
    
    public static synchronized String getFileMd5(File file){
        try{
            if(file.isFile()){
            	return computeFileMd5(file);
        	}
        	else if(file.isDirectory()){
        		File[] children = file.listFiles();
        		if (children != null) {
					List<String> list = new ArrayList<String>();
					for (File c : children) {
						String md5 = getFileMd5(c);
						list.add(c.getName() + md5);
					}
					Collections.sort(list);
					StringBuffer joined = new StringBuffer();
					for (String s : list) {
						joined.append(s);
					}
					return getStringMd5(joined.toString());
        		}
        		else {
        			return "empty";
        		}
        	}
        }catch (IOException e){
            file.getAbsolutePath();
            // Clears any bytes a failed read already fed into the shared digest, so the next hash
            // starts fresh.
            if (messageDigest != null) {
                messageDigest.reset();
            }
        }
        return "empty";
    }
    
    public static synchronized String getStringMd5(String key) {
    	// Uses the platform default charset, so the same non-ASCII key can hash differently on
    	// platforms with different defaults.
    	byte bytes[] = key.getBytes();
		messageDigest.update(bytes);
    	byte[] bt = messageDigest.digest();
    	return  toHexString(bt, bt.length);
    }
    
    protected final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    // hashes the file contents in buffered chunks
    private static String computeFileMd5(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        // The buffer length is chosen by FileUtils from the stream's available byte count.
        byte[] buffer = new byte[FileUtils.selectBufferSize(is.available())];
        if (messageDigest == null)
        {
            try
            {
                messageDigest = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e)
            {
            }
        }
        int count = -1;
        while ((count = is.read(buffer)) > 0)
        {
            messageDigest.update(buffer, 0, count);
        }
        is.close();
        // digest() also resets the shared digest, ready for the next call.
        byte[] bt = messageDigest.digest();
        return toHexString(bt, bt.length);
    }
    
   
    private static String toHexString(byte[] b, int len)
    {
        StringBuffer sb = new StringBuffer(len * 2);
        int i=0;
        int l = len+i;
        for (; i < l; i++)
        {
            appendHex(b[i], sb);
        }
        return sb.toString();
    }

    /**
     * Masking keeps the sign bit out of the index: byte 0xff (-1) gives (b & 0xf0) >> 4 = 15 and b
     * & 0xf = 15, which is "ff".
     */
    private static void appendHex(byte b, StringBuffer sb)
    {
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        sb.append(c0);
        sb.append(c1);
    }
}
