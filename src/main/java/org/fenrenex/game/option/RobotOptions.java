/*
 * Option set that exposes a robot string through getRobot.
 */
package org.fenrenex.game.option;

public interface RobotOptions extends Options {
	String getRobot();
}
