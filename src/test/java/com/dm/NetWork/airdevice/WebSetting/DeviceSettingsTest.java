/*
 * Exercises the device settings CGI end to end against the test device: GetWebSettingTask reads
 * keys into a WebParameterManage, and SetWebSettingTask writes one or more values in one request.
 * Expected values come straight from the device's settings map, not from constants. The firmware
 * client and the SDK's Set_Commu are checked against the same device, busy replies test the retry
 * limit, and PullWebParameterParser is fed raw XML. Each test points BaseValue.Host at the device
 * first and clears the busy count after, while the helpers turn task callbacks into return values
 * by polling.
 */
package com.dm.NetWork.airdevice.WebSetting;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DDNS_ISP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DMS;
import com.dm.NetWork.airdevice.WebSetting.datastructures.FTP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ForgetWifiInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.JoinWired;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SAMBA;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SysInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ThreeG;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WebDAV;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;
import com.dm.baselib.BaseValue;
import com.dm.dmsdk.DMSDKManager;
import com.dm.dmsdk.Set_Commu;
import com.dm.dmsdk.model.FW_FTP_Para;
import com.dm.dmsdk.model.FW_FTP_Return;
import com.dm.dmsdk.model.FW_SSID_Para;
import com.dm.dmsdk.model.FW_Set_Return;
import com.dm.hidisk.Host;
import com.dm.standin.CgiHandler;
import com.dm.standin.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The device settings CGI through the app's tasks, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private StandInDevice device;

	@Before
	public void deviceUp() throws Exception {
		device = Host.device();
		// The tasks take the device address from this shared value, so it must be set before any
		// get or set.
		BaseValue.Host = "http://" + device.address;
	}

	@After
	public void notBusy() {
		// Clears any busy replies still pending so they cannot spill into the next test.
		CgiHandler.busy(0);
	}

	@Test
	public void readsWhatTheDeviceHolds() throws Exception {
		// A Card2 directory on the device disk shows up as its own storage volume; it is removed
		// in finally so other tests see the disk as before, even if the read fails.
		File card = new File(device.disk, "Card2");
		card.mkdir();
		WebParameterManage m;
		try {
			m = get("SSID", "Storage");
		} finally {
			card.delete();
		}
		assertEquals(setting("SSID", "name"), m.getSSID());
		assertEquals(setting("SSID", "mac"), m.getSSIDParameter().mac);
		List<String> volumes = new ArrayList<>();
		StorageSection cardSection = null;
		for (StorageSection s : m.getStorageInfo().getmStorageSectionList()) {
			volumes.add(s.volume);
			cardSection = s.volume.equals("Card2") ? s : cardSection;
		}
		assertTrue(volumes.contains("UsbDisk1"));
		// Card2 lives on the same file system as the disk, so its total bytes are expected to
		// equal that file store's total space.
		assertEquals(Files.getFileStore(device.disk.toPath()).getTotalSpace(), cardSection.total_byte);
		assertEquals(setting("Repair", "repair_state"), m.getStorageInfo().getRepair().repair_state);

		m = get("RemoteAP", "Version", "GetDMClient");
		assertEquals(setting("RemoteAP", "name"), m.getRemoteAP().ssid);
		assertEquals(setting("RemoteAP", "status"), m.getRemoteAP().status);
		assertEquals(setting("Version", "fw2"), m.getVersion().fw2);
		assertEquals(setting("GetDMClient", "disabled"), m.getGetDMClient().disabled);
		// Three keys in one request give one Return, whose status is the string "true".
		assertEquals("true", m.getReturn().status);

		m = get("Power");
		assertEquals(setting("Power", "percent"), m.getPower().percent);
		assertEquals(setting("Power", "status"), m.getPower().status);

		m = get("APList", "RemoteAP");
		AP joined = null;
		for (AP ap : m.getAPList()) {
			// Parsed only so that a non-numeric RSSI fails the test.
			Integer.parseInt(ap.rssi);
			// Picks the scanned AP whose name matches the joined network; if none matches, joined
			// stays null and the assertion below throws.
			joined = ap.name.equals(m.getRemoteAP().ssid) ? ap : joined;
		}
		assertEquals("1", joined.record);

		m = get("WorkMode", "JoinWired", "FTP", "SAMBA", "DMS", "DDNS", "WebDAV", "Client", "G3", "AddNetwork");
		assertEquals(setting("WorkMode", "value"), m.getWorkMode().workMode);
		assertEquals(setting("JoinWired", "mode"), m.getJoinWired().WiredMode);
		assertEquals(setting("FTP", "port"), m.getFTP().port);
		assertEquals(setting("SAMBA", "enable"), m.getSAMBA().enable);
		assertEquals(setting("DMS", "name"), m.getDMS().name);
		// DDNS and WebDAV have no getter on the manager, so they are read through its SysInfo.
		assertEquals(setting("DDNS", "name"), m.mSysInfo.getDDNS().get(0).name);
		assertEquals(setting("WebDAV", "path"), m.mSysInfo.getWebDAV().path);
		assertEquals(setting("Client", "enable"), m.getClient().enable);
		assertEquals(setting("G3", "dialnumber"), m.get3G().dialnumber);
		assertEquals(setting("AddNetwork", "enable"), m.getAddNetwork().enable);
	}

	@Test
	public void writesSettingsThatALaterReadShowsAndReportsARefusal() throws Exception {
		SSIDParameter ssid = new SSIDParameter();
		ssid.name = "Test-Disk";
		ssid.encrypt = "WPA2PSK";
		ssid.password = "long-enough";
		WorkMode mode = new WorkMode();
		mode.workMode = "0";
		JoinWired wired = new JoinWired();
		wired.WiredMode = "StaticIP";
		wired.ip = "10.9.8.7";
		wired.mask = "255.255.255.0";
		FTP ftp = new FTP();
		ftp.port = "2121";
		ftp.enable = "ON";
		SAMBA samba = new SAMBA();
		samba.password = "smb-pass";
		DMS dms = new DMS();
		dms.name = "Test Media";
		DDNS_ISP ddns = new DDNS_ISP();
		ddns.name = "noip";
		ddns.domain = "disk.example";
		WebDAV webdav = new WebDAV();
		webdav.path = "/dav-test";
		Client client = new Client();
		client.enable = "OFF";
		ThreeG g3 = new ThreeG();
		g3.apn = "internet.test";
		// All eleven values go in one request, and a single true means the device took them all.
		assertTrue(set(ssid, mode, wired, ftp, samba, dms, ddns, webdav, client, g3, new SyncSystem("0")));
		Host.wifiConnected();
		Host.joinWifi("Test-Disk", "84:5d:d7:a1:b2:c3");
		// The time is taken before the sync so the device clock written by DateSync can be checked
		// against it below.
		long now = System.currentTimeMillis();
		assertTrue(new DateSync(Host.app()).Sync());

		String forget = null;
		for (AP ap : get("APList").getAPList()) {
			// Keeps the MAC of the last remembered AP other than Cafe-Free, which is the one
			// forgotten after joining Cafe-Free.
			forget = ap.record.equals("1") && !ap.name.equals("Cafe-Free") ? ap.mac : forget;
		}
		RemoteAP join = new RemoteAP();
		join.ssid = "Cafe-Free";
		join.encrypt = "NONE";
		assertTrue(set(join));
		assertTrue(set(new ForgetWifiInfo(forget)));
		assertTrue(set(new SetDMClient("1")));

		WebParameterManage m = get("SSID", "WorkMode", "JoinWired", "FTP", "SAMBA", "DMS", "DDNS", "WebDAV", "Client",
				"G3", "RemoteAP", "APList", "GetDMClient");
		assertEquals("Test-Disk", m.getSSID());
		assertEquals("0", m.getWorkMode().workMode);
		assertEquals("10.9.8.7", m.getJoinWired().ip);
		assertEquals("StaticIP", m.getJoinWired().WiredMode);
		assertEquals("2121", m.getFTP().port);
		// Writing enable as ON reads back as status "1".
		assertEquals("1", m.getFTP().status);
		assertEquals("smb-pass", m.getSAMBA().password);
		assertEquals("Test Media", m.getDMS().name);
		assertEquals("disk.example", m.mSysInfo.getDDNS().get(0).domain);
		assertEquals("/dav-test", m.mSysInfo.getWebDAV().path);
		assertEquals("OFF", m.getClient().enable);
		assertEquals("internet.test", m.get3G().apn);
		assertEquals("Cafe-Free", m.getRemoteAP().ssid);
		assertEquals("1", m.getGetDMClient().disabled);
		for (AP ap : m.getAPList()) {
			// The forgotten AP must read "0", Cafe-Free "1", and every other AP keeps the record
			// it reports.
			assertEquals(ap.mac.equals(forget) ? "0" : ap.name.equals("Cafe-Free") ? "1" : ap.record, ap.record);
		}
		assertEquals("0", setting("SyncSystem", "cleancache"));
		// Compared as strings: the device time must be no earlier than one second before the sync,
		// in Time.changeFileTime's format.
		assertTrue(setting("Time", "value").compareTo(Time.changeFileTime(now - 1000)) >= 0);
		assertEquals(Time.getZoneString(now), setting("Time", "zone"));

		SSIDParameter nameless = new SSIDParameter();
		nameless.encrypt = "NONE";
		// An SSID with no name is refused, and the earlier name stays.
		assertFalse(set(nameless));
		assertEquals("Test-Disk", get("SSID").getSSID());
	}

	@Test
	public void theSameThroughTheFirmwareClientAndTheSdkInCgiMode() throws Exception {
		// The com.telsaza.cgi client reads through its own task and manager, so its values are
		// checked against the same settings.
		com.telsaza.cgi.WebParameterManage m = telsaza("GetOTAInfo");
		assertEquals(setting("GetOTAInfo", "versionCode"), m.getOTAInfo().getVersionCode());
		assertEquals(setting("GetOTAInfo", "time"), m.getOTAInfo().time);
		assertEquals(setting("Power", "percent"), telsaza("Power").getPower().percent);
		assertEquals(setting("RemoteAP", "status"), telsaza("RemoteAP").getRemoteAP().status);

		// The SDK in WEBDAV_CGI mode talks to the same CGI at BaseValue.Host.
		Set_Commu sdk = DMSDKManager.getSetCommu(BaseValue.Host, 0, 0, DMSDKManager.ProtocolStatus.WEBDAV_CGI);
		assertEquals(setting("SSID", "name"), sdk.getSSIDInfo().name);
		assertEquals(setting("Power", "status"), sdk.getPowerInfo().status);
		assertTrue(sdk.getStorageInfo().stream().anyMatch(s -> s.volume.equals("UsbDisk1")));
		FW_FTP_Para ftp = new FW_FTP_Para();
		ftp.password = "ftp-new";
		ftp.status = "OFF";
		// The write is confirmed by reading back the password and enable, which the read side uses
		// for the status that was set.
		assertEquals(FW_Set_Return.TRUE, sdk.setFTPInfo(ftp).status);
		FW_FTP_Return read = sdk.getFTPInfo();
		assertEquals("ftp-new", read.password);
		assertEquals("OFF", read.enable);
		// An empty SSID parameter is refused with FALSE.
		assertEquals(FW_Set_Return.FALSE, sdk.setSSIDInfo(new FW_SSID_Para()).status);
	}

	@Test
	public void busyRepliesAreRetriedThenReportedAsFailure() throws Exception {
		CgiHandler.busy(3);
		// Three busy replies are absorbed by retries, and the read still succeeds.
		WebParameterManage m = get("Power");
		assertNotNull(m);
		assertEquals(setting("Power", "percent"), m.getPower().percent);
		CgiHandler.busy(6);
		// Six busy replies outlast the retries, so the task reports failure and get returns null.
		assertNull(get("Power"));
		// The count is set again before each call so each one meets six busy replies; the direct
		// getParameterFromWeb calls on both managers then report false.
		CgiHandler.busy(6);
		assertFalse(new WebParameterManage(BaseValue.Host).getParameterFromWeb("Power"));
		CgiHandler.busy(6);
		assertFalse(new com.telsaza.cgi.WebParameterManage(BaseValue.Host).getParameterFromWeb("Power"));
	}

	@Test
	public void parserReadsTagsAnywhereByAttributeAndKeepsItsStateOnAMalformedReply() throws Exception {
		SysInfo info = new SysInfo();
		PullWebParameterParser parser = new PullWebParameterParser(info);
		// Power sits two levels deep and carries an extra attribute; both are handled, because
		// tags are found anywhere and only named attributes are read.
		parser.parse(xml("<a><b><Power extra=\"x\" status=\"1\" percent=\"40\"/></b>"
				+ "<Storage><Section volume=\"V\" total_byte=\"12GB\"/></Storage>"
				+ "<Return status=\"false\" delay=\"9\">refused</Return></a>"));
		assertEquals("40", info.mPower.percent);
		assertEquals("1", info.mPower.status);
		StorageSection section = info.mStorageInfo.mStorageSectionList.get(0);
		assertEquals("V", section.volume);
		// Attributes missing from Section read back as empty strings, and a total_byte that is not
		// a plain number, such as 12GB, reads back as 0.
		assertEquals("", section.fstype);
		assertEquals(0, section.total_byte);
		assertEquals("false", info.mReturn.status);
		assertEquals("9", info.mReturn.delay);
		// The text inside Return is kept alongside its attributes.
		assertEquals("refused", info.mReturn.text);

		// An unterminated reply throws, and values from the earlier parse stay as they were
		// instead of taking the 5.
		assertThrows(Exception.class, () -> parser.parse(xml("<a><Power percent=\"5\"")));
		assertEquals("40", info.mPower.percent);
	}

	private String setting(String element, String attribute) {
		// Reads the device's current value; an unknown element gives a null map and a
		// NullPointerException.
		Map<String, String> attributes = device.settings.get(element);
		return attributes.get(attribute);
	}

	private static ByteArrayInputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** GetWebSettingTask for the keys: its manager, or null when it reported failure. */
	static WebParameterManage get(String... keys) throws InterruptedException {
		AtomicReference<Object[]> done = new AtomicReference<>();
		// The callback stores ok and the manager together, so await sees a non-null value only
		// once the task has finished.
		new GetWebSettingTask(Host.app(), (task, ok, m) -> done.set(new Object[] {ok, m}), null).execute(keys);
		Object[] result = await(done);
		// A failed task gives null even if it passed a manager.
		return (Boolean) result[0] ? (WebParameterManage) result[1] : null;
	}

	/** SetWebSettingTask with the values as one request: whether the device took them. */
	static boolean set(Object... values) throws InterruptedException {
		AtomicReference<Boolean> done = new AtomicReference<>();
		// Only the ok flag is kept; the code argument is ignored.
		new SetWebSettingTask(Host.app(), (task, ok, m, code) -> done.set(ok), 4).execute(values);
		return await(done);
	}

	/** The firmware part's GetWebSettingTask for one key: its manager, or null on failure. */
	static com.telsaza.cgi.WebParameterManage telsaza(String key) throws InterruptedException {
		AtomicReference<Object[]> done = new AtomicReference<>();
		new com.telsaza.cgi.GetWebSettingTask((task, ok, m) -> done.set(new Object[] {ok, m}), BaseValue.Host).execute(key);
		Object[] result = await(done);
		return (Boolean) result[0] ? (com.telsaza.cgi.WebParameterManage) result[1] : null;
	}

	private static <T> T await(AtomicReference<T> done) throws InterruptedException {
		// Polls up to 3000 times with 10 ms sleeps, about 30 s, idling the main looper each round
		// so callbacks posted there run; on timeout it returns null, and the callers then throw
		// when indexing or unboxing it.
		for (int i = 0; i < 3000 && done.get() == null; i++) {
			Thread.sleep(10);
			Host.idle();
		}
		return done.get();
	}
}
