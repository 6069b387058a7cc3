/*
 * Gathers device, network, location and app details and packs them into UserInfo, AppInfo and
 * UserLocation objects. The constructor takes one snapshot of string properties, device properties
 * and MAC addresses from SystemInfo. The build methods read that snapshot, while network and
 * location values are refreshed through SystemInfo on each call. SecurityLevel.getLevel() decides
 * how much goes in: level 0 fills the most fields and is the only level that yields a location,
 * levels 1 and 2 fill fewer, and level 3 gives an empty UserInfo. AppInfo is built once and
 * cached, and only its mode is updated on each call.
 */
package com.tencent.mobwin.core.info;

import MobWin.AppInfo;
import MobWin.Cell;
import MobWin.GPS;
import MobWin.UserInfo;
import MobWin.UserLocation;

import android.content.Context;

import com.tencent.mobwin.core.Logger;
import com.tencent.mobwin.core.SdkConfig;
import com.tencent.mobwin.utils.CommonUtils;

import java.util.Map;

public class InfoCollector {
    /**
     * Built on the first buildAppInfo call and reused; later calls only reset the app mode.
     */
    private AppInfo appInfo;
    /**
     * Replaced on each buildUserInfo call for levels 0 to 3; for any other level the previous
     * value, or null, is returned.
     */
    private UserInfo userInfo;
    /**
     * The property maps are snapshots taken once in the constructor, so later device changes are
     * not seen, except the network and location values that are refreshed through SystemInfo.
     */
    private Map deviceProps;
    private Map stringProps;
    /**
     * The MAC map is passed to UserInfo only at level 0, and only when it is non-empty.
     */
    private Map macs;

    /**
     * 初始化 收集
     */
    public InfoCollector(Context ctx) {
        // All three snapshots are taken here, so the build methods use ctx only for screen,
        // network and location reads and for package details.
        this.stringProps = SystemInfo.collectStringProps(ctx);
        this.deviceProps = SystemInfo.collectDeviceProps(ctx);
        this.macs = SystemInfo.collectMacs();
    }

