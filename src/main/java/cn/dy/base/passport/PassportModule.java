/*
 * Plugs the passport service into the ESB module framework. The constructor registers
 * PassportServiceImp as the implementation of PassportService, and createService instantiates it
 * by reflection on request. loadModule keeps the framework context in a static field that other
 * classes, such as LoginInfoDao, read later, then starts SynThread; uninstallModule stops it
 * again. The static context is shared by all instances, so each load replaces it.
 */
package cn.dy.base.passport;

import cn.dy.base.framework.esb.def.IModule;
import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.passport.imp.PassportServiceImp;
import cn.dy.base.passport.imp.SynThread;
import cn.dy.base.passport.service.PassportService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportModule implements IModule {
	public static IModuleContext context;
	protected static Logger logger = LoggerFactory.getLogger(PassportModule.class);

	public PassportModule() {
		init();
	}

	private String classLoaderName = null;

	HashMap<Class<?>, Class<?>> instanceMap;

	private void init() {
		// Captured at construction so that finalize can report which class loader the freed
		// instance came from.
		classLoaderName = this.getClass().getClassLoader().toString();
		instanceMap = new HashMap<Class<?>, Class<?>>();
		instanceMap.put(PassportService.class, PassportServiceImp.class);

	}

	@Override
	public void loadModule(IModuleContext context) {
		PassportModule.context = context;
		SynThread.create().startThread();
	}

	@Override
	public void uninstallModule() {
		SynThread.create().stopThread();
	}

	@Override
	public Object createService(Class<?> interfaceClass) {
		try {
			Class<?> cl = instanceMap.get(interfaceClass);
			if (cl == null)
				return null;
			// newInstance needs an accessible no-arg constructor. Any reflective failure is logged
			// and turned into null, the same result as an unregistered interface.
			return cl.newInstance();
		} catch (Exception e) {
			logger.warn("", e);
			return null;
		}
	}

	@Override
	public boolean serviceAlive(String serviceName) {
		return true;
	}

	public void finalize() {
		logger.warn(this + " is free,and this classloader is " + classLoaderName);
	}


	public static void main(String[] args) {
		System.out.println(IModule.class.isAssignableFrom(PassportModule.class));
	}
}
