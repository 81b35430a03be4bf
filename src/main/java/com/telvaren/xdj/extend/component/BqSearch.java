/*
 * Turns the Weex edit component into a single-line field whose keyboard shows a search action key.
 * When a change listener is added, it reaches into the TextView's private editor state by
 * reflection. There it wraps the existing editor action listener so that a search key press
 * reaches that listener as a done action.
 */
package com.telvaren.xdj.extend.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telvaren.xdj.commons.util.FieldOperator;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.AbstractEditComponent;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

@Component(lazyload=false)
public class BqSearch extends AbstractEditComponent {

    public BqSearch(WXSDKInstance instance, WXVContainer parent, boolean lazy,
                    BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }


    @Override
    protected void appleStyleAfterCreated(WXEditText editText) {
        super.appleStyleAfterCreated(editText);
        // Runs after the inherited styling, so single-line mode is the last setting applied to the
        // field.
        editText.setSingleLine();
    }

    @Override
    protected WXComponent.MeasureOutput measure(int width, int height) {
        return super.measure(width, height);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = super.initComponentHostView(context);
        // Sets the keyboard's action key to search; the wrapper installed in addEvent maps this
        // action back to done.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        return editText;
    }

    @Override
    public void addEvent(String event) {
        // The base class registers its handling first. The wrapping below needs an editor action
        // listener to already exist and does nothing when there is none.
        super.addEvent(event);
        if (getHostView() != null && !TextUtils.isEmpty(event)) {
            // Adding change again wraps the previous wrapper. The mapping only turns search into
            // done, so applying it twice gives the same result.
            if (event.equals("change")) {
                // Wrap the editor's action listener so the search action is reported as "done"
                try {
                    // FieldOperator reads private fields by name: the TextView's mEditor, then its
                    // mInputContentType, then that object's onEditorActionListener. A null at any
                    // step leaves the listener unchanged.
                    FieldOperator<Object> mEditor = new FieldOperator<Object>(getHostView(), "mEditor");
                    Object object = mEditor.get();
                    if (object != null) {
                        Object inputType = new FieldOperator<>(object, "mInputContentType").get();
                        if (inputType != null) {
                            FieldOperator<Object> inputTypeOperator = new FieldOperator<>(inputType, "onEditorActionListener");
                            final OnEditorActionListener onEditorActionListener = (OnEditorActionListener) inputTypeOperator.get();
                            if (onEditorActionListener != null) {
                                OnEditorActionListener mActionListener = new OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        // Only the search action id is rewritten; every other id
                                        // and the key event pass through unchanged.
                                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                            actionId = EditorInfo.IME_ACTION_DONE;
                                        }
                                        return onEditorActionListener.onEditorAction(v, actionId, event);
                                    }
                                };
                                inputTypeOperator.set(mActionListener);
                            }
                        }

                    }

                } catch (Exception e) {
                    // Reflection failures are printed and swallowed, so the field keeps working,
                    // just without the action rewrite.
                    e.printStackTrace();
                }
            }

        }
    }

}
