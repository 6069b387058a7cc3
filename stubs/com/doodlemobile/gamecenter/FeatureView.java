package com.doodlemobile.gamecenter;

/** Stand-in for the game-center SDK's feature view: it counts how often it was refreshed. */
public class FeatureView {
	public int refreshes;

	public void refresh() {
		refreshes++;
	}
}
