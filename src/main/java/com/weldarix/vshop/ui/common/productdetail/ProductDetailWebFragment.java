/*
 * Shows a product's introduction page in a web view once the page url arrives over EventBus. The
 * fragment registers for events when its content view is first built and unregisters in onDestroy.
 * Each WeburlEvent is checked against the hosting activity's "hashid" intent extra, and only a
 * match loads the url.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.event.WeburlEvent;
import com.weldarix.vshop.ui.widget.GeneralWebView;

import de.greenrobot.event.EventBus;

/**
 * 图文详情: shows the product's introduction page, whose url ProductHeadFragment posts.
 */
public class ProductDetailWebFragment extends StackFragment {
    private GeneralWebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content view is kept across view re-creation, so layout setup and registration run
        // only the first time and the fragment is never registered twice.
        if (mContentView == null) {
            setContentView(R.layout.wid_fragment_product_web, false);
            EventBus.getDefault().register(this);
        }
        // The lookup runs on every call, so the field always points at the current content view's
        // web view.
        webview = (GeneralWebView) findViewById(R.id.wid_webview);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(WeburlEvent event) {
        // Another open detail page's goods is not this page's.
        if (TextUtils.equals(event.getHashid(), getActivity().getIntent().getStringExtra("hashid"))) {
            webview.loadUrl(event.getUrl());
        }
    }
}
