/* Stand-in for the ESB container framework: what the container tells a loaded module. */
package cn.dy.base.framework.esb.def;

public interface IModuleContext {
	boolean containerStarted();

	Object getContextByName(String name);
}
