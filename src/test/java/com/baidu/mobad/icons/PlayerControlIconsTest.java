/*
 * Robolectric test that checks each icon getter of PlayerControlIcons, reached through the
 * IXAdResource4LinearInventory interface. Each returned bitmap must have the expected size and the
 * same pixels as the PNG decoded from the matching base64 field.
 */
package com.baidu.mobad.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.mobads.interfaces.IXAdResource4LinearInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlIconsTest {

    private final PlayerControlIcons icons = new PlayerControlIcons();

    /**
     * Decodes the base64 field into PNG bytes and then a Bitmap. It checks width and height first,
     * then compares the pixels with sameAs.
     */
    private static void assertIcon(String data, int width, int height, Bitmap icon) {
        byte[] png = Base64.decode(data, Base64.DEFAULT);
        Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width, icon.getWidth());
        assertEquals(height, icon.getHeight());
        assertTrue(expected.sameAs(icon));
    }

    @Test
    public void eachGetterGivesItsOwnIcon() {
        // Going through the interface type checks the getters that callers of the inventory
        // interface actually use.
        IXAdResource4LinearInventory inventory = icons;
        assertIcon(icons.muteOnData, 28, 25, inventory.getMuteOn());
        assertIcon(icons.muteOffData, 27, 25, inventory.getMuteOff());
        assertIcon(icons.fullScreenOnData, 28, 28, inventory.getFullScreenOn());
        assertIcon(icons.fullScreenOffData, 28, 28, inventory.getFullScreenOff());
        // Both full-screen icons are 28 by 28, so only this check shows the two getters do not
        // return the same image.
        assertFalse(inventory.getFullScreenOn().sameAs(inventory.getFullScreenOff()));
    }
}
