package com.valdavio.raop.zeroconf;

import android.util.Log;

import com.valdavio.raop.core.Service;
import com.valdavio.raop.core.ServiceContext;
import com.valdavio.raop.core.ServiceContextImpl;

import java.util.Map;

/**
 * Builds the ZeroConf that the "implementation" property names (e.g. "jmdns": the class
 * com.valdavio.raop.zeroconf.jmdns.ZeroConfImpl) and runs it as a service of its own, named
 * "zeroconf", beside this one, with this context's "bind" and "hostname" properties. Other
 * services find it among the manager's services.
 */
public class ZeroConfFactory implements Service {

	private static final String TAG = "ZeroConfFactory";
	private ServiceContext context;
	private ServiceContextImpl zeroConfContext;

	@Override
	public void startService(ServiceContext pContext) {
		context = pContext;
		String implementation = pContext.getProperty("implementation");
		// The setting hidisk.zeroconf may name another ZeroConf class instead.
		String className = System.getProperty("hidisk.zeroconf",
				"com.valdavio.raop.zeroconf." + implementation + ".ZeroConfImpl");
		ZeroConf zeroConf;
		try {
			zeroConf = (ZeroConf) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "no zeroconf " + className, e);
			return;
		}
		zeroConfContext = new ServiceContextImpl(zeroConf, "zeroconf", pContext.getPropertyManager(),
				pContext.getServicesManager());
		zeroConfContext.putProperty("bind", pContext.getProperty("bind"));
		zeroConfContext.putProperty("hostname", pContext.getProperty("hostname"));
		pContext.getServicesManager().addServiceContext(zeroConfContext);
		zeroConfContext.start();
	}

	@Override
	public void stopService(ServiceContext pContext) {
		if (zeroConfContext != null) {
			zeroConfContext.stop();
			zeroConfContext = null;
		}
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}

	@Override
	public Map<String, Object> reportState() {
		return null;
	}
}
