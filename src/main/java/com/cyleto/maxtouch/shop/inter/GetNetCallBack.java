package com.cyleto.maxtouch.shop.inter;

import com.c.a.c.d;
import com.google.gson.Gson;
import com.cyleto.maxtouch.shop.bean.ImageItem;

public class GetNetCallBack {
    private static GetNetCallBack instance = null;

    public static class LoadImageList extends d {



        @Override
        public final void b(com.c.a.j.d<String> response) {

            Gson gson = new Gson();
            // The toString of response.a must be JSON matching ImageItem.
            ImageItem info = gson.fromJson(response.a.toString(), ImageItem.class);
            info.getData();
        }
    }
}
