/* Stand-in for the ESB container framework: a business error that a service answers its caller with. */
package cn.dy.base.framework.esb.def;

public class ServiceBusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceBusinessException(String message, String detail) {
		super(message);
	}
}