    public UserInfo buildUserInfo(Context ctx) {
        // A missing key gives null, which becomes "-" for IMEI, MEID and IMSI below.
        String imei = (String) this.stringProps.get("imei");
        String meid = (String) this.stringProps.get("meid");
        String imsi = (String) this.stringProps.get("imsi");
        String tel_support = (String) this.stringProps.get("tel_support");
        String wifi_support = (String) this.stringProps.get("wifi_support");
        String lwp_support = (String) this.stringProps.get("lwp_support");
        Logger.debug("IORY", "安全等级:" + SecurityLevel.getLevel());
        Logger.debug("IORY", "IMEI:" + imei);
        Logger.debug("IORY", "meid:" + meid);
        // Level 0 is the fullest set: on top of level 1 it adds IMSI, phone number, Android id,
        // CPU ABI, device, serial and the MAC map.
        if (SecurityLevel.getLevel() == 0) {
            this.userInfo = new UserInfo();
            this.userInfo.setBrand((String) this.deviceProps.get("brand"));
            this.userInfo.setManufacturer((String) this.deviceProps
                    .get("manufacturer"));
            this.userInfo.setModel((String) this.deviceProps.get("model"));
            this.userInfo.setOs("Android "
                    + this.deviceProps.get("release"));

            // Null identifiers are sent as "-" rather than as null.
            this.userInfo.setImei(imei == null ? "-" : imei);
            this.userInfo.setMeid(meid == null ? "-" : meid);
            this.userInfo.setImsi(imsi == null ? "-" : imsi);

            this.userInfo.setLanguage((String) this.stringProps.get("lang"));

            this.userInfo.setScreen_x((short) CommonUtils.getScreenWidth(ctx));
            this.userInfo.setScreen_y((short) CommonUtils.getScreenHeight(ctx));
            this.userInfo.setDm((short) CommonUtils.getDensity(ctx));

            // Support flags are tri-state: "true" gives 1, "false" gives -1, null or "-" gives 0,
            // and any other string leaves the field unset. Every level below repeats the same
            // mapping.
            if (tel_support != null && !"-".equals(tel_support)) {
                if ("true".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) 1);
                } else if ("false".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) -1);
                }
            } else {
                this.userInfo.setTel_support((byte) 0);
            }

            if (wifi_support != null && !"-".equals(wifi_support)) {
                if ("true".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) 1);
                } else if ("false".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) -1);
                }
            } else {
                this.userInfo.setWifi_support((byte) 0);
            }

            if (lwp_support != null && !"-".equals(lwp_support)) {
                if ("true".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) 1);
                } else if ("false".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) -1);
                }
            } else {
                this.userInfo.setLwp_support((byte) 0);
            }

            this.userInfo.setMac((String) this.stringProps.get("mac"));

            String tel = (String) this.stringProps.get("tel");

            // An absent or unparsable number becomes -1, the fallback passed to parseLong.
            this.userInfo.setPhone_number(CommonUtils.parseLong(tel, -1L));

            this.userInfo.setAndroid_id((String) this.deviceProps
                    .get("android_id"));
            this.userInfo.setCPU_ABI((String) this.deviceProps.get("apu_abi"));
            this.userInfo.setDEVICE((String) this.deviceProps.get("device"));
            this.userInfo.setSerial((String) this.deviceProps
                    .get("serial_number"));

            // The MAC map is set only when at least one address was collected, so an empty map
            // leaves the field unset.
            if (this.macs != null && this.macs.size() > 0) {
                this.userInfo.setMacs(this.macs);
            }

            // Network type and IP are read again on each call instead of coming from the
            // constructor snapshot.
            SystemInfo.refreshNetwork(ctx);
            this.userInfo.setNet_type(SystemInfo.netType);
            String ip = SystemInfo.ip;
            // When SystemInfo reports the IP as "-", the address from SystemInfo.localIp() is sent
            // instead.
            if (ip.equals("-")) {
                ip = SystemInfo.localIp();
            }
            this.userInfo.setIp(ip);
        } else if (SecurityLevel.getLevel() == 1) {
            /** 基本信息 */
            this.userInfo = new UserInfo();
            // Level 1 keeps brand, model, manufacturer, OS, support flags, IMEI, MEID, MAC,
            // language, screen and network. It drops IMSI, phone number, Android id, CPU ABI,
            // device, serial and the MAC map.
            this.userInfo.setBrand((String) this.deviceProps.get("brand"));
            this.userInfo.setModel((String) this.deviceProps.get("model"));
            this.userInfo.setManufacturer((String) this.deviceProps
                    .get("manufacturer"));
            this.userInfo.setOs("Android "
                    + this.deviceProps.get("release"));

            if (tel_support != null && !"-".equals(tel_support)) {
                if ("true".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) 1);
                } else if ("false".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) -1);
                }
            } else {
                this.userInfo.setTel_support((byte) 0);
            }

            if (wifi_support != null && !"-".equals(wifi_support)) {
                if ("true".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) 1);
                } else if ("false".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) -1);
                }
            } else {
                this.userInfo.setWifi_support((byte) 0);
            }

            if (lwp_support != null && !"-".equals(lwp_support)) {
                if ("true".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) 1);
                } else if ("false".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) -1);
                }
            } else {
                this.userInfo.setLwp_support((byte) 0);
            }

            this.userInfo.setImei(imei == null ? "-" : imei);
            this.userInfo.setMeid(meid == null ? "-" : meid);

            this.userInfo.setMac((String) this.stringProps.get("mac"));

            this.userInfo.setLanguage((String) this.stringProps.get("lang"));

            this.userInfo.setScreen_x((short) CommonUtils.getScreenWidth(ctx));
            this.userInfo.setScreen_y((short) CommonUtils.getScreenHeight(ctx));
            this.userInfo.setDm((short) CommonUtils.getDensity(ctx));

            SystemInfo.refreshNetwork(ctx);
            this.userInfo.setNet_type(SystemInfo.netType);
            String ip = SystemInfo.ip;
            if (ip.equals("-")) {
                ip = SystemInfo.localIp();
            }
            this.userInfo.setIp(ip);
        } else if (SecurityLevel.getLevel() == 2) {
            // Level 2 also drops the MAC address, network type and IP, leaving device names, OS,
            // flags, IMEI, MEID, language and screen.
            this.userInfo = new UserInfo();

            this.userInfo.setBrand((String) this.deviceProps.get("brand"));
            this.userInfo.setManufacturer((String) this.deviceProps
                    .get("manufacturer"));
            this.userInfo.setModel((String) this.deviceProps.get("model"));

            if (tel_support != null && !"-".equals(tel_support)) {
                if ("true".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) 1);
                } else if ("false".equals(tel_support)) {
                    this.userInfo.setTel_support((byte) -1);
                }
            } else {
                this.userInfo.setTel_support((byte) 0);
            }

            if (wifi_support != null && !"-".equals(wifi_support)) {
                if ("true".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) 1);
                } else if ("false".equals(wifi_support)) {
                    this.userInfo.setWifi_support((byte) -1);
                }
            } else {
                this.userInfo.setWifi_support((byte) 0);
            }

            if (lwp_support != null && !"-".equals(lwp_support)) {
                if ("true".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) 1);
                } else if ("false".equals(lwp_support)) {
                    this.userInfo.setLwp_support((byte) -1);
                }
            } else {
                this.userInfo.setLwp_support((byte) 0);
            }

            this.userInfo.setImei(imei == null ? "-" : imei);
            this.userInfo.setMeid(meid == null ? "-" : meid);
            this.userInfo.setOs("Android "
                    + this.deviceProps.get("release"));

            this.userInfo.setLanguage((String) this.stringProps.get("lang"));

            this.userInfo.setScreen_x((short) CommonUtils.getScreenWidth(ctx));
            this.userInfo.setScreen_y((short) CommonUtils.getScreenHeight(ctx));
            this.userInfo.setDm((short) CommonUtils.getDensity(ctx));
        } else if (SecurityLevel.getLevel() == 3) {
            // Level 3 sends an empty UserInfo; a level outside 0 to 3 creates nothing and returns
            // whatever an earlier call built.
            this.userInfo = new UserInfo();
        }
        Logger.info("SDK", "" + this.userInfo);
        return this.userInfo;
    }

    public AppInfo buildAppInfo(Context ctx) {
        // Fixed fields are filled only on the first call: the app id is always "0" and the aux key
        // is empty.
        if (null == this.appInfo) {
            this.appInfo = new AppInfo();

            this.appInfo.setApp_id("0");
            this.appInfo.setApp_key(SdkConfig.getAppKey());
            this.appInfo.setRelease_channel(SdkConfig.getReleaseChannel());
            this.appInfo.setApp_name(ctx.getPackageName());
            this.appInfo.setApp_signature(SystemInfo.getAppSignature(ctx));
            String version = SystemInfo.getAppVersion(ctx);
            this.appInfo.setIntegrateId(SdkConfig.getIntegrateId());
            this.appInfo.setApp_version(version);
            this.appInfo.setAux_key("");
            this.appInfo.setSdk_version(SdkConfig.getSdkVersion());
        }
        // The mode is refreshed on every call, 0 in test mode and 1 otherwise, so a change to
        // SdkConfig's test mode takes effect without rebuilding.
        int mode = SdkConfig.isTestMode() ? 0 : 1;
        this.appInfo.setApp_mode(mode);
        return this.appInfo;
    }

    public UserLocation buildLocation(Context ctx) {
        // Stays null for every level except 0, so callers must accept a missing location.
        UserLocation location = null;
        if (SecurityLevel.getLevel() == 0) {
            location = new UserLocation();
            // The location is refreshed before SystemInfo's altitude, latitude and longitude
            // values are read.
            SystemInfo.refreshLocation(ctx);
            GPS gps = new GPS();
            gps.setEType(0);
            gps.setIAlt(SystemInfo.altitude);
            gps.setILat(SystemInfo.latitude);
            gps.setILon(SystemInfo.longitude);

            gps.setVLBSKeyData(SdkConfig.getLbsKeyData());

            location.setGps(gps);

            Cell cell = new Cell();
            // Cell fields come from the constructor snapshot and are not refreshed; missing or
            // unparsable values become -1 through the fallbacks passed to the parse helpers.
            cell.setICellId(CommonUtils.parseInt((String) this.stringProps.get("cid"), -1));
            cell.setILac(CommonUtils.parseInt((String) this.stringProps.get("lac"), -1));
            cell.setShMcc(CommonUtils.parseShort((String) this.stringProps.get("mcc"), (short) -1));
            cell.setShMnc(CommonUtils.parseShort((String) this.stringProps.get("mnc"), (short) -1));

            location.setCell(cell);
        }
        return location;
    }
}
