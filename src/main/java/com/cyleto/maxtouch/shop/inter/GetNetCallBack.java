/*
 * Holds an HTTP string callback that, on a successful response, parses the response body with Gson
 * into an ImageItem.
 */
package com.cyleto.maxtouch.shop.inter;

import com.net.http.callback.StringCallback;
import com.net.http.model.Response;
import com.google.gson.Gson;
import com.cyleto.maxtouch.shop.bean.ImageItem;

public class GetNetCallBack {
    private static GetNetCallBack instance = null;

    public static class LoadImageList extends StringCallback {



        @Override
        public final void onSuccess(Response<String> response) {

            // A new Gson instance is built for every successful response.
            Gson gson = new Gson();
            // The toString of response.body must be JSON matching ImageItem.
            ImageItem info = gson.fromJson(response.body.toString(), ImageItem.class);
            info.getData();
        }
    }
}
