package ads.home.system;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads a JSON object from the promotion server.
 */
public class RestClient {

	/**
	 * HTTP GET of url, the body parsed as JSON; null when the request or the parse fails.
	 */
	public static JSONObject get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The body is read as UTF-8. The newlines added back are harmless to the JSON parse.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.e("RestClient", "GET " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on success and on failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
