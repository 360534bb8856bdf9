/*
 * Drives the private-disk client against the device from Host.device() over its TCP ports, and
 * checks the JSON request builder and reply parser on their own. setUp points BaseValue at the
 * device and puts its shared PrivateDisk settings back to a known password and a logged-out state,
 * so earlier tests cannot leak into this one. The protocol tests call readPrivateDisk first,
 * because the long port and the disk's node and name in BaseValue are set only there.
 */
package com.dm.hidisk;

import com.dm.baselib.BaseValue;
import com.dm.dmsdk.model.FW_ControlCenterVersion_Return;
import com.dm.dmsdk.model.FW_LoginPDisk_Para;
import com.dm.dmsdk.model.FW_Storage;
import com.dm.dmsdk.pri.json.JsonBuilder;
import com.dm.dmsdk.pri.json.JsonParser;
import com.dm.standin.StandInDevice;
import com.google.gson.JsonObject;
import com.ixtavex.hidisk.pprotocol.PPUtil;
import com.ixtavex.hidisk.pprotocol.pdisk.PDiskHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The private disk over the device's private TCP protocol (native Msg sockets), as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateDiskTest {
	private StandInDevice device;
	/**
	 * This is the device's live PrivateDisk settings map. Writing to it changes what the device
	 * answers, and reading it shows what a call changed.
	 */
	private Map<String, String> pdisk;
	/**
	 * Set by only one test; tearDown removes the folder so it does not stay on the shared device's
	 * disk.
	 */
	private File secondVolume;

	@Before
	public void setUp() throws IOException {
		device = Host.device();
		BaseValue.Host = "http://" + device.address;
		// The short port is fixed; the long port is learned from the control-version reply.
		BaseValue.PP_ShortPort = 20520;
		pdisk = device.settings.get("PrivateDisk");
		pdisk.put("password", "old-secret");
		pdisk.put("login", "false");
	}

	/** Fills BaseValue.PP_* as the app's monitor does: control version first, then the disks. */
	private static FW_ControlCenterVersion_Return readPrivateDisk() {
		// The short-port query comes first because its reply names the long port that the later
		// calls use.
		FW_ControlCenterVersion_Return ver = PPUtil.getControlVer(BaseValue.Host, BaseValue.PP_ShortPort, 0);
		BaseValue.PP_LongPort = Integer.valueOf(ver.long_con_port);
		// Keeps the last storage that has a private disk. If there is none, the PP_PDisk fields
		// keep whatever values they had before.
		for (FW_Storage s : PDiskHandler.getStorageInfo_PDisk(BaseValue.Host, BaseValue.PP_ShortPort, 0)) {
			if (s.privateDiskExist.equals("true")) {
				BaseValue.PP_PDisk_DevNode = s.dev_node;
				BaseValue.PP_PDisk_DiskName = s.dir_name;
			}
		}
		return ver;
	}

	@After
	public void tearDown() {
		if (secondVolume != null) {
			secondVolume.delete();
		}
	}

	@Test
	public void controlVersionAndPrivateDiskInfo() {
		// A second folder on the device's disk is reported as a second volume, UsbDisk2, without a
		// private disk.
		secondVolume = new File(device.disk, "UsbDisk2");
		secondVolume.mkdir();
		FW_ControlCenterVersion_Return ver = readPrivateDisk();
		assertEquals("true", ver.privateDiskExist);
		assertEquals("20520", ver.short_con_port);
		// readPrivateDisk set this from the reply's long_con_port, which here is one above the
		// short port.
		assertEquals(20521, BaseValue.PP_LongPort);

		List<FW_Storage> disks = PDiskHandler.getStorageInfo_PDisk(BaseValue.Host, BaseValue.PP_ShortPort, 0);
		assertEquals(2, disks.size());
		FW_Storage first = disks.get(0);
		assertEquals("UsbDisk1", first.volume);
		assertEquals("true", first.privateDiskExist);
		assertEquals(first.dev_node, BaseValue.PP_PDisk_DevNode);
		// dir_name carries the volume's full path under the device's disk folder, not just the
		// volume name.
		assertEquals(new File(device.disk, "UsbDisk1").getPath(), BaseValue.PP_PDisk_DiskName);
		assertTrue(Long.parseLong(first.total) > 0);
		assertEquals("UsbDisk2", disks.get(1).volume);
		assertEquals("false", disks.get(1).privateDiskExist);
	}

	@Test
	public void loginStateLogoutAndWrongPassword() {
		readPrivateDisk();
		String node = BaseValue.PP_PDisk_DevNode;
		// A status of "0" means success, here for the password that setUp stored.
		assertEquals("0", PDiskHandler.LoginPDisk(node, "old-secret", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		assertEquals("true", PDiskHandler.isLogin(node, BaseValue.Host, 20520, BaseValue.PP_LongPort).islogin);
		assertEquals("0", PDiskHandler.QuitPDisk(node, BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		assertEquals("false", PDiskHandler.isLogin(node, BaseValue.Host, 20520, BaseValue.PP_LongPort).islogin);

		// A wrong password gives a non-zero status and leaves the disk logged out.
		assertNotEquals("0", PDiskHandler.LoginPDisk(node, "guess", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		assertEquals("false", PDiskHandler.isLogin(node, BaseValue.Host, 20520, BaseValue.PP_LongPort).islogin);
	}

	@Test
	public void resetPasswordWithTheOldOne() {
		readPrivateDisk();
		String node = BaseValue.PP_PDisk_DevNode;
		// A reset needs the current password. A wrong one is refused and changes nothing, so the
		// next reset with old-secret still succeeds.
		assertNotEquals("0", PDiskHandler.ResetPwdPDisk(node, "guess", "new-secret", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		assertEquals("0", PDiskHandler.ResetPwdPDisk(node, "old-secret", "new-secret", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		// After the reset, the device's stored question is a single space.
		assertEquals(" ", pdisk.get("question"));

		assertNotEquals("0", PDiskHandler.LoginPDisk(node, "old-secret", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
		assertEquals("0", PDiskHandler.LoginPDisk(node, "new-secret", BaseValue.Host, 20520, BaseValue.PP_LongPort).status);
	}

	/** No device on the port: every call gives null (the monitor then turns the private protocol off). */
	@Test
	public void noAnswerGivesNull() {
		// Nothing listens on port 20599, so both the control query and a login return null rather
		// than throwing.
		assertNull(PPUtil.getControlVer(BaseValue.Host, 20599, 0));
		assertNull(PDiskHandler.LoginPDisk("/dev/sda1", "old-secret", BaseValue.Host, 20599, 0));
	}

	/** Requests: the fixed header with the command; data holds the one parameter object, or is left out. */
	@Test
	public void builderRules() {
		FW_LoginPDisk_Para p = new FW_LoginPDisk_Para();
		p.devNode = "/dev/sdb1";
		p.password = "pw";
		JsonObject login = com.google.gson.JsonParser.parseString(new JsonBuilder().build_Login_PDisk(p)).getAsJsonObject();
		JsonObject header = login.getAsJsonObject("header");
		// 0x30C is 780 in decimal, the same cmd value that the reply in parserRules carries.
		assertEquals(0x30C, header.get("cmd").getAsInt());
		assertEquals(1118828584, header.get("seq").getAsInt());
		assertEquals(1, header.get("device").getAsInt());
		// The one parameter object is wrapped as the only element of the data array.
		assertEquals(1, login.getAsJsonArray("data").size());
		assertEquals("pw", login.getAsJsonArray("data").get(0).getAsJsonObject().get("password").getAsString());

		JsonObject info = com.google.gson.JsonParser.parseString(new JsonBuilder().build_GetPDiskInfo()).getAsJsonObject();
		assertEquals(0x300, info.getAsJsonObject("header").get("cmd").getAsInt());
		// A command without parameters has no data key at all, not an empty array.
		assertFalse(info.has("data"));
	}

	/** Replies: no reply gives null; the status is the header's code; numbers and flags come as text. */
	@Test
	public void parserRules() {
		JsonParser parser = new JsonParser();
		assertNull(parser.parse_LoginPDisk(null));
		assertNull(parser.parse_GetPDiskInfo(null));
		assertNull(parser.parse_ControlCenterVersion(null));
		// status mirrors header.code as text, so the code 3 becomes "3".
		assertEquals("3", parser.parse_LoginPDisk("{\"header\": {\"cmd\": 780, \"code\": 3}}").status);
		// Numbers come back as strings: long_con_port 8081 becomes "8081".
		assertEquals("8081", parser.parse_ControlCenterVersion(
				"{\"header\": {\"code\": 0}, \"data\": [{\"long_con_port\": 8081, \"private_exist\": false}]}").long_con_port);
		// The storage entry is read from data[0].disk_info[0]. The total_size 5000000000 is too
		// large for an int but is kept as the text "5000000000". rw 1 becomes rwState "1", and
		// is_exist true becomes privateDiskExist "true".
		FW_Storage s = parser.parse_GetPDiskInfo("{\"header\": {\"code\": 0}, \"data\": [{\"disk_info\": "
				+ "[{\"disk\": \"A\", \"total_size\": 5000000000, \"rw\": 1, \"is_exist\": true}]}]}").get(0);
		assertEquals("5000000000", s.total);
		assertEquals("1", s.rwState);
		assertEquals("true", s.privateDiskExist);
		// The reply has no field for it, and privateDiskEnable still reads "false".
		assertEquals("false", s.privateDiskEnable);
	}
}
