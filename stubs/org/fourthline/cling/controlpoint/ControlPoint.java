package org.fourthline.cling.controlpoint;

/**
 * Stand-in for Cling's control point, the part that sends actions to devices. The app only hands
 * it on, so it has no members here.
 */
public interface ControlPoint {
}
