package org.fenrenex.game;

import java.io.Serializable;

/**
 * A descriptor for a player.
 */
public class PlayerInfo implements Serializable {

    private static final long serialVersionUID = -3794444791163856803L;

    /** The player name. */
    private String name;

    /** The user ID of the player. */
    private int userId;

    /** Is this a robotic player? */
    private boolean robot;

    /**
     * The user ID is never exposed by a getter here; it only shows in toString.
     */
    public PlayerInfo(String name, int userId, boolean robot) {
        this.name = name;
        this.userId = userId;
        this.robot = robot;
    }

    public String getName() {
        return name;
    }

    public boolean isRobot() {
        return robot;
    }

    @Override
    public String toString() {
        // The robot flag is left out of this text.
        return "PlayerInfo[name=" + name + ",userId=" + userId + "]";
    }

    /**
     * Leaves every field at its default (null name, user ID 0, not a robot).
     */
    public PlayerInfo() {
    }
}
