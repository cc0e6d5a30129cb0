/*
 * Checks how NotificationType chooses a handler from an action's leading, case-sensitive prefix
 * and how it strips that prefix to get the action data.
 */
package ie.telsario.android.ui.notification.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTypeTest {

    @Test
    public void theActionsPrefixChoosesTheHandler() {
        // Each of the three prefixes maps to its own handler type.
        assertTrue(NotificationType.getNotificationHandler("/savedsearch/a1,b2") instanceof SavedSearchNotificationHandler);
        assertTrue(NotificationType.getNotificationHandler("/url/https://www.motors.example") instanceof UrlNotificationHandler);
        assertTrue(NotificationType.getNotificationHandler("/message/42") instanceof MessageNotificationHandler);

        // The prefix must open the action, in the same case; blank actions have no handler.
        assertNull(NotificationType.getNotificationHandler("x/url/https://www.motors.example"));
        assertNull(NotificationType.getNotificationHandler("/URL/https://www.motors.example"));
        assertNull(NotificationType.getNotificationHandler("/other/1"));
        assertNull(NotificationType.getNotificationHandler(" "));
        // A null action gives no handler rather than an exception.
        assertNull(NotificationType.getNotificationHandler(null));
    }

    @Test
    public void theActionDataIsTheActionWithoutItsPrefix() {
        assertEquals("a1,b2", NotificationType.SAVED_SEARCHES.getActionData("/savedsearch/a1,b2"));
        // Every occurrence goes, not only the leading one.
        assertEquals("ab", NotificationType.URL.getActionData("/url/a/url/b"));
        // A null action gives empty data, not null.
        assertEquals("", NotificationType.MESSAGE.getActionData(null));
    }
}
