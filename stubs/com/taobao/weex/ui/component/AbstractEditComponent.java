// Stand-in for the Weex SDK (no registry serves it): the text input component. Its editor action
// listener reports the done action to a page that listens to "change".
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXEditText;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEditComponent extends WXComponent<WXEditText> {

    /**
     * The isLazy argument is ignored in this stub, unlike the Weex SDK, which passes it on to the
     * component base class.
     */
    public AbstractEditComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy,
                                 BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = new WXEditText(context);
        appleStyleAfterCreated(editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && getEvents().contains("change")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("value", v.getText().toString());
                    fireEvent("change", params);
                }
                return false;
            }
        });
        return editText;
    }

    protected void appleStyleAfterCreated(WXEditText editText) {
    }
}
