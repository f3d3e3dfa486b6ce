/*
 * Each body must fail with JSONException: an unknown type, no type, text that is not JSON, and an
 * array, which getAsJsonObject rejects.
 */
package vn.belretro.app360.sdk.payment.data;

import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    @Test
    public void unknownMissingOrUnreadableTypeIsRefused() {
        String[] bodies = {"{\"transaction_id\":\"t1\",\"type\":\"gift\"}", "{\"transaction_id\":\"t1\"}", "not json", "[1]"};
        for (String body : bodies) {
            try {
                Transaction.getTransaction(body);
                fail(body);
            } catch (JSONException expected) {
            }
        }
    }
}
