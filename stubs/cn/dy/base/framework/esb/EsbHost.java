/*
 * Stand-in for the ESB container that loads this plug-in: creates PassportModule, loads it, and publishes
 * PassportService over HTTP on the port of the setting esb.port: POST /PassportService/<method> with a JSON
 * object of the parameters named by the interface's @ESBAnnotation; it answers the JSON of the result, or a
 * non-200 status with {"error": "<message>"}. On shutdown it uninstalls the module.
 */
package cn.dy.base.framework.esb;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.IModule;
import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.passport.PassportModule;
import cn.dy.base.passport.service.PassportService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EsbHost implements IModuleContext {
	protected static Logger logger = LoggerFactory.getLogger(EsbHost.class);
	private final ObjectMapper mapper = new ObjectMapper();
	private final IModule module = new PassportModule();
	private final Object service = module.createService(PassportService.class);
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private HttpServer server;
	private volatile boolean started = false;

	public static void main(String[] args) throws IOException {
		EsbHost host = new EsbHost();
		host.start(Integer.getInteger("esb.port", 8080));
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
	}

	// loads the module, publishes its service and answers the port it listens on
	public int start(int port) throws IOException {
		module.loadModule(this);
		for (Method method : PassportService.class.getMethods())
			methods.put(method.getName(), method);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/" + PassportService.class.getSimpleName() + "/", this::handle);
		server.start();
		started = true;
		logger.info("PassportService published on port " + server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	public void stop() {
		started = false;
		server.stop(0);
		module.uninstallModule();
	}

	@Override
	public boolean containerStarted() {
		return started;
	}

	@Override
	public Object getContextByName(String name) {
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Method method = methods.get(path.substring(path.lastIndexOf('/') + 1));
		int status = 200;
		Object result;
		try {
			if (method == null)
				throw new NoSuchMethodException("服务方法[" + path + "]不存在");
			JsonNode params = mapper.readTree(exchange.getRequestBody());
			String[] names = method.getAnnotation(ESBAnnotation.class).names();
			Object[] args = new Object[method.getParameterCount()];
			for (int i = 0; i < args.length; i++)
				args[i] = mapper.convertValue(params.get(names[i]),
						mapper.constructType(method.getGenericParameterTypes()[i]));
			result = method.invoke(service, args);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.warn("call " + path + " failed", cause);
			status = method == null ? 404 : 500;
			result = Map.of("error", cause.getMessage() == null ? cause.toString() : cause.getMessage());
		}
		byte[] body = mapper.writeValueAsBytes(result);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
