/*
 * Robot options holding one string that nothing in this class assigns, so a new instance returns
 * null.
 */
package org.fenrenex.game.option;

public class RobotOptionsImpl extends OptionsImpl implements RobotOptions {
	private static final long serialVersionUID = 6274910534527554356L;

	private String robot;

	@Override
	public String getRobot() {
		return robot;
	}
}
