/*
 * Stand-in for the native library "hidiskjni" (class com.zenribex.hidisk.jni.Msg), which can't be
 * had here: the device's private-protocol sockets, TCP and Unix-domain, over plain POSIX calls.
 * Framing (matched by the stand-in device): each message is a 4-byte big-endian length, then that
 * many bytes of UTF-8 text. Errors come back as the MsgRet codes.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define MSGRET_SUCCESS 0
#define MSGRET_RESOURCE_EXCEEDED -9001
#define MSGRET_INTERNAL_ERROR -9002
#define MSGRET_DISCONNECTED -9003
#define MSGRET_TIMED_OUT -9004
#define MSGRET_INVALID_ARGUMENTS -9005

#define CONNECT_TIMEOUT_SEC 5
#define MAX_MSG (16 * 1024 * 1024)

#define FN(name) Java_com_zenribex_hidisk_jni_Msg_##name

/* Waits up to timeout ms (negative: forever) for fd to become readable: >0 ready, 0 timeout, -1 error. */
static int wait_readable(int fd, int timeout)
{
	struct pollfd p = { fd, POLLIN, 0 };
	int r;
	do {
		r = poll(&p, 1, timeout);
	} while (r < 0 && errno == EINTR);
	if (r > 0 && (p.revents & (POLLERR | POLLNVAL)) && !(p.revents & POLLIN))
		return -1;
	return r;
}

static int write_all(int fd, const char *buf, size_t len)
{
	while (len > 0) {
		ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			return -1;
		buf += n;
		len -= (size_t)n;
	}
	return 0;
}

