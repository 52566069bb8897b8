/*
 * Background task that POSTs indexed form fields over HTTPS and extracts one string from the JSON
 * reply. doInBackground builds postKey[i]=value pairs from the constructor's params, sends them
 * EUC-KR encoded and reads the whole response. It then takes the object named by params[0] and
 * returns its "result" field for token commands, or the field named by params[1] otherwise. The
 * varargs given to execute are ignored. Network or JSON failures are printed and make the task
 * return null.
 */
package app.ui.listeners;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonTask extends AsyncTask<String, Integer, String> {
    public final String url;
    public final String[] params;

    public PostJsonTask(String url, String[] params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public void onPreExecute() { super.onPreExecute(); }

    @Override
    public String doInBackground(String... unused) {
        final ResponseHolder holder = new ResponseHolder();

        try {
            // SSL 컨텍스트 설정
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            // This replaces the process-wide default factory, so it applies to every
            // HttpsURLConnection opened afterward, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            final URL _url = new URL(url);

            final HttpsURLConnection conn = (HttpsURLConnection) _url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            StringBuilder postParams = new StringBuilder();
            // With empty params no body is sent and the result is "", which then fails JSON
            // parsing, so the task returns null.
            if (params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    // Values go in unencoded with a trailing ampersand, e.g.
                    // {"tokenRegister","abc"} becomes "postKey[0]=tokenRegister&postKey[1]=abc&".
                    postParams.append("postKey[").append(i).append("]")
                            .append("=").append(params[i]).append("&");
                }

                // 바디 전송
                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "EUC-KR");
                PrintWriter out = new PrintWriter(os);
                out.write(postParams.toString());
                // The body must be flushed before getInputStream, which completes the request and
                // waits for the reply.
                out.flush();

                // 응답 읽기
                InputStreamReader in = new InputStreamReader(conn.getInputStream(), "EUC-KR");
                BufferedReader br = new BufferedReader(in);
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Each line is re-terminated with a newline; the trailing whitespace does not
                    // affect JSON parsing.
                    buffer.append(line).append("\n");
                }
                holder.result = buffer.toString();
            } else {
                holder.result = "";
            }

        } catch (MalformedURLException e) {
            Log.e("Json", "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Json", "IOException");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // 반환값 계산: 토큰 등록/해제는 "result" 키, 그 외는 params[1] 키
        String result = null;
        if (holder.result != null) {
            try {
                // For a reply {"tokenRegister":{"result":"OK"}} with params[0] "tokenRegister",
                // the nested object is selected and "OK" is returned.
                JSONObject jsonObj = new JSONObject(holder.result).getJSONObject(params[0]);
                switch (params[0]) {
                    case "tokenRegister":
                    case "tokenUnregister":
                        result = jsonObj.getString("result");
                        break;
                    default:
                        // Other commands read the key named by the second param, e.g. params
                        // {"news","title"} returns the reply's news.title string.
                        result = jsonObj.getString(params[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The result stays null if the request failed, the reply was not JSON, or the expected key
        // was absent.
        return result;
    }

    @Override
    public void onProgressUpdate(Integer... values) {}

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    public void onCancelled() { super.onCancelled(); }
}
