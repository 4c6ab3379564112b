/*
 * Click listener that cancels its dialog, whichever button was pressed.
 */
package com.bravebex.boothcore.util;

import android.content.DialogInterface;

final class DialogCancelListener
        implements DialogInterface.OnClickListener
{
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
