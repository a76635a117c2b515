/* Stand-in for the ESB container framework: facts about the running system. */
package cn.dy.base.framework.util;

import java.lang.management.ManagementFactory;

public class SystemUtil {
	// "pid@host": tells this running JVM from any other
	public static String getLocalMsg() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}
}
