/* Stand-in for the ESB container framework, which is not to be had: a plug-in module as the container loads it. */
package cn.dy.base.framework.esb.def;

public interface IModule {
	void loadModule(IModuleContext context);

	void uninstallModule();

	Object createService(Class<?> interfaceClass);

	boolean serviceAlive(String serviceName);
}
