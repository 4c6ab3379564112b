/*
 * Asks the Android media scanner to index one file. The constructor connects at once, the scan of
 * the stored path and MIME type starts when the connection is up, and the connection is closed
 * once the scan completes. Each instance handles exactly one file.
 */
package com.bravebex.boothcore.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient
    implements MediaScannerConnection.MediaScannerConnectionClient
{
  private MediaScannerConnection scannerConnection;
  private String filePath;
  private String mimeType;

  public MediaScanClient(Context context, String filePath, String mimeType)
  {
    this.filePath = filePath;
    this.mimeType = mimeType;
    this.scannerConnection = new MediaScannerConnection(context, this);
    this.scannerConnection.connect();
  }

  @Override
  public final void onMediaScannerConnected()
  {
    this.scannerConnection.scanFile(this.filePath, this.mimeType);
  }

  @Override
  public final void onScanCompleted(String path, Uri uri)
  {
    this.scannerConnection.disconnect();
  }
}
