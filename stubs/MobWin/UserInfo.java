package MobWin;

/** Stand-in for the MobWin ad SDK's user description: it holds what is set. */
public final class UserInfo {
	public String brand;
	public String manufacturer;
	public String model;
	public String os;
	public String imei;
	public String meid;
	public String imsi;
	public String language;
	public short screen_x;
	public short screen_y;
	public short dm;
	public byte tel_support;
	public byte wifi_support;
	public byte lwp_support;
	public String mac;
	public long phone_number;
	public String android_id;
	public String CPU_ABI;
	public String DEVICE;
	public String serial;
	public java.util.Map macs;
	public int net_type;
	public String ip;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMeid(String meid) {
		this.meid = meid;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setScreen_x(short screen_x) {
		this.screen_x = screen_x;
	}

	public void setScreen_y(short screen_y) {
		this.screen_y = screen_y;
	}

	public void setDm(short dm) {
		this.dm = dm;
	}

	public void setTel_support(byte tel_support) {
		this.tel_support = tel_support;
	}

	public void setWifi_support(byte wifi_support) {
		this.wifi_support = wifi_support;
	}

	public void setLwp_support(byte lwp_support) {
		this.lwp_support = lwp_support;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPhone_number(long phone_number) {
		this.phone_number = phone_number;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}

	public void setCPU_ABI(String CPU_ABI) {
		this.CPU_ABI = CPU_ABI;
	}

	public void setDEVICE(String DEVICE) {
		this.DEVICE = DEVICE;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setMacs(java.util.Map macs) {
		this.macs = macs;
	}

	public void setNet_type(int net_type) {
		this.net_type = net_type;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String toString() {
		return "UserInfo" + java.util.Arrays.asList(brand, manufacturer, model, os, imei, meid, imsi, language, screen_x, screen_y, dm, tel_support, wifi_support, lwp_support, mac, phone_number, android_id, CPU_ABI, DEVICE, serial, macs, net_type, ip);
	}
}
