/*
 * Checks, on Robolectric's application resources, that ImageChick.imags holds the ids of image01,
 * image02 and onward in order.
 */
package com.talrero.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageChickTest {

	/** The covers are read by their raw ids: each must still be the built-in image it names. */
	@Test
	public void rawCoverIdsAreTheBuiltInImages() {
		// %02d pads i + 1 to two digits, so index 0 expects image01 and index 9 expects image10.
		for (int i = 0; i < ImageChick.imags.length; i++) {
			assertEquals(String.format("image%02d", i + 1),
					RuntimeEnvironment.getApplication().getResources().getResourceEntryName(ImageChick.imags[i]));
		}
	}
}
