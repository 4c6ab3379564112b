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

  public MediaScanClient(Context paramContext, String paramString1, String paramString2)
  {
    this.filePath = paramString1;
    this.mimeType = paramString2;
    this.scannerConnection = new MediaScannerConnection(paramContext, this);
    this.scannerConnection.connect();
  }

  @Override
  public final void onMediaScannerConnected()
  {
    this.scannerConnection.scanFile(this.filePath, this.mimeType);
  }

  @Override
  public final void onScanCompleted(String paramString, Uri paramUri)
  {
    this.scannerConnection.disconnect();
  }
}
