package de.ralrenor.sardine.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.core.Persister;

import com.github.sardine.impl.handler.ValidatingResponseHandler;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.impl.io.ConsumingInputStream;
import de.ralrenor.sardine.impl.methods.HttpPropFind;
import de.ralrenor.sardine.model.Multistatus;
import de.ralrenor.sardine.model.Response;

/**
 * The fork's client. Listing is its own: its PROPFIND (HttpPropFind) read into its Simple-XML
 * model (Multistatus). The other requests hand on to the served Sardine, through a subclass that
 * keeps the request under way, for abort(), and gives the device's error statuses as this
 * fork's SardineException.
 */
public class SardineImpl implements Sardine {
	private static final String ALLPROP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

	private final Client client = new Client();

	@Override
	public List<DavResource> list(final String url) throws IOException {
		HttpPropFind propFind = new HttpPropFind(url);
		propFind.setEntity(new StringEntity(ALLPROP, "UTF-8"));
		Multistatus multistatus = client.run(propFind, new ValidatingResponseHandler<Multistatus>() {
			@Override
			public Multistatus handleResponse(HttpResponse response) throws IOException {
				validateResponse(response);
				try {
					return new Persister().read(Multistatus.class, response.getEntity().getContent(), false);
				} catch (Exception e) {
					throw new IOException("No multistatus from " + url, e);
				}
			}
		});
		List<DavResource> resources = new ArrayList<DavResource>();
		for (Response response : multistatus.getResponse()) {
			try {
				resources.add(new DavResource(response));
			} catch (URISyntaxException e) {
				// an entry whose href is no URI is left out, as the served Sardine does
			}
		}
		return resources;
	}

	@Override
	public ConsumingInputStream get(String url) throws IOException {
		try {
			return new ConsumingInputStream(client.get(url));
		} catch (com.github.sardine.impl.SardineException e) {
			throw convert(e);
		}
	}

	@Override
	public void put(String url, InputStream dataStream) throws IOException {
		client.put(url, dataStream);
	}

	@Override
	public void put(String url, InputStream dataStream, Map<String, String> headers) throws IOException {
		client.put(url, dataStream, headers);
	}

	@Override
	public void delete(String url) throws IOException {
		client.delete(url);
	}

	@Override
	public void move(String sourceUrl, String destinationUrl) throws IOException {
		client.move(sourceUrl, destinationUrl);
	}

	@Override
	public void createDirectory(String url) throws IOException {
		client.createDirectory(url);
	}

	@Override
	public boolean exists(String url) throws IOException {
		return client.exists(url);
	}

	@Override
	public String lock(String url) throws IOException {
		return client.lock(url);
	}

	@Override
	public void unlock(String url, String token) throws IOException {
		client.unlock(url, token);
	}

	@Override
	public void abort() {
		HttpRequestBase request = client.current;
		if (request != null) {
			request.abort();
		}
	}

	private static SardineException convert(com.github.sardine.impl.SardineException e) {
		return new SardineException("Unexpected response", e.getStatusCode(), e.getResponsePhrase());
	}

	/** The served client; every request it makes passes through execute below. */
	private static final class Client extends com.github.sardine.impl.SardineImpl {
		/** The last request begun; a GET stays under way while its body is read. */
		volatile HttpRequestBase current;

		@Override
		protected <T> T execute(HttpClientContext context, HttpRequestBase request,
				ResponseHandler<T> responseHandler) throws IOException {
			current = request;
			try {
				return super.execute(context, request, responseHandler);
			} catch (com.github.sardine.impl.SardineException e) {
				throw convert(e);
			}
		}

		/**
		 * http only: the device is reached at http://. The https factory's class would load the
		 * org.apache.http.conn.ssl hostname verifiers, and Android's framework carries older
		 * copies of those that win over httpclient's.
		 */
		@Override
		protected Registry<ConnectionSocketFactory> createDefaultSchemeRegistry() {
			return RegistryBuilder.<ConnectionSocketFactory>create().register("http", createDefaultSocketFactory())
					.build();
		}

		<T> T run(HttpRequestBase request, ResponseHandler<T> responseHandler) throws IOException {
			return execute(request, responseHandler);
		}
	}
}
