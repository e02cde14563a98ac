/*
 * A tip's author, with name and email. It is Serializable so it can be stored inside tips in the
 * offline venue file.
 */
package org.lanvavik.android.objects;

import java.io.Serializable;

public class User implements Serializable {
    private String firstName;
    private String lastName;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
