/*
 * Loads and saves engine resources according to the scheme of their name. Cloud names go to the
 * CloudResourceLoader base. Other names are read as bytes from the class path, app-private files,
 * the cache directory, the APK's assets or an HTTP URL, and written to app-private files or the
 * cache directory. Results go back through CachedResource.notifyEvent, with event 0 for loads and
 * event 2 for saves.
 */
package com.nornetor.android.resource;

import android.content.Context;

import com.nornetor.android.resource.asset.AssetStreams;
import com.nornetor.core.io.StreamReader;
import com.nornetor.d.log.Logger;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.CloudResourceLoader;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.url.UrlUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourceLoader extends CloudResourceLoader {
	
    private Context context;

    public ResourceLoader(Context context) {
    	this.context = context;
    }

    @Override
	public void load(CachedResource r) throws IOException {
    	// Cloud names skip all local handling here, both the byte loading and the UTF-8 decoding.
    	if (PathUtil.getScheme(r.getName()).equals("cloud")) {
    		super.load(r);
    	} else {
	        byte[] data = loadBinary(r.getName());
	        // Group 0 keeps the raw bytes, every other group is decoded as UTF-8 text
	    	r.notifyEvent(0, data != null && r.getTargetGroup() != 0
    				? new String(data, "UTF-8") : data);
    	}
    }
    
	/**
	 * Unknown schemes, and streams that come back null, yield null instead of an error;
	 * FileNotFoundException goes to Logger.throwIOException, and the finally block closes any
	 * opened stream.
	 */
	protected byte[] loadBinary(String resourcePath) throws IOException {
        InputStream is = null;
        byte[] data = null;
        String location = PathUtil.getScheme(resourcePath);
        try {
        	if (location.equals("class")) {
        		is = getClass().getResourceAsStream(PathUtil.getPath(resourcePath));
        		if (is != null)
    	            data = StreamReader.readAll(is);
            }
            else if (location.equals("dpsf")) {
                is = context.openFileInput(PathUtil.getRelativePath(resourcePath));
                if (is != null)
                    data = StreamReader.readAll(is);
            }
            else if (location.equals("session")) {
                // sessionPath gives load and save the same file under the cache directory.
                String path = sessionPath(resourcePath);
                File cacheDir = context.getCacheDir();
                File file = new File(cacheDir, path);
                is = new FileInputStream(file);
                data = StreamReader.readAll(is);
            }
            else if (location.equals("assets")) {
                is = context.getAssets().open(AssetStreams.assetPath(resourcePath));
                if (is != null) {
                	// The buffer is sized from available(), and readFully reads exactly that many
                	// bytes.
                	data = new byte[is.available()];
                	StreamReader.readFully(is, data, data.length);
                }
            }
            else if (location.equals("net")) {
	            // The scheme is always http, and the connection's content is cast to InputStream.
	            URL url = new URL(UrlUtil.resolve("http", PathUtil.getRelativePath(resourcePath)));
	            URLConnection conn = url.openConnection();
	            is = (InputStream) conn.getContent();
		        if (is != null)
		            data = StreamReader.readAll(is);
            }
        } catch (FileNotFoundException fnfe) {
            Logger.throwIOException("ResourceLoaderNative", "loadBinary", fnfe.getMessage());
        } finally {
            if (is != null)
                is.close();
        }
        return data;
	}

	@Override
	public void save(CachedResource r, Object data) throws IOException {
    	if (PathUtil.getScheme(r.getName()).equals("cloud"))
    		super.save(r, data);
    	else
	        r.notifyEvent(2, saveBinary(r.getName(), (byte[]) data) ? Boolean.TRUE : Boolean.FALSE);
	}

    /**
     * Only dpsf and session can be written; any other scheme leaves os null and returns false
     * without writing.
     */
    protected boolean saveBinary(String resourcePath, byte[] data) throws IOException {
    	DataOutputStream ds = null;
    	OutputStream os = null;
    	boolean succeeded = false;
    	String location = PathUtil.getScheme(resourcePath);
        try {
        	if (location.equals("dpsf")) {
            	// MODE_PRIVATE replaces an existing file with the same name.
            	os = context.openFileOutput(PathUtil.getRelativePath(resourcePath), Context.MODE_PRIVATE);
        	}
            else if (location.equals("session")) {
            	String sessionPath = sessionPath(resourcePath);
            	String parent = PathUtil.getParent(sessionPath);
    	        File cacheDir = context.getCacheDir();
                File dir = new File(cacheDir, parent);
    	        // Missing parent directories are created first, since FileOutputStream cannot
    	        // create them.
    	        if (!dir.exists()) {
    	            if (!dir.mkdirs())
    	        		Logger.throwIOException("ResourceLoaderNative", "saveResource", "Failed to create directory: " + parent);
    	        }
                File file = new File(cacheDir, sessionPath);
	        	os = new FileOutputStream(file);
            }
            if (os != null) {
            	ds = new DataOutputStream(os);
            	ds.write(data, 0, data.length);
            	succeeded = true;
    		}
        } finally {
            // Closing ds also closes os; the second close has no effect, because closing a closed
            // stream does nothing.
            if (ds != null)
                ds.close();
            if (os != null)
            	os.close();
        }
        return succeeded;
    }
    
    /**
     * Keeps the scheme as the top folder, so session files stay apart from other schemes under the
     * cache directory.
     */
    public static String sessionPath(String resourcePath) {
        return PathUtil.getScheme(resourcePath) + "/" + PathUtil.getRelativePath(resourcePath);
    }
}
