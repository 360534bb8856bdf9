/*
 * Declares native methods backed by the hidiskjni library, exchanging int descriptors and strings
 * with native code. The init methods return an int that the matching deinit, accept, send, receive
 * and wait methods take as listenfd or connfd, so an init call has to come before those.
 */
package com.zenribex.hidisk.jni;

public class Msg {

	public native int serverAcceptClient(int listenfd);
	public native void msgPrintf(String func, String file, int line, int level);
	public native int domainServerInit(String filepath);
	public native void domainServerDeinit(int listenfd);
	public native int domainClientInit(String filepath);
	public native void domainClientDeinit(int connfd);
	public native int inetServerInit(int addrfamily, int port, int on, int backlog);
	public native void inetServerDeinit(int listenfd);
	public native int inetClientInit(int addrfamily, String filepath);
	public native int msgSend(int connfd, String msg, int type);
	public native String msgReceive(int connfd, int timeout);
	public native String timeToString(int time, int sec_flag);
	public native int waitDataAvailable(int connfd, int timeout);

	// load jni .so library
	static {
		// Runs once when the class is first initialized; if the library is missing,
		// UnsatisfiedLinkError makes class initialization fail.
		System.loadLibrary("hidiskjni");
	};
};
