/*
 * Stand-in for the ESB container framework's service client: a JSON call over HTTP. POSTs a JSON object of the
 * params to <address>/<serviceName>/<method> and reads the JSON answer. A serviceName that is an http:// address
 * is called there, any other at the ESB address of the setting esb.url. A non-200 answer {"error": "..."} throws
 * ServiceBusinessException with that text.
 */
package cn.dy.base.framework.esb.call.imp;

import cn.dy.base.framework.esb.def.ServiceBusinessException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonServiceProxy<T> {
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	private final String serviceName;
	private final Class<T> resultClass;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public JsonServiceProxy(String serviceName, Class<T> resultClass) {
		this.serviceName = serviceName;
		this.resultClass = resultClass;
	}

	public void setParam(String name, Object value) {
		params.put(name, value);
	}

	public T call(String method) {
		String address = serviceName.startsWith("http://") ? serviceName
				: System.getProperty("esb.url", "http://localhost:" + System.getProperty("esb.port", "8080")) + "/"
						+ serviceName;
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(address + "/" + method))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(params))).build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200)
				throw new ServiceBusinessException(mapper.readTree(response.body()).path("error").asText(),
						response.body());
			return mapper.readValue(response.body(), resultClass);
		} catch (IOException e) {
			throw new ServiceBusinessException("调用服务[" + address + "/" + method + "]失败: " + e, "");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceBusinessException("调用服务[" + address + "/" + method + "]被中断", "");
		}
	}
}
