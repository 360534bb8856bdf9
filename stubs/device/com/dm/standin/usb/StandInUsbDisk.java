/*
 * Stand-in for a secure USB flash disk on the phone's USB host port (the controllers UDisk knows:
 * YS8231, DM8261, DM8233), which can't be had here. It speaks the USB mass-storage bulk-only
 * transport from its own state: a 31-byte command block ("USBC") on the OUT endpoint, the data
 * stage, then a 13-byte status ("USBS", 0 passed, 1 failed) on the IN endpoint. Commands:
 * 0xA1 firmware info (flag 0: the 36-byte product id, flag 1: the 1024-byte parameter block);
 * 0xF4 secure-disk operations (1 login with the 32-byte password, 2 logout, 0x0A lift the
 * protection for now, 0x0B put it back, 0x0C read the 2-byte state: protect flag, lifted);
 * 0xF2 write into the parameter block (only while lifted); 0x28/0x2A READ(10)/WRITE(10) of
 * 512-byte sectors (a write into a write-protected range fails, a read of a read-protected range
 * fails unless lifted). The parameter block: signature 8B 1C DB FA, partition type at 40 (5:
 * private + secure + public), login state at 390, the 90-byte protection block at 934 (OTP,
 * protect, two 16-byte codes, 5 write ranges, 2 read ranges as big-endian start and end sectors;
 * 0xFFFFFFFF: none). The app's UsbDeviceConnection reaches it through ShadowStandInUsbConnection.
 */
