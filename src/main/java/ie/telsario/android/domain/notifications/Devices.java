package ie.telsario.android.domain.notifications;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The devices registered with the notifications service for a user, as read from its JSON by
 * Gson. A single {@link Device} is also sent, as Gson JSON, to add or remove a device.
 */
public class Devices implements Serializable {

    List<Device> devices;

    public static class Device implements Serializable {
        private String registrationId;
        private String platform;

        public void setRegistrationId(String registrationId) {
            this.registrationId = registrationId;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        /**
         * A device can be sent to the service only when it has both a registration id and a
         * platform.
         */
        public boolean isValid() {
            return StringUtils.isNotBlank(registrationId) && StringUtils.isNotBlank(platform);
        }
    }
}
