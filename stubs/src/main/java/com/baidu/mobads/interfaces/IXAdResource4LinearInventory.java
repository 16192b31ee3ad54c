/*
 * Small working replacement for the outside ad SDK's player-icon resource: the four icons a
 * linear (video) ad player asks for.
 */
package com.baidu.mobads.interfaces;

import android.graphics.Bitmap;

public interface IXAdResource4LinearInventory {

    Bitmap getMuteOn();

    Bitmap getMuteOff();

    Bitmap getFullScreenOn();

    Bitmap getFullScreenOff();
}
