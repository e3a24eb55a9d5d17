package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class AssetRequestHandler extends RequestHandler {
  private static final String ANDROID_ASSET = "android_asset";
  private static final int ASSET_PREFIX_LENGTH =
      (ContentResolver.SCHEME_FILE + ":///" + ANDROID_ASSET + "/").length();

  private final AssetManager assetManager;

  public AssetRequestHandler(Context assetManager) {
    this.assetManager = assetManager.getAssets();
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    // The isEmpty test comes before get(0), so a file URI with no path gives false instead of
    // throwing.
    return ContentResolver.SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && ANDROID_ASSET.equals(uri.getPathSegments().get(0));
  }

  @Override public Result load(Request data, int networkPolicy) throws IOException {
    InputStream is = assetManager.open(getFilePath(data));
    return new Result(is, Picasso.LoadedFrom.DISK);
  }

  static String getFilePath(Request data) {
    return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }
}