package com.dm.standin.usb;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInUsbDisk {
	private static final Map<String, StandInUsbDisk> PLUGGED = new ConcurrentHashMap<>();
	private static final int SECTOR = 512;
	private static final int PRO = 934;

	private final String name = "/dev/bus/usb/001/" + (100 + PLUGGED.size());
	private final byte[] password = new byte[32];
	private final byte[] param = new byte[1024];
	private final Map<Integer, byte[]> sectors = new HashMap<>();
	private boolean lifted;

	private enum Stage { COMMAND, DATA, STATUS }
	private Stage stage = Stage.COMMAND;
	private byte[] cdb;
	private boolean dataIn;
	private int dataLength;
	private byte[] reply;
	private int tag;
	private int status;

	/** A logged-out disk with this password; sectors 0-63 write-protected, 1024-2047 read-protected. */
	public StandInUsbDisk(String password) {
		byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(p, 0, this.password, 0, Math.min(p.length, 32));
		ByteBuffer b = ByteBuffer.wrap(param);
		b.put(0, new byte[] {(byte) 0x8B, 0x1C, (byte) 0xDB, (byte) 0xFA});
		param[40] = 5;
		param[PRO + 1] = 1;
		Arrays.fill(param, PRO + 34, PRO + 90, (byte) 0xFF);
		b.putInt(PRO + 34, 0).putInt(PRO + 54, 63).putInt(PRO + 74, 1024).putInt(PRO + 82, 2047);
	}

	static StandInUsbDisk plugged(String deviceName) {
		return PLUGGED.get(deviceName);
	}

	/** The disk as the phone's USB host sees it: one SCSI mass-storage interface, bulk OUT and IN. */
	public UsbDevice device() {
		UsbInterface intf = new UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 0x06, 0x50);
		intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
		UsbConfiguration conf = new UsbConfiguration(1, "", 0x80, 50);
		conf.setInterfaces(new Parcelable[] {intf});
		PLUGGED.put(name, this);
		return new UsbDevice.Builder(name, 0x1d6b, 0x8261, 0, 0, 0, "Stand-in", "DM8261", "1.00",
				new UsbConfiguration[] {conf}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	/** One bulk transfer; the byte count moved, or -1 when it doesn't fit the transport's stage. */
	synchronized int transfer(boolean out, byte[] buf, int len) {
		if (stage == Stage.COMMAND && out && len == 31 && buf[0] == 'U' && buf[1] == 'S' && buf[2] == 'B' && buf[3] == 'C') {
			ByteBuffer b = ByteBuffer.wrap(buf).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			tag = b.getInt(4);
			dataLength = b.getInt(8);
			dataIn = (buf[12] & 0x80) != 0;
			cdb = Arrays.copyOfRange(buf, 15, 15 + buf[14]);
			if (dataIn) {
				reply = answer();
				status = reply == null ? 1 : 0;
			} else if (dataLength == 0) {
				status = take(new byte[0]) ? 0 : 1;
			}
			stage = dataLength > 0 ? Stage.DATA : Stage.STATUS;
			return len;
		}
		if (stage == Stage.DATA && out != dataIn) {
			stage = Stage.STATUS;
			if (dataIn) {
				int n = reply == null ? 0 : Math.min(len, Math.min(dataLength, reply.length));
				if (n > 0) {
					System.arraycopy(reply, 0, buf, 0, n);
				}
				return n;
			}
			status = take(Arrays.copyOf(buf, len)) ? 0 : 1;
			return len;
		}
		if (stage == Stage.STATUS && !out && len >= 13) {
			stage = Stage.COMMAND;
			ByteBuffer.wrap(buf).order(java.nio.ByteOrder.LITTLE_ENDIAN).put(new byte[] {'U', 'S', 'B', 'S'}).putInt(tag).putInt(0);
			buf[12] = (byte) status;
			return 13;
		}
		stage = Stage.COMMAND;
		return -1;
	}

	/** The data a device-to-host command sends, or null when it fails. */
	private byte[] answer() {
		int op = cdb[0] & 0xff;
		if (op == 0xA1 && cdb[1] == 0) {
			return Arrays.copyOf("DM8261 Secure USB Disk".getBytes(StandardCharsets.US_ASCII), 36);
		}
		if (op == 0xA1 && cdb[1] == 1) {
			return param.clone();
		}
		if (op == 0xF4 && cdb[1] == 0x0C) {
			return new byte[] {param[PRO + 1], (byte) (lifted ? 1 : 0)};
		}
		if (op == 0x28) {
			int lba = ByteBuffer.wrap(cdb).getInt(2);
			int count = ByteBuffer.wrap(cdb).getShort(7) & 0xffff;
			byte[] data = new byte[count * SECTOR];
			for (int i = 0; i < count; i++) {
				if (!lifted && inRanges(lba + i, 74, 2)) {
					return null;
				}
				byte[] s = sectors.get(lba + i);
				if (s != null) {
					System.arraycopy(s, 0, data, i * SECTOR, SECTOR);
				}
			}
			return data;
		}
		return null;
	}

	/** Carries out a host-to-device command with its data; false when it fails. */
	private boolean take(byte[] data) {
		int op = cdb[0] & 0xff;
		if (op == 0xF4) {
			switch (cdb[1]) {
			case 1:
				if (!Arrays.equals(Arrays.copyOf(data, 32), password)) {
					return false;
				}
				param[390] = 1;
				return true;
			case 2:
				param[390] = 0;
				return true;
			case 0x0A:
				lifted = true;
				return true;
			case 0x0B:
				lifted = false;
				return true;
			default:
				return false;
			}
		}
		if (op == 0xF2) {
			int pos = ByteBuffer.wrap(cdb).getInt(2);
			if (!lifted || pos < 0 || pos + data.length > param.length) {
				return false;
			}
			System.arraycopy(data, 0, param, pos, data.length);
			return true;
		}
		if (op == 0x2A) {
			int lba = ByteBuffer.wrap(cdb).getInt(2);
			int count = data.length / SECTOR;
			for (int i = 0; i < count; i++) {
				if (param[PRO + 1] == 1 && inRanges(lba + i, 34, 5)) {
					return false;
				}
			}
			for (int i = 0; i < count; i++) {
				sectors.put(lba + i, Arrays.copyOfRange(data, i * SECTOR, (i + 1) * SECTOR));
			}
			return true;
		}
		return false;
	}

	/** Whether the sector lies in one of the n ranges whose starts sit at PRO+at (ends follow them). */
	private boolean inRanges(int sector, int at, int n) {
		ByteBuffer b = ByteBuffer.wrap(param);
		for (int i = 0; i < n; i++) {
			int start = b.getInt(PRO + at + 4 * i);
			int end = b.getInt(PRO + at + 4 * n + 4 * i);
			if (start != -1 && sector >= start && sector <= end) {
				return true;
			}
		}
		return false;
	}
}
