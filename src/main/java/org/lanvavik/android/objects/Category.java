/*
 * A venue's category, filled from JSON by Gson; it exposes only the name.
 */
package org.lanvavik.android.objects;

import java.io.Serializable;

public class Category implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
