/*
 * A tip left on a venue, with its text, date and author. It is Serializable so it can be stored
 * with its venue offline.
 */
package org.lanvavik.android.objects;

import java.io.Serializable;
import java.util.Date;

public class Tip implements Serializable {
    private String text;
    private Date createdAt;
    private User user;

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }
}
