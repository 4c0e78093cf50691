/*
 * Static helpers that map a resource name to its asset path through PathUtil.getRelativePath, then
 * open that asset from the context's AssetManager as a stream or as a file descriptor.
 */
package com.nornetor.android.resource.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.nornetor.d.resource.path.PathUtil;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetStreams {

    public static String assetPath(String name) {
	    String asset = PathUtil.getRelativePath(name);
	    return asset;
	}
    
    public static InputStream openAsset(Context context, String name)
            throws IOException {
        return context.getAssets().open(assetPath(name));
    }

    public static AssetFileDescriptor openAssetFd(Context context, String name)
            throws IOException {
        // openFd throws for assets stored compressed in the APK; openAsset works for those.
        return context.getAssets().openFd(assetPath(name));
    }
}
