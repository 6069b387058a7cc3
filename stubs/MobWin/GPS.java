package MobWin;

/** Stand-in for the MobWin ad SDK's position: it holds what is set. */
public final class GPS {
	public int EType;
	public int IAlt;
	public int ILat;
	public int ILon;
	public String VLBSKeyData;

	public void setEType(int EType) {
		this.EType = EType;
	}

	public void setIAlt(int IAlt) {
		this.IAlt = IAlt;
	}

	public void setILat(int ILat) {
		this.ILat = ILat;
	}

	public void setILon(int ILon) {
		this.ILon = ILon;
	}

	public void setVLBSKeyData(String VLBSKeyData) {
		this.VLBSKeyData = VLBSKeyData;
	}

	@Override
	public String toString() {
		return "GPS" + java.util.Arrays.asList(EType, IAlt, ILat, ILon, VLBSKeyData);
	}
}
