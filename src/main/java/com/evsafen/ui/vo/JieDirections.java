package com.evsafen.ui.vo;

/**
 * 路線規劃. Passed to JieUIDirectionsActivity; no fields are read yet.
 */
public class JieDirections {
}
