package MobWin;

/** Stand-in for the MobWin ad SDK's location: it holds what is set. */
public final class UserLocation {
	public GPS gps;
	public Cell cell;

	public void setGps(GPS gps) {
		this.gps = gps;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	@Override
	public String toString() {
		return "UserLocation" + java.util.Arrays.asList(gps, cell);
	}
}
