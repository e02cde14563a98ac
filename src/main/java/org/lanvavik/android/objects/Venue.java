/*
 * A venue as the server's JSON describes it. Gson fills it through its fields, and it has only
 * getters. It is Serializable, as are its category, location, marks and tips, so
 * DownloadVenuesTask can write whole venues to a file. Its id is the key that VenueMap stores it
 * under.
 */
package org.lanvavik.android.objects;

import java.io.Serializable;
import java.util.List;

public class Venue implements Serializable {
    private long id;
    private String name;
    private String thirdPartyId;
    private Category category;
    private Location location;
    private List<Mark> marks;
    private List<Tip> tips;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public Category getCategory() {
        return category;
    }

    public Location getLocation() {
        return location;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public List<Tip> getTips() {
        return tips;
    }
}
