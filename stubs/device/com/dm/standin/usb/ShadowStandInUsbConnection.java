/*
 * Stand-in for the phone's USB host connection (android.hardware.usb.UsbDeviceConnection, whose
 * transfers go to a kernel driver that isn't here): a Robolectric shadow that hands the bulk
 * transfers to the StandInUsbDisk plugged in under the connection's device name. Tests that talk
 * to a USB disk name it in @Config(shadows = ...).
 */
package com.dm.standin.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection {
	@RealObject
	private UsbDeviceConnection real;

	private StandInUsbDisk disk() {
		UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
		return StandInUsbDisk.plugged(device.getDeviceName());
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return disk() != null;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return true;
	}

	@Implementation
	protected void close() {
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		StandInUsbDisk disk = disk();
		return disk == null ? -1 : disk.transfer(endpoint.getDirection() == UsbConstants.USB_DIR_OUT, buffer, length);
	}
}
