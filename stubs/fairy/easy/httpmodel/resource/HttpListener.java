// Stand-in for fairy.easy.httpmodel (network diagnosis library, not served here): results of a run,
// delivered on the main thread. onSuccess once per finished check, then onFinish with all of them;
// onFail ends the run early.
package fairy.easy.httpmodel.resource;

import org.json.JSONObject;

public interface HttpListener {
    void onSuccess(HttpType httpType, JSONObject result);

    void onFail(String data);

    void onFinish(JSONObject result);
}
