package MobWin;

/** Stand-in for the MobWin ad SDK's app description: it holds what is set. */
public final class AppInfo {
	public String app_id;
	public String app_key;
	public String release_channel;
	public String app_name;
	public String app_signature;
	public String integrateId;
	public String app_version;
	public String aux_key;
	public String sdk_version;
	public int app_mode;

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public void setRelease_channel(String release_channel) {
		this.release_channel = release_channel;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setApp_signature(String app_signature) {
		this.app_signature = app_signature;
	}

	public void setIntegrateId(String integrateId) {
		this.integrateId = integrateId;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public void setAux_key(String aux_key) {
		this.aux_key = aux_key;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setApp_mode(int app_mode) {
		this.app_mode = app_mode;
	}

	@Override
	public String toString() {
		return "AppInfo" + java.util.Arrays.asList(app_id, app_key, release_channel, app_name, app_signature, integrateId, app_version, aux_key, sdk_version, app_mode);
	}
}
