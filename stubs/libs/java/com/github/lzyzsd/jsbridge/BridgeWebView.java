// Stand-in for JsBridge's BridgeWebView: a WebView whose page calls native handlers registered by name over yy:// URLs.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String RETURN_PREFIX = "yy://return/";
    static final String FETCH_QUEUE = "_fetchQueue";
    /** Page side: queues {handlerName,data,callbackId} messages, signals yy://__QUEUE_MESSAGE__/, answers
     *  _fetchQueue() with yy://return/_fetchQueue/<json array>, and runs callbacks from _handleMessageFromNative. */
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var q=[],cbs={},n=0,f=document.createElement('iframe');f.style.display='none';document.documentElement.appendChild(f);"
            + "function send(m,cb){if(cb){var id='cb_'+(n++)+'_'+new Date().getTime();cbs[id]=cb;m.callbackId=id;}q.push(m);f.src='yy://__QUEUE_MESSAGE__/';}"
            + "var b=window.WebViewJavascriptBridge={init:function(){},"
            + "callHandler:function(name,data,cb){send({handlerName:name,data:data},cb);},"
            + "send:function(data,cb){send({data:data},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(q);q=[];f.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s),cb=cbs[m.responseId];if(cb){delete cbs[m.responseId];cb(m.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) handlers.put(handlerName, handler);
    }

    /** Asks the page for its queued messages; it answers with a yy://return/_fetchQueue/ URL. */
    public void flushMessageQueue() {
        loadUrl("javascript:WebViewJavascriptBridge." + FETCH_QUEUE + "();");
    }

    /** Entry for yy://return/&lt;function&gt;/&lt;data&gt; URLs: the _fetchQueue data is a JSON array of messages for the handlers. */
    public void handlerReturnData(String url) {
        String rest = url.startsWith(RETURN_PREFIX) ? url.substring(RETURN_PREFIX.length()) : url;
        int slash = rest.indexOf('/');
        String function = slash < 0 ? rest : rest.substring(0, slash);
        if (FETCH_QUEUE.equals(function) && slash >= 0) dispatch(rest.substring(slash + 1));
    }

    private void dispatch(String queue) {
        JSONArray messages;
        try {
            messages = new JSONArray(queue);
        } catch (JSONException e) {
            try {
                messages = new JSONArray(URLDecoder.decode(queue, "UTF-8"));
            } catch (Exception notEncoded) {
                return;
            }
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m == null) continue;
            // Messages sent without a handler name (the page's send()) are looked up under the
            // empty string here and are dropped unless a handler was registered under that name,
            // whereas JsBridge passes them to its default handler.
            BridgeHandler handler = handlers.get(m.optString("handlerName"));
            if (handler == null) continue;
            Object data = m.opt("data");
            final String callbackId = m.has("callbackId") ? m.optString("callbackId") : null;
            handler.handler(data == null || data == JSONObject.NULL ? null : data.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String answer) {
                    if (callbackId != null) respond(callbackId, answer);
                }
            });
        }
    }

    private void respond(String callbackId, String answer) {
        JSONObject m = new JSONObject();
        try {
            m.put("responseId", callbackId);
            m.put("responseData", answer);
        } catch (JSONException e) {
            return;
        }
        final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative('"
                + m.toString().replace("\\", "\\\\").replace("'", "\\'") + "');";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }
}
