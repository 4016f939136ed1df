/*
 * Read-only profile summary: id, display name, creation date, number of login days and the user's
 * RatingInfo list. The constructor stores the Date and List references as passed and the getters
 * return those same references, so any change to them is shared.
 */
package org.fenrenex.game.rating;

import java.util.Date;
import java.util.List;

public class UserInfo {
    private int id;

    private String displayName;

    private Date creation;

    private int loginDays;

    private List<RatingInfo> ratings;

    public UserInfo() {
    }

    public UserInfo(int id, String displayName, Date creation, int loginDays, List<RatingInfo> ratings) {
        this.id = id;
        this.displayName = displayName;
        this.creation = creation;
        this.loginDays = loginDays;
        this.ratings = ratings;
    }

    public Date getCreation() {
        return creation;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public int getLoginDays() {
        return loginDays;
    }

    public List<RatingInfo> getRatings() {
        return ratings;
    }
}
