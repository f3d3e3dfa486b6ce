/*
 * A Metadata built from text that is not JSON reports null creation and modification times rather
 * than throwing from its constructor.
 */
package vn.belretro.app360.sdk.scopedid.data;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    @Test
    public void unreadableMetadataHasNoTimes() {
        Metadata metadata = new Metadata("not json");
        assertNull(metadata.getCreationTime());
        assertNull(metadata.getModificationTime());
    }
}
