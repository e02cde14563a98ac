package org.lanvavik.android.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A Wi-Fi hotspot of a venue: open, or with a password.
 */
public class Mark implements Serializable {
    private String ssid;
    private boolean isOpen;
    private String password;
    private Date createdAt;

    public String getSsid() {
        return ssid;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public String getPassword() {
        return password;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