/* Reads len bytes, waiting at most timeout ms for each part: 0, MSGRET_TIMED_OUT or MSGRET_DISCONNECTED. */
static int read_all(int fd, char *buf, size_t len, int timeout)
{
	while (len > 0) {
		int w = wait_readable(fd, timeout);
		if (w == 0)
			return MSGRET_TIMED_OUT;
		if (w < 0)
			return MSGRET_DISCONNECTED;
		ssize_t n = recv(fd, buf, len, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			return MSGRET_DISCONNECTED;
		buf += n;
		len -= (size_t)n;
	}
	return 0;
}

/* String -> UTF-8 bytes through String.getBytes("UTF-8") (GetStringUTFChars gives modified UTF-8). */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID get = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray)(*env)->CallObjectMethod(env, s, get, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, const char *buf, jsize len)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jbyteArray bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)buf);
	return (jstring)(*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static int fill_unix_addr(JNIEnv *env, jstring path, struct sockaddr_un *addr)
{
	if (path == NULL)
		return -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	memset(addr, 0, sizeof(*addr));
	addr->sun_family = AF_UNIX;
	int ok = strlen(p) < sizeof(addr->sun_path);
	if (ok)
		strcpy(addr->sun_path, p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(serverAcceptClient)(JNIEnv *env, jobject self, jint listenfd)
{
	int fd;
	do {
		fd = accept(listenfd, NULL, NULL);
	} while (fd < 0 && errno == EINTR);
	return fd < 0 ? MSGRET_INTERNAL_ERROR : fd;
}

JNIEXPORT void JNICALL FN(msgPrintf)(JNIEnv *env, jobject self, jstring func, jstring file, jint line, jint level)
{
	const char *f = func ? (*env)->GetStringUTFChars(env, func, NULL) : NULL;
	const char *s = file ? (*env)->GetStringUTFChars(env, file, NULL) : NULL;
	fprintf(stderr, "[hidiskjni %d] %s %s:%d\n", level, f ? f : "", s ? s : "", line);
	if (f)
		(*env)->ReleaseStringUTFChars(env, func, f);
	if (s)
		(*env)->ReleaseStringUTFChars(env, file, s);
}

JNIEXPORT jint JNICALL FN(domainServerInit)(JNIEnv *env, jobject self, jstring filepath)
{
	struct sockaddr_un addr;
	if (fill_unix_addr(env, filepath, &addr) < 0)
		return MSGRET_INVALID_ARGUMENTS;
	int fd = socket(AF_UNIX, SOCK_STREAM, 0);
	if (fd < 0)
		return MSGRET_RESOURCE_EXCEEDED;
	unlink(addr.sun_path);
	if (bind(fd, (struct sockaddr *)&addr, sizeof(addr)) < 0 || listen(fd, 8) < 0) {
		close(fd);
		return MSGRET_INTERNAL_ERROR;
	}
	return fd;
}

JNIEXPORT void JNICALL FN(domainServerDeinit)(JNIEnv *env, jobject self, jint listenfd)
{
	struct sockaddr_un addr;
	socklen_t len = sizeof(addr);
	if (getsockname(listenfd, (struct sockaddr *)&addr, &len) == 0 && addr.sun_family == AF_UNIX
			&& addr.sun_path[0])
		unlink(addr.sun_path);
	close(listenfd);
}

JNIEXPORT jint JNICALL FN(domainClientInit)(JNIEnv *env, jobject self, jstring filepath)
{
	struct sockaddr_un addr;
	if (fill_unix_addr(env, filepath, &addr) < 0)
		return MSGRET_INVALID_ARGUMENTS;
	int fd = socket(AF_UNIX, SOCK_STREAM, 0);
	if (fd < 0)
		return MSGRET_RESOURCE_EXCEEDED;
	if (connect(fd, (struct sockaddr *)&addr, sizeof(addr)) < 0) {
		close(fd);
		return MSGRET_DISCONNECTED;
	}
	return fd;
}

/* Closes any connection, TCP or Unix-domain. */
JNIEXPORT void JNICALL FN(domainClientDeinit)(JNIEnv *env, jobject self, jint connfd)
{
	if (connfd > 0)
		close(connfd);
}

JNIEXPORT jint JNICALL FN(inetServerInit)(JNIEnv *env, jobject self, jint addrfamily, jint port, jint on, jint backlog)
{
	int fd = socket(addrfamily == AF_INET6 ? AF_INET6 : AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return MSGRET_RESOURCE_EXCEEDED;
	int reuse = on;
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &reuse, sizeof(reuse));
	int r;
	if (addrfamily == AF_INET6) {
		struct sockaddr_in6 a6;
		memset(&a6, 0, sizeof(a6));
		a6.sin6_family = AF_INET6;
		a6.sin6_port = htons((uint16_t)port);
		a6.sin6_addr = in6addr_any;
		r = bind(fd, (struct sockaddr *)&a6, sizeof(a6));
	} else {
		struct sockaddr_in a4;
		memset(&a4, 0, sizeof(a4));
		a4.sin_family = AF_INET;
		a4.sin_port = htons((uint16_t)port);
		a4.sin_addr.s_addr = htonl(INADDR_ANY);
		r = bind(fd, (struct sockaddr *)&a4, sizeof(a4));
	}
	if (r < 0 || listen(fd, backlog > 0 ? backlog : 8) < 0) {
		close(fd);
		return MSGRET_INTERNAL_ERROR;
	}
	return fd;
}

JNIEXPORT void JNICALL FN(inetServerDeinit)(JNIEnv *env, jobject self, jint listenfd)
{
	close(listenfd);
}

/* The app calls it as inetClientInit(port, ip): connects over TCP and returns the descriptor. */
JNIEXPORT jint JNICALL FN(inetClientInit)(JNIEnv *env, jobject self, jint port, jstring host)
{
	if (host == NULL || port <= 0 || port > 65535)
		return MSGRET_INVALID_ARGUMENTS;
	const char *h = (*env)->GetStringUTFChars(env, host, NULL);
	char service[8];
	snprintf(service, sizeof(service), "%d", port);
	struct addrinfo hints, *res = NULL;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	hints.ai_flags = AI_NUMERICSERV;
	int gai = getaddrinfo(h, service, &hints, &res);
	(*env)->ReleaseStringUTFChars(env, host, h);
	if (gai != 0)
		return MSGRET_INVALID_ARGUMENTS;
	int fd = MSGRET_DISCONNECTED;
	for (struct addrinfo *ai = res; ai != NULL; ai = ai->ai_next) {
		int s = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (s < 0)
			continue;
		/* On Linux the send timeout also bounds connect(). */
		struct timeval tv = { CONNECT_TIMEOUT_SEC, 0 };
		setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
		if (connect(s, ai->ai_addr, ai->ai_addrlen) == 0) {
			fd = s;
			break;
		}
		close(s);
	}
	freeaddrinfo(res);
	return fd;
}

/* Sends msg as one frame; the third argument (the app passes the text's length) is not needed. */
JNIEXPORT jint JNICALL FN(msgSend)(JNIEnv *env, jobject self, jint connfd, jstring msg, jint type)
{
	if (msg == NULL || connfd <= 0)
		return MSGRET_INVALID_ARGUMENTS;
	jbyteArray bytes = utf8_bytes(env, msg);
	if (bytes == NULL)
		return MSGRET_INTERNAL_ERROR;
	jsize len = (*env)->GetArrayLength(env, bytes);
	char *buf = malloc((size_t)len + 4);
	if (buf == NULL)
		return MSGRET_RESOURCE_EXCEEDED;
	uint32_t be = htonl((uint32_t)len);
	memcpy(buf, &be, 4);
	(*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)(buf + 4));
	int r = write_all(connfd, buf, (size_t)len + 4);
	free(buf);
	return r == 0 ? MSGRET_SUCCESS : MSGRET_DISCONNECTED;
}

/* Reads one frame, waiting up to timeout ms; null on timeout, close or error. */
JNIEXPORT jstring JNICALL FN(msgReceive)(JNIEnv *env, jobject self, jint connfd, jint timeout)
{
	uint32_t be;
	if (connfd <= 0 || read_all(connfd, (char *)&be, 4, timeout) != 0)
		return NULL;
	uint32_t len = ntohl(be);
	if (len > MAX_MSG)
		return NULL;
	char *buf = malloc(len ? len : 1);
	if (buf == NULL)
		return NULL;
	jstring s = NULL;
	if (read_all(connfd, buf, len, timeout) == 0)
		s = utf8_string(env, buf, (jsize)len);
	free(buf);
	return s;
}

/* Seconds since the epoch as local "yyyy-MM-dd HH:mm", with ":ss" when sec_flag is set. */
JNIEXPORT jstring JNICALL FN(timeToString)(JNIEnv *env, jobject self, jint t, jint sec_flag)
{
	time_t tt = (time_t)(uint32_t)t;
	struct tm tm;
	char buf[32];
	localtime_r(&tt, &tm);
	strftime(buf, sizeof(buf), sec_flag ? "%Y-%m-%d %H:%M:%S" : "%Y-%m-%d %H:%M", &tm);
	return (*env)->NewStringUTF(env, buf);
}

/* -1 on error, 0 when nothing came within timeout ms, >0 when data (or the peer's close) is ready. */
JNIEXPORT jint JNICALL FN(waitDataAvailable)(JNIEnv *env, jobject self, jint connfd, jint timeout)
{
	if (connfd <= 0)
		return -1;
	return wait_readable(connfd, timeout);
}
