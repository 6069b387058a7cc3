package MobWin;

/** Stand-in for the MobWin ad SDK's cell: it holds what is set. */
public final class Cell {
	public int ICellId;
	public int ILac;
	public short ShMcc;
	public short ShMnc;

	public void setICellId(int ICellId) {
		this.ICellId = ICellId;
	}

	public void setILac(int ILac) {
		this.ILac = ILac;
	}

	public void setShMcc(short ShMcc) {
		this.ShMcc = ShMcc;
	}

	public void setShMnc(short ShMnc) {
		this.ShMnc = ShMnc;
	}

	@Override
	public String toString() {
		return "Cell" + java.util.Arrays.asList(ICellId, ILac, ShMcc, ShMnc);
	}
}
